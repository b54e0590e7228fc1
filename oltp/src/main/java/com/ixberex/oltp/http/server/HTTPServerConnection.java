package com.ixberex.oltp.http.server;

import com.ixberex.oltp.connector.IIncomingRequest;
import com.ixberex.oltp.connector.helper.Request;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * This class will handle the incoming HTTP requests
 */
public class HTTPServerConnection extends Thread {

    /**
     * Connected socket
     */
    private Socket connectedClient = null;

    /**
     * Input stream from the connection
     */
    private BufferedReader inFromClient = null;

    /**
     * Output stream to the connection
     */
    private DataOutputStream outToClient = null;

    /**
     * Class used as callback
     */
    private IIncomingRequest callback;

    /**
     * Constructor
     * 
     * @param client Connection received in the server socket
     * @param callback Implementation of IIncomingRequest to receive the commands
     */
    public HTTPServerConnection(Socket client, IIncomingRequest callback) {
        this.callback = callback;
        connectedClient = client;
    }

    /**
     * Read the socket and send a response
     */
    @Override
    public void run() {
        try {
            inFromClient = new BufferedReader(new InputStreamReader(
                    connectedClient.getInputStream()));
            outToClient = new DataOutputStream(
                    connectedClient.getOutputStream());
            StringBuffer response = new StringBuffer();
            if (!inFromClient.ready()) {
                Thread.sleep(10); // Give it 10 ms
            }
            // Headers end at the first empty line; the body that follows, Content-Length bytes,
            // is the request, its lines joined without their line ends
            int length = 0;
            while (true) {
                String tmp = inFromClient.readLine();
                if (tmp == null || tmp.length() == 0) {
                    break;
                }
                if (tmp.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(tmp.substring(15).trim());
                }
            }
            StringBuffer data = new StringBuffer();
            char[] body = new char[8192];
            for (int n; data.toString().getBytes().length < length && (n = inFromClient.read(body)) != -1;) {
                data.append(body, 0, n);
            }
            data = new StringBuffer(data.toString().replaceAll("[\r\n]", ""));

            if (callback != null) {
                try {
                    Request request = new Request(data.toString());
                    callback.execute(request);
                    response.append("OK");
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

        contentLengthLine = "Content-Length: " + responseString.length()
                + "\r\n";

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
