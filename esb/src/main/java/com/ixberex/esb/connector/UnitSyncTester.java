/*
 * Answers every incoming request with the same fixed XML reply, one Data row holding a day and
 * type, without reading the request.
 */
package com.ixberex.esb.connector;

import com.ixberex.esb.connector.helper.Request;

public class UnitSyncTester
		extends EsbIncomingRequest {
	/* (non-Javadoc)
	 * @see com.ixberex.esb.connector.EsbIncomingRequest#execute(com.ixberex.esb.connector.helper.Request)
	 */
	@Override
	public String execute(Request req) {
		// The UTF-8 declaration only labels the text; the returned String has no encoding until
		// the caller writes it out.
		String s = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		s += "<Data>\n";
		s += "<row><day>2012-06-21</day><type>weekend</type></row>\n";
		s += "</Data>\n";
		return s;
	}

}
