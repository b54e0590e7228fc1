package com.ixberex.esb.connector.helper;

import com.ixberex.esb.connector.ParameterSpecification;

public class SubscribeResult {
	private String name;
	private ParameterSpecification xmlPars;
	private ReturnInfo info;

	public SubscribeResult(String orig) throws Exception {
		info = new ReturnInfo(orig);
		if (orig == null || !info.isOk() || orig.length() <= 3)
			return;
		orig = orig.substring(3);
		// name, optionally followed by a tab and the parameter specification
		if (orig.indexOf("\t") > 0) {
			name = orig.substring(0, orig.indexOf("\t"));
			orig = orig.substring(1 + orig.indexOf("\t"));
		} else {
			name = orig;
			orig = null;
		}

		xmlPars = new ParameterSpecification(orig);
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the xmlPars
	 */
	public ParameterSpecification getXmlPars() {
		return xmlPars;
	}

	/**
	 * @param xmlPars
	 *            the xmlPars to set
	 */
	public void setXmlPars(ParameterSpecification xmlPars) {
		this.xmlPars = xmlPars;
	}

	/**
	 * @return the info
	 */
	public ReturnInfo getInfo() {
		return info;
	}

	/**
	 * @param info
	 *            the info to set
	 */
	public void setInfo(ReturnInfo info) {
		this.info = info;
	}

}
