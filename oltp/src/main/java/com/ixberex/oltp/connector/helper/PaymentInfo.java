/*
 * Parses an OLTP reply into its status, a reference and a numeric id.
 */
package com.ixberex.oltp.connector.helper;

import com.ixberex.esb.connector.ProcessXml;

import org.w3c.dom.Document;

public class PaymentInfo {
	private ReturnInfo info;
	private String reference;
	private Long id;
	
	public PaymentInfo(String response) throws Exception {
	    // A null response gives an OK ReturnInfo and no parsing, leaving reference and id null.
	    info=new ReturnInfo(response);
		if (response!=null && info.isOk()) {
		    // Drops the first three characters before the XML; an id that is not a number makes
		    // parseLong throw to the caller.
		    response=response.substring(3);
			Document doc = ProcessXml.getDocumentFromXmlString(response);
	    	reference=ProcessXml.getCData(doc, "//Data/reference");
	    	id=Long.parseLong(ProcessXml.getCData(doc, "//Data/id"));
		}
	}


	/************ Getters and Setters of Data ********************************/
	public ReturnInfo getInfo() {
		return info;
	}

	public void setInfo(ReturnInfo info) {
		this.info = info;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	
	
}
