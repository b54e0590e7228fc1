package com.ixberex.esb.connector.helper;

public class Status {
	private String status;
	private ReturnInfo info;

	public Status(String orig) {
		info = new ReturnInfo(orig);
		// the status word, for example "active", follows "OK "
		if (orig != null && orig.startsWith("OK "))
			status = orig.substring(3);
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @return the info
	 */
	public ReturnInfo getInfo() {
		return info;
	}
}
