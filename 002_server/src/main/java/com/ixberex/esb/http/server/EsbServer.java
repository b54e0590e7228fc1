package com.ixberex.esb.http.server;

import com.ixberex.esb.connector.EsbIncomingNotification;
import com.ixberex.esb.connector.IIncomingNotification;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class EsbServer extends Thread {
	private int port;
	private ServerSocket server = null;
	private IIncomingNotification cbs;
	private EsbIncomingNotification cba;
	private boolean run;

	public EsbServer(int port, Class userClass) {
		IIncomingNotification tmpcb = null;
		try {
			Object obj = userClass.newInstance();
			if (obj instanceof IIncomingNotification) {
				tmpcb = (IIncomingNotification) obj;
			}
		} catch (Exception e) {
		}
		cbs = tmpcb;
		this.port = port;
	}

	public EsbServer(int port, EsbIncomingNotification cbk) {
		cba = cbk;
		this.port = port;
	}

	public void startServer() {
		run = true;
		this.start();
		System.out.println("Server Started At Port "+port);
	}

	public void stopServer() {
		run = false;
		try {
			server.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("Server Stopped");
	}

	public void run() {
		try {
			server = new ServerSocket(port);
		} catch (Exception e1) {
			return;
		}
		while (true) {
			Socket connected = null;
			try {
				try {
					connected = server.accept();
				} catch (Exception e) {
				}

				if (!run)
					return;
				HTTPServerConnection con = new HTTPServerConnection(connected, cbs != null ? cbs : cba);
				con.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
