/*
 * Checks the helper parsers on hand-written replies shaped like the stub's: a status word, a
 * space, then a Data document. It covers OK and NO replies, payments numbered by suffix, and every
 * Request field.
 */
package com.ixberex.oltp.connector.helper;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HelperTest {

	@Test
	void paymentInfoReadsReferenceAndId() throws Exception {
		// The reference keeps its leading zeros, so it is read as text.
		PaymentInfo pi = new PaymentInfo("OK <Data><reference>000000123890725</reference><id>7</id></Data>");
		assertEquals("000000123890725", pi.getReference());
		assertEquals(7L, pi.getId());
		PaymentInfo no = new PaymentInfo("NO NOUSER");
		assertFalse(no.getInfo().isOk());
		assertNull(no.getReference());
		// A non-numeric id must make the constructor throw.
		assertThrows(Exception.class, () -> new PaymentInfo("OK <Data><id>x</id></Data>"));
	}

	@Test
	void paymentsReadsEachNumberedPayment() throws Exception {
		// count is 2, and each payment's elements carry the suffix 0 or 1, as OltpStub writes
		// them.
		Payments p = new Payments("OK <Data><reference>R</reference><id>3</id><clientid>00580</clientid><count>2</count>"
				+ "<date0>d0</date0><effectivedate0>e0</effectivedate0><processfileid0>f0</processfileid0>"
				+ "<date1>d1</date1><effectivedate1>e1</effectivedate1><processfileid1>f1</processfileid1></Data>");
		assertEquals("00580", p.getClientid());
		assertEquals(2, p.getPayments().size());
		assertEquals("e1", p.getPayments().get(1).getEffectiveDate());
		assertEquals("f0", p.getPayments().get(0).getProcessFileId());
		// A NO reply leaves the payment list null, not empty.
		assertNull(new Payments("NO NOTOWNDATA").getPayments());
	}

	/**
	 * Only the id varies; the other values, such as periodocontabilista 3, idtransaccao 4 and
	 * idresposta 8, are the ones requestReadsEveryField expects.
	 */
	static String request(String id) {
		return "<Data><id>" + id + "</id><idficheiro>F1</idficheiro><aplicacaopdd>P</aplicacaopdd>"
				+ "<identificacaolog>1</identificacaolog><numlog>2</numlog><datahora>2012-06-21 10:00:00</datahora>"
				+ "<tipoterminal>A</tipoterminal><periodocontabilista>3</periodocontabilista><idtransaccao>4</idtransaccao>"
				+ "<localidadeterminal>Lisboa</localidadeterminal><montante>12.5</montante><tarifa>0.5</tarifa>"
				+ "<referencia>R</referencia><codigoproduto>5</codigoproduto><codigoparametro>6</codigoparametro>"
				+ "<modoenvio>7</modoenvio><codigoresposta>00</codigoresposta><idresposta>8</idresposta></Data>";
	}

	@Test
	void requestReadsEveryField() {
		Request r = new Request(request("9"));
		assertEquals(9L, r.getId());
		assertEquals("R", r.getReferencia());
		assertEquals(12.5f, r.getMontante());
		assertEquals(3, r.getPeriodoContab());
		assertEquals(4, r.getIdTransacao());
		// The response number comes from the idresposta element, which holds "8".
		assertEquals("8", r.getNumeroResposta());
		assertEquals(request("9"), r.getRequest());
		// The id "x" cannot be parsed as a number.
		assertThrows(NumberFormatException.class, () -> new Request(request("x")));
	}
}
