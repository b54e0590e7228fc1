/*
 * Holds one OLTP notification request built from its XML text, the object that IIncomingRequest
 * implementations receive in execute. The constructor reads each parsed field from a child element
 * of Data in a single pass, and the getters and setters only expose those values. The raw XML is
 * kept next to the parsed fields, and the class is Serializable so instances can be written out
 * whole.
 */
package com.ixberex.oltp.connector.helper;

import com.ixberex.esb.connector.ProcessXml;

import java.io.Serializable;

import org.w3c.dom.Document;

public class Request implements Serializable {

	/**
	 * Fixed serialization version; it has to change when the field set changes incompatibly, or
	 * older streams are read into the new shape.
	 */
	private static final long serialVersionUID = 1L;
	private Long id;
	/**
	 * The complete XML text the object was parsed from.
	 */
	private String request;
	private String idFicheiro;
	private String aplicacaoPdd;
	private Integer identificacaoLog;
	private Integer numeroLog;
	private String dataHora;
	private String tipoTerminal;
	/**
	 * Not read by the constructor; it stays null until setIdTerminal is called.
	 */
	private String idTerminal;
	private Integer periodoContab;
	private Integer idTransacao;
	private String localidadeTerminal;
	/**
	 * montante and tarifa are primitives parsed with Float.parseFloat, so they carry float
	 * precision, and a value that is not a number makes parsing throw.
	 */
	private float montante;
	private float tarifa;
	private String referencia;
	private Integer codigoProduto;
	private Integer codigoParametro;
	private Integer modoEnvio;
	
	// reply params
	private String codigoResposta;
	/**
	 * Read from the idresposta element, not from one named after the field.
	 */
	private String numeroResposta;
	
	
	/**
	 * Constructor of Object from XML String
	 * 
	 * @param par
	 */
	public Request(String par) {
		// Unlike the reply parsers, the text is parsed as given, with no prefix removed.
		Document doc = ProcessXml.getDocumentFromXmlString(par);
		// Each numeric field is parsed as it is read, so an id or code that is not a number throws
		// out of the constructor and no object is produced.
		this.id=Long.parseLong(ProcessXml.getCData(doc, "//Data/id"));
		this.request=par;
		this.idFicheiro=ProcessXml.getCData(doc, "//Data/idficheiro");
		this.aplicacaoPdd=ProcessXml.getCData(doc, "//Data/aplicacaopdd");
		// identificacaoLog, numeroLog, periodoContab, idTransacao, codigoProduto, codigoParametro
		// and modoEnvio are all parsed with Integer.parseInt and so must fit in an int.
		this.identificacaoLog=Integer.parseInt(ProcessXml.getCData(doc, "//Data/identificacaolog"));
		this.numeroLog=Integer.parseInt(ProcessXml.getCData(doc, "//Data/numlog"));
		this.dataHora=ProcessXml.getCData(doc, "//Data/datahora");
		this.tipoTerminal=ProcessXml.getCData(doc, "//Data/tipoterminal");
		this.periodoContab=Integer.parseInt(ProcessXml.getCData(doc, "//Data/periodocontabilista"));
		this.idTransacao=Integer.parseInt(ProcessXml.getCData(doc, "//Data/idtransaccao"));
		this.localidadeTerminal=ProcessXml.getCData(doc, "//Data/localidadeterminal");
		this.montante=Float.parseFloat(ProcessXml.getCData(doc, "//Data/montante"));
		this.tarifa=Float.parseFloat(ProcessXml.getCData(doc, "//Data/tarifa"));
		this.referencia=ProcessXml.getCData(doc, "//Data/referencia");
		this.codigoProduto=Integer.parseInt(ProcessXml.getCData(doc, "//Data/codigoproduto"));
		this.codigoParametro=Integer.parseInt(ProcessXml.getCData(doc, "//Data/codigoparametro"));
		this.modoEnvio=Integer.parseInt(ProcessXml.getCData(doc, "//Data/modoenvio"));
		// The reply fields are kept as text, with no number parsing.
		this.codigoResposta=ProcessXml.getCData(doc, "//Data/codigoresposta");
		this.numeroResposta=ProcessXml.getCData(doc, "//Data/idresposta");
	}
	
	/**
	 * GETTERS and SETTERS of Class Data
	 */
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getRequest() {
		return request;
	}
	public void setRequest(String request) {
		this.request = request;
	}
	public String getIdFicheiro() {
		return idFicheiro;
	}
	public void setIdFicheiro(String idFicheiro) {
		this.idFicheiro = idFicheiro;
	}
	public String getAplicacaoPdd() {
		return aplicacaoPdd;
	}
	public void setAplicacaoPdd(String aplicacaoPdd) {
		this.aplicacaoPdd = aplicacaoPdd;
	}
	public Integer getIdentificacaoLog() {
		return identificacaoLog;
	}
	public void setIdentificacaoLog(Integer identificacaoLog) {
		this.identificacaoLog = identificacaoLog;
	}
	public Integer getNumeroLog() {
		return numeroLog;
	}
	public void setNumeroLog(Integer numeroLog) {
		this.numeroLog = numeroLog;
	}
	public String getDataHora() {
		return dataHora;
	}
	public void setDataHora(String dataHora) {
		this.dataHora = dataHora;
	}
	public String getTipoTerminal() {
		return tipoTerminal;
	}
	public void setTipoTerminal(String tipoTerminal) {
		this.tipoTerminal = tipoTerminal;
	}
	public String getIdTerminal() {
		return idTerminal;
	}
	public void setIdTerminal(String idTerminal) {
		this.idTerminal = idTerminal;
	}
	public Integer getPeriodoContab() {
		return periodoContab;
	}
	public void setPeriodoContab(Integer periodoContab) {
		this.periodoContab = periodoContab;
	}
	public Integer getIdTransacao() {
		return idTransacao;
	}
	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}
	public String getLocalidadeTerminal() {
		return localidadeTerminal;
	}
	public void setLocalidadeTerminal(String localidadeTerminal) {
		this.localidadeTerminal = localidadeTerminal;
	}
	public float getMontante() {
		return montante;
	}
	public void setMontante(float montante) {
		this.montante = montante;
	}
	public float getTarifa() {
		return tarifa;
	}
	public void setTarifa(float tarifa) {
		this.tarifa = tarifa;
	}
	public String getReferencia() {
		return referencia;
	}
	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}
	public Integer getCodigoProduto() {
		return codigoProduto;
	}
	public void setCodigoProduto(Integer codigoProduto) {
		this.codigoProduto = codigoProduto;
	}
	public Integer getCodigoParametro() {
		return codigoParametro;
	}
	public void setCodigoParametro(Integer codigoParametro) {
		this.codigoParametro = codigoParametro;
	}
	public Integer getModoEnvio() {
		return modoEnvio;
	}
	public void setModoEnvio(Integer modoEnvio) {
		this.modoEnvio = modoEnvio;
	}
	public String getCodigoResposta() {
		return codigoResposta;
	}
	public void setCodigoResposta(String codigoResposta) {
		this.codigoResposta = codigoResposta;
	}
	public String getNumeroResposta() {
		return numeroResposta;
	}
	public void setNumeroResposta(String numeroResposta) {
		this.numeroResposta = numeroResposta;
	}
	

}
