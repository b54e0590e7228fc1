package com.ixberex.esb.connector;

import java.io.StringWriter;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.AttributesImpl;

/**
 * 		Esta clase encapsula los valores de los parametros requeridos por un servicio web dado.<p/>
 * 			Cuando se utiliza sin especificacion de parametros, se permite a toda la clase se usada para tipos basicos.
 * 				sin tener que validar el tipo que se esta utilizando
 * 					Cuando se utiliza mediante la especificacion de Parametros, se permite validar el tipo.
 */
public class ParameterValues {
  
	
	/**
	 * Null when built without a specification. Every method then skips type checks, and getters
	 * convert stored values on demand.
	 */
	private ParameterSpecification specification;
	/**
	 * Keyed by parameter name. Values are Strings when loaded from XML without a specification,
	 * otherwise objects of the declared type.
	 */
	private Hashtable<String,Object> vals = new Hashtable<String,Object>();
	
	/**
	 * 
	 *   Constructor que permite definir la especificacion para este grupo de parametros
	 *   			Instanciar con este contructor y especificar posteriormente los parametros
	 *   				mediante los distintos metodos proporcionado.
	 */
	public ParameterValues(ParameterSpecification p)
	{
		specification=p;
	}

	/**
	 * 
	 *   Constructor sin especificacion de parametros.
	 */
	public ParameterValues()
	{
	}
	
	/**
	 * 
	 *   Contructor de la clase mediante un documento XML.<br>
	 *   		Este metodo no valida los tipos y por este motivo deberia ser utilizado unicamente con el nivel
	 *   			de confianza que se requiera.
	 */
	public ParameterValues(String xmlValues) throws Exception
	{
		// No type checks are done here; every value is stored as the String found in the XML.
		setValues(xmlValues);
	}
	
	/**
	 * 
	 *   Constructor que recibe el objeto con las especificaciones y el XML conteniendo los valores y que ademas valida los tipos.
	 */
	public ParameterValues(ParameterSpecification p,String xmlValues) throws Exception

	{		
		setValuesValidated(p,xmlValues);
	}	

	/**
	 * 
	 *   Contructor de la clase con su especificaciones mediante un XML y los valores mediante otro XML
	 *   			Valida que los tipos sean correctos.
	 */
	public ParameterValues(String xml,String xmlValues) throws Exception 
	{

		// The first XML builds the specification, the second supplies the values.
		setValuesValidated(new ParameterSpecification(xml),xmlValues);
	}
		
	/**
	 * 
	 *   
	 *   Souporte para la funcionalidad del constructor que recibe el XML con los Valores
	 *   
	 *   
	 *   Los valores seran leidos del XML <Data><Parametro1>Value</Parametro1></Data>
	 *   													      ^                   ^
	 *   													      P N                 P V
	 */
	private void setValues(String xmlValues) throws Exception {
		
		// The values XML must have exactly one Data element, whose child element names are the
		// parameter names.
		final String selectSpec = "//Data";
		
		Document doc;
		
		doc=ProcessXml.getDocumentFromXmlString(xmlValues);
		
		try {
			
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression expr = xpath.compile(selectSpec);
			NodeList lst;
			
			lst = (NodeList)expr.evaluate(doc,XPathConstants.NODESET);
			
			// "//Data" matches a Data element at any depth, and exactly one is required.
			if (lst.getLength()!=1)
			{
				throw new Exception("Invalid Parameters Value File\n"+xmlValues);
			}
			
			// Any child node counts, including whitespace text, so a Data element holding only
			// whitespace passes this check and yields no values.
			if (lst.item(0).getChildNodes().getLength()==0)
			{
				throw new Exception("Invalid Or Empty Parameters Value File\n"+xmlValues);
			}
			
			lst=lst.item(0).getChildNodes();
			
			for (int i=0;i<lst.getLength();i++)
			{
				Node node = lst.item(i);
				
				// Elements with no children, such as an empty tag, are skipped and stay unset.
				if (node.getNodeType()==Node.ELEMENT_NODE && 
						node.getChildNodes().getLength()>0)
				{
					
					// Only the first child node is read, and its text is kept as is, including any
					// surrounding whitespace. A later element with the same name overwrites an
					// earlier one.
					String value = node.getChildNodes().item(0).getNodeValue();
					
					vals.put(node.getNodeName(),value);					
					
				}
			}			
			
		} catch (XPathExpressionException e) {
			throw e;
		}
		
	}
	
	/**
	 * 
	 *   Soporte para la funcionalidad del constructor que recibe el objeto con la especificacion y el XML con los valores
	 *   			Para hacer todas las comprobaciones.
	 *    
	 */
	private void setValuesValidated(ParameterSpecification p,String xmlValues) throws Exception
	{
		
		specification=p;
		
		final String selectSpec = "//Data";
		
		Document doc;
		
		doc=ProcessXml.getDocumentFromXmlString(xmlValues);
		
		try {
			
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression expr = xpath.compile(selectSpec);
			NodeList lst;
			
			lst = (NodeList)expr.evaluate(doc,XPathConstants.NODESET);
			
			if (lst.getLength()!=1)
			{
				throw new Exception("Invalid Parameters Value File\n"+xmlValues);				
			}
			
			if (lst.item(0).getChildNodes().getLength()==0)
			{
				throw new Exception("Invalid Or Empty Parameters Value File\n"+xmlValues);				
			}
			
			lst=lst.item(0).getChildNodes();
			
			// Only parameters named in the specification are read, in the specification's order.
			for (int j=0;j<specification.getCount();j++)
			{
				Node node=null;
				
				for (int i=0;i<lst.getLength();i++)
				{
					Node n = lst.item(i);
										
					// The first child with the specified name is used. Later duplicates, and
					// children not named in the specification, are ignored. This differs from
					// setValues, where the last duplicate wins.
					if (n.getNodeName().equals(specification.get(j).getName()))
					{
						node=n;
						break;
					}
				}
				if (node!=null && 
					node.getChildNodes().getLength()>0)
				{
					String value = node.getChildNodes().item(0).getNodeValue();
					
					// Types are compared exactly and case-sensitively. A type not in this list
					// stores nothing, so validate later reports the parameter as missing.
					if (specification.get(j).getType().equals("string"))
					{
						vals.put(specification.get(j).getName(),value);
					}
					if (specification.get(j).getType().equals("integer"))
					{
						// Integer.parseInt and Long.parseLong do not trim, so a value written as "
						// 42 " throws NumberFormatException out of the constructor.
						// Double.parseDouble does trim surrounding whitespace.
						vals.put(specification.get(j).getName(),Integer.parseInt(value));
					}
					if (specification.get(j).getType().equals("long"))
					{
						vals.put(specification.get(j).getName(),Long.parseLong(value));
					}
					if (specification.get(j).getType().equals("double"))
					{
						vals.put(specification.get(j).getName(),Double.parseDouble(value));
					}
					if (specification.get(j).getType().equals("date"))
					{
						vals.put(specification.get(j).getName(),parseDate(value,"yyyy-MM-dd"));
					}
					if (specification.get(j).getType().equals("timestamp"))
					{
						// The timestamp pattern has no fraction of a second, so such a value fails
						// to parse or is read leniently.
						vals.put(specification.get(j).getName(),parseTimestamp(value,"yyyy-MM-dd HH:mm:ss"));
					}
					
					if (specification.get(j).getType().equals("gps"))
					{
						vals.put(specification.get(j).getName(),Gps.parse(value));
					}
					
					
				}
			}			
			
		} catch (XPathExpressionException e) {
			throw e;
		}		
	}
	
	
	/**
	 * 
	 *   Proceso de validacion y de revision da cada de datos suministrados en esta clase.
	 * 			El resultado proporciona un string con la descripcion del error producido si fuera el caso.
	 * 
	 * 				Devuelve NULL si no hay errores.<br>
	 * 
	 * 					Este metodo puede ser utilizado paralelamente al lanzamiento exepciones.<br>
	 * 						Lanza exepciones si al especificar el valor de un dato hay algun problema. (tipo Nombre, Limites...etc)<br>
	 */
	public String validate()
	{
		int cnt=0;
		
		String s=null;
		
		// Without a specification only the empty check below applies.
		if (specification!=null)
		{
			for (int i=0;i<specification.getCount();i++)
			{
				Object o;
				
				// A parameter counts as set only if a value is stored. Empty elements skipped
				// while loading XML show up here as missing.
				if ((o=vals.get(specification.get(i).getName()))==null)
				{
					cnt++;
					
					if (s==null)
					{
						s=specification.get(i).getName();
					}
					else
					{
						s+=","+specification.get(i).getName();
					}
				}
			}
			if (cnt>0)
			{
				// Missing names are joined with commas. Two missing parameters A and B give
				// "Parameters A,B not set"; one gives "Parameter A not set".
				return "Parameter"+(cnt>1?"s ":" ")+s+" not set";
			}
			
			Iterator iterator = vals.keySet().iterator();
			
			while(iterator.hasNext())
			{
				// Hashtable iteration order is unspecified, so when several keys are foreign,
				// which one is reported may vary.
				String ss= (String) iterator.next();
				
				if (specification.get(ss)==null)
				{
					return "Parameter "+ss+" doesn't belong to this specification";
				}				
			}	
		}
		// With a specification this is reached only when the specification defines no parameters,
		// since any missing parameter already returned above. Without a specification it fails
		// when nothing was set.
		if (vals.size()==0)
		{
			return "At least one parameter should be set";
		}
		return null;
	}

	
	
	/**
	 * 
	 *   Este metodo aplica una readicion comprobacion segun la configuracion del ParameterSpecification para cada valor
	 *   			que sea intordocido en la clase que lo contiene.<br>
	 *   
	 *     						Definicion del metodo "paga todo o nada"...
	 *     									
	 *     
	 */
	private void add(String parameter,Object value) throws Exception
	{
		// The value is stored only after every check passes, so a rejected call leaves the
		// previous value in place.
		if (specification!=null)
		{
			ParameterSpecification.myParameter p; 
			
			if ((p=specification.get(parameter))==null)
			{
				throw new Exception("Invalid Parameter name - "+parameter);
			}
			
			if (p.getType().equals("string") && 
					!(value instanceof String))
			{
				throw new Exception("Parameter "+p.getName()+" is not a String");
			}

			if (p.getType().equals("integer") && 
					!(value instanceof Integer))
			{
				throw new Exception("Parameter "+p.getName()+" is not a Integer");
			}

			if (p.getType().equals("long") && 
					!(value instanceof Long))
			{
				throw new Exception("Parameter "+p.getName()+" is not a Long");
			}
			if (p.getType().equals("date") && 
					!(value instanceof java.sql.Date))
				{
					throw new Exception("Parameter "+p.getName()+" is not a Date");
				}
			
			if (p.getType().equals("timestamp") && 
					!(value instanceof java.sql.Timestamp))
			{
				throw new Exception("Parameter "+p.getName()+" is not a Timestamp");
			}

			if (p.getType().equals("double") && 
					!(value instanceof Double))
			{
				throw new Exception("Parameter "+p.getName()+" is not a double");
			}

			if (p.getType().equals("gps") && 
					!(value instanceof Gps))
			{
				throw new Exception("Parameter "+p.getName()+" is not a Gps coordinate");
			}
			
		}
			
		// Hashtable rejects null values, so a null that got past the checks above throws
		// NullPointerException here. With a specification of a listed type, null already fails the
		// instanceof check.
		vals.put(parameter,value);
	}
	
	/**
	 * public void setInteger(String,Integer) indica que el parametro es del tipo indicado
	 */
	public void setInteger(String parameter,Integer value) throws Exception
	{
		add(parameter,value);
	}

	/**
	 * public void setLong(String,Long) indica que el parametro es del tipo indicado
	 */
	public void setLong(String parameter,Long value) throws Exception
	{
		add(parameter,value);
	}

	/**
	 * public void setDate(String,Date) indica que el parametro es del tipo indicado
	 */
	public void setDate(String parameter,java.sql.Date value) throws Exception
	{
		add(parameter,value);
	}

	/**
	 * public void setTimestamp(String,Timestamp) indica que el parametro es del tipo indicado
	 */
	public void setTimestamp(String parameter,java.sql.Timestamp value) throws Exception
	{
		add(parameter,value);
	}

	/**
	 * public void setDouble(String,Double) indica que el parametro es del tipo indicado
	 */
	public void setDouble(String parameter,Double value) throws Exception
	{
		add(parameter,value);
	}

	/**
	 * public void setGps(String,Gps) indica que el parametro es del tipo indicado
	 */
	public void setGps(String parameter,Gps value) throws Exception
	{
		add(parameter,value);
	}
	

	/**
	 * 
	 *   Ademas de introducir el valor, valida su longitud.
	 * 		La longitud del parametro String no puede exceder la longitud especificada para el parametro
	 * 			en la especificacion (si es mayor que cero).<br>
	 * 				No valida ni el contenido ni el formato.<br>
	 */
	public void setString(String parameter,String value) throws Exception
	{
		if (specification!=null)
		{
			ParameterSpecification.myParameter p; 
			
			if ((p=specification.get(parameter))==null)
			{
				throw new Exception("Invalid Parameter name - "+parameter);
			}

			// A length of zero or less means no limit is applied.
			if (p.getLength()>0)
			{
				// A null value skips the length check but is then rejected by add.
				if (value!=null && value.length()>p.getLength())
				{
					throw new Exception("String Parameter \""+parameter+"\" Exceeds maximum length - "+p.getLength());
				}				
			}
			
		}		
		add(parameter,value);
	}

	
	/**
	 * 
	 *   Los metodos get...(String parameter) son utilizados para obtener los valores de los parametros
	 *   			y realizan las comprobaciones necesarias. Siempre indicando una razon aceptable paa la exepcion.<br>
	 *   
	 *   	En caso de que el parametro no exista devuelven NULL.<br>
	 */
	
	public Integer getInt(String parameter) throws Exception
	{
		Object o=vals.get(parameter);
		
		if (o==null)
		{
			return null;
		}
		
		if (specification!=null)
		{
			// With a specification no conversion is attempted. The stored object must already be
			// the declared type, which setValuesValidated and add ensure.
			if (!(o instanceof Integer))
			{
				throw new Exception("Parameter '"+parameter+"' isn't a integer, it's a "+specification.get(parameter).getType());
			}
			return (Integer)o;
		}
		else
		{
			if (o instanceof Integer)
			{
				return (Integer)o;
			}
			else
			{						
				try
				{
					// Without a specification, values from the XML constructor are Strings, so
					// each call parses again. For example, "42" gives 42.
					return Integer.parseInt(o.toString());
				}
				catch(Exception e)
				{
					throw new Exception("Parameter '"+parameter+"' isn't a integer");
				}
			}
		}				
	}
	
	
	
	public Long getLong(String parameter) throws Exception
	{
		Object o=vals.get(parameter);
		
		if (o==null)
		{
			return null;
		}
		
		if (specification!=null)
		{
			if (!(o instanceof Long))
			{
				throw new Exception("Parameter '"+parameter+"' isn't a long, it's a "+specification.get(parameter).getType());
			}
			return (Long)o;
		}
		else
		{
			if (o instanceof Long)
			{
				return (Long)o;
			}
			else
			{						
				try
				{
					return Long.parseLong(o.toString());
				}
				catch(Exception e)
				{
					throw new Exception("Parameter '"+parameter+"' isn't a long");
				}
			}
		}
	}
	
	
	public java.sql.Date getDate(String parameter) throws Exception
	{
		Object o=vals.get(parameter);
		
		if (o==null)
		{
			return null;
		}
		
		if (specification!=null)
		{
			if (!(o instanceof java.sql.Date))
			{
				throw new Exception("Parameter '"+parameter+"' isn't a date, it's a "+specification.get(parameter).getType());
			}
			return (java.sql.Date)o;
		}
		else
		{
			if (o instanceof java.sql.Date)
			{
				return (java.sql.Date)o;
			}
			else
			{						
				try
				{
					return parseDate(o.toString(),"yyyy-MM-dd");
				}
				catch(Exception e)
				{
					throw new Exception("Parameter '"+parameter+"' isn't a date");
				}
			}
		}
	}
	
	
	public java.sql.Timestamp getTimestamp(String parameter) throws Exception
	{
		Object o=vals.get(parameter);
		
		if (o==null)
		{
			return null;
		}
		
		if (specification!=null)
		{
			if (!(o instanceof java.sql.Timestamp))
			{
				throw new Exception("Parameter '"+parameter+"' isn't a timestamp, it's a "+specification.get(parameter).getType());
			}
			return (java.sql.Timestamp)o;
		}
		else
		{
			if (o instanceof java.sql.Timestamp)
			{
				return (java.sql.Timestamp)o;
			}
			else
			{						
				try
				{
					return parseTimestamp(o.toString(),"yyyy-MM-dd HH:mm:ss");
				}
				catch(Exception e)
				{
					throw new Exception("Parameter '"+parameter+"' isn't a timestamp");
				}
			}
		}
	}	


	
	public Double getDouble(String parameter) throws Exception
	{
		Object o=vals.get(parameter);
		
		if (o==null)
		{
			return null;
		}
		
		if (specification!=null)
		{
			if (!(o instanceof Double))
			{
				throw new Exception("Parameter '"+parameter+"' isn't a double, it's a "+specification.get(parameter).getType());
			}
			return (Double)o;
		}
		else
		{						
			if (o instanceof Double)
			{
				return (Double)o;
			}
			else
			{						
				try
				{
					return Double.parseDouble(o.toString());
				}
				catch(Exception e)
				{
					throw new Exception("Parameter '"+parameter+"' isn't a double");
				}
			}
		}
	}	


	
	public Gps getGps(String parameter) throws Exception
	{
		Object o=vals.get(parameter);
		
		if (o==null)
		{
			return null;
		}
		
		if (specification!=null)
		{
			if (!(o instanceof Gps))
			{
				throw new Exception("Parameter '"+parameter+"' isn't a Gps coordinate, it's a "+specification.get(parameter).getType());
			}
			return (Gps)o;
		}
		else
		{						
			if (o instanceof Gps)
			{
				return (Gps)o;
			}
			else
			{						
				try
				{
					return Gps.parse(o.toString());
				}
				catch(Exception e)
				{
					throw new Exception("Parameter '"+parameter+"' isn't a Gps coordinate");
				}
			}
		}
	}	
	
			
	public String getString(String parameter) throws Exception{
		
		Object o=vals.get(parameter);
		
		if (o==null)
		{
			return null;
		}
		
		if (specification!=null)
		{
			if (!(o instanceof String))
			{
				throw new Exception("Parameter '"+parameter+"' isn't a string, it's a "+specification.get(parameter).getType());
			}
			return (String)o;
		}
		else
		{			
			if (o instanceof String)
			{
				return (String)o;
			}
			if (o instanceof Long)
			{
				return ((Long)o)+"";
			}
			if (o instanceof Integer)
			{
				return ((Integer)o)+"";
			}
			if (o instanceof java.sql.Date)
			{
				return format((java.sql.Date)o,"yyyy-MM-dd");
			}
			if (o instanceof java.sql.Timestamp)
			{
				return format((java.sql.Timestamp)o,"yyyy-MM-dd HH:mm:ss");
			}
		}
		return o+"";
	}



	/**
	 * 			Este metodo borra todos los parametros que tengan el mismo nombre 
	 *  			que el indicado por el parametro "parametro".
	 * 
	 * 				Util para des-informar un parametro.<br>
	 */
	public void remove(String parameter)
	{
		// Hashtable keeps one entry per key, so this removes at most one value.
		vals.remove(parameter);
	}
	
	
	
	/**
	 * 
	 *   Soporte para el constructor y inserccion del tipo "fecha" 
	 *   					sirve para proporcionar un DATE a partir de un String<br>
	 *   
	 *   Utiliza SimpleDateFormat
	 */
	private java.sql.Date parseDate(String s,String format) throws Exception {
		
		// Slashes become dashes in both the value and the pattern, so a date written with slashes
		// still parses against the dash pattern.
		s=s.replaceAll("/","-");

		format=format.replaceAll("/","-");
		
		// A new SimpleDateFormat is created per call because instances are not thread-safe. It is
		// lenient, uses the default time zone, and parse may stop early, ignoring trailing text.
		DateFormat formatter = new SimpleDateFormat (format);		
		
		return new java.sql.Date (formatter.parse(s).getTime());
	}

	
	/**
	 * 
	 *   Soporte para el constructor y inserccion del tipo "fecha" 
	 *   					sirve para proporcionar un TIMESTAMP a partir de un String<br>
	 *   
	 *   Utiliza SimpleDateFormat
	 */		
	private java.sql.Timestamp parseTimestamp(String s,String format) throws Exception {
		
		s=s.replaceAll("/","-");
		
		format=format.replaceAll("/","-");
		
		DateFormat formatter = new SimpleDateFormat (format);
		
		// Seconds are the finest field in the pattern, so the resulting nanos are always zero.
		return new java.sql.Timestamp (formatter.parse(s).getTime());
	}
	

	/**
	 * 
	 *   formatea una fecha segun el patron indicado
	 */
	public String format(java.sql.Date d,String form)
	{
		// Uses the default time zone, as parseDate does.
		java.text.SimpleDateFormat df = new java.text.SimpleDateFormat(form);

		return df.format(d);
	}
	
	/**
	 * 
	 *   formatea un timestamp segun el patron indicado
	 */
	public String format(Timestamp t,String form)
	{
		java.text.SimpleDateFormat df = new java.text.SimpleDateFormat(form);
		
		return df.format(t);
	}
	
	
	public String toXml()

	{
		
		StringWriter wrt = new StringWriter();
		
		try {
			  StreamResult streamResult =
			      new StreamResult(wrt);
			  SAXTransformerFactory tf =
				      (SAXTransformerFactory)
			      SAXTransformerFactory.newInstance();
			 
			  tf.setAttribute("indent-number",
			          new Integer(4));
			  TransformerHandler hd = tf.newTransformerHandler();
			  Transformer serializer = hd.getTransformer();
			  // The writer holds characters, so this encoding only appears in the XML declaration.
			  // Whoever turns the string into bytes must use the same charset.
			  serializer.setOutputProperty(OutputKeys.ENCODING,"ISO-8859-15");
			  serializer.setOutputProperty(OutputKeys.INDENT,"yes");
			  
			  hd.setResult(streamResult);
			  hd.startDocument();
			  AttributesImpl atts = new AttributesImpl();
				  
			  hd.startElement("", "", "Data", atts);

			  // Every specified parameter must be set before this runs (validate returns null). A
			  // missing value throws on toCharArray, and the catch below hands that on.
			  if (specification!=null)
				  {
					  for (int i=0;i<specification.getCount();i++)
					  {
						  ParameterSpecification.myParameter p=specification.get(i);
						  atts.clear();
						  hd.startElement("", "", p.getName(), atts);						  
					  
						  if (p.getType().equals("string"))
						  {
					          String s=(String)vals.get(p.getName());
					          hd.characters(s.toCharArray(), 0, s.length());							  
						  }
						  if (p.getType().equals("integer"))
						  {							
					          String s=vals.get(p.getName())+"";
					          hd.characters(s.toCharArray(), 0, s.length());							  
						  }
						  if (p.getType().equals("long"))
						  {
					          String s=vals.get(p.getName())+"";
					          hd.characters(s.toCharArray(), 0, s.length());							  
						  }						
						  if (p.getType().equals("date"))
						  {
					          // Dates and timestamps are written with the same patterns the XML
					          // constructors parse, so the output can be read back.
					          String s=format((java.sql.Date)vals.get(p.getName()),"yyyy-MM-dd");
					          hd.characters(s.toCharArray(), 0, s.length());							  
						  }
						  if (p.getType().equals("timestamp"))
						  {
					          String s=format((java.sql.Timestamp)vals.get(p.getName()),"yyyy-MM-dd HH:mm:ss");
					          hd.characters(s.toCharArray(), 0, s.length());							  
						  }
						  if (p.getType().equals("double"))
						  {
					          // Double values are written with Double.toString, so ten million
					          // becomes "1.0E7". Double.parseDouble reads that form back.
					          String s=vals.get(p.getName())+"";
					          hd.characters(s.toCharArray(), 0, s.length());							  
						  }						  
						  if (p.getType().equals("gps"))
						  {
					          String s=vals.get(p.getName())+"";
					          hd.characters(s.toCharArray(), 0, s.length());							  
						  }						  
						  hd.endElement("", "", p.getName());						
					  }				  
				  }
			  else {
				  // Without a specification, element order follows Hashtable iteration and is
				  // unspecified.
				  Iterator iterator = vals.keySet().iterator();
				  
				  while(iterator.hasNext())
				  {
					  String par= (String) iterator.next();
					  	
					  atts.clear();
					  
					  hd.startElement("", "", par, atts);

					  // Without a specification each value is turned to text through getString.
					  String s=getString(par);
					  
					  hd.characters(s.toCharArray(), 0, s.length());
					  
					  hd.endElement("", "", par);					  
				  }				 
			  }
			  
			  hd.endElement("", "", "Data");
				  
			  hd.endDocument();

		} catch(Exception e) {
			  // Errors are printed and reach the caller, so no partial XML is returned.
			  e.printStackTrace();
			  throw new RuntimeException(e);
			}
		
		
		return wrt.toString();
	}


	public ParameterSpecification getSpecification() {
		return specification;
	}
	
}
