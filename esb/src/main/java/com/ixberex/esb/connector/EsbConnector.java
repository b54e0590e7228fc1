/*
 * Wraps each ESB operation as a request to one configured server and turns the reply into a helper
 * object. Each public method fills a Hashtable with a "method" key naming the operation, the
 * credentials and its own arguments, and most also add host details through addCommonData. The
 * map, plus a second map of XML payloads for some methods, goes through XmlUtils.toXml and is sent
 * to esbServer through the SenderClass singleton. The reply string is passed to ReturnInfo,
 * Status, ServiceInfo, SubscribeResult, RetrievedData, Notification or SyncRequestInfo. The only
 * instance state is the server string, so calls need no particular order.
 */
package com.ixberex.esb.connector;

import com.ixberex.esb.connector.helper.Notification;
import com.ixberex.esb.connector.helper.RetrievedData;
import com.ixberex.esb.connector.helper.ReturnInfo;
import com.ixberex.esb.connector.helper.ServiceInfo;
import com.ixberex.esb.connector.helper.Status;
import com.ixberex.esb.connector.helper.SubscribeResult;
import com.ixberex.esb.connector.helper.SyncRequestInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.List;

public class EsbConnector
{
	/**
	 * Target passed unchanged to every send call; set once in the constructor.
	 */
	private String esbServer;

	public static final String XML="xml";
	
	public EsbConnector(String esbServer)
	{
		this.esbServer=esbServer;
	}

	/**
	 * Fills in username and os from system properties, and the local host's canonical name and
	 * address. If the local host lookup fails, the stack trace is printed, the two host keys are
	 * left out and the request still goes ahead. Because Hashtable rejects null values, a null
	 * argument put by any caller into these maps throws NullPointerException before anything is
	 * sent.
	 */
	public void addCommonData(Hashtable<String,String> ht)
	{
		ht.put("username", System.getProperty("user.name"));
		ht.put("os", System.getProperty("os.name"));

		//informacao sobre maquina
		try 
		{
			InetAddress ia=InetAddress.getLocalHost();
			ht.put("computername",ia.getCanonicalHostName());
			ht.put("computerip", ia.getHostAddress());
		} 
		catch (UnknownHostException e) 
		{
			e.printStackTrace();
		}
	}

	public ReturnInfo PublishServiceDefinition(String user,String pwd,String service,String name,String type,ParameterSpecification xmlpars)
	{
		Hashtable<String,String> ht=new Hashtable<String, String>();
		Hashtable<String,String> xmls=new Hashtable<String, String>();
		ht.put("method", "PublishServiceDefinition");
		ht.put("user", user);
		ht.put("pwd", pwd);
		ht.put("service", service);
		ht.put("name", name);
		ht.put("type", type);
		// The parameter definition goes into the separate xmls map, with the fixed DTD URL written
		// as its doctype. It is sent through the two-map form of XmlUtils.toXml rather than as a
		// plain key.
		xmls.put("xmlpars", xmlpars.toXml("http://esb.vendor.example/esb/dtds/esbparamdef.dtd"));
		// Only this request carries a platform key.
		ht.put("platform", "java");
		addCommonData(ht);
		return new ReturnInfo(SenderClass.getInstance().send(esbServer, XmlUtils.toXml(ht,xmls)));
	}

	public ReturnInfo ActivateService(String user,String pwd,String service)
	{
		return ChangeServiceStatus(user, pwd, service,"activate");
	}
	
	public ReturnInfo InactivateService(String user,String pwd,String service)
	{
		return ChangeServiceStatus(user, pwd, service,"inactivate");
	}
	
	public ReturnInfo CancelService(String user,String pwd,String service)
	{
		return ChangeServiceStatus(user, pwd, service,"cancel");
	}

	/**
	 * @param newstatus - novo estado, por exemplo "activate", "inactivate" ou "cancel".
	 * @return objeto ReturnInfo
	 */
	public ReturnInfo ChangeServiceStatus(String user,String pwd,String service,String newstatus)
	{
		// The status text is sent as given; the Activate, Inactivate and Cancel wrappers above
		// pass "activate", "inactivate" or "cancel", but any string is accepted here.
		Hashtable<String,String> ht=new Hashtable<String, String>();
		ht.put("method", "ChangeServiceStatus");
		ht.put("user", user);
		ht.put("pwd", pwd);
		ht.put("service", service);
		ht.put("status", newstatus);
		addCommonData(ht);
		return new ReturnInfo(SenderClass.getInstance().send(esbServer, XmlUtils.toXml(ht)));
	}

	/**
	 * @return objeto Status que indica o estado do servico.
	 */
	public Status GetServiceStatus(String user,String pwd,String service)
	{
		// Unlike most requests, this one skips addCommonData, so no user, os or host keys are
		// sent.
		Hashtable<String,String> ht=new Hashtable<String, String>();
		ht.put("method", "GetServiceStatus");
		ht.put("user", user);
		ht.put("pwd", pwd);
		ht.put("service", service);
		return new Status(SenderClass.getInstance().send(esbServer, XmlUtils.toXml(ht)));
	}

	/**
	 * @return objeto ServiceInfo com a informacao do servico, ou null em caso de erro.
	 */
	public ServiceInfo GetServiceInfo(String user,String pwd,String service)
	{
		Hashtable<String,String> ht=new Hashtable<String, String>();
		ht.put("method", "GetServiceInfo");
		ht.put("user", user);
		ht.put("pwd", pwd);
		ht.put("service", service);
		// A null reply and a reply the ServiceInfo constructor cannot parse both give the caller
		// null, so null does not say which one happened.
		String result=SenderClass.getInstance().send(esbServer, XmlUtils.toXml(ht));
		if (result!=null)
		{
			try
			{
				return new ServiceInfo(result);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				return null;
			}
		}
		return null;
	}

	public SubscribeResult SubscribeService(String user,String pwd,String service,String name, Timestamp startAtt,String notificationaddress)
	{
		Hashtable<String,String> ht=new Hashtable<String, String>();
		ht.put("method", "SubscribeService");
		ht.put("user", user);
		ht.put("pwd", pwd);
		ht.put("service", service);
		ht.put("name", name);
		// A null start time becomes an empty string, because Hashtable cannot hold null. Otherwise
		// Timestamp.toString writes the yyyy-mm-dd hh:mm:ss.fffffffff form.
		ht.put("startatt", ""+(startAtt==null?"":startAtt));
		ht.put("notificationaddress", notificationaddress);
		addCommonData(ht);
		String result=SenderClass.getInstance().send(esbServer, XmlUtils.toXml(ht));
		// Unlike GetServiceInfo, the reply is not checked for null first; any exception from the
		// SubscribeResult constructor is printed and null is returned.
		try
		{
			return new SubscribeResult(result);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	public ReturnInfo ActivateSubscription(String user,String pwd,String service)
	{
		return ChangeSubscriptionStatus(user, pwd, service, "activate");
	}

	public ReturnInfo InactivateSubscription(String user,String pwd,String service)
	{
		return ChangeSubscriptionStatus(user, pwd, service, "inactivate");
	}

	public ReturnInfo CancelSubscription(String user,String pwd,String service)
	{
		return ChangeSubscriptionStatus(user, pwd, service, "cancel");
	}
	
	/**
	 * Shared by the three subscription wrappers above; the status text is sent as given.
	 */
	public ReturnInfo ChangeSubscriptionStatus(String user,String pwd,String service,String newstatus)
	{
		Hashtable<String,String> ht=new Hashtable<String, String>();
		ht.put("method", "ChangeSubscriptionStatus");
		ht.put("user", user);
		ht.put("pwd", pwd);
		ht.put("service", service);
		ht.put("status", newstatus);
		addCommonData(ht);
		return new ReturnInfo(SenderClass.getInstance().send(esbServer, XmlUtils.toXml(ht)));
	}

	public ReturnInfo ChangeSubscriptionNotification(String user,String pwd,String service,String notificationaddress)
	{
		Hashtable<String,String> ht=new Hashtable<String, String>();
		ht.put("method", "ChangeSubscriptionNotification");
		ht.put("user", user);
		ht.put("pwd", pwd);
		ht.put("service", service);
		ht.put("notificationaddress", notificationaddress);
		addCommonData(ht);
		return new ReturnInfo(SenderClass.getInstance().send(esbServer, XmlUtils.toXml(ht)));
	}
	
	public Status GetSubscriptionStatus(String user,String pwd,String service)
	{
		Hashtable<String,String> ht=new Hashtable<String, String>();
		ht.put("method", "GetSubscriptionStatus");
		ht.put("user", user);
		ht.put("pwd", pwd);
		ht.put("service", service);
		// Unlike GetServiceStatus, this status query does include the common host data.
		addCommonData(ht);
		return new Status(SenderClass.getInstance().send(esbServer, XmlUtils.toXml(ht)));
	}
	public ReturnInfo PublishServiceData(String user,String pwd,String service,String title,ParameterValues xmlparvals,String xmldata)
	{
		Hashtable<String,String> ht=new Hashtable<String, String>();
		Hashtable<String,String> xmls=new Hashtable<String, String>();
		ht.put("method", "PublishServiceData");
		ht.put("user", user);
		ht.put("pwd", pwd);
		ht.put("service", service);
		ht.put("title", title);
		addCommonData(ht);
		// Both the serialized parameter values and the raw xmldata go into the payload map, so
		// they are sent apart from the plain keys; a null xmldata throws NullPointerException from
		// Hashtable.put.
		xmls.put("xmlpars", xmlparvals.toXml());
		xmls.put("xmldata", xmldata);
		return new ReturnInfo(SenderClass.getInstance().send(esbServer, XmlUtils.toXml(ht,xmls)));
	}

	public ReturnInfo ClearDataPackage(String user,String pwd,Long notification)
	{
		Hashtable<String,String> ht=new Hashtable<String, String>();
		ht.put("method", "ClearDataPackage");
		ht.put("user", user);
		ht.put("pwd", pwd);
		// String concatenation turns a null notification id into the text "null" instead of
		// failing.
		ht.put("notification", ""+notification);
		addCommonData(ht);
		return new ReturnInfo(SenderClass.getInstance().send(esbServer, XmlUtils.toXml(ht)));
	}

	public ReturnInfo ProcessedNotification(String user,String pwd,Long notification)
	{
		Hashtable<String,String> ht=new Hashtable<String, String>();
		ht.put("method", "ProcessedNotification");
		ht.put("user", user);
		ht.put("pwd", pwd);
		ht.put("notification", ""+notification);
		addCommonData(ht);
		return new ReturnInfo(SenderClass.getInstance().send(esbServer, XmlUtils.toXml(ht)));
		
	}

	public RetrievedData RetrieveDataPackage(String user,String pwd,Long notification)
	{
		Hashtable<String,String> ht=new Hashtable<String, String>();
		ht.put("method", "RetrieveDataPackage");
		ht.put("user", user);
		ht.put("pwd", pwd);
		ht.put("notification", ""+notification);
		addCommonData(ht);
		String result=SenderClass.getInstance().send(esbServer, XmlUtils.toXml(ht));
		return new RetrievedData(result);
	}
	
	public List<Notification> RetrievePendingServiceNotifications(String user,String pwd,String service)
	{
		// Passing null leaves the id key out of the request entirely.
		return RetrievePendingServiceNotifications(user, pwd, service,null);
	}

	public List<Notification> RetrievePendingServiceNotifications(String user,String pwd,String service,Long id)
	{
		Hashtable<String,String> ht=new Hashtable<String, String>();
		ht.put("method", "RetrievePendingServiceNotifications");
		ht.put("user", user);
		ht.put("pwd", pwd);
		// Appending "" turns a null service into the text "null", so unlike the other methods a
		// null service does not throw here.
		ht.put("service", service+"");
		if (id!=null)
			ht.put("id", ""+id);
		addCommonData(ht);
		String result=SenderClass.getInstance().send(esbServer, XmlUtils.toXml(ht));
		// The raw reply is printed to standard output before Notification.getNotifications parses
		// it.
		System.out.println("Result="+result);
		return Notification.getNotifications(result);
	}

	public SyncRequestInfo SendSyncRequest(String user,String pwd,String service,String title,String request)
	{
		Hashtable<String,String> ht=new Hashtable<String, String>();
		Hashtable<String,String> hth=new Hashtable<String, String>();
		// The wire method name is "SyncRequest"; the request body travels in the payload map hth,
		// not among the plain keys.
		ht.put("method", "SyncRequest");
		ht.put("user", user);
		ht.put("pwd", pwd);
		ht.put("service", service);
		ht.put("title", title);
		hth.put("request", request);
		addCommonData(ht);
		try
		{
			// Any failure while sending or building SyncRequestInfo is printed and yields null.
			return new SyncRequestInfo(SenderClass.getInstance().send(esbServer, XmlUtils.toXml(ht,hth)));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

}
