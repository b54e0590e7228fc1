package com.ixberex.oltp.http.server;

import com.ixberex.oltp.connector.IIncomingRequest;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class OltpServer extends Thread {

	/**
	 * Object used to receive the commands
	 */
	private IIncomingRequest callbackobj;
	
	/**
	 * custom implementation of IIncomingRequest to receive the commands
	 */
	private Class callbackclass;
	
    /**
     * Server socket port
     */
    private int port;

    /**
     * The server thread is running?
     */
    private boolean running;
    
    /**
     * Server socket
     */
    private ServerSocket serversocket = null;

    /**
     * 
     * @param listen_port
     *            Port to be listened for the server
     * @param callbackClass
     *            Class used as callback, instantiated per connection; it should
     *            implement the IIncomingRequest interface
     */
    public OltpServer(int listen_port, Class callbackClass) {
    	this.callbackclass = callbackClass;
        this.port = listen_port;
    }

    /**
     * 
     * @param listen_port
     *            Port to be listened for the server
     * @param callback
     *            Object that implements IIncomingRequest to receive the commands
     */
    public OltpServer(int listen_port, IIncomingRequest callback) {
    	this.callbackobj = callback;
        this.port = listen_port;
    }

    /**
     * Open the server socket, throwing when the port cannot be had, and start the server thread
     */
    public void startServer() {
        running = true;
        try {
            serversocket = new ServerSocket(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        this.start();
        System.out.println("Server Started At Port " + port);
    }

    /**
     * Stop the server and close the server socket
     */
    public void stopServer(){
        running = false; 
		try {
			serversocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        System.out.println("Server Stopped");
    }

    /**
     * Server thread
     */
    @Override
    public void run() {
        while (true) {
            try {
                Socket connectionsocket = null;
                try {
                    connectionsocket = serversocket.accept();
                } catch (Exception e) {
                }
                if (!running) {
                    return;
                }
                if (connectionsocket == null) {
                    continue;
                }
                HTTPServerConnection request = null;
                IIncomingRequest objr=null;
                if (callbackclass!=null)
                {
                	try
                	{
                		Object obj=callbackclass.newInstance();
                		if (obj instanceof IIncomingRequest) objr=(IIncomingRequest) obj;                		
                	}
                	catch(Exception e)
                	{
                		e.printStackTrace();
                	}
                }
                else objr=callbackobj;
                request = new HTTPServerConnection(connectionsocket, objr);
                request.start();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }
}
