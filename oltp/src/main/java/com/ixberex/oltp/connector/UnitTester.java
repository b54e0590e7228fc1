/*
 * Manual test driver: main runs testRetrieveReferencePayments against a local OLTP server, and the
 * other static methods drive the payment reference call and the ESB service calls in the same way.
 * The class also implements both callback interfaces and prints what arrives; the notification
 * callback then fetches the matching data package from the ESB by its id. Each test catches and
 * prints its exceptions, so a null result shows up as a printed NullPointerException and the
 * program does not stop.
 */
package com.ixberex.oltp.connector;

import com.ixberex.esb.connector.EsbConnector;
import com.ixberex.esb.connector.IIncomingNotification;
import com.ixberex.esb.connector.ParameterSpecification;
import com.ixberex.esb.connector.ParameterValues;
import com.ixberex.esb.connector.helper.Notification;
import com.ixberex.esb.connector.helper.RetrievedData;
import com.ixberex.esb.connector.helper.ReturnInfo;
import com.ixberex.esb.connector.helper.SubscribeResult;
import com.ixberex.oltp.connector.helper.PaymentInfo;
import com.ixberex.oltp.connector.helper.Payments;
import com.ixberex.oltp.connector.helper.Request;

import java.sql.Timestamp;
import java.util.Calendar;

public class UnitTester implements IIncomingRequest, IIncomingNotification {

	@Override
	public String execute(Request data) {
		System.out.println("Data Received, reference="+data.getReferencia());
		// Returns null as the reply text for every incoming request.
		return null;
	}
	
	@Override
	public void execute(Notification not) {
		System.out.println("Data Received, reference="+not.getId()+"-"+not.getService());
		String esbServer="http://localhost:2000/esb/service";
	    EsbConnector target=new EsbConnector(esbServer);
	    String user="super";
	    String pwd="aaa";
	    // Looks up the package by the notification id; the info flag decides whether the name and
	    // both XML parts are printed or only the raw reply.
	    RetrievedData actual=target.RetrieveDataPackage(user, pwd, not.getId());
	    if (actual.getInfo().isOk()) {
	    	System.out.println("" + actual.getName());
		    System.out.println("" + actual.getXmlPars());
		    System.out.println("" + actual.getXmlData());
	    } else {
	    	System.out.println("NOK " + actual.getInfo().getOriginal());
	    }
	}
	
	public static void main(String[] args) {
		testRetrieveReferencePayments();
	}
	
	   private static void testRetrievePaymentReference() {
		   String oltpServer="http://localhost:2000/oltp/service";
		    OltpConnector target=new OltpConnector(oltpServer);
		    String user="super";
		    String pwd="aaa";
		    try {
		    	// The amount 4560.1 goes out as "4560.10"; if the call fails the connector returns
		    	// null, and getReference then throws inside this try.
		    	PaymentInfo actual=target.RetrievePaymentReference(user, pwd, "Exemplo de Pedido", new Timestamp(Calendar.getInstance().getTimeInMillis()), "00580", "1282345", 4560.1);
		    	
	    		System.out.println("pi=" + actual.getReference());
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
	   }

	   private static void testRetrieveReferencePayments() {
		   String oltpServer="http://localhost:2000/oltp/service";
		    OltpConnector target=new OltpConnector(oltpServer);
		    String user="super";
		    String pwd="aaa";
		    try {
		    	Payments actual=target.RetrieveReferencePayments(user, pwd, "00580", "000000123890725");
		    	
	    		// getPayments is null when the reply was not OK, so size() throws and the catch
	    		// prints it.
	    		System.out.println("pi=" + actual.getReference() + " -cnt=" + actual.getPayments().size());
	    		for(int i=0;i<actual.getPayments().size();i++) {
	    			System.out.println("Date="+actual.getPayments().get(i).getDate());
	    		}
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
	   }

   private static void testPublishServiceDefinition() {
	    String esbServer="http://localhost:2000/esb/service";
	    EsbConnector target=new EsbConnector(esbServer);
	    String user="super";
	    String pwd="aaa";
	    
        // Publishes a request service and then an answer service under the same display name, both
        // typed as XML and declaring string parameters of length 15.
        String service="tester.pagamentos.request";
        String name="Teste de Pedido de Refer\u00eancias";
        String type=OltpConnector.XML;
        ParameterSpecification p=new ParameterSpecification();
        try {
       	 	p.addStringParameter("reference", 15);
	    		ReturnInfo actual=target.PublishServiceDefinition(user, pwd, service, name, type, p);
	    		actual.showMe("PublishServiceDefinition");
	    } catch (Exception e) {
	    		e.printStackTrace();
	    }
        service="tester.pagamentos.answer";
        p=new ParameterSpecification();
        try {
       	 	p.addStringParameter("refrenciaoriginal", 15);
       	 	p.addStringParameter("referencia", 15);
	    		ReturnInfo actual=target.PublishServiceDefinition(user, pwd, service, name, type, p);
	    		actual.showMe("PublishServiceDefinition");
	    } catch (Exception e) {
	    		e.printStackTrace();
	    }
        
        String notificationaddress="http://localhost:2020/dummy";
        // service now holds the answer service name, so the subscription is for that one; this
        // call sits outside any try.
        SubscribeResult actual=target.SubscribeService(user, pwd, service, "Tester Pagamentos Application", null, notificationaddress);
        actual.getInfo().showMe("Subscribe");    	
   }
   
   private static void testRequestReference() {
	    String esbServer="http://localhost:2000/esb/service";
	    EsbConnector target=new EsbConnector(esbServer);
	    String user="super";
	    String pwd="aaa";
	    String service="tester.pagamentos.request";
       ParameterSpecification p=new ParameterSpecification();
       try {
      	 	p.addStringParameter("reference", 15);
      	 	ParameterValues pv=new ParameterValues(p);
      	 	String rfe="1244321";
      	 	pv.setString("reference", rfe);
      	 	// The XML body carries the same reference as the parameter value, and the float amount
      	 	// is written by Float's toString.
      	 	String xmldata=OltpConnector.formatAsynchronousRequest("Just a test", new Timestamp(Calendar.getInstance().getTimeInMillis()), rfe, 2345.88f);
	    		// Any returned result is ignored; only exceptions are reported.
	    		target.PublishServiceData(user, pwd, service, "Test for reference 1233321", pv, xmldata);
	    } catch (Exception e) {
	    		e.printStackTrace();
	    }
	    
   }
   
}
