package com.ixberex.esb.connector;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public class SenderClass {
	private static SenderClass _inst = null;
	static public SenderClass getInstance() {
		if (SenderClass._inst == null) {
			SenderClass._inst = new SenderClass();
		}
		return SenderClass._inst;
	}
	
	/**
	 * server to hit with the request
	 * @param server address of the server
	 * @param data xml data to send and returning response
	 * @return the response
	 */
	public String send(String server, String data) {

	     StringBuffer answer = new StringBuffer();
		try {
			URL url = new URL(server);
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			conn.addRequestProperty("content-type", "text/xml; charset=\"ISO-8859-15\"");
			OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream(), "ISO-8859-15");
			out.write(data);
			out.close();
			String line = "";
			// Lines are appended without separators, so line breaks in the response are lost.
			BufferedReader in  = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			while ((line = in.readLine() ) != null) {
		        answer.append(line);
			}
		     in.close();
		} catch (Exception e) {
			// Any failure, an unreachable server, an HTTP error status or a broken reply, reaches
			// the caller.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return answer.toString();
	}

	

}
