/*
 * Tests for the XML and file helpers. They build a Data document from a table of plain text and a
 * table of embedded XML, round-trip a binary file through base64, and look up rows and fields in a
 * small Rows document. Last, they read that document as a resource from a jar through the thread's
 * context class loader.
 */
package com.ixberex.esb.connector;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class XmlTest {

	@Test
	void dataDocumentKeepsTextAndCdata() {
		// Values in ht go in as escaped text, and values in xmls go in as CDATA, which getCData
		// returns verbatim.
		Hashtable<String, String> ht = new Hashtable<String, String>();
		Hashtable<String, String> xmls = new Hashtable<String, String>();
		ht.put("name", "a<b");
		xmls.put("xmlpars", "<Data><ano>2012</ano></Data>");
		String xml = XmlUtils.toXml(ht, xmls);
		assertTrue(xml.contains("<name>a&lt;b</name>"));
		Document doc = ProcessXml.getDocumentFromXmlString(xml);
		// An XPath lookup returns the element text unescaped, so "&lt;" reads back as "<".
		assertEquals("a<b", ProcessXml.get(doc, "//Data/name"));
		assertEquals("<Data><ano>2012</ano></Data>", ProcessXml.getCData(doc, "//Data/xmlpars"));
	}

	@Test
	void base64FileRoundTrip(@TempDir Path dir) throws Exception {
		// The byte cast wraps, so 300 entries run 0..255 and then 0..43, covering every byte
		// value.
		byte[] bytes = new byte[300];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) i;
		Files.write(dir.resolve("in.bin"), bytes);
		// Open descriptors are counted through /proc/self/fd, which needs Linux. Twenty reads must
		// add fewer than 10, so readFile cannot leave its streams open.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++)
			XmlUtils.readFile(dir.resolve("in.bin").toString());
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
		String encoded = XmlUtils.serialize(XmlUtils.readFile(dir.resolve("in.bin").toString()));
		// The encoded text holds only base64 characters, with no line breaks.
		assertTrue(encoded.matches("[A-Za-z0-9+/=]+"));
		String out = dir.resolve("out.bin").toString();
		assertTrue(XmlUtils.writeFile(XmlUtils.deserialize(encoded), out));
		assertArrayEquals(bytes, Files.readAllBytes(new File(out).toPath()));
		// A missing file gives null rather than an exception.
		assertNull(XmlUtils.readFile(dir.resolve("missing").toString()));
	}

	/**
	 * The third Row is empty; readXml below returns only two rows from this document.
	 */
	private static final String ROWS = "<Rows><Row><name>a</name><class>A</class></Row>"
			+ "<Row><name>b</name><class>B</class></Row><Row/></Rows>";

	@Test
	void lookupsFindRowsAndFields() {
		Document doc = ProcessXml.getDocumentFromXmlString(ROWS);
		// The lookup finds the Row whose name is "b" and returns "B"; when no row matches, the
		// result is "" rather than null.
		assertEquals("B", ProcessXml.get(doc, "Rows", "Row", "name", null, "b"));
		assertEquals("", ProcessXml.get(doc, "Rows", "Row", "name", null, "c"));
		assertEquals("A", ProcessXml.getFromStringXml(ROWS, "Rows", "Row", "name", null, "a"));
		// The result maps each child element name of the first Row to its text, since XPath
		// positions start at 1.
		Hashtable<String, String> table = ProcessXml.list(doc, "/Rows/Row[1]/*");
		assertEquals("a", table.get("name"));
		assertEquals("A", table.get("class"));
		List<Map<String, String>> rows = ProcessXml.readXml(new ByteArrayInputStream(ROWS.getBytes()), "Rows");
		assertEquals(2, rows.size());
		assertEquals("B", rows.get(1).get("class"));
		// Malformed XML yields null instead of throwing.
		assertNull(ProcessXml.getDocumentFromXmlString("<Rows>"));
		// ROWS carries no DOCTYPE, and the validating parse throws on it.
		assertThrows(Exception.class, () -> ProcessXml.getDocumentFromXmlStringValidate(ROWS));
	}

	@Test
	void resourcesAreReadFromAJar(@TempDir Path dir) throws Exception {
		Path jar = dir.resolve("rows.jar");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
			out.putNextEntry(new JarEntry("rows.xml"));
			out.write(ROWS.getBytes());
		}
		// The previous context loader is saved and restored in finally, so later tests never see
		// the jar.
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toUri().toURL() })) {
			Thread.currentThread().setContextClassLoader(loader);
			// The name-based overloads resolve "rows.xml" through the context class loader set
			// above.
			assertEquals("B", ProcessXml.readXml("rows.xml", "Rows").get(1).get("class"));
			assertEquals("B", ProcessXml.get("rows.xml", "Rows", "Row", "name", null, "b"));
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}
	}
}
