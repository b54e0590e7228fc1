/*
 * Interprets a status reply string. A null, empty or "OK"-prefixed reply counts as success. The
 * text after the two-character status word and an optional space is split on commas into the
 * errors list, even when the reply is a success. toString and showMe report the result, and for
 * failures they resolve each code through the msgs pair table.
 */
package com.ixberex.esb.connector.helper;

import java.util.ArrayList;
import java.util.List;

public class ReturnInfo {
	private boolean ok;
	private List<String> errors;
	private String original;

	public ReturnInfo(String orig) {
		original = orig;
		// original keeps the null, but parsing continues on an empty string, so a null reply reads
		// as ok with no errors.
		if(orig==null)orig="";
		if (orig.length() == 0 || orig.startsWith("OK"))
			ok = true;
		else
			ok = false;
		errors = new ArrayList<String>();
		if (orig.length() <= 0)
			return;
		// Assumes a two-character status word, so a one-character reply throws
		// StringIndexOutOfBoundsException. For example, "ER NOUSER,NOPWD" becomes "NOUSER,NOPWD",
		// giving ok false and errors [NOUSER, NOPWD].
		orig = orig.substring(2);
		if(orig.length()>0 && orig.charAt(0)==' ')orig=orig.substring(1);
		// A bare "OK" leaves an empty string, and split then yields one empty entry.
		// getErrorDescription maps that entry to "".
		String[] erro = orig.split(",");		
		for (String s : erro) {
			errors.add(s);
		}

	}

	public String toString(String from) {
		String ret = "Return From " + from + "\r\n";
		ret += "\tok? = " + isOk() + "\r\n";
		// Error codes are listed only for failed replies; on success the errors list holds payload
		// fragments, not codes.
		if (!isOk()) {
			ret+="\tErrors:\r\n";
			for (String s : getErrors())
				ret += "\t\t" + s + "-" + getErrorDescription(s) + "\r\n";
		}
		ret += "Original=" + getOriginal() + "\r\n";
		return ret;
	}

	public void showMe(String from) {
		System.out.println(toString(from));
	}

	/**
	 * A flat array of pairs: each even index holds a code and the following odd index holds its
	 * description.
	 */
	private static String[] msgs = { "NOSERVICE",
			"The Service ID is Not Defined", "NONAME",
			"The Name is Not Defined", "NAMETOLARGEMAX255",
			"Name has a max size of 255 chars", "NOUSER", "No user Supplied",
			"NOPWD", "No Password Supplied", "SUBSCRIPTIONEXISTS",
			"Subscription Already Done", "ADDRESSTOLARGEMAX2000",
			"Notification Address To Large, max 2000 bytes", "INVALIDUSER",
			"User not defined or invalid password", "NOINVALIDSTARTATT",
			"Invalid StartDate", "SERVICENOTEXISTS", "Service not Defined",
			"SERVICECANCELED", "Service Canceled", "SERVICESUSPENDED",
			"Service Supended", "NONOTIFICATIONID",
			"Unsupplied Notifiction Id", "NOTIFICATIONNOTEXISTS",
			"Undefined Notification Id", "NOTOWNDATA",
			"Notification doesn't belong to user",
			"NOTIFICATIONALREADYCLEARED", "Notification Already Cleared",
			"NOTIFICATIONNOTPENDING", "Notification not Pending",
			"DATAALREADYDELIVERED", "Data Already Delivered", "NOTYPE",
			"No Data Type Supplied", "TYPEONLYXML", "Only XML Supported",
			"NOPLATFORM", "Platafform no supplied", "PLATFORMTOLARGEMAX20",
			"Platforma Max Length is 20 chars", "USERTOLARGEMAX20",
			"User max length is 20 chars", "NOXMLPARS",
			"No parameters supplied", "SERVICEEXISTS", "Service Already Exists",
			"NOTITLE", "No title supplied", "TITLETOLARGEMAX255",
			"Title too large, max is 255 bytes", "NOXMLDATA",
			"No XML Data supplied", "NOSERVICEEXISTS", "Service not defined",
			"DATAALREADYSENT", "Data Already Sent", "NOSTATUS",
			"No status supplied", "NOVALIDSTATUS", "No valid state supplied",
			"NOSUBSCRIPTIONEXISTS", "Subscription not defined",
			"SUBSCRIPTIOCANCELED", "Subscription Canceled",
			"SUBSCRIPTIOALREADYACTIVE", "Subscription Already Active",
			"SUBSCRIPTIOALREADYINACTIVE", "Subscription Already Inactive",
			"SERVICEALREADYACTIVE", "Service already Active",
			"SERVICEALREADYINACTIVE", "Service Already Inactive",
			"INVALIDPARSFILE", "Invalid Definition, Error parsing XML" };

	public String getErrorDescription(String err) {
		if (err == null || err.length() == 0)
			return "";
		// Steps by two so that only codes are compared, and the matching description is returned.
		// An unknown code falls through to "Error Not Specified".
		for (int i = 0; i < msgs.length; i += 2)
			if (err.equals(msgs[i]))
				return msgs[i + 1];
		return "Error Not Specified";
	}

	/**
	 * @return the ok
	 */
	public boolean isOk() {
		return ok;
	}

	/**
	 * @param ok
	 *            the ok to set
	 */
	public void setOk(boolean ok) {
		this.ok = ok;
	}

	/**
	 * @return the errors
	 */
	public List<String> getErrors() {
		return errors;
	}

	/**
	 * @param errors
	 *            the errors to set
	 */
	public void setErrors(List<String> errors) {
		this.errors = errors;
	}

	/**
	 * @return the original
	 */
	public String getOriginal() {
		return original;
	}

	/**
	 * @param original
	 *            the original to set
	 */
	public void setOriginal(String original) {
		this.original = original;
	}
}
