/*
 * Exercises the wrappers by hand from main. It parses a JSON entry, builds an AtomEntry with
 * category, title, dates and content, then loads a document and prints details of the first
 * snx:category node found by XPath. Results go to standard output, and failures are printed as
 * stack traces rather than thrown.
 */
package com.ibm.team.social.lotus.connections.xml;

import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XmlTest
{
	/**
	 * Reads title and the fields array, then the link object of each element. Any failure,
	 * including a missing fields array, is caught and printed.
	 */
	public static void addActivityEntry(String newEntryJson) {
		JSONObject jo = new JSONObject();
		jo.put("title", "my ttl");
		jo.toString();
		StringReader sr = null;
		JSONObject jsObj = null;
		try {
			sr = new StringReader(newEntryJson);
			jsObj = JSONObject.parse(sr);
			String s1 = (String) jsObj.get("title");			
			JSONArray jrFlds = (JSONArray) jsObj.get("fields");
			for (int i = 0; i < jrFlds.size(); ++i) {
				JSONObject joFld = (JSONObject) jrFlds.get(i);
				JSONObject object = (JSONObject) joFld.get("link");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	public static void main(String[] args)
	{
		addActivityEntry("{ \"title\" : \"my wi summary\" }");
		TestAtomEntry();
		XmlDocument doc = new XmlDocument();
		try
		{
			doc.LoadXml("XMLFile1.xml");
		} catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		} catch (SAXException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		
		// snx is resolved through the shared namespace manager, and the query runs from the
		// document root.
		XmlNode xmlnode = doc.selectSingleNode("//snx:category", XmlNamespaceManager.Instance);
		if (xmlnode != null)
		{
			System.out.println("getNodeName():" + xmlnode.getName());
			System.out.println("getLocalName():" + xmlnode.getLocalName());
			System.out.println("getNodeValue():" + xmlnode.getValue());
			System.out.println("getInnerText(): " + xmlnode.getInnerText());
			XmlAttributes attrs = xmlnode.getAttributes();
			System.out.println("getAttributes(): " + attrs.getCount());
			
			// For an attribute node, getInnerText gives the attribute value.
			for (int i = 0; i < attrs.getCount(); i++)
			{
				System.out.println("Attr :"+ attrs.getItem(i).getName() + "=" + attrs.getItem(i).getInnerText());
			}
		} else
		{
			// Printed when the query found no node.
			System.out.println("FFFFFFFFFFFFFFFF");
		}

	}

	/**
	 * Suppresses the warning for the deprecated Date constructor, which takes the year minus 1900
	 * and a zero-based month.
	 */
	@SuppressWarnings("deprecation")
	private static void TestAtomEntry()
	{
		AtomEntry at = new AtomEntry();
		at.addCategory("http://www.ibm.com/xmlns/prod/sn/type", "forum-topic", null);
		at.addTitle("hello");
		at.addPublished(new Date(110, 10, 17, 15, 25, 8));
		at.addUpdated(new Date(110, 10, 17, 15, 25, 8));
		at.addContent("test", "html");
		at.toString();
	}


	
	/**
	 * Serializes a whole Document with the default transformer, as XmlNode.toString does for a
	 * single node, and returns null after printing on failure.
	 */
	public static String getStringFromDocument(Document doc){
		   try
		   {
		      DOMSource domSource = new DOMSource(doc);
		      StringWriter writer = new StringWriter();
		      StreamResult result = new StreamResult(writer);
		      TransformerFactory tf = TransformerFactory.newInstance();
		      Transformer transformer = tf.newTransformer();
		      transformer.transform(domSource, result);
		      return writer.toString();
		   }
		   catch(TransformerException ex)
		   {
		      ex.printStackTrace();
		      return null;
		   }
		} 

	
}
