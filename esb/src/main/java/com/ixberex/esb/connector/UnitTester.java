/*
 * Exercises the EsbConnector client against an ESB service endpoint on local port 2000, through
 * static helpers that each build a fresh connector, call one operation with fixed credentials and
 * a fixed service name, and print what comes back. main starts an EsbServer on port 8090, passing
 * this class, which implements the incoming-notification callback in execute. It then publishes
 * one data package and later stops the server. The five-second pauses around the publish leave the
 * server time to come up before it and time to receive callbacks after it. The helpers share no
 * state and depend on nothing but the connector and the helper result types.
 */
package com.ixberex.esb.connector;

import com.ixberex.esb.connector.helper.Notification;
import com.ixberex.esb.connector.helper.RetrievedData;
import com.ixberex.esb.connector.helper.ReturnInfo;
import com.ixberex.esb.connector.helper.ServiceInfo;
import com.ixberex.esb.connector.helper.Status;
import com.ixberex.esb.connector.helper.SubscribeResult;
import com.ixberex.esb.connector.helper.SyncRequestInfo;
import com.ixberex.esb.http.server.EsbServer;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.List;

/**
 * Receives ESB notifications and, for each one, fetches and prints the data package it refers to.
 */
public class UnitTester implements IIncomingNotification {

    @Override
    public void execute( Notification notification ) {
        System.out.println( "Uau, chegou a notificação " + notification.getId() );
        String esbServer = "http://localhost:2000/esb/service";
        EsbConnector target = new EsbConnector( esbServer );
        String user = "super";
        String pwd = "aaa";
        // The notification id is the key for the stored package, so the same id is passed straight
        // to RetrieveDataPackage.
        RetrievedData actual = target.RetrieveDataPackage( user, pwd, notification.getId() );
        // Name and payload are printed only when the returned info reports success. Otherwise only
        // NOK and the text held by getOriginal are shown.
        if( actual.getInfo().isOk() ) {
            System.out.println( actual.getName() + "" );
            System.out.println( actual.getXmlPars() + "" );
            System.out.println( actual.getXmlData() + "" );
        } else {
            System.out.println( "NOK " + actual.getInfo().getOriginal() );
        }
    }

    /**
     * Order matters here: the server must be running before the publish so that any notification
     * it triggers can be received, and it is stopped only after the second pause.
     */
    public static void main( String[] args ) {
        EsbServer server = new EsbServer( 8090, UnitTester.class );
        server.startServer();
        try {
            // An interrupt only prints the trace, and the run goes on to the publish as if the
            // full pause had elapsed.
            Thread.sleep( 5000 );
        } catch( InterruptedException e ) {
            e.printStackTrace();
        }
        testPublishServiceData();
        try {
            Thread.sleep( 5000 );
        } catch( InterruptedException e ) {
            e.printStackTrace();
        }
        server.stopServer();
    }

    /**
     * The argument is a notification id, passed through unchanged. The result is printed through
     * showMe under the operation's label.
     */
    private static void testClearDataPackage( long not ) {
        String esbServer = "http://localhost:2000/esb/service";
        EsbConnector target = new EsbConnector( esbServer );
        String user = "pm";
        String pwd = "aaa";
        ReturnInfo actual = target.ClearDataPackage( user, pwd, not );
        actual.showMe( "ClearDataPackage" );
    }

    /**
     * Prints the status first, then the parameters serialized through getPars().toXml() and the
     * raw data XML, all fetched by notification id.
     */
    private static void testRetriveDataPackage( long not ) {
        String esbServer = "http://localhost:2000/esb/service";
        EsbConnector target = new EsbConnector( esbServer );
        String user = "pm";
        String pwd = "aaa";
        RetrievedData actual = target.RetrieveDataPackage( user, pwd, not );
        actual.getInfo().showMe( "RetrieveDataPackage" );
        System.out.println( "xmlPars=" + actual.getPars().toXml() + "\nxmlData=" + actual.getXmlData() );
    }

    /**
     * Lists pending notifications for one service as tab-indented id and service pairs. An empty
     * list prints only the header line.
     */
    private static void testRetrievePendingServiceNotifications() {
        String esbServer = "http://localhost:2000/esb/service";
        EsbConnector target = new EsbConnector( esbServer );
        String user = "pm";
        String pwd = "aaa";
        String service = "tasklog.mapa.ausencia";
        List<Notification> lst = target.RetrievePendingServiceNotifications( user, pwd, service );
        System.out.println( "nots" );
        for( Notification not : lst ) {
            System.out.println( "\t" + not.getId() + " - " + not.getService() );
        }
    }

    /**
     * Publishes one data package to the same service id and with the same three parameters that
     * testPublishServiceDefinition declares, so the values here must match that definition's names
     * and types.
     */
    private static void testPublishServiceData() {
        String esbServer = "http://localhost:2000/esb/service";
        EsbConnector target = new EsbConnector( esbServer );
        String user = "super";
        String pwd = "aaa";
        String service = "tasklog.mapa.ausencia7";
        ParameterSpecification p = new ParameterSpecification();
        try {
            p.addStringParameter( "user", 20 );
            p.addIntegerParameter( "ano" );
            p.addIntegerParameter( "versao" );
            // The values object is bound to the specification p, so each setter below must use a
            // name declared in p. The string parameter is declared with length 20.
            ParameterValues pv = new ParameterValues( p );
            pv.setString( "user", "pmartins" );
            pv.setInteger( "ano", 2012 );
            pv.setInteger( "versao", 1 );
            // The body declares ISO-8859-15, the same encoding XmlUtils.toXml writes. Some type
            // values contain non-ASCII characters, including the euro sign, which that encoding
            // can represent, so the run also exercises character handling end to end.
            String xmldata = "" +
                "<?xml version=\"1.0\" encoding=\"ISO-8859-15\"?>\n" +
                "<Data>\n" +
                "	<row><day>2012-06-21</day><type>h€oliday</type></row>\n" +
                "	<row><day>2012-06-23</day><type>hoáday</type></row>\n" +
                "	<row><day>2012-06-24</day><type>hoéiday</type></row>\n" +
                "	<row><day>2012-06-25</day><type>holiday</type></row>\n" +
                "	<row><day>2012-06-26</day><type>holiday</type></row>\n" +
                "	<row><day>2012-06-27</day><type>holiday</type></row>\n" +
                "	<row><day>2012-06-28</day><type>holiday</type></row>\n" +
                "	<row><day>2012-06-29</day><type>holiday</type></row>\n" +
                "	<row><day>2012-06-30</day><type>holiday</type></row>\n" +
                "</Data>\n";
            // The fourth argument is a human-readable description of this package, separate from
            // the service id.
            ReturnInfo actual = target.PublishServiceData( user, pwd, service, "Mapa de 2010 de pmartins", pv, xmldata );
            actual.showMe( "PublishServiceData" );
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a binary file as data. readFile loads its bytes and serialize turns them into Base64
     * text, which toXml then places as an escaped child element named data, next to name, under
     * the Data root.
     */
    private static void testPublishServiceDataBinario() {
        String esbServer = "http://localhost:2000/esb/service";
        EsbConnector target = new EsbConnector( esbServer );
        String user = "super";
        String pwd = "aaa";
        String service = "teste.binario";
        try {
            // Built without a specification. The single titulo value matches the one parameter
            // declared by testPublishServiceDefinitionBinario for this service.
            ParameterValues pv = new ParameterValues();
            pv.setString( "titulo", "Another example" );
            Hashtable<String, String> ht = new Hashtable<String, String>();
            ht.put( "name", "Teste - livro de biometrics" );
            // If the file cannot be read, readFile returns null and the exception that follows is
            // caught below.
            ht.put( "data", XmlUtils.serialize( XmlUtils.readFile( "d:\\esb\\biometrics.pdf" ) ) );
            ReturnInfo actual = target.PublishServiceData( user, pwd, service, "Livro de Biometrics", pv, XmlUtils.toXml( ht, null ) );
            actual.showMe( "PublishServiceData" );
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as testPublishServiceDataBinario, with a different file and description.
     */
    private static void testPublishServiceDataBinario2() {
        String esbServer = "http://localhost:2000/esb/service";
        EsbConnector target = new EsbConnector( esbServer );
        String user = "super";
        String pwd = "aaa";
        String service = "teste.binario";
        try {
            ParameterValues pv = new ParameterValues();
            pv.setString( "titulo", "Another example" );
            Hashtable<String, String> ht = new Hashtable<String, String>();
            ht.put( "name", "Teste - Caderno Eleitoral" );
            ht.put( "data", XmlUtils.serialize( XmlUtils.readFile( "d:\\esb\\caderno.pdf" ) ) );
            ReturnInfo actual = target.PublishServiceData( user, pwd, service, "Caderno Eleitoral", pv, XmlUtils.toXml( ht, null ) );
            actual.showMe( "PublishServiceData" );
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Queries this user's subscription status for the service and prints only the info part of the
     * result.
     */
    private static void testGetSubscriptionStatus() {
        String esbServer = "http://localhost:2000/esb/service";
        EsbConnector target = new EsbConnector( esbServer );
        String user = "pm";
        String pwd = "aaa";
        String service = "tasklog.mapa.ausencia";
        Status actual = target.GetSubscriptionStatus( user, pwd, service );
        actual.getInfo().showMe( "GetSubscriptionStatus" );
    }

    /**
     * Activate, inactivate and cancel below differ only in the connector call and the label
     * printed.
     */
    private static void testActivateSubscription() {
        String esbServer = "http://localhost:2000/esb/service";
        EsbConnector target = new EsbConnector( esbServer );
        String user = "pm";
        String pwd = "aaa";
        String service = "tasklog.mapa.ausencia";
        ReturnInfo actual = target.ActivateSubscription( user, pwd, service );
        actual.showMe( "ActivateSubscription" );
    }

    private static void testInactivateSubscription() {
        String esbServer = "http://localhost:2000/esb/service";
        EsbConnector target = new EsbConnector( esbServer );
        String user = "pm";
        String pwd = "aaa";
        String service = "tasklog.mapa.ausencia";
        ReturnInfo actual = target.InactivateSubscription( user, pwd, service );
        actual.showMe( "InactivateSubscription" );
    }

    private static void testCancelSubscription() {
        String esbServer = "http://localhost:2000/esb/service";
        EsbConnector target = new EsbConnector( esbServer );
        String user = "pm";
        String pwd = "aaa";
        String service = "tasklog.mapa.ausencia";
        ReturnInfo actual = target.CancelSubscription( user, pwd, service );
        actual.showMe( "CancelSubscription" );
    }

    /**
     * Moves the callback address of an existing subscription to the given notification endpoint.
     */
    private static void testChangeSubscritpionNotification() {
        String esbServer = "http://localhost:2000/esb/service";
        EsbConnector target = new EsbConnector( esbServer );
        String user = "super";
        String pwd = "aaa";
        String service = "tasklog.mapa.ausencia";
        ReturnInfo actual = target.ChangeSubscriptionNotification( user, pwd, service, "http://localhost:2000/esb/notification" );
        actual.showMe( "ChangeSubscriptionNotification" );
    }

    /**
     * Subscribes to the service the publish helper targets. It passes an application name, a start
     * timestamp from getTimestamp and the address where notifications should be delivered.
     */
    private static void testSubscribeService() {
        String esbServer = "http://localhost:2000/esb/service";
        EsbConnector target = new EsbConnector( esbServer );
        String user = "super";
        String pwd = "aaa";
        String service = "tasklog.mapa.ausencia7";
        String notificationaddress = "http://localhost:2000/esb/notification";
        SubscribeResult actual = target.SubscribeService( user, pwd, service, "Tester Application", getTimestamp( "2012-02-01 12:00:00" ), notificationaddress );
        // Here the parameters are serialized with toXml(null). The other subscribe helpers
        // concatenate getXmlPars() directly and rely on its string form.
        System.out.println( actual.getInfo().isOk() + " - " + actual.getName() + " - " + actual.getXmlPars().toXml( null ) + " - " + actual.getInfo().getOriginal() );
    }

    /**
     * Same call under another account, with notifications addressed to port 2080.
     */
    private static void testSubscribeService2() {
        String esbServer = "http://localhost:2000/esb/service";
        EsbConnector target = new EsbConnector( esbServer );
        String user = "rsousa";
        String pwd = "aaa";
        String service = "tasklog.mapa.ausencia";
        String notificationaddress = "http://localhost:2080/esb/notification";
        SubscribeResult actual = target.SubscribeService( user, pwd, service, "Tester Application", getTimestamp( "2012-02-01 12:00:00" ), notificationaddress );
        System.out.println( actual.getInfo().isOk() + " - " + actual.getName() + " - " + actual.getXmlPars() + " - " + actual.getInfo().getOriginal() );
    }

    /**
     * The notification address uses port 8090, the port main starts its EsbServer on, so callbacks
     * for this subscription target this process when main is running.
     */
    private static void testSubscribeService3() {
        String esbServer = "http://localhost:2000/esb/service";
        EsbConnector target = new EsbConnector( esbServer );
        String user = "pm";
        String pwd = "aaa";
        String service = "tasklog.mapa.ausencia";
        String notificationaddress = "http://localhost:8090/esb/notification";
        SubscribeResult actual = target.SubscribeService( user, pwd, service, "Tester Application", getTimestamp( "2012-02-01 12:00:00" ), notificationaddress );
        System.out.println( actual.getInfo().isOk() + " - " + actual.getName() + " - " + actual.getXmlPars() + " - " + actual.getInfo().getOriginal() );
    }

    /**
     * Subscribes to the binary service, also with callbacks addressed to port 8090.
     */
    private static void testSubscribeServiceBinario() {
        String esbServer = "http://localhost:2000/esb/service";
        EsbConnector target = new EsbConnector( esbServer );
        String user = "pm";
        String pwd = "aaa";
        String service = "teste.binario";
        String notificationaddress = "http://localhost:8090/esb/notification";
        SubscribeResult actual = target.SubscribeService( user, pwd, service, "Tester Application", getTimestamp( "2012-02-01 12:00:00" ), notificationaddress );
        System.out.println( actual.getInfo().isOk() + " - " + actual.getName() + " - " + actual.getXmlPars() + " - " + actual.getInfo().getOriginal() );
    }

    /**
     * Service-level activate, inactivate and cancel below act on the service as a whole, unlike
     * the subscription helpers above.
     */
    private static void testActivateService() {
        String esbServer = "http://localhost:2000/esb/service";
        EsbConnector target = new EsbConnector( esbServer );
        String user = "super";
        String pwd = "aaa";
        String service = "tasklog.mapa.ausencia";
        ReturnInfo actual = target.ActivateService( user, pwd, service );
        actual.showMe( "ActivateService" );
    }

    private static void testInactivateService() {
        String esbServer = "http://localhost:2000/esb/service";
        EsbConnector target = new EsbConnector( esbServer );
        String user = "super";
        String pwd = "aaa";
        String service = "tasklog.mapa.ausencia";
        ReturnInfo actual = target.InactivateService( user, pwd, service );
        actual.showMe( "InactivateService" );
    }

    private static void testCancelService() {
        String esbServer = "http://localhost:2000/esb/service";
        EsbConnector target = new EsbConnector( esbServer );
        String user = "super";
        String pwd = "aaa";
        String service = "tasklog.mapa.ausencia";
        ReturnInfo actual = target.CancelService( user, pwd, service );
        actual.showMe( "Cancel Service" );
    }

    /**
     * The target status is passed as a plain string. Only the text held by getOriginal is printed,
     * not the parsed info.
     */
    private static void testChangeServiceStatus() {
        String esbServer = "http://localhost:2000/esb/service";
        EsbConnector target = new EsbConnector( esbServer );
        String user = "super";
        String pwd = "aaa";
        String service = "tasklog.mapa.ausencia";
        String status = "activate";
        ReturnInfo actual = target.ChangeServiceStatus( user, pwd, service, status );
        System.out.println( actual.getOriginal() );
    }

    /**
     * Prints the call's info and then the status value it reports.
     */
    private static void testGetServiceStatus() {
        String esbServer = "http://localhost:2000/esb/service";
        EsbConnector target = new EsbConnector( esbServer );
        String user = "super";
        String pwd = "aaa";
        String service = "tasklog.mapa.ausencia";
        Status actual = target.GetServiceStatus( user, pwd, service );
        actual.getInfo().showMe( "GetServiceStatus" );
        System.out.println( "Status=" + actual.getStatus() );
    }

    /**
     * Fetches the service definition and prints its parameter specification as XML.
     */
    private static void testGetServiceInfo() {
        String esbServer = "http://localhost:2000/esb/service";
        EsbConnector target = new EsbConnector( esbServer );
        String user = "super";
        String pwd = "aaa";
        String service = "tasklog.mapa.ausencia7";
        ServiceInfo actual = target.GetServiceInfo( user, pwd, service );
        actual.getInfo().showMe( "GetServiceStatus" );
        System.out.println( "Pars=" + actual.getParameters().toXml() );
    }

    /**
     * Declares the service with an id, a display name, type xml and the parameter specification
     * that publishers must follow. Adding a parameter here requires matching setters in
     * testPublishServiceData.
     */
    private static void testPublishServiceDefinition() {
        String esbServer = "http://localhost:2000/esb/service";
        EsbConnector target = new EsbConnector( esbServer );
        String user = "super";
        String pwd = "aaa";
        String service = "tasklog.mapa.ausencia7";
        String name = "Envio de Mapas de Ausências";
        String type = "xml";
        ParameterSpecification p = new ParameterSpecification();
        try {
            p.addStringParameter( "user", 20 );
            p.addIntegerParameter( "ano" );
            p.addIntegerParameter( "versao" );
            ReturnInfo actual = target.PublishServiceDefinition( user, pwd, service, name, type, p );
            actual.showMe( "PublishServiceDefinition" );
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Uses type xml because the binary publishers send the file Base64-encoded inside an XML
     * document.
     */
    private static void testPublishServiceDefinitionBinario() {
        String esbServer = "http://localhost:2000/esb/service";
        EsbConnector target = new EsbConnector( esbServer );
        String user = "super";
        String pwd = "aaa";
        String service = "teste.binario";
        String name = "Envio de Binários";
        String type = "xml";
        ParameterSpecification p = new ParameterSpecification();
        try {
            p.addStringParameter( "titulo", 20 );
            ReturnInfo actual = target.PublishServiceDefinition( user, pwd, service, name, type, p );
            actual.showMe( "PublishServiceDefinition" );
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an XML request to a service and prints only the returned info. Any exception is caught
     * and printed.
     */
    private static void testSyncRequest() {
        String esbServer = "http://localhost:2000/esb/service";
        EsbConnector target = new EsbConnector( esbServer );
        String user = "super";
        String pwd = "aaa";
        String service = "app.teste";
        String name = "Teste de Serviço Sincrono";
        String xmldata = "" +
            "<?xml version=\"1.0\" encoding=\"ISO-8859-15\"?>\n" +
            "<Data>\n" +
            "	<global><what>2012-06-21</what></global>\n" +
            "</Data>\n";
        try {
            SyncRequestInfo actual = target.SendSyncRequest( user, pwd, service, name, xmldata );
            actual.getInfo().showMe( "SyncRequest" );
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss in the default time zone, so HH is a 0 to 23 hour. A string
     * missing the time part fails to parse, and the trace is printed and null returned, which
     * callers pass on unchecked. A new formatter per call is needed because SimpleDateFormat is
     * not thread-safe.
     */
    public static Timestamp getTimestamp( String s ) {
        SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
        try {
            return new Timestamp( formatter.parse( s ).getTime() );
        } catch( ParseException e ) {
            e.printStackTrace();
        }
        return null;
    }
}
