package com.ixberex.esb.connector.helper;

/**
 * Body of a sync request posted to an EsbServer, kept as the text received.
 */
public class Request {
	private String request;

	public Request(String request) {
		this.request = request;
	}

	/**
	 * @return the request text
	 */
	public String getRequest() {
		return request;
	}
}
