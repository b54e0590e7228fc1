package com.ixberex.esb.connector.helper;

import com.ixberex.esb.connector.ParameterSpecification;
import com.ixberex.esb.connector.ParameterValues;
import com.ixberex.esb.connector.ProcessXml;

import org.w3c.dom.Document;

public class RetrievedData {
	private String name;
	private ParameterValues pars;
	private String xmlData;
	private String xmlPars;
	private ReturnInfo info;

	public RetrievedData(String orig) {
		info = new ReturnInfo(orig);

		if (orig == null || !info.isOk() || orig.length() <= 3)
			return;
		orig = orig.substring(3);
		Document doc = ProcessXml.getDocumentFromXmlString(orig);
		name = ProcessXml.getCData(doc, "//Data/name");
		xmlPars = ProcessXml.getCData(doc, "//Data/xmlpars");
		try {
			pars = new ParameterValues(xmlPars);
		} catch (Exception e) {
			e.printStackTrace();
			info.setOk(false);
		}
		xmlData = ProcessXml.getCData(doc, "//Data/xmldata");
	}

	public RetrievedData(ParameterSpecification ps, String orig)
			throws Exception {
		info = new ReturnInfo(orig);

		if (orig == null || !info.isOk() || orig.length() <= 3)
			return;
		orig = orig.substring(3);
		Document doc = ProcessXml.getDocumentFromXmlString(orig);
		name = ProcessXml.getCData(doc, "//Data/name");
		xmlPars = ProcessXml.getCData(doc, "//Data/xmlpars");
		pars = new ParameterValues(xmlPars);
		xmlData = ProcessXml.getCData(doc, "//Data/xmldata");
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
	 * @return the xmlData
	 */
	public String getXmlData() {
		return xmlData;
	}
	/**
	 * @param xmlData
	 *            the xmlData to set
	 */
	public void setXmlData(String xmlData) {
		this.xmlData = xmlData;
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
	/**
	 * @return the pars
	 */
	public ParameterValues getPars() {
		return pars;
	}
	/**
	 * @param pars
	 *            the pars to set
	 */
	public void setPars(ParameterValues pars) {
		this.pars = pars;
	}
	/**
	 * @return the xmlPars
	 */
	public String getXmlPars() {
		return xmlPars;
	}
	/**
	 * @param xmlPars the xmlPars to set
	 */
	public void setXmlPars(String xmlPars) {
		this.xmlPars = xmlPars;
	}
}
