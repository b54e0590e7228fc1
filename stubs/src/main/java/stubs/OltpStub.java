/*
 * Stand-in for the OLTP payments server, an outside product: written from what OltpConnector and
 * its helper classes send and parse, and from the Request that an OltpServer reads, holding
 * payment references and their payments in memory. Not the real server.
 */
package stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class OltpStub implements StubServer.Part {
	private static class Reference {
		long id;
		String clientid, value;
		List<String[]> payments = new ArrayList<String[]>();
	}

	private final String listener;
	private final Map<String, Reference> references = new HashMap<String, Reference>();
	private long lastId;

	OltpStub(String listener) {
		this.listener = listener;
	}

	@Override
	public synchronized String call(Map<String, String> f, List<Runnable> after) {
		String method = String.valueOf(f.get("method"));
		if (method.equals("Payment"))
			return payment(f, after);
		String refused = StubServer.refused(f);
		if (refused != null)
			return refused;
		if (method.equals("RetrievePaymentReference")) {
			Reference r = new Reference();
			r.id = ++lastId;
			r.clientid = f.get("clientid");
			r.value = f.get("value");
			String reference = String.format("%015d", r.id);
			references.put(reference, r);
			return "OK " + StubServer.data("reference", reference, "id", "" + r.id);
		}
		if (method.equals("RetrieveReferencePayments")) {
			Reference r = references.get(f.get("reference"));
			// a reference this stand-in did not make for that client
			if (r == null || !r.clientid.equals(f.get("clientid")))
				return "NO NOTOWNDATA";
			List<String> pairs = new ArrayList<String>(List.of("reference", f.get("reference"), "id", "" + r.id,
					"clientid", r.clientid, "count", "" + r.payments.size()));
			for (int i = 0; i < r.payments.size(); i++) {
				String[] p = r.payments.get(i);
				pairs.addAll(List.of("date" + i, p[0], "effectivedate" + i, p[1], "processfileid" + i, p[2]));
			}
			return "OK " + StubServer.data(pairs.toArray(new String[0]));
		}
		return "NO";
	}

	/**
	 * What a bank terminal drives: records a payment of value to reference, then hands the OLTP
	 * listener a Request for it. The terminal's own details, which this stand-in has not, are 0
	 * or empty.
	 */
	private String payment(Map<String, String> f, List<Runnable> after) {
		String reference = f.get("reference");
		Reference r = references.get(reference);
		if (r == null)
			return "NO NOTOWNDATA";
		Date now = new Date();
		String id = "" + ++lastId;
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
		r.payments.add(new String[] { date, new SimpleDateFormat("yyyy-MM-dd").format(now), id });
		String request = StubServer.data("id", id, "idficheiro", id, "aplicacaopdd", "", "identificacaolog", "0",
				"numlog", id, "datahora", date, "tipoterminal", "", "periodocontabilista", "0", "idtransaccao", id,
				"localidadeterminal", "", "montante", f.get("value"), "tarifa", "0", "referencia", reference,
				"codigoproduto", "0", "codigoparametro", "0", "modoenvio", "0", "codigoresposta", "", "idresposta", "");
		after.add(() -> StubServer.post(listener, request));
		return "OK";
	}
}
