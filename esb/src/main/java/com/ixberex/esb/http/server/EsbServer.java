/*
 * Accepts HTTP connections on one port in its own thread and hands each accepted socket to a new
 * HTTPServerConnection, wired to either a notification handler or a request handler. startServer
 * binds the socket and then starts the accept loop. stopServer clears the running flag and closes
 * the socket, which ends the loop.
 */
package com.ixberex.esb.http.server;

import com.ixberex.esb.connector.EsbIncomingNotification;
import com.ixberex.esb.connector.EsbIncomingRequest;
import com.ixberex.esb.connector.IIncomingNotification;
import com.ixberex.esb.connector.IIncomingRequest;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class EsbServer extends Thread {
	private IIncomingRequest callbackreq;
	private EsbIncomingRequest callbackobjreq;
	private IIncomingNotification callback;
	private EsbIncomingNotification callbackobj;
	private int port;
	private ServerSocket serversocket = null;
	private boolean running;

	@SuppressWarnings("unchecked")
	public EsbServer(int listen_port, Class callbackClass) {
		try {
			// The class needs an accessible no-argument constructor. If it implements both
			// interfaces, both fields are set, and run starts the request connection because that
			// branch assigns last.
			Object o = callbackClass.newInstance();
			if (o instanceof IIncomingNotification)
				callback = (IIncomingNotification) o;
			if (o instanceof IIncomingRequest)
				callbackreq = (IIncomingRequest) o;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		port = listen_port;
	}

	public EsbServer(int listen_port, EsbIncomingRequest obj) {
		callbackobjreq = obj;
		port = listen_port;
	}

	public EsbServer(int listen_port, EsbIncomingNotification obj) {
		callbackobj = obj;
		port = listen_port;
	}

	public void startServer() {
		running = true;
		try {
			// Binding happens on the caller's thread before start(), so a port already in use
			// fails here as a RuntimeException and no thread is started.
			serversocket = new ServerSocket(port);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		start();
		System.out.println("Server Started At Port " + port);
	}

	public void stopServer() {
		running = false;
		try {
			// Closing the socket makes the blocked accept in run throw. That exception is
			// swallowed, and the cleared running flag then breaks the loop.
			serversocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("Server Stopped");
	}

	public void run() {
		while (true) {
			try {
				Socket connectionsocket = null;

				try {
					connectionsocket = serversocket.accept();
				} catch (Exception e) {
				}
				if (!running)
					break;
				if (connectionsocket == null)
					continue;

				HTTPServerConnection request = null;

				if (callback != null || callbackobj != null)
					request = new HTTPServerConnection(connectionsocket,
							callback != null ? callback : callbackobj);
				if (callbackreq != null || callbackobjreq != null)
					request = new HTTPServerConnection(connectionsocket,
							callbackreq != null ? callbackreq : callbackobjreq);
				// Each connection runs on its own thread, so a slow handler does not hold up the
				// next accept.
				request.start();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
