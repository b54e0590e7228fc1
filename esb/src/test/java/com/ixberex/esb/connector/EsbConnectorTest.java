/*
 * Runs EsbConnector calls against one StubServer started once for the class, so all tests share
 * its state and each uses its own service name to stay apart. Tests that need a delivery start an
 * EsbServer on a free port and register its address through a subscription or
 * ChangeSubscriptionNotification. They then wait on a Recorder's queue for the notification that a
 * publish triggers. publish reads back the stored definition, so define has to run first for a
 * service.
 */
package com.ixberex.esb.connector;

import static org.junit.jupiter.api.Assertions.*;

import com.ixberex.esb.connector.helper.Notification;
import com.ixberex.esb.connector.helper.RetrievedData;
import com.ixberex.esb.connector.helper.ReturnInfo;
import com.ixberex.esb.connector.helper.ServiceInfo;
import com.ixberex.esb.connector.helper.SubscribeResult;
import com.ixberex.esb.connector.helper.SyncRequestInfo;
import com.ixberex.esb.http.server.EsbServer;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.StubServer;

/** The connector's calls against the ESB stand-in, with EsbServer listeners where a job delivers. */
class EsbConnectorTest {
	private static final String USER = "super", PWD = "aaa";
	private static StubServer stub;
	private static EsbConnector esb;

	static int freePort() throws Exception {
		// Port 0 lets the system pick a free port. The socket is closed on return, so a listener
		// or the stub can bind that number next.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@BeforeAll
	static void start() throws Exception {
		int port = freePort();
		stub = new StubServer(port, "http://localhost:1/");
		stub.start();
		esb = new EsbConnector("http://localhost:" + port + "/esb/service");
	}

	@AfterAll
	static void stop() {
		stub.stop();
	}

	static class Recorder extends EsbIncomingNotification {
		/**
		 * execute runs on a connection thread, so the blocking queue hands notifications to the
		 * test thread, whose poll waits up to a time limit.
		 */
		final LinkedBlockingQueue<Notification> got = new LinkedBlockingQueue<Notification>();

		@Override
		public void execute(Notification t) {
			got.add(t);
		}
	}

	/** Starts a listener and gives its address. */
	static String listen(EsbServer server, int port) throws Exception {
		server.startServer();
		Thread.sleep(300);
		// The listener ignores the request line, so the path only matters as the text the
		// subscription stores.
		return "http://localhost:" + port + "/esb/notification";
	}

	private static void define(String service) throws Exception {
		ParameterSpecification p = new ParameterSpecification();
		p.addStringParameter("user", 20);
		p.addIntegerParameter("ano");
		p.addIntegerParameter("versao");
		assertTrue(esb.PublishServiceDefinition(USER, PWD, service, "Envio de Mapas", EsbConnector.XML, p).isOk());
	}

	private static void subscribe(String service, String address) {
		assertTrue(esb.SubscribeService(USER, PWD, service, "Tester", UnitTester.getTimestamp("2012-02-01 12:00:00"), address).getInfo().isOk());
	}

	private static ReturnInfo publish(String service, String xmldata) throws Exception {
		// The values are built from the definition read back from the stub, and only its three
		// declared names are set.
		ParameterSpecification p = esb.GetServiceInfo(USER, PWD, service).getParameters();
		ParameterValues pv = new ParameterValues(p);
		pv.setString("user", "pmartins");
		pv.setInteger("ano", 2012);
		pv.setInteger("versao", 1);
		return esb.PublishServiceData(USER, PWD, service, "Mapa de 2010", pv, xmldata);
	}

	@Test
	void definitionIsReadBackWithGetServiceInfo() throws Exception {
		define("info");
		ServiceInfo info = esb.GetServiceInfo(USER, PWD, "info");
		assertTrue(info.getInfo().isOk());
		assertEquals(3, info.getParameters().getCount());
		assertEquals(20, info.getParameters().get("user").getLength());
		// A second definition under the same name is refused even with an empty specification.
		assertEquals(List.of("SERVICEEXISTS"), esb.PublishServiceDefinition(USER, PWD, "info", "n", "xml", new ParameterSpecification()).getErrors());
	}

	@Test
	void serviceStatusChanges() throws Exception {
		define("status");
		assertEquals("active", esb.GetServiceStatus(USER, PWD, "status").getStatus());
		assertTrue(esb.InactivateService(USER, PWD, "status").isOk());
		assertEquals("inactive", esb.GetServiceStatus(USER, PWD, "status").getStatus());
		assertEquals(List.of("SERVICEALREADYINACTIVE"), esb.InactivateService(USER, PWD, "status").getErrors());
		assertTrue(esb.CancelService(USER, PWD, "status").isOk());
		assertEquals(List.of("SERVICECANCELED"), esb.ActivateService(USER, PWD, "status").getErrors());
		assertEquals("canceled", esb.GetServiceStatus(USER, PWD, "status").getStatus());
	}

	@Test
	void subscribeGivesNameAndParameters() throws Exception {
		define("subscribe");
		// A null start time and an empty notification address are both accepted, and the name
		// returned is the one given in define.
		SubscribeResult r = esb.SubscribeService(USER, PWD, "subscribe", "Tester", null, "");
		assertTrue(r.getInfo().isOk());
		assertEquals("Envio de Mapas", r.getName());
		assertEquals("integer", r.getXmlPars().get("ano").getType());
		assertEquals(List.of("SUBSCRIPTIONEXISTS"), esb.SubscribeService(USER, PWD, "subscribe", "Tester", null, "").getInfo().getErrors());
	}

	@Test
	void subscriptionStatusAndNotificationAddressChange() throws Exception {
		define("subscription");
		// The subscription starts with an empty address, and deliveries begin only after
		// ChangeSubscriptionNotification points it at the listener.
		subscribe("subscription", "");
		assertTrue(esb.InactivateSubscription(USER, PWD, "subscription").isOk());
		assertEquals("inactive", esb.GetSubscriptionStatus(USER, PWD, "subscription").getStatus());
		assertTrue(esb.ActivateSubscription(USER, PWD, "subscription").isOk());
		assertEquals("active", esb.GetSubscriptionStatus(USER, PWD, "subscription").getStatus());

		int port = freePort();
		Recorder recorder = new Recorder();
		EsbServer server = new EsbServer(port, recorder);
		assertTrue(esb.ChangeSubscriptionNotification(USER, PWD, "subscription", listen(server, port)).isOk());
		assertTrue(publish("subscription", "<Data/>").isOk());
		// poll returns null after 10 seconds without a delivery, so a lost notification fails this
		// line with a NullPointerException rather than an assertion.
		assertEquals("subscription", recorder.got.poll(10, TimeUnit.SECONDS).getService());
		server.stopServer();
	}

	@Test
	void publishedDataReachesTheListenerAndIsRetrieved() throws Exception {
		define("data");
		int port = freePort();
		Recorder recorder = new Recorder();
		EsbServer server = new EsbServer(port, recorder);
		subscribe("data", listen(server, port));
		String xmldata = "<?xml version=\"1.0\" encoding=\"ISO-8859-15\"?>\n<Data>\n<row><type>h€oliday hoáday</type></row>\n</Data>\n";
		assertTrue(publish("data", xmldata).isOk());
		// The notification's id is the only link from the delivery to the stored package, so the
		// listener can stop once it has arrived.
		Notification n = recorder.got.poll(10, TimeUnit.SECONDS);
		server.stopServer();

		RetrievedData data = esb.RetrieveDataPackage(USER, PWD, n.getId());
		assertTrue(data.getInfo().isOk());
		assertEquals("Mapa de 2010", data.getName());
		assertTrue(data.getXmlPars().contains("<ano>2012</ano>"));
		assertEquals("pmartins", data.getPars().getString("user"));
		// the reply is read by lines and joined without line ends
		assertEquals(xmldata.replace("\n", ""), data.getXmlData());
	}

	@Test
	void listenerReadsARequestThatArrivesInPieces() throws Exception {
		int port = freePort();
		Recorder recorder = new Recorder();
		EsbServer server = new EsbServer(port, recorder);
		listen(server, port);
		try (Socket client = new Socket("localhost", port)) {
			client.setSoTimeout(10000);
			OutputStream out = client.getOutputStream();
			// The headers are sent without their closing empty line, and the rest follows after a
			// pause, so the connection's readLine has to wait for the second write.
			out.write("POST /esb/notification HTTP/1.1\r\nContent-Length: 8\r\n".getBytes());
			out.flush();
			Thread.sleep(100);
			// The body "7-pieces" is exactly the 8 bytes declared, so the reader stops without
			// waiting for the client to close.
			out.write("\r\n7-pieces".getBytes());
			// readAllBytes returns once the listener closes the socket, with the wait capped at 10
			// seconds by setSoTimeout. The reply ends with the empty line and OK only if execute
			// did not throw.
			assertTrue(new String(client.getInputStream().readAllBytes()).endsWith("\r\n\r\nOK"));
		}
		server.stopServer();
		// execute ran before the reply was written, so the notification is already queued even
		// though the listener has stopped.
		assertEquals("pieces", recorder.got.poll(10, TimeUnit.SECONDS).getService());
	}

	@Test
	void listenerRefusesAPortInUse() throws Exception {
		try (ServerSocket taken = new ServerSocket(0)) {
			// startServer binds on the calling thread, so the bind failure surfaces here while
			// taken holds the port.
			assertThrows(RuntimeException.class, () -> new EsbServer(taken.getLocalPort(), new Recorder()).startServer());
		}
	}

	@Test
	void pendingProcessedAndClearedNotifications() throws Exception {
		define("pending");
		subscribe("pending", "");
		publish("pending", "<Data/>");
		publish("pending", "<Data/>");
		List<Notification> pending = esb.RetrievePendingServiceNotifications(USER, PWD, "pending");
		assertEquals(2, pending.size());
		Long first = pending.get(0).getId();
		// With the first id as the extra argument, one notification is expected back.
		assertEquals(1, esb.RetrievePendingServiceNotifications(USER, PWD, "pending", first).size());

		// Marking a notification processed drops it from the pending list, and marking it again is
		// refused.
		assertTrue(esb.ProcessedNotification(USER, PWD, first).isOk());
		assertEquals(List.of("NOTIFICATIONNOTPENDING"), esb.ProcessedNotification(USER, PWD, first).getErrors());
		assertEquals(1, esb.RetrievePendingServiceNotifications(USER, PWD, "pending").size());

		// A different user is refused this package, and after ClearDataPackage even the owner
		// cannot retrieve it.
		assertEquals(List.of("NOTOWNDATA"), esb.RetrieveDataPackage("other", PWD, first).getInfo().getErrors());
		assertTrue(esb.ClearDataPackage(USER, PWD, first).isOk());
		assertEquals(List.of("NOTIFICATIONALREADYCLEARED"), esb.RetrieveDataPackage(USER, PWD, first).getInfo().getErrors());
	}

	@Test
	void syncRequestIsAnsweredByTheProvider() throws Exception {
		define("sync");
		int port = freePort();
		EsbServer server = new EsbServer(port, new UnitSyncTester());
		subscribe("sync", listen(server, port));
		SyncRequestInfo r = esb.SendSyncRequest(USER, PWD, "sync", "Teste", "<Data>\n<global><what>2012-06-21</what></global>\n</Data>\n");
		server.stopServer();
		assertTrue(r.getInfo().isOk());
		assertTrue(r.getInfo().getOriginal().contains("<type>weekend</type>"));
	}

	@Test
	void emptyUserIsRefusedAndAnUnreachableServerFails() throws Exception {
		// An empty user name comes back as a failed ReturnInfo with NOUSER, not as an exception.
		ReturnInfo r = esb.ActivateService("", PWD, "any");
		assertFalse(r.isOk());
		assertEquals(List.of("NOUSER"), r.getErrors());
		EsbConnector down = new EsbConnector("http://localhost:" + freePort() + "/esb/service");
		// freePort releases the port before returning, so this address has no listener and the
		// call cannot connect.
		assertThrows(RuntimeException.class, () -> down.ActivateService(USER, PWD, "any"));
	}
}
