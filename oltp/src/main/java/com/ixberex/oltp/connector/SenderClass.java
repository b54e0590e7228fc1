package com.ixberex.oltp.connector;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

/**
 * This is a singleton class to send NMDES Messages and return the 
 * http transmitions result.
 * It's used only internally to this library, other applications
 * shouldn't use it.
 * 
 */
public class SenderClass {

    //
    // ----------------- Class Variables -------------------------------------    
    private static SenderClass _inst;
    
    //
    // ----------------- Contructors -----------------------------------------
    
    /**
     * Singleton Class
     */
    public static SenderClass getInstance() {
        // Created lazily without locking. The instance has no fields, so an extra one made by
        // concurrent first calls changes nothing.
        if (SenderClass._inst==null) SenderClass._inst= new SenderClass();
        return SenderClass._inst;
    }    


    //
    // -----------------  Public Methods  ------------------------------------

    /**
     * Sending a NMDES Messages and returning the HTTP Transmition.
     * This method is used internally, other applications should
     * not use it.
     * 
     * @param server Service Address of the OLTP Server
     * @param data NMDES Message to send
     * @return String with HTTP Transmition results.
     */
    public String send( String server,String data)
    {
        // Any failure, including a bad URL or an HTTP error status, is printed and reaches the
        // caller.
        StringBuffer buffer = new StringBuffer();
        try {
            URL url=new URL (server);
            URLConnection conn=url.openConnection();
            // Output is enabled so the message goes out as the request body of an HTTP POST.
            conn.setDoOutput(true);
            conn.addRequestProperty("content-type", "text/xml; charset=\"ISO-8859-15\"");
            OutputStreamWriter out=new OutputStreamWriter(conn.getOutputStream(), "ISO-8859-15");
            out.write(data);
            out.close();

            String line="";
            BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // readLine strips line ends, so a multi-line reply comes back as one line with no
            // separators.
            while ((line=in.readLine())!=null)
                    buffer.append(line);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return buffer.toString();

    }	
}
