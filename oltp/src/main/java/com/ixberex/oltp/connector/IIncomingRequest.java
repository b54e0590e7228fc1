package com.ixberex.oltp.connector;

import com.ixberex.oltp.connector.helper.Request;

/**
 * Interface to be implemented by external applications to receive
 * Notifications from OLTP Server
 *
 */
public interface IIncomingRequest {
	
	/**
	 * Handles one Request received from the OLTP server; the String returned is the reply.
	 */
	public String execute(Request request);

}
