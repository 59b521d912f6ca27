package com.ibm.team.repository.service.feed.internal;

import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A simple helper class to format an XML
 *
 */
public class XMLFormatter { 
	
	/**
	 * Indents "indentLevel" number of levels. Four space indentation per level
	 */
	private static void indent(StringBuffer msg, int indentLevel){
		// Each level adds four spaces, so level 2 gives eight spaces.
		for (int i = 0; i < indentLevel; i++){
			msg.append("    ");
		}
	}
	
	/**
	 * Formats XML in a recursive manner
	 */
	private static void formatXML(Node node, StringBuffer msg, String linePrefix, int indentLevel){
		
		
		// Node types other than element, text and document are skipped and write nothing.
		switch (node.getNodeType()){
			case Node.ELEMENT_NODE:			
				msg.append(linePrefix);
				indent(msg, indentLevel);
				msg.append('<');
				msg.append(node.getNodeName());
				
				// Process the attributes
				NamedNodeMap attrs = node.getAttributes();
				int attrLen = attrs.getLength();
				for (int i = 0; i < attrLen; i++){
					Node currNode = attrs.item(i);
					
					// More than 3 attributes always display on a new line
					if (attrLen > 3){
						msg.append('\n');
						msg.append(linePrefix);
						indent(msg, indentLevel);
					}
					
					msg.append(' ');
					msg.append(currNode.getNodeName());
					msg.append("=\"");
					msg.append(currNode.getNodeValue());
					msg.append("\"");
				}
				
				// Find out what type of children we have
				NodeList children = node.getChildNodes();
				int numChildren = children.getLength();
				
				// Grab first node, if we have any
				Node firstChild = null;
				if (numChildren != 0){
					firstChild = children.item(0);
				}
				
				// firstChild is set whenever numChildren is non-zero, so the branches below can
				// read it safely.
				if (numChildren == 0){
					// We don't have any children, it's an empty node
					msg.append("/>\n");
				} else if (firstChild.getNodeType() == Node.TEXT_NODE){
					// We have text nodes as children. Write them on the same line
					msg.append('>');						
					// Only the first child's type is checked; once it is text, every child is
					// written inline and the closing tag follows on the same line.
					for (int i = 0; i < numChildren; i++){
						formatXML(children.item(i), msg, linePrefix, indentLevel + 1);
					}
					msg.append("</");
					msg.append(node.getNodeName());
					msg.append(">\n");
				} else if ((numChildren == 1) && firstChild.getChildNodes().getLength() == 0){
					// We have one child that has no children
					msg.append('>');						
					// A lone childless child is written only by name, e.g. <a><b/></a>.
					msg.append('<');
					msg.append(firstChild.getNodeName());
					msg.append("/>");
					msg.append("</");
					msg.append(node.getNodeName());
					msg.append(">\n");
				} else {
					// General case, put the children in new lines
					msg.append(">\n");
					for (int i = 0; i < numChildren; i++){
						formatXML(children.item(i), msg, linePrefix, indentLevel + 1);
					}
					msg.append(linePrefix);
					indent(msg, indentLevel);
					msg.append("</");
					msg.append(node.getNodeName());
					msg.append(">\n");
				}
				break;				
			case Node.TEXT_NODE:
				msg.append(node.getNodeValue());
				break;
			case Node.DOCUMENT_NODE:
				msg.append(linePrefix);
				// The declaration is written only if the buffer does not already begin with one.
				// From format() the buffer starts empty, so it is always written.
				if (msg.length() < 5 || !msg.substring(0, 5).equals("<?xml")){
					msg.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
				}
				Document doc = (Document)node;
				formatXML(doc.getDocumentElement(), msg, linePrefix, indentLevel);
				break;
		}
	}
	
	/**
	 * Formats a string containing XML
	 * @param input The XML to format
	 * @return The formatted XML
	 */
	public static String format(String input){
		// A null input becomes "", which cannot be parsed, so format(null) returns "".
		String output = input;
		if (output == null){
			output = ""; //$NON-NLS-1$
		}
		
		try {
			// Read in XML 
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Secure processing plus disabling external entities and external DTD loading keeps
			// parsing from reading anything outside the given string.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputSource source = new InputSource(new StringReader(output));
			
			// Get document
			Document doc = builder.parse(source);
				
			// Format document
			StringBuffer outBuf = new StringBuffer(output.length());
			formatXML(doc, outBuf, "", 0); //$NON-NLS-1$
			output = outBuf.toString();
		} catch (Exception e){
			// The input XML is malformed, return the input back without processing it.
		}
		
		// If parsing or formatting throws, the unformatted input is returned unchanged.
		return output;
	}
}
