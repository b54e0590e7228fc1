/*
 * Builds OLTP requests as flat name/value tables, turns them into XML through XmlUtils and posts
 * them, through the shared SenderClass instance, to the server URL given to the constructor. Each
 * table holds a method name, the caller's credentials, the call's own fields and the host details
 * that addCommonData appends. PaymentInfo or Payments then parses the reply text, and any failure
 * in sending or parsing becomes a null result. formatAsynchronousRequest instead builds an XML
 * body that the caller publishes elsewhere.
 */
package com.ixberex.oltp.connector;

import com.ixberex.esb.connector.XmlUtils;
import com.ixberex.oltp.connector.helper.PaymentInfo;
import com.ixberex.oltp.connector.helper.Payments;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Hashtable;

/**
 *
 * This library should be used by applications that want to access the OLTP server
 * 
 */
public class OltpConnector 
{
    //
    // ----------------- Class Variables -------------------------------------
    private String oltpServer;
    /**
     * Data type name passed as the type when a service definition is published, as UnitTester
     * does.
     */
    public static final String XML="xml";
    
    //
    // ----------------- Constructors ----------------------------------------    
    public OltpConnector(String oltpServer) {
        this.oltpServer=oltpServer;
    }

    
    //
    // ----------------- Methods ---------------------------------------------
    public void addCommonData(Hashtable<String,String> ht) {
        // Adds os, computername and computerip to the request table; if the local host cannot be
        // resolved, only os is added and the stack trace is printed.
        ht.put("os", System.getProperty("os.name"));
        try {
            InetAddress localMachine = InetAddress.getLocalHost();
            ht.put("computername", localMachine.getCanonicalHostName());
            ht.put("computerip", localMachine.getHostAddress());
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    
    
    public PaymentInfo RetrievePaymentReference(String user,String pwd, String description,Timestamp data,String clientid, String reference,double value) {
        Hashtable<String,String> ht=new Hashtable<String,String>();
        Hashtable<String,String> xmls=new Hashtable<String,String>();
        ht.put("method","RetrievePaymentReference");
        // These puts sit outside the try, so a null user, pwd, description, clientid or reference
        // makes Hashtable throw NullPointerException to the caller instead of returning null.
        ht.put("user",user);
        ht.put("pwd", pwd);
        ht.put("description", description);
        // Concatenation writes the Timestamp in its toString form, and a null Timestamp as the
        // text "null".
        ht.put("valuedate", data+"");
        ht.put("clientid", clientid);
        ht.put("reference",reference);
        ht.put("value",fromDouble(value));
        addCommonData(ht);
        try {
            // A transport failure makes send throw, and a reply PaymentInfo cannot parse throws
            // too; either way this returns null, so callers must check for null.
            return new PaymentInfo(SenderClass.getInstance().send(oltpServer, XmlUtils.toXml(ht, xmls)));
        } catch (Exception e) {
            return null;
        }
    }

    public Payments RetrieveReferencePayments(String user, String pwd, String clientid, String reference) {
        Hashtable<String,String> ht=new Hashtable<String,String>();
        Hashtable<String,String> xmls=new Hashtable<String,String>();
        ht.put("method","RetrieveReferencePayments");
        ht.put("user",user);
        ht.put("pwd", pwd);
        ht.put("clientid", clientid);
        ht.put("reference",reference);
        addCommonData(ht);
        try {
            return new Payments(SenderClass.getInstance().send(oltpServer, XmlUtils.toXml(ht, xmls)));
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Formats with exactly two decimals for the wire: 4560.1 gives "4560.10", 12.05 gives
     * "12.05", 4560.999 gives "4561.00" and -12.05 gives "-12.05".
     */
    private String fromDouble (double value) {
       // Rounding the absolute value and adding the sign afterwards makes negative amounts round
       // like positive ones; l/100 is the whole part and l%100 the cents.
       long l=Math.round(Math.abs(value) * 100.0);
       String intpart=(value<0 ? "-" : "")+l/100;
       l=l%100;
       String cents=(l<10 ? "0"+l : l+"");
       return intpart + "." + cents;
    }
    
    public static String formatAsynchronousRequest(String description,Timestamp data,String reference,Float value) {
            // Values go in as they are, with no escaping, so they must not hold XML markup
            // characters; a Float of 2345.88 prints as 2345.88.
            return "<?xml version=\"1.0\" encoding=\"ISO-8859-15\"?>"+"\n"+
            "<Data>"+"\n"+
            "\t<description>"+description+"</description>"+"\n"+
            "\t<valuedate>"+data+"</valuedate>"+"\n"+
            "\t<reference>"+reference+"</reference>"+"\n"+
            "\t<value>"+value+"</value>"+"\n"+
            "</Data>"+"\n";
    }

}
