/*
 * Moves binary files through the ESB as XML text. A file is read into bytes, Base64-encoded to a
 * string, and placed in a Data document built by a SAX transformer handler. Decoding the text and
 * writing the bytes back reverses the path. Failures are printed and reported as null, false or
 * partial output rather than thrown.
 */
package com.ixberex.esb.connector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Hashtable;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.binary.Base64;
import org.xml.sax.helpers.AttributesImpl;

public class XmlUtils {
    /**
     * Passes no CDATA table, so every value is written as escaped text.
     */
    public static String toXml( Hashtable<String, String> ht ) {
        return toXml( ht, null );
    }

    /**
     * Builds a Data root with one child per key. Values from ht are written as escaped text, so
     * {"name":"a<b"} yields <name>a&lt;b</name>. Values from xmls go inside CDATA. Null tables are
     * skipped and null values become empty elements. Keys become element names. Hashtable
     * iteration order is unspecified, so child order can vary. On error the trace is printed and
     * whatever was already written is returned.
     */
    public static String toXml( Hashtable<String, String> ht, Hashtable<String, String> xmls ) {
        // The writer collects all output and is returned even after a failure, so a caller may
        // receive a truncated document.
        StringWriter wrt = new StringWriter();
        try {
            StreamResult streamResult = new StreamResult( wrt );
            SAXTransformerFactory tf = ( SAXTransformerFactory )SAXTransformerFactory.newInstance();
            TransformerHandler hd = tf.newTransformerHandler();
            Transformer serializer = hd.getTransformer();
            // Sets the encoding named in the XML declaration. The result is still returned as a
            // Java String, not bytes.
            serializer.setOutputProperty( OutputKeys.ENCODING, "ISO-8859-15" );
            serializer.setOutputProperty( OutputKeys.INDENT, "yes" );
            hd.setResult( streamResult );
            hd.startDocument();
            // One attribute set is reused and cleared before each element, so no element ever
            // carries attributes.
            AttributesImpl atts = new AttributesImpl();
            hd.startElement( "", "", "Data", atts );
            if( ht != null ) {
                for( String key : ht.keySet() ) {
                    atts.clear();
                    hd.startElement( "", "", key, atts );
                    String s = ht.get( key );
                    if( s == null ) {
                        s = "";
                    }
                    hd.characters( s.toCharArray(), 0, s.length() );
                    hd.endElement( "", "", key );
                }
            }
            if( xmls != null ) {
                for( String key : xmls.keySet() ) {
                    atts.clear();
                    hd.startElement( "", "", key, atts );
                    String s = xmls.get( key );
                    if( s == null ) {
                        s = "";
                    }
                    hd.startCDATA();
                    hd.characters( s.toCharArray(), 0, s.length() );
                    hd.endCDATA();
                    hd.endElement( "", "", key );
                }
            }
            hd.endElement( "", "", "Data" );
            hd.endDocument();
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return wrt.toString();
    }

    /**
     * Returns null when the file is missing or reading fails, after printing the cause.
     */
    public static byte[] readFile( String filename ) {
        return readFile( new File( filename ) );
    }

    public static byte[] readFile( File file ) {
        try( FileInputStream fin = new FileInputStream( file ) ) {
            // The array is sized from the file length at the time of the call, so an empty file
            // yields an empty array.
            byte fileContent[] = new byte[( int )file.length() ];
            fin.read( fileContent );
            return fileContent;
        } catch( FileNotFoundException e ) {
            System.out.println( "File not found" + e );
        } catch( IOException ioe ) {
            System.out.println( "Exception while reading the file " + ioe );
        }
        return null;
    }

    /**
     * Creates or overwrites the file and returns true only once all bytes are written. Open or
     * write failures are printed and give false.
     */
    public static boolean writeFile( byte[] fileContent, String filename ) {
        try( FileOutputStream fos = new FileOutputStream( filename ) ) {
            fos.write( fileContent );
            return true;
        } catch( FileNotFoundException ex ) {
            System.out.println( "FileNotFoundException : " + ex );
        } catch( IOException ioe ) {
            System.out.println( "IOException : " + ioe );
        }
        return false;
    }

    /**
     * Encodes as unchunked Base64, so bytes 1, 2, 3 become AQID. The output is pure ASCII, so the
     * platform charset used by new String does not alter it.
     */
    public static String serialize( byte[] array ) {
        return new String( Base64.encodeBase64( array ) );
    }

    /**
     * Reverses serialize, so AQID decodes back to bytes 1, 2, 3.
     */
    public static byte[] deserialize( String array ) {
        return Base64.decodeBase64( array.getBytes() );
    }

    /**
     * Round trip check: the second file should end up byte-for-byte equal to the first.
     */
    public static void main( String[] args ) {
        String encoded = serialize( readFile( "d:\\esb\\caderno.pdf" ) );
        writeFile( deserialize( encoded ), "d:\\esb\\cadernoback.pdf" );
    }

}
