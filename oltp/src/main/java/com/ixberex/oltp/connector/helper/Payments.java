/*
 * Parses an OLTP reply that lists the payments made against a reference. After the status check,
 * the reply past its first three characters is read as XML. A count element says how many indexed
 * payment entries follow, and each becomes a myData holding its date, effective date and process
 * file id.
 */
package com.ixberex.oltp.connector.helper;

import com.ixberex.esb.connector.ProcessXml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class Payments {
	private ReturnInfo info;
	private String reference;
	private Long id;
	private String clientid;
	private List<myData> payments;
	
	/**
	 * Inner, not static, class: each instance keeps a link to its Payments, so creating one from
	 * outside needs a Payments instance.
	 */
	public class myData {
		private String date;
		private String effectiveDate;
		private String processFileId;
		public myData(String date,String edate,String pfi) {
			this.date=date;
			this.effectiveDate=edate;
			this.processFileId=pfi;
		}
		public String getDate() {
			return date;
		}
		public void setDate(String date) {
			this.date = date;
		}
		public String getEffectiveDate() {
			return effectiveDate;
		}
		public void setEffectiveDate(String effectiveDate) {
			this.effectiveDate = effectiveDate;
		}
		public String getProcessFileId() {
			return processFileId;
		}
		public void setProcessFileId(String processFileId) {
			this.processFileId = processFileId;
		}
	}
	
	public Payments(String response) throws Exception {
	    info=new ReturnInfo(response);
		// When the reply is null or not OK, payments stays null and is not set to an empty list.
		if (response!=null && info.isOk()) {
		    response=response.substring(3);
			Document doc = ProcessXml.getDocumentFromXmlString(response);
	    	reference=ProcessXml.getCData(doc, "//Data/reference");
	    	id=Long.parseLong(ProcessXml.getCData(doc, "//Data/id"));
	    	clientid=ProcessXml.getCData(doc,"//Data/clientid");
	    	int count=Integer.parseInt(ProcessXml.getCData(doc, "//Data/count"));
	    	payments=new ArrayList<myData>();
	    	// Entries are read by adding the index to each element name: a count of 2 reads date0
	    	// and date1 and the matching effectivedate and processfileid elements.
	    	for(int i=0;i<count;i++) {
	    		payments.add(new myData(
	    				ProcessXml.getCData(doc, "//Data/date"+i),
	    				ProcessXml.getCData(doc, "//Data/effectivedate"+i),
	    				ProcessXml.getCData(doc, "//Data/processfileid"+i)));
	    	}
		}
	}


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


	public String getClientid() {
		return clientid;
	}


	public void setClientid(String clientid) {
		this.clientid = clientid;
	}


	public List<myData> getPayments() {
		return payments;
	}


	public void setPayments(List<myData> payments) {
		this.payments = payments;
	}

	
	

}
