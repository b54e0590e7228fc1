package com.ixberex.esb.connector.helper;

import com.ixberex.esb.connector.ParameterSpecification;

public class ServiceInfo {
	private ParameterSpecification parameters;
	private ReturnInfo info;

	public ServiceInfo(String orig) throws Exception {
		info = new ReturnInfo(orig);
		// the service's parameter specification follows "OK "
		if (orig != null && orig.startsWith("OK "))
			parameters = new ParameterSpecification(orig.substring(3));
	}

	/**
	 * @return the parameters
	 */
	public ParameterSpecification getParameters() {
		return parameters;
	}

	/**
	 * @return the info
	 */
	public ReturnInfo getInfo() {
		return info;
	}
}
