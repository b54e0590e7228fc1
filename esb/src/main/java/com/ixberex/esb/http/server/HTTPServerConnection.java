/*
 * Serves one accepted connection on its own thread. It reads the HTTP headers and body from the
 * socket and passes the body to whichever handler the constructor received. It then writes a 200
 * reply of OK, of OK plus the handler's answer, or of NO. The request line and path are never
 * inspected, and the socket is closed in every case.
 */
package com.ixberex.esb.http.server;

import com.ixberex.esb.connector.IIncomingNotification;
import com.ixberex.esb.connector.IIncomingRequest;
import com.ixberex.esb.connector.helper.Notification;
import com.ixberex.esb.connector.helper.Request;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;

public class HTTPServerConnection extends Thread {
	private Socket connectedClient = null;
	private BufferedReader inFromClient = null;
	private DataOutputStream outToClient = null;
	private IIncomingNotification callback;
	private IIncomingRequest callbackreq;

	public HTTPServerConnection(Socket client, IIncomingNotification callback) {
		this.callback = callback;
		connectedClient = client;
	}

	public HTTPServerConnection(Socket client, IIncomingRequest callback) {
		callbackreq = callback;
		connectedClient = client;
	}

	public void run() {
		try {
			inFromClient = new BufferedReader(new InputStreamReader(
					connectedClient.getInputStream()));
			outToClient = new DataOutputStream(connectedClient.getOutputStream());

			StringBuffer response = new StringBuffer();
			if (!inFromClient.ready())
				Thread.sleep(10);

			// Headers end at the first empty line; the body that follows, Content-Length bytes, is
			// the notification id, its lines joined without their line ends
			int length = 0;
			while (true) {
				String tmp = inFromClient.readLine();
				if (tmp == null || tmp.length() == 0)
					break;
				if (tmp.toLowerCase().startsWith("content-length:"))
					length = Integer.parseInt(tmp.substring(15).trim());
			}
			StringBuffer data = new StringBuffer();
			char[] body = new char[8192];
			// Content-Length counts bytes, so the chars read so far are re-encoded in the default
			// charset for the comparison; an 8-byte body such as "7-pieces" ends the loop after 8.
			// The loop also stops if the client closes early.
			for (int n; data.toString().getBytes().length < length && (n = inFromClient.read(body)) != -1;)
				data.append(body, 0, n);
			data = new StringBuffer(data.toString().replaceAll("[\r\n]", ""));

			if (callback != null) {
				try {
					Notification notId = new Notification(data.toString());
					callback.execute(notId);
					response.append("OK");
				} catch (Exception e) {
					System.out.println("Id="+data);
					e.printStackTrace();
					response.append("NO");
				}
			}
			if (callbackreq != null) {
				try {
					Request req=new Request(data.toString());
					response.append("OK "+callbackreq.execute(req));
				} catch (Exception e) {
					System.out.println("Id="+data);
					e.printStackTrace();
					response.append("NO");
				}
			}
			sendResponse(200, response.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				connectedClient.close();
			} catch (Exception e) {
			}
		}
	}

	public void sendResponse(int statusCode, String responseString)
			throws Exception {
		String statusLine = null;
		String serverdetails = "Server: Example Java HTTPServer\r\n";
		String contentLengthLine = null;
		String contentTypeLine = "Content-Type: text/plain\r\n";
		statusLine = "HTTP/1.1 200 OK" + "\r\n";
		// writeBytes writes one byte per char, keeping only its low eight bits, so this char count
		// equals the number of body bytes sent.
		contentLengthLine = "Content-Length: " + responseString.length() + "\r\n";

		outToClient.writeBytes(statusLine);
		outToClient.writeBytes(serverdetails);
		outToClient.writeBytes(contentTypeLine);
		outToClient.writeBytes(contentLengthLine);
		outToClient.writeBytes("Connection: close\r\n");
		outToClient.writeBytes("\r\n");
		outToClient.writeBytes(responseString);
		// Closing the stream, together with Connection: close, marks the end of the reply for a
		// client that reads until the connection ends.
		outToClient.close();

	}
}
