package com.ixberex.esb.http.server;

import com.ixberex.esb.connector.IIncomingNotification;
import com.ixberex.esb.connector.helper.Notification;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;

public class HTTPServerConnection extends Thread {

	private Socket connectedClient = null;
	private BufferedReader inFromClient = null;
	private DataOutputStream outToClient = null;
	private IIncomingNotification cb;

	public HTTPServerConnection(Socket client, IIncomingNotification cb) {
		this.cb = cb;
		connectedClient = client;
	}

	public void run() {

		try {
			inFromClient = new BufferedReader(new InputStreamReader(connectedClient.getInputStream()));
			outToClient = new DataOutputStream(connectedClient.getOutputStream());

			StringBuffer header = new StringBuffer();
			StringBuffer response = new StringBuffer();
			response.append("OK");
			// Headers end at the first empty line; the body that follows is the notification id
			while (true) {
				if (!inFromClient.ready())
					break;
				String tmp = inFromClient.readLine();
				if (tmp == null || tmp.length() == 0)
					break;
				header.append(tmp).append("\n");
			}
			StringBuffer id = new StringBuffer();
			while (true) {
				if (!inFromClient.ready())
					break;
				String tmp = inFromClient.readLine();
				if (tmp == null || tmp.length() == 0)
					break;
				id.append(tmp);
			}
			try {
				Notification n = new Notification(id.toString());
				if (cb != null)
					cb.execute(n);
			} catch (Exception e) {
				System.out.println("Id="+id);
				e.printStackTrace();
			}
			
			sendResponse(200, response.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendResponse(int statusCode, String responseString) throws Exception {
		String statusLine = null;
		String serverdetails = "Server: Example Java HTTPServer\r\n";
		String contentLengthLine = null;
		String contentTypeLine = "Content-Type: text/plain\r\n";

		statusLine = "HTTP/1.1 200 OK\r\n";
		contentLengthLine = "Content-Length: " + responseString.length() + "\r\n";

		outToClient.writeBytes(statusLine);
		outToClient.writeBytes(serverdetails);
		outToClient.writeBytes(contentTypeLine);
		outToClient.writeBytes(contentLengthLine);
		outToClient.writeBytes("Connection: close\r\n");
		outToClient.writeBytes("\r\n");
		outToClient.writeBytes(responseString);
		outToClient.close();
	}
}
