package com.ixberex.esb.connector.helper;

/**
 * Reply to a sync request; the provider's answer stays in getInfo().getOriginal().
 */
public class SyncRequestInfo {
	private ReturnInfo info;

	public SyncRequestInfo(String orig) {
		info = new ReturnInfo(orig);
	}

	/**
	 * @return the info
	 */
	public ReturnInfo getInfo() {
		return info;
	}
}
