/*
 * Tests the parsers for server replies, where an "OK" or "NO" prefix comes before codes,
 * notifications or a data document.
 */
package com.ixberex.esb.connector.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class HelperTest {

	@Test
	void returnInfoReadsOkAndErrorReplies() {
		assertTrue(new ReturnInfo("OK").isOk());
		// Error codes follow "NO " and are separated by commas.
		ReturnInfo no = new ReturnInfo("NO NOUSER,NOPWD");
		assertFalse(no.isOk());
		assertEquals(List.of("NOUSER", "NOPWD"), no.getErrors());
		assertEquals("No user Supplied", no.getErrorDescription("NOUSER"));
		// An unknown code gets the generic description.
		assertEquals("Error Not Specified", no.getErrorDescription("ELSE"));
		assertTrue(no.toString("x").contains("NOPWD-No Password Supplied"));
	}

	@Test
	void notificationsAreReadFromTheReply() {
		// Entries are separated by commas, with the id before the first hyphen and the rest as
		// service, so "56-c-d" gives service "c-d".
		List<Notification> list = Notification.getNotifications("OK 55-a.b,56-c-d");
		assertEquals(2, list.size());
		assertEquals(55L, list.get(0).getId());
		assertEquals("c-d", list.get(1).getService());
		assertTrue(Notification.getNotifications("OK ").isEmpty());
		assertTrue(Notification.getNotifications("NO NOUSER").isEmpty());
	}

	@Test
	void retrievedDataKeepsTheParametersText() {
		String pars = "<Data><ano>2012</ano></Data>";
		// CDATA contents come back verbatim.
		RetrievedData data = new RetrievedData("OK <Data><name>t</name><xmlpars><![CDATA[" + pars
				+ "]]></xmlpars><xmldata><![CDATA[<x/>]]></xmldata></Data>");
		assertEquals("t", data.getName());
		assertEquals(pars, data.getXmlPars());
		assertEquals("<x/>", data.getXmlData());
		assertFalse(new RetrievedData("NO NOTOWNDATA").getInfo().isOk());
	}
}
