package com.ixberex.oltp.connector;

import static org.junit.jupiter.api.Assertions.*;

import com.ixberex.esb.connector.XmlUtils;
import com.ixberex.oltp.connector.helper.PaymentInfo;
import com.ixberex.oltp.connector.helper.Payments;
import com.ixberex.oltp.connector.helper.Request;
import com.ixberex.oltp.http.server.OltpServer;

import java.net.ServerSocket;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.StubServer;

/** The connector's calls against the OLTP stand-in, with an OltpServer receiving payments. */
class OltpConnectorTest {
	private static final LinkedBlockingQueue<Request> got = new LinkedBlockingQueue<Request>();
	private static StubServer stub;
	private static OltpServer listener;
	private static String address;
	private static OltpConnector oltp;

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@BeforeAll
	static void start() throws Exception {
		int listenerPort = freePort();
		listener = new OltpServer(listenerPort, request -> {
			got.add(request);
			return null;
		});
		listener.startServer();
		int port = freePort();
		stub = new StubServer(port, "http://localhost:" + listenerPort + "/");
		stub.start();
		address = "http://localhost:" + port + "/oltp/service";
		oltp = new OltpConnector(address);
		Thread.sleep(300);
	}

	@AfterAll
	static void stop() {
		stub.stop();
		listener.stopServer();
	}

	private static PaymentInfo reference() {
		return oltp.RetrievePaymentReference("super", "aaa", "Exemplo de Pedido", new Timestamp(System.currentTimeMillis()), "00580", "1282345", 4560.1);
	}

	@Test
	void paymentReferenceIsMade() {
		PaymentInfo first = reference(), second = reference();
		assertTrue(first.getInfo().isOk());
		assertEquals(15, first.getReference().length());
		assertNotEquals(first.getReference(), second.getReference());
		assertNotEquals(first.getId(), second.getId());
		assertEquals(List.of("NOUSER"), oltp.RetrievePaymentReference("", "aaa", "d", null, "00580", "1", 1).getInfo().getErrors());
	}

	@Test
	void paymentReachesTheListenerAndIsListed() throws Exception {
		PaymentInfo pi = reference();
		Hashtable<String, String> ht = new Hashtable<String, String>();
		ht.put("method", "Payment");
		ht.put("reference", pi.getReference());
		ht.put("value", "12.50");
		assertEquals("OK", SenderClass.getInstance().send(address, XmlUtils.toXml(ht)));
		Request request = got.poll(10, TimeUnit.SECONDS);
		assertEquals(pi.getReference(), request.getReferencia());
		assertEquals(12.5f, request.getMontante());

		Payments payments = oltp.RetrieveReferencePayments("super", "aaa", "00580", pi.getReference());
		assertEquals(pi.getId(), payments.getId());
		assertEquals(1, payments.getPayments().size());
		assertEquals(request.getIdFicheiro(), payments.getPayments().get(0).getProcessFileId());
		assertFalse(oltp.RetrieveReferencePayments("super", "aaa", "other", pi.getReference()).getInfo().isOk());
	}
}
