/*
 * Turns the tag directories of an IImageReader into three shapes: a flat map, a DOM tree and XML
 * text. formatAsMap keys each tag's first value by namespace, directory type and tag name.
 * formatAsTree builds one element per directory and one child per tag, and formatAsXml serializes
 * that tree.
 */
package com.ibm.team.jrs.imageio;

import com.ibm.team.jfs.app.xml.util.XmlDocument;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Formatter to output image header metadata as a map, a DOM tree or XML text
 */
public class MetadataFormatter {

	/**
	 * Serves both as the namespace of the tree's root element and as the prefix of every map key.
	 */
	public static String URI = "urn:org.exif:exif_2.1";
	
	public static Map<String,Object> formatAsMap(IImageReader reader) {
		Map<String, Object> map = new HashMap<String, Object>();
		
		for (ImageFileDirectory directory : reader.getDirectories()) {
			for (String name : directory.getTags().keySet()) {
				ImageTag tag = directory.getTags().get(name);
				
				// For example, a tag named "Exposure Time" in directory type D gives the key
				// "urn:org.exif:exif_2.1/D#ExposureTime".
				String fqn = new StringBuilder(URI).append("/").append(directory.getDirectoryType().name()).append("#").append(tag.getTagName().replace(" ", "")).toString();

				// Only the first value of each tag is kept, and a later tag with the same key
				// replaces an earlier one.
				map.put(fqn, tag.getValues()[0]);
			}
		}
		
		return map;
	}
	
	/**
	 * Returns the root element of a tree where each child
	 * is the node of a tag directory. 
	 * @param reader	reader supplying the image directories
	 * @return	root element
	 * 
	 * @throws ParserConfigurationException 
	 */
	public static Node formatAsTree(IImageReader reader) 
		throws ParserConfigurationException 
	{
		DocumentBuilder loader = XmlDocument.createNewBuilder();
		
		Document document = loader.newDocument();
		// Colons and dots are not kept in the element name, so the root becomes
		// "urn_org_exif_exif_2_1".
		Element root = document.createElementNS(URI, URI.replace(":", "_").replace(".", "_"));
		root.setAttribute("xmlns", URI);
		
		for (ImageFileDirectory directory : reader.getDirectories()) {
			Element dirNode = document.createElement(directory.getDirectoryType().name());
			
			for (String name : directory.getTags().keySet()) {
				ImageTag tag = directory.getTags().get(name);

				// Spaces and slashes are removed from tag names before they are used as element
				// names.
				Element tagNode = document.createElement(tag.getTagName().replace(" ", "").replace("/", ""));
				// Several values are joined with single spaces into a "values" attribute, while a
				// single value goes into "value".
				if (tag.getValues().length != 1) {
					StringBuffer buffer = new StringBuffer();
					for (int i=0; i < tag.getValues().length; i++) {
						buffer.append(tag.getValueAsString(i));
						if (i < tag.getValues().length-1) {
							buffer.append(" ");
						}
					}
					tagNode.setAttribute("values", buffer.toString());
				} else {
					tagNode.setAttribute("value", tag.getValueAsString(0));
				}
				
				tagNode.setAttribute("code", Integer.toString(tag.getTagCode()));
				
				
				dirNode.appendChild(tagNode);
			}
			
			root.appendChild(dirNode);
		}
		
		document.appendChild(root);
		
		return document.getDocumentElement();
	}
	
	
	public static String formatAsXml(IImageReader reader) 
		throws ParserConfigurationException, TransformerException 
	{
		Node root = formatAsTree(reader);
		
		// The owner document is serialized, so the whole tree is written, not just the root
		// element.
		Source source = new DOMSource(root.getOwnerDocument());

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		Result result = new StreamResult(os);
		
		// transform document to string
		Transformer xformer = TransformerFactory.newInstance().newTransformer();
		xformer.transform(source, result);
		
		// Converts the bytes with the platform default charset.
		return os.toString();
	}
	
}
