/*
 * Stand-in for the ESB and OLTP servers, which are outside products: written from what the
 * project's EsbConnector, OltpConnector and helper classes send and parse, holding everything in
 * memory. Not the real servers.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Serves the ESB at /esb/service and the OLTP at /oltp/service. A request is a Data document with
 * one element per field; the reply is "OK", "OK payload" or "NO CODE,CODE". The connectors write
 * requests in ISO-8859-15, the charset they declare, and read replies in the JVM's default
 * charset, and so does this.
 */
public class StubServer {
	/** One server part: answers a request, and may leave deliveries to run once it is answered. */
	interface Part {
		String call(Map<String, String> fields, List<Runnable> after);
	}

	private final HttpServer http;

	public StubServer(int port, String oltpListener) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		Part esb = new EsbStub();
		Part oltp = new OltpStub(oltpListener);
		http.createContext("/esb/service", exchange -> handle(exchange, esb));
		http.createContext("/oltp/service", exchange -> handle(exchange, oltp));
		http.setExecutor(Executors.newCachedThreadPool());
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	/** Settings: stub.port (2000) and stub.oltp.listener, where payments are delivered. */
	public static void main(String[] args) throws IOException {
		int port = Integer.getInteger("stub.port", 2000);
		String listener = System.getProperty("stub.oltp.listener", "http://localhost:2020/oltp");
		new StubServer(port, listener).start();
		System.out.println("ESB and OLTP stand-in on port " + port + ", payments to " + listener);
	}

	private static void handle(HttpExchange exchange, Part part) throws IOException {
		List<Runnable> after = new ArrayList<Runnable>();
		String reply;
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-15");
			reply = part.call(fields(body), after);
		} catch (Exception e) {
			reply = "NO";
		}
		byte[] out = reply.getBytes(Charset.defaultCharset());
		exchange.sendResponseHeaders(200, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
		for (Runnable delivery : after)
			delivery.run();
	}

	/** Parses XML without fetching the DTD that a DOCTYPE names. */
	static Document parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	private static Map<String, String> fields(String body) throws Exception {
		Map<String, String> fields = new HashMap<String, String>();
		NodeList nodes = parse(body).getDocumentElement().getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
				fields.put(node.getNodeName(), node.getTextContent());
		}
		return fields;
	}

	/** A Data document from name, value pairs; xmlpars and xmldata go in CDATA. */
	static String data(String... pairs) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("Data");
			doc.appendChild(root);
			for (int i = 0; i < pairs.length; i += 2)
				root.appendChild(doc.createElement(pairs[i])).setTextContent(pairs[i + 1]);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.CDATA_SECTION_ELEMENTS, "xmlpars xmldata");
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * POSTs the body and returns the reply, or null when the address cannot be reached.
	 */
	static String post(String address, String body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setDoOutput(true);
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(30000);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(Charset.defaultCharset()));
			}
			return new String(connection.getInputStream().readAllBytes(), Charset.defaultCharset());
		} catch (IOException e) {
			System.out.println("Could not deliver to " + address + ": " + e);
			return null;
		}
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	/** NOUSER and NOPWD for an empty user or password, or null when both are given. */
	static String refused(Map<String, String> f) {
		List<String> no = new ArrayList<String>();
		if (empty(f.get("user")))
			no.add("NOUSER");
		if (empty(f.get("pwd")))
			no.add("NOPWD");
		return no(no);
	}

	/** "NO" with the codes, or null when there are none. */
	static String no(List<String> codes) {
		return codes.isEmpty() ? null : "NO " + String.join(",", codes);
	}
}
