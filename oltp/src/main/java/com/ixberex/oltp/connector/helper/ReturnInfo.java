/*
 * Turns the plain-text status line of an OLTP reply into an ok flag and a list of error codes, and
 * keeps the original text. A reply counts as a success when it is empty or starts with OK.
 * Everything after its first two characters, less one leading space, is split on commas into
 * codes. toString and showMe format the result and use getErrorDescription to map each code to a
 * readable message from a fixed table. PaymentInfo and Payments build one first and parse the rest
 * of the reply only when isOk holds.
 */
package com.ixberex.oltp.connector.helper;

import java.util.ArrayList;
import java.util.List;

public class ReturnInfo
{
    private boolean ok;
    private List<String> errors;
    /**
     * The response exactly as received, null included.
     */
    private String original;
    
    /**
     * Flat table of code and description pairs: even indexes hold codes and the next odd index
     * holds the matching text, so entries must be added in pairs.
     */
    private static String[] msgs={      "NOSERVICE","The Service ID is Not Defined",
                                        "NONAME","The Name is Not Defined",
                                        "NAMETOLARGEMAX255","Name has a max size of 255 chars",
                                        "NOUSER","No user Supplied",
                                        "NOPWD","No Password Supplied",
                                        "SUBSCRIPTIONEXISTS","Subscription Already Done",
                                        "ADDRESSTOLARGEMAX2000","Notification Address To Large, max 2000 bytes",
                                        "INVALIDUSER","User not defined or invalid password",
                                        "NOINVALIDSTARTATT","Invalid StartDate",
                                        "SERVICENOTEXISTS","Service not Defined",
                                        "SERVICECANCELED","Service Canceled",
                                        "SERVICESUSPENDED","Service Supended",
                                        "NONOTIFICATIONID","Unsupplied Notifiction Id",
                                        "NOTIFICATIONNOTEXISTS","Undefined Notification Id",
                                        "NOTOWNDATA","Notification doesn't belong to user",
                                        "NOTIFICATIONALREADYCLEARED","Notification Already Cleared",
                                        "NOTIFICATIONNOTPENDING","Notification not Pending",
                                        "DATAALREADYDELIVERED","Data Already Delivered",
                                        "NOTYPE","No Data Type Supplied",
                                        "TYPEONLYXML","Only XML Supported",
                                        "NOPLATFORM","Platafform no supplied",
                                        "PLATFORMTOLARGEMAX20","Platforma Max Length is 20 chars",
                                        "USERTOLARGEMAX20","User max length is 20 chars",
                                        "NOXMLPARS","No parameters supplied",
                                        "SERVICEEXISTS","Service Already Exists",
                                        "NOTITLE","No title supplied",
                                        "TITLETOLARGEMAX255","Title too large, max is 255 bytes",
                                        "NOXMLDATA","No XML Data supplied",
                                        "NOSERVICEEXISTS","Service not defined",
                                        "DATAALREADYSENT","Data Already Sent",
                                        "NOSTATUS","No status supplied",
                                        "NOVALIDSTATUS","No valid state supplied",
                                        "NOSUBSCRIPTIONEXISTS","Subscription not defined",
                                        "SUBSCRIPTIOCANCELED","Subscription Canceled",
                                        "SUBSCRIPTIOALREADYACTIVE","Subscription Already Active",
                                        "SUBSCRIPTIOALREADYINACTIVE","Subscription Already Inactive",
                                        "SERVICEALREADYACTIVE","Service already Active",
                                        "SERVICEALREADYINACTIVE","Service Already Inactive",
                                        "INVALIDPARSFILE","Invalid Definition, Error parsing XML"};
    
    /**
     * ReturnInfo constructor to specifier function result from
     * HTTP Transmision.
     * 
     * @param response Result of HTTP Post
     */
    public ReturnInfo(String response) {
    		// original is stored before null is replaced, so getOriginal still returns null for a
    		// null reply.
    		original=response;
        if (response==null) response="";
        // An empty or null reply counts as OK, as does any text starting with OK.
        if (response.startsWith("OK") || response.length()==0) ok=true;
        else ok=false;
        errors=new ArrayList<String>();
        if (response.length()>0) {
            // Drops the first two characters whatever they are, then one optional space; for
            // example "ER NOUSER,NOPWD" gives ok false and errors NOUSER and NOPWD.
            response=response.substring(2);
            if (response.length()>0 && response.charAt(0)==' ')
                response=response.substring(1);
            // Splitting an empty remainder returns one empty string, so a bare "OK" leaves a
            // single empty entry in errors; a null or empty reply leaves the list empty.
            String[] parts=response.split(",");
            for(String error:parts) {
                errors.add(error);
            }
        }
    }

    
    /**
     * Return a multi-line string with ReturnInfo details
     * @param from
     * @return
     */
    public String toString(String from) {
        // Overloads toString with a caller label and does not override Object.toString; each line
        // ends with CR LF.
        String result="Return From "+from+"\r\n";
        result+="\tok? = "+isOk()+"\r\n";
        // Errors are listed only for a failed reply; the original text is always appended.
        if (!isOk()) {
            result+="\tErrors:\r\n";
            for (String error:getErrors()) 
                result+="\t\t"+error+"-"+getErrorDescription(error)+"\r\n";
        }
        result+="Original="+getOriginal()+"\r\n";
        return result;
    }
    
    /**
     * Print the ReturnInfo details to system.out 
     * @param from
     */
    public void showMe(String from) {
        System.out.println(toString(from));
    }
    
    /**
     * Get detailed description of error messages
     * @param error
     * @return
     */
    public String getErrorDescription(String error) {
        // Null or empty codes map to an empty description, which covers the empty entry that a
        // bare "OK" produces.
        if (error==null || error.length()==0) return "";
        // Steps by two over the code positions; a code not in the table gives "Error Not
        // Specified".
        for(int i=0;i<msgs.length;i+=2) 
            if (error.equals(msgs[i])) return msgs[i+1];
        return "Error Not Specified";
    }
    
    
    /****************** GTTERS and SETTERS ***************************************/
    public boolean isOk() {
        return ok;
    }
    public void setOk(boolean ok) {
        this.ok = ok;
    }
    public List<String> getErrors() {
        return errors;
    }
    public void setErrors(List<String> errors) {
        this.errors = errors;
    }
    public String getOriginal() {
        return original;
    }
    public void setOriginal(String original) {
        this.original = original;
    }

}
