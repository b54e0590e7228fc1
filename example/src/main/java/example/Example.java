package example;

import com.ixberex.esb.connector.EsbConnector;
import com.ixberex.esb.connector.ParameterSpecification;
import com.ixberex.esb.connector.ParameterValues;
import com.ixberex.esb.connector.UnitSyncTester;
import com.ixberex.esb.connector.UnitTester;
import com.ixberex.esb.connector.XmlUtils;
import com.ixberex.esb.http.server.EsbServer;
import com.ixberex.oltp.connector.OltpConnector;
import com.ixberex.oltp.connector.SenderClass;
import com.ixberex.oltp.connector.helper.PaymentInfo;
import com.ixberex.oltp.connector.helper.Payments;
import com.ixberex.oltp.http.server.OltpServer;

import java.sql.Timestamp;
import java.util.Hashtable;

/**
 * The libraries as a caller uses them, against the ESB and OLTP at localhost:2000: a service with
 * its notifications and a sync request, then a payment reference, a payment and its listing.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		String user = "super", pwd = "aaa";
		EsbConnector esb = new EsbConnector("http://localhost:2000/esb/service");

		// a service, and a subscription whose notifications the esb UnitTester handles
		String service = "tasklog.mapa.ausencia7";
		ParameterSpecification p = new ParameterSpecification();
		p.addStringParameter("user", 20);
		p.addIntegerParameter("ano");
		p.addIntegerParameter("versao");
		esb.PublishServiceDefinition(user, pwd, service, "Envio de Mapas de Ausências", EsbConnector.XML, p).showMe("PublishServiceDefinition");
		EsbServer notifications = new EsbServer(8090, UnitTester.class);
		notifications.startServer();
		esb.SubscribeService(user, pwd, service, "Example", null, "http://localhost:8090/esb/notification").getInfo().showMe("SubscribeService");
		ParameterValues pv = new ParameterValues(p);
		pv.setString("user", "pmartins");
		pv.setInteger("ano", 2012);
		pv.setInteger("versao", 1);
		esb.PublishServiceData(user, pwd, service, "Mapa de 2012", pv, "<Data><row><day>2012-06-21</day><type>holiday</type></row></Data>").showMe("PublishServiceData");
		Thread.sleep(2000);
		notifications.stopServer();

		// a sync request, answered by UnitSyncTester
		esb.PublishServiceDefinition(user, pwd, "app.teste", "Serviço Sincrono", EsbConnector.XML, new ParameterSpecification()).showMe("PublishServiceDefinition");
		EsbServer provider = new EsbServer(8091, UnitSyncTester.class);
		provider.startServer();
		esb.SubscribeService(user, pwd, "app.teste", "Example", null, "http://localhost:8091/esb/request").getInfo().showMe("SubscribeService");
		esb.SendSyncRequest(user, pwd, "app.teste", "Teste", "<Data><global><what>2012-06-21</what></global></Data>").getInfo().showMe("SyncRequest");
		provider.stopServer();

		// a payment reference, a payment to it that the oltp UnitTester receives, and its payments
		OltpConnector oltp = new OltpConnector("http://localhost:2000/oltp/service");
		OltpServer payments = new OltpServer(2020, com.ixberex.oltp.connector.UnitTester.class);
		payments.startServer();
		PaymentInfo pi = oltp.RetrievePaymentReference(user, pwd, "Exemplo de Pedido", new Timestamp(System.currentTimeMillis()), "00580", "1282345", 4560.1);
		System.out.println("reference=" + pi.getReference() + " id=" + pi.getId());
		// the payment, as a bank terminal makes it
		Hashtable<String, String> payment = new Hashtable<String, String>();
		payment.put("method", "Payment");
		payment.put("reference", pi.getReference());
		payment.put("value", "4560.10");
		System.out.println("Payment=" + SenderClass.getInstance().send("http://localhost:2000/oltp/service", XmlUtils.toXml(payment)));
		Thread.sleep(1000);
		payments.stopServer();
		Payments listed = oltp.RetrieveReferencePayments(user, pwd, "00580", pi.getReference());
		for (Payments.myData d : listed.getPayments())
			System.out.println("Date=" + d.getDate() + " file=" + d.getProcessFileId());
	}
}
