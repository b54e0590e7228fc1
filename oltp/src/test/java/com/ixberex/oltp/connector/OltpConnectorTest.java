/*
 * Runs the OLTP connector end to end against an in-memory StubServer on a free loopback port. The
 * stub's OLTP part delivers each payment to an OltpServer started here, whose handler puts every
 * Request it receives on the shared got queue, and the tests read that queue with timeouts. All
 * servers and the connector are static and set up once in start, which also gives the stub the
 * listener's address so that Payment calls reach it. One test captures the connector's raw request
 * body with its own HttpServer, and another writes to the listener over a bare socket.
 */
package com.ixberex.oltp.connector;

import static org.junit.jupiter.api.Assertions.*;

import com.ixberex.esb.connector.XmlUtils;
import com.ixberex.oltp.connector.helper.PaymentInfo;
import com.ixberex.oltp.connector.helper.Payments;
import com.ixberex.oltp.connector.helper.Request;
import com.ixberex.oltp.http.server.OltpServer;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
	/**
	 * Shared by all tests; each test polls exactly as many requests as its own payments produce,
	 * so an unread entry would be picked up by a later test instead of its own.
	 */
	private static final LinkedBlockingQueue<Request> got = new LinkedBlockingQueue<Request>();
	private static StubServer stub;
	private static OltpServer listener;
	private static int listenerPort;
	private static String address;
	private static OltpConnector oltp;

	/**
	 * Binding port 0 lets the OS pick a free port, which is returned after the socket closes so
	 * the caller can bind it, or, at the end of paymentReachesTheListenerAndIsListed, use it as an
	 * address with nothing listening.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@BeforeAll
	static void start() throws Exception {
		listenerPort = freePort();
		listener = new OltpServer(listenerPort, request -> {
			got.add(request);
			return null;
		});
		listener.startServer();
		int port = freePort();
		// The stub posts each payment's Request to this listener URL only after it has answered
		// the Payment call.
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
		// The stub numbers references from a counter and pads them to 15 digits, so id 3 gives
		// "000000000000003"; that is why the reference length is 15 and two calls differ.
		return oltp.RetrievePaymentReference("super", "aaa", "Exemplo de Pedido", new Timestamp(System.currentTimeMillis()), "00580", "1282345", 4560.1);
	}

	@Test
	void paymentReferenceIsMade() {
		PaymentInfo first = reference(), second = reference();
		assertTrue(first.getInfo().isOk());
		assertEquals(15, first.getReference().length());
		assertNotEquals(first.getReference(), second.getReference());
		assertNotEquals(first.getId(), second.getId());
		// StubServer.refused rejects the empty user before any reference is made; the password is
		// given, so NOUSER is the only code.
		assertEquals(List.of("NOUSER"), oltp.RetrievePaymentReference("", "aaa", "d", null, "00580", "1", 1).getInfo().getErrors());
	}

	@Test
	void amountAndTextAreSentAsDeclared() throws Exception {
		LinkedBlockingQueue<String> sent = new LinkedBlockingQueue<String>();
		// A plain server takes the stub's place so the test sees exactly the bytes the connector
		// writes; it decodes them as ISO-8859-15 and answers 200 with an empty body.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			sent.add(new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-15"));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		OltpConnector to = new OltpConnector("http://localhost:" + server.getAddress().getPort() + "/");
		to.RetrievePaymentReference("super", "aaa", "Pedido de 5€", null, "00580", "1", 4560.999);
		to.RetrievePaymentReference("super", "aaa", "Devolução", null, "00580", "1", -12.05);
		server.stop(0);
		String first = sent.poll(), second = sent.poll();
		// 4560.999 is expected rounded to two decimals as 4561.00, and the euro sign must survive
		// ISO-8859-15 decoding.
		assertTrue(first.contains("<value>4561.00</value>"));
		assertTrue(first.contains("<description>Pedido de 5€</description>"));
		assertTrue(second.contains("<value>-12.05</value>"));
	}

	/** Pays value to reference, as a bank terminal does. */
	private static String pay(String reference, String value) {
		// The stub checks Payment before user and password, so no credentials are needed here.
		Hashtable<String, String> ht = new Hashtable<String, String>();
		ht.put("method", "Payment");
		ht.put("reference", reference);
		ht.put("value", value);
		return SenderClass.getInstance().send(address, XmlUtils.toXml(ht));
	}

	@Test
	void paymentReachesTheListenerAndIsListed() throws Exception {
		PaymentInfo pi = reference();
		// The stub answers OK first and posts the Request afterwards, hence the wait of up to 10
		// seconds on got.
		assertEquals("OK", pay(pi.getReference(), "12.50"));
		Request request = got.poll(10, TimeUnit.SECONDS);
		assertEquals(pi.getReference(), request.getReferencia());
		// The stub copies the text "12.50" into montante, which is read back as the float 12.5.
		assertEquals(12.5f, request.getMontante());

		Payments payments = oltp.RetrieveReferencePayments("super", "aaa", "00580", pi.getReference());
		assertEquals(pi.getId(), payments.getId());
		assertEquals(1, payments.getPayments().size());
		// The stub uses one counter value for both idficheiro and processfileid, so these match.
		assertEquals(request.getIdFicheiro(), payments.getPayments().get(0).getProcessFileId());
		// The reference was made for client 00580, so the stub answers NO NOTOWNDATA for "other".
		assertFalse(oltp.RetrieveReferencePayments("super", "aaa", "other", pi.getReference()).getInfo().isOk());
		assertThrows(RuntimeException.class, () -> SenderClass.getInstance().send("http://localhost:" + freePort() + "/oltp/service", "<Data/>"));
	}

	@Test
	void listenerReadsARequestThatArrivesInPieces() throws Exception {
		PaymentInfo pi = reference();
		pay(pi.getReference(), "1.00");
		// Reuses the raw text of a delivered Request as the body to send by hand.
		byte[] body = got.poll(10, TimeUnit.SECONDS).getRequest().getBytes();
		try (Socket client = new Socket("localhost", listenerPort)) {
			client.setSoTimeout(10000);
			OutputStream out = client.getOutputStream();
			// The request line and one header go out and are flushed; the blank line ending the
			// headers and the body follow 100 ms later, so the listener must join headers split
			// across reads.
			out.write(("POST /oltp HTTP/1.1\r\nContent-Length: " + body.length + "\r\n").getBytes());
			out.flush();
			Thread.sleep(100);
			out.write("\r\n".getBytes());
			out.write(body);
			// readAllBytes returns once the listener closes the connection; the 10 second socket
			// timeout bounds the wait.
			assertTrue(new String(client.getInputStream().readAllBytes()).endsWith("\r\n\r\nOK"));
		}
		assertEquals(pi.getReference(), got.poll(10, TimeUnit.SECONDS).getReferencia());
	}

	@Test
	void listenerRefusesAPortInUse() throws Exception {
		try (ServerSocket taken = new ServerSocket(0)) {
			// The port stays bound by taken inside the try block, so startServer is expected to
			// throw.
			assertThrows(RuntimeException.class, () -> new OltpServer(taken.getLocalPort(), request -> null).startServer());
		}
	}
}
