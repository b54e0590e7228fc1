package com.ixberex.esb.connector;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ProcessXml will read and decode xml documents into the different parameters
 *
 */
public class ProcessXml {

	/**
	 * Get a DOM xml document from a xml string
	 * @param xml xml in string format
	 * @return DOM document result
	 */
	static public org.w3c.dom.Document getDocumentFromXmlString(String xml){
		// Non-validating parse; any failure, including an unsupported feature, is caught below and
		// turns into a null result.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(false);
		org.w3c.dom.Document doc = null;
		try {
			// external entities and the external DTD are not loaded
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			StringReader stream = new StringReader(xml);
			InputSource s = new InputSource();
			s.setCharacterStream(stream);
			
			DocumentBuilder builder = factory.newDocumentBuilder ();
			doc = builder.parse(s);
		}catch (Exception e) {
			// The offending input goes to standard output before the stack trace, so callers only
			// ever see null.
			System.out.println("xml=" + xml);
			e.printStackTrace();
			return null;
		}		
		return doc;
	}
	
	/**
	 * get an xml document from a validated xml string
	 * @param xml xml string that will be validated
	 * @return DOM document
	 * @throws Exception throws exception in case failure 
	 */
	static public org.w3c.dom.Document getDocumentFromXmlStringValidate(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Validation is switched on, and failures, validity errors included, are rethrown to the
		// caller, unlike getDocumentFromXmlString which returns null.
		factory.setValidating(true);
		org.w3c.dom.Document doc = null;		
		try {
			// external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			StringReader stream = new StringReader(xml);
			InputSource s = new InputSource();
			s.setCharacterStream(stream);
			
			DocumentBuilder builder = factory.newDocumentBuilder ();
			builder.setErrorHandler(new DefaultHandler() {
				public void error(SAXParseException e) throws SAXException {
					throw e;
				}
			});
			doc = builder.parse(s);
		}catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return doc;	
	}

	/**
	 * get an xml document from a file in ressources folder
	 * @param filename the filename to be loaded
	 * @return DOM object with the document
	 */
	static public org.w3c.dom.Document getDocumentFromFileInResource(String filename) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		org.w3c.dom.Document doc = null;
		try {
			// A resource that cannot be found makes getResource return null; the resulting
			// NullPointerException is caught and the method returns null.
			String file = Thread.currentThread().getContextClassLoader().getResource(filename).toString();
			DocumentBuilder builder = factory.newDocumentBuilder ();
			doc = builder.parse(file);
		}catch (Exception e) {
			// Every failure, missing resource or bad XML, yields null with nothing logged.
			return null;
		}
		return doc;
	}

	/**
	 * get an xml document from a file in file system
	 * @param filename the filename to be loaded
	 * @return DOM object with the xml document
	 */
	static public org.w3c.dom.Document getDocumentFromFile(String filename) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		org.w3c.dom.Document doc = null;
		try {
			DocumentBuilder builder = factory.newDocumentBuilder ();
			// parse(String) takes its argument as a URI, not as a plain path.
			doc = builder.parse(filename);
		}catch (Exception e) {
			return null;
		}
		return doc;
	}
	
	/**
	 * get from a xml string the text of the class tag of the first row whose val tag holds the searched value
	 * @param xml xml string
	 * @param root parent root to use
	 * @param row row to be used to search for the value
	 * @param val name of the tag in the row compared with the searched value
	 * @param search not used
	 * @param classval value searched in the val tag
	 * @return the text in the search, null when the xml cannot be parsed
	 */
	static public String getFromStringXml(String xml, String root,String row,String val,String search, String classval) {
		Document doc =getDocumentFromXmlString(xml);
		if (doc == null)
			return null;
		return ProcessXml.get(doc,root,row,val,search,classval);
	}
	

	/**
	 * get from a xml file the text of the class tag of the first row whose val tag holds the searched value
	 * @param file document to be readed
	 * @param root parent root to use
	 * @param row row to be used to search for the value
	 * @param val name of the tag in the row compared with the searched value
	 * @param search not used
	 * @param classval value searched in the val tag
	 * @return the text in the search
	 */
	static public String get(String file, String root,String row,String val,String search, String classval) {
		Document doc =getDocumentFromFileInResource(file);
		return ProcessXml.get(doc,root,row,val,search,classval);
	}
	
	/**
	 * get from Xml parsed document the text of the class tag of the first row whose val tag holds the searched value
	 * @param doc DOM document
	 * @param root parent root to use
	 * @param row row to be used to search for the value
	 * @param val name of the tag in the row compared with the searched value
	 * @param search not used
	 * @param classval value searched in the val tag
	 * @return the text in the search, "" if nothing is found, null on an invalid expression
	 */
	static public String get(Document doc, String root,String row,String val,String search, final String classval) {
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			// the searched value is bound as a variable so it cannot alter the expression
			xpath.setXPathVariableResolver(new XPathVariableResolver() {
				public Object resolveVariable(QName name) {
					// Any variable name resolves to classval, so the expression must use only
					// $search; a null classval is matched as the text "null".
					return String.valueOf(classval);
				}
			});
			// For example, root "Parameters", row "Field" and val "name" give
			// "/Parameters/Field[name=$search]"; root, row and val are inserted as raw XPath and
			// must be valid path steps.
			String exp="/" + root +"/"+ row + "[" + val + "=$search]";
			XPathExpression expr = xpath.compile(exp);
			
			NodeList nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
			if (nl.getLength()>0) {
				Node nd = nl.item(0);
				// Relative path: looks for a "class" child of the first matching row only, later
				// matches are ignored.
				expr = xpath.compile("class");

				nl = (NodeList) expr.evaluate(nd, XPathConstants.NODESET);
				if (nl.getLength()>0) {
					nd = nl.item(0);
					if (nd.getChildNodes().getLength()>0) {
						// Only the first child node is read, so text split by a comment or
						// starting with a child element is not returned whole and may be null.
						return nd.getChildNodes().item(0).getNodeValue();
					}					
				}								
			}
		}
		catch(XPathExpressionException e){
			e.printStackTrace();
			return null;
		}
		// "" covers no matching row, no class child and an empty class element alike.
		return "";
	}
	
	/**
	 * get the parameter form the path
	 * @param doc dom document to be used
	 * @param path path to get the parameter
	 * @return the text in the path
	 */
	static public String get(Document doc, String path) {
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression expr = xpath.compile(path);
			NodeList nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
			if (nl.getLength()>0) {
				Node nd = nl.item(0);
				if (nd.getChildNodes().getLength()>0) {
					// The value is that of the first child only; an element child gives null, a
					// CDATA section gives its text.
					return nd.getChildNodes().item(0).getNodeValue();
				}					
			}
		}catch(XPathExpressionException e){
			e.printStackTrace();
			return null;
		}
		return "";
	}
	
	/**
	 * get the parameter form the path
	 * @param doc dom document to be used
	 * @param path path to get the parameter
	 * @return the text in the path
	 */
	static public String getCData(Document doc, String path) {
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression expr = xpath.compile(path);
			NodeList nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
			if (nl.getLength()>0) {
				Node nd = nl.item(0);
				if (nd.getChildNodes().getLength()>0) {
					// Same lookup as get(Document, String): the first child of the first match,
					// which may be a CDATA section.
					return nd.getChildNodes().item(0).getNodeValue();
				}					
			}
		}catch(XPathExpressionException e){
			e.printStackTrace();
			return null;
		}
		return "";
	}	
	
	/**
	 * returns a list with all the tags/value inside a xml document based on the path.
	 * @param doc DOM document
	 * @param path the xpath format syntax to search for the nodes
	 * @return a dictionary with pair key/value of the search based on the pattern
	 */
	static public Hashtable<String, String> list(Document doc, String path) {
		Hashtable<String,String> table = new Hashtable<String, String>();
		try {
			XPath xpath = XPathFactory.newInstance().newXPath();
			XPathExpression expr = xpath.compile(path);
			NodeList nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
			for (int i=0;i<nl.getLength();i++) {
				Node nd = nl.item(i);
				// The node name is the key, so matches sharing a name overwrite each other and
				// only the last one is kept.
				String name = nd.getNodeName();
				String value = "";
				if ( nd.getChildNodes().getLength()>0 ) {
					value = nd.getChildNodes().item(0).getNodeValue();
				}
				// Hashtable rejects null values, so a node whose first child is an element is left
				// out.
				if ( value != null ) {
					table.put(name, value);
				}
			}
			
		} catch(XPathExpressionException e){
			e.printStackTrace();
			return null;
		}	
		return table;
	}
	
	/**
	 * read a xml file and load the items in a list
	 * @param file filename to be readed
	 * @param root root parent
	 * @return a list with Hashtables with the items
	 */
	static public List<Map<String, String>> readXml(String file, String root) {
		InputStream is = null;
		// A resource that cannot be found throws NullPointerException here, before any try block
		// catches it.
		file = Thread.currentThread().getContextClassLoader().getResource(file).toString();
		try {
			is = new URL(file).openStream();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return ProcessXml.readXml(is, root);
	}
	
	/**
	 * read a xml file and load the items in a list
	 * @param file stream with the xml input
	 * @param root root parent
	 * @return a list with Hashtables with the items
	 */
	static public List<Map<String, String>> readXml(InputStream file, String root) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder;
			Document doc = null;
			builder = factory.newDocumentBuilder();
			try {
				doc = builder.parse(file);
			} catch (ConnectException e1) {
				// A ConnectException while parsing yields an empty list instead of an exception.
				return list;
			}

			// root is the tag name of the parent element holding the items
			NodeList elementos = doc.getElementsByTagName(root).item(0).getChildNodes();
			for (int i = 0; i < elementos.getLength(); i++) {
				// Element es el tag con <item></item> que es el hijo de <items></items>
				Node elemento = elementos.item(i);
				Map<String, String> hash= new Hashtable<String, String>();
				// Whitespace text between items is skipped; only element children become entries.
				if (elemento.getNodeType() == Element.ELEMENT_NODE) {
					NodeList valores = elemento.getChildNodes();
					// Este NodeList son los campos hijos de <item> los campos.
					for (int k = 0; k < valores.getLength(); k++) {
						// valor puede ser un <campo></campo> o ser un texto donde puede encontrarse un "\r"
						Node child = valores.item(k);
						if (child != null)
							if (child.getNodeType() == Element.ELEMENT_NODE) {
								String value = "";
								if (child.getChildNodes().getLength() > 0) {
									value = child.getChildNodes().item(0).getNodeValue();
								}
								// Hashtable rejects null values, so a field whose first child is
								// an element is dropped.
								if (value != null)
									hash.put(child.getNodeName(), value);
							}
					}
				}
				// Items with no usable field are not added, so the list can be shorter than the
				// number of item elements.
				if (!hash.isEmpty())
					list.add(hash);
			}
		}
		catch (SAXException e) {
			throw new RuntimeException(e);
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return list;
	}
	
	public static void main(String[] args) {
		String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-15\"?><Parameters><Fields>" +
				"\t<Field>" +
				"\t\t<name>user</name>" +
				"\t\t<type>string</type>" +
				"\t</Field>" +
				"\t<Field>" +
				"\t\t<name>ano</name>" +
				"\t\t<type>integer</type>" +
				"\t</Field>" +
				"\t<Field>" +
				"\t\t<name>versao</name>" +
				"\t\t<type>integer</type>" +
				"\t</Field>" +
				"</Fields>" +
				"</Parameters>";
		
		
		try {
			ProcessXml.getDocumentFromXmlStringValidate(xml);
		} catch (Exception e) {
			System.err.println("Error, checking xml");
			e.printStackTrace();
		}
		
	}

}
