/*
 * Stand-in for the ESB server, an outside product: written from what EsbConnector and its helper
 * classes send and parse, holding services, subscriptions and data packages in memory. Not the
 * real server.
 */
package stubs;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class EsbStub implements StubServer.Part {
	private static final Map<String, String> STATES = Map.of("activate", "active", "inactivate", "inactive", "cancel", "canceled");

	private static class Service {
		String name, xmlpars, status = "active";
	}

	private static class Subscription {
		String service, address, status = "active";
		Timestamp start;
	}

	private static class Notice {
		String user, service, title, xmlpars, xmldata;
		boolean pending = true;
	}

	private final Map<String, Service> services = new HashMap<String, Service>();
	/** keyed by user, a tab, and service */
	private final Map<String, Subscription> subscriptions = new HashMap<String, Subscription>();
	private final Map<Long, Notice> notices = new TreeMap<Long, Notice>();
	private long lastId;

	@Override
	public String call(Map<String, String> f, List<Runnable> after) {
		String refused = StubServer.refused(f);
		if (refused != null)
			return refused;
		List<String> no = new ArrayList<String>();
		String method = String.valueOf(f.get("method"));
		if (method.equals("SyncRequest")) {
			// the provider is asked outside the lock, so that it may call the ESB itself
			String address = syncAddress(f, no);
			String reply = no.isEmpty() ? StubServer.post(address, f.get("request")) : StubServer.no(no);
			return reply == null ? "NO" : reply;
		}
		synchronized (this) {
			String reply = call(method, f, no, after);
			return no.isEmpty() ? reply : StubServer.no(no);
		}
	}

	private String call(String method, Map<String, String> f, List<String> no, List<Runnable> after) {
		String user = f.get("user");
		switch (method) {
		case "PublishServiceDefinition":
			return publishDefinition(f, no);
		case "ChangeServiceStatus": {
			Service s = service(f, no);
			if (s != null)
				s.status = status(s.status, f.get("status"), "SERVICE", no);
			return "OK";
		}
		case "GetServiceStatus": {
			Service s = service(f, no);
			return s == null ? null : "OK " + s.status;
		}
		case "GetServiceInfo": {
			Service s = service(f, no);
			return s == null ? null : "OK " + s.xmlpars;
		}
		case "SubscribeService":
			return subscribe(f, no);
		case "ChangeSubscriptionStatus": {
			Subscription s = subscription(f, no);
			if (s != null)
				s.status = status(s.status, f.get("status"), "SUBSCRIPTIO", no);
			return "OK";
		}
		case "GetSubscriptionStatus": {
			Subscription s = subscription(f, no);
			return s == null ? null : "OK " + s.status;
		}
		case "ChangeSubscriptionNotification": {
			Subscription s = subscription(f, no);
			if (s != null && s.status.equals("canceled"))
				no.add("SUBSCRIPTIOCANCELED");
			else if (s != null)
				s.address = f.get("notificationaddress");
			return "OK";
		}
		case "PublishServiceData":
			return publishData(f, no, after);
		case "RetrievePendingServiceNotifications": {
			Service s = service(f, no);
			long from = 0;
			if (f.containsKey("id")) {
				Long id = id(f.get("id"), no);
				from = id == null ? 0 : id;
			}
			List<String> found = new ArrayList<String>();
			for (Map.Entry<Long, Notice> e : notices.entrySet()) {
				Notice n = e.getValue();
				if (e.getKey() > from && n.pending && n.user.equals(user) && n.service.equals(f.get("service")))
					found.add(e.getKey() + "-" + n.service);
			}
			return s == null ? null : "OK " + String.join(",", found);
		}
		case "RetrieveDataPackage": {
			Notice n = notice(f, no);
			if (n != null && n.xmldata == null)
				no.add("NOTIFICATIONALREADYCLEARED");
			return no.isEmpty() ? "OK " + StubServer.data("name", n.title, "xmlpars", n.xmlpars, "xmldata", n.xmldata) : null;
		}
		case "ProcessedNotification": {
			Notice n = notice(f, no);
			if (n != null && !n.pending)
				no.add("NOTIFICATIONNOTPENDING");
			else if (n != null)
				n.pending = false;
			return "OK";
		}
		case "ClearDataPackage": {
			Notice n = notice(f, no);
			if (n != null && n.xmldata == null)
				no.add("NOTIFICATIONALREADYCLEARED");
			else if (n != null)
				n.xmlpars = n.xmldata = null;
			return "OK";
		}
		default:
			return "NO";
		}
	}

	private String publishDefinition(Map<String, String> f, List<String> no) {
		String service = f.get("service");
		if (StubServer.empty(service))
			no.add("NOSERVICE");
		else if (services.containsKey(service))
			no.add("SERVICEEXISTS");
		if (StubServer.empty(f.get("name")))
			no.add("NONAME");
		if (StubServer.empty(f.get("type")))
			no.add("NOTYPE");
		else if (!f.get("type").equals("xml"))
			no.add("TYPEONLYXML");
		String xmlpars = f.get("xmlpars");
		if (StubServer.empty(xmlpars))
			no.add("NOXMLPARS");
		else {
			try {
				StubServer.parse(xmlpars);
			} catch (Exception e) {
				no.add("INVALIDPARSFILE");
			}
		}
		if (no.isEmpty()) {
			Service s = new Service();
			s.name = f.get("name");
			s.xmlpars = xmlpars;
			services.put(service, s);
		}
		return "OK";
	}

	private String subscribe(Map<String, String> f, List<String> no) {
		Service s = service(f, no);
		if (s != null && s.status.equals("canceled"))
			no.add("SERVICECANCELED");
		String key = f.get("user") + "\t" + f.get("service");
		Subscription old = subscriptions.get(key);
		if (old != null && !old.status.equals("canceled"))
			no.add("SUBSCRIPTIONEXISTS");
		if (StubServer.empty(f.get("name")))
			no.add("NONAME");
		Subscription sub = new Subscription();
		try {
			if (!StubServer.empty(f.get("startatt")))
				sub.start = Timestamp.valueOf(f.get("startatt"));
		} catch (IllegalArgumentException e) {
			no.add("NOINVALIDSTARTATT");
		}
		if (!no.isEmpty())
			return null;
		sub.service = f.get("service");
		sub.address = f.get("notificationaddress");
		subscriptions.put(key, sub);
		return "OK " + s.name + "\t" + s.xmlpars;
	}

	private String publishData(Map<String, String> f, List<String> no, List<Runnable> after) {
		Service s = service(f, no);
		if (s != null && s.status.equals("canceled"))
			no.add("SERVICECANCELED");
		else if (s != null && s.status.equals("inactive"))
			no.add("SERVICESUSPENDED");
		if (StubServer.empty(f.get("title")))
			no.add("NOTITLE");
		if (StubServer.empty(f.get("xmlpars")))
			no.add("NOXMLPARS");
		if (StubServer.empty(f.get("xmldata")))
			no.add("NOXMLDATA");
		if (!no.isEmpty())
			return null;
		Timestamp now = new Timestamp(System.currentTimeMillis());
		for (Map.Entry<String, Subscription> e : subscriptions.entrySet()) {
			Subscription sub = e.getValue();
			if (!sub.service.equals(f.get("service")) || !sub.status.equals("active") || (sub.start != null && sub.start.after(now)))
				continue;
			Notice n = new Notice();
			n.user = e.getKey().substring(0, e.getKey().indexOf('\t'));
			n.service = sub.service;
			n.title = f.get("title");
			n.xmlpars = f.get("xmlpars");
			n.xmldata = f.get("xmldata");
			long id = ++lastId;
			notices.put(id, n);
			if (!StubServer.empty(sub.address))
				after.add(() -> StubServer.post(sub.address, id + "-" + n.service));
		}
		return "OK";
	}

	private synchronized String syncAddress(Map<String, String> f, List<String> no) {
		Service s = service(f, no);
		if (StubServer.empty(f.get("title")))
			no.add("NOTITLE");
		if (StubServer.empty(f.get("request")))
			no.add("NOXMLDATA");
		if (s == null || !no.isEmpty())
			return null;
		for (Subscription sub : subscriptions.values())
			if (sub.service.equals(f.get("service")) && sub.status.equals("active") && !StubServer.empty(sub.address))
				return sub.address;
		no.add("NOSUBSCRIPTIONEXISTS");
		return null;
	}

	private Service service(Map<String, String> f, List<String> no) {
		String service = f.get("service");
		if (StubServer.empty(service)) {
			no.add("NOSERVICE");
			return null;
		}
		Service s = services.get(service);
		if (s == null)
			no.add("SERVICENOTEXISTS");
		return s;
	}

	private Subscription subscription(Map<String, String> f, List<String> no) {
		if (service(f, no) == null)
			return null;
		Subscription s = subscriptions.get(f.get("user") + "\t" + f.get("service"));
		if (s == null)
			no.add("NOSUBSCRIPTIONEXISTS");
		return s;
	}

	/** The new state for activate, inactivate or cancel; codes start with prefix. */
	private static String status(String current, String change, String prefix, List<String> no) {
		String next = STATES.get(change);
		if (next == null)
			no.add(StubServer.empty(change) ? "NOSTATUS" : "NOVALIDSTATUS");
		else if (current.equals("canceled"))
			no.add(prefix + "CANCELED");
		else if (current.equals(next))
			no.add(prefix + "ALREADY" + next.toUpperCase());
		return no.isEmpty() ? next : current;
	}

	private static Long id(String text, List<String> no) {
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			no.add("NONOTIFICATIONID");
			return null;
		}
	}

	/** The user's own notification named by the notification field. */
	private Notice notice(Map<String, String> f, List<String> no) {
		Long id = id(f.get("notification"), no);
		if (id == null)
			return null;
		Notice n = notices.get(id);
		if (n == null)
			no.add("NOTIFICATIONNOTEXISTS");
		else if (!n.user.equals(f.get("user")))
			no.add("NOTOWNDATA");
		return no.isEmpty() ? n : null;
	}
}
