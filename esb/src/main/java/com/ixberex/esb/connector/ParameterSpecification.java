/*
 * Builds an ordered list of uniquely named, typed parameter definitions and writes it out as
 * Parameters/Fields/Field XML, or reads that XML back in. Definitions are added either by the
 * typed add methods or by the XML constructor, which maps each field's type attribute onto the
 * same methods. All of them go through the private add, which rejects blank or duplicate names.
 * toXml streams the list through a SAX transformer handler, and the optional doctype system id
 * carries the validator. ParameterValues is built from a specification, as main shows.
 */
package com.ixberex.esb.connector;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.AttributesImpl;

public class ParameterSpecification
{
	/**
	 * Insertion order is kept, and it is the order toXml writes fields in; add keeps names unique.
	 */
	private List<myParameter> lst=new ArrayList<myParameter>();
	/**
	 * Doctype system id, taken from parsed XML or set directly; toXml uses it when no validator
	 * argument is given.
	 */
	private String validator;
	
	public ParameterSpecification()
	{
		
	}

	public ParameterSpecification(String xml) throws Exception
	{
		Document doc=ProcessXml.getDocumentFromXmlString(xml);
		if (doc.getDoctype()!=null)
			setValidator(doc.getDoctype().getSystemId());
		try 
		{
			javax.xml.xpath.XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression expr=xpath.compile("//Parameters/Fields/Field");
			NodeList nl = (NodeList)expr.evaluate(doc, XPathConstants.NODESET);
			for(int j=0; j<nl.getLength();j++)
			{
				Node n=nl.item(j);
				String value="";
				// The text of a Field's first child is the parameter name, for example "user" in
				// <Field type="string" length="20">user</Field>.
				if (n.getChildNodes().getLength()>0)
					value=n.getChildNodes().item(0).getNodeValue();
				//procurar o type
				String type=null,len=null;
				NamedNodeMap atts=n.getAttributes();
				for (int i=0;i<atts.getLength();i++)
				{
					if ("type".equals(atts.item(i).getNodeName()))
					{
						type=atts.item(i).getNodeValue();
					}
					if ("length".equals(atts.item(i).getNodeName()))
					{
						len=atts.item(i).getNodeValue();
					}
				}
				// Fields with a blank name or no type are skipped rather than reported.
				if (value!=null && value.trim().length()!=0 && type!=null && type.trim().length()!=0)
				{
					// A type that matches none of these names adds nothing and raises no error.
					if (!"string".equals(type))
					{
						if ("date".equals(type))
							addDateParameter(value);
						if ("timestamp".equals(type))
							addTimestampParameter(value);
						if ("integer".equals(type))
							addIntegerParameter(value);
						if ("long".equals(type))
							addLongParameter(value);
						if ("double".equals(type))
							addDoubleParameter(value);
						if ("gps".equals(type))
							addGpsParameter(value);
					}
					else
					{
						// A missing length gives -1 through add(value,type), which skips the
						// negative-length check in addStringParameter. A non-numeric length throws
						// NumberFormatException.
						if (len==null||len.trim().length()<=0)
							add(value,type);
						else
							add(value,type,Integer.parseInt(len));
					}
				}
			}

		} 
		catch (XPathExpressionException e) 
		{
			throw e;
		}
		
	}
	
	private void add(String name,String type,int length) throws Exception
	{
		// Every definition passes here: a blank name throws, and a name already in the list
		// throws, found by a linear scan.
		if (name==null || name.trim().length()==0)
			throw new Exception("Parameter name cannot be empty");
		for (myParameter s:lst)
		{
			if (name.equals(s.getName()))
				throw new Exception("Parameter "+name+" already defined");
		}
		lst.add(new myParameter(name, type, length));
	}

	private void add(String name,String type) throws Exception
	{
		add(name, type, -1);
	}

	public int getCount()
	{
		return lst.size();
	}
	
	public myParameter get(int position)
	{
		// Positions at or past the end give null; a negative position still reaches List.get and
		// throws IndexOutOfBoundsException.
		return lst.size()>position?lst.get(position):null;
	}

	public myParameter get(String parameter)
	{
		for (myParameter p:lst)
		{
			if (p.getName().equals(parameter)) return p;
		}
		return null;
	}
	
	public myParameter remove(int position)
	{
		// The same bounds rule as get(int): past the end returns null and removes nothing.
		myParameter p=lst.size()>position?lst.get(position):null;
		if (lst.size()>position)
			lst.remove(position);
		return p;
	}
	
	public void addIntegerParameter(String name) throws Exception
	{
		add(name,"integer");
	}
	public void addLongParameter(String name) throws Exception
	{
		add(name,"long");
	}
	
	public void addDateParameter(String name) throws Exception
	{
		add(name,"date");
	}
	
	public void addTimestampParameter(String name) throws Exception
	{
		add(name,"timestamp");
	}

	public void addDoubleParameter(String name) throws Exception
	{
		add(name,"double");
	}
	
	public void addGpsParameter(String name) throws Exception
	{
		add(name,"gps");
	}
	
	/**
	 * Zero is accepted, but toXml writes a length only when it is above 0, so a zero-length string
	 * is read back as -1.
	 */
	public void addStringParameter(String name,int length) throws Exception
	{
		if (length<0)
			throw new Exception("Invalid Length for String Parameter "+name+" ("+length+")");
		else
			add(name,"string",length);
	}
	
	public String toXml()
	{
		return toXml(null);
	}
	
	/**
	 * The explicit validator wins over the stored one. The output is declared ISO-8859-15 and
	 * indented by 4. Any exception is printed and whatever was written so far is returned,
	 * possibly an incomplete document.
	 */
	public String toXml(String validator)
	{
		StringWriter wrt=new StringWriter();
		try
		{
            StreamResult streamResult = new StreamResult( wrt );
			SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory.newInstance(); 
            tf.setAttribute("indent-number", new Integer(4));
            TransformerHandler hd = tf.newTransformerHandler(); 
            Transformer serializer = hd.getTransformer(); 
            serializer.setOutputProperty( OutputKeys.ENCODING, "ISO-8859-15"); 
            if (validator!=null) serializer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM,validator);
            else if (getValidator()!=null) serializer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM,getValidator());
            serializer.setOutputProperty(OutputKeys.INDENT,"yes");
            hd.setResult( streamResult );         
			hd.startDocument();
			AttributesImpl atts=new AttributesImpl();
            hd.startElement("", "", "Parameters",atts);
            hd.startElement("","","Fields",atts);
            for (myParameter key:lst)
            {
				// One attribute set is reused for all elements, so it must be cleared before each
				// field or earlier type and length attributes would carry over.
				atts.clear();
				atts.addAttribute("", "", "type", "cdata", key.getType());
				if ("string".equals(key.getType()) && key.getLength()>0)
					atts.addAttribute("", "", "length", "cdata", key.getLength()+"");
	            hd.startElement("","","Field",atts);
            	hd.characters(key.getName().toCharArray(), 0, key.getName().length());
	            hd.endElement("","","Field");
            }
            hd.endElement("","","Fields");
            hd.endElement("","","Parameters");
            hd.endDocument();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return wrt.toString();
	}
	
	/**
	 * One definition: name, type label, and a length that is meaningful only for strings, with -1
	 * when unset.
	 */
	public class myParameter
	{
		private String name,type;
		private int length;
		public myParameter(String n,String t,int l)
		{
			name=n;
			type=t;
			length=l;
		}
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public String getType() {
			return type;
		}
		
		public void setType(String type) {
			this.type = type;
		}

		public int getLength() {
			return length;
		}

		public void setLength(int length) {
			this.length = length;
		}
		
		public String toString()
		{
			// For example, "user", "string", 20 gives "user, string, 20"; a length of 0 or less is
			// left out.
			return name+", "+type+(length>0?(", "+length):"");
		}
	}

	/**
	 * Demonstrates a round trip: build a specification and matching values, print both as XML,
	 * then parse the written specification back and list its definitions.
	 */
	public static void main(String[] args) 
	{
		String xml="";
		ParameterSpecification p=new ParameterSpecification();
		try
		{
			p.addStringParameter("user", 20);
			p.addIntegerParameter("ano");
			p.addIntegerParameter("versao");
			p.addDoubleParameter("altura");
			p.addGpsParameter("posicao");
			ParameterValues pv=new ParameterValues(p);
			pv.setString("user", "jdoe");
			pv.setInteger("ano", 2012);
			pv.setInteger("versao", 1);
			pv.setDouble("altura", 23.567);
			pv.setGps("posicao", new Gps("23.4","-33.89",45.8,"UTM"));
			System.out.println(xml=p.toXml("http://localhost:2000/esb/dtds/esbparamdef.dtd"));
			System.out.println("values="+pv.toXml());
			System.out.println("dbl="+pv.getDouble("altura"));
			System.out.println("gps="+pv.getGps("posicao"));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		try
		{
			// If the first block failed before xml was assigned, parsing the empty string makes
			// this block throw.
			p=new ParameterSpecification(xml);
			for (int i=0;i<p.getCount();i++)
			{
				System.out.println(p.get(i));
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public String getValidator() {
		return validator;
	}
	
	public void setValidator(String validator) {
		this.validator = validator;
	}
}
