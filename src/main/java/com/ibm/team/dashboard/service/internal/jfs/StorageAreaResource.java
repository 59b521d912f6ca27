/*
 * Builds and reads the RDF/XML body of a storage area resource. The full constructor fills a fixed
 * XML template with a label, front-side URL and history mode, and stores it as a UTF-8 entity.
 * Readers parse the entity once into a cached DOM document and read values through a StorageArea
 * binding built on that document. setFrontsideURL edits the same cached document and writes it
 * back as the new entity bytes, so later reads and the stored body agree without a second parse.
 */
package com.ibm.team.dashboard.service.internal.jfs;

import com.ibm.team.dashboard.service.internal.binding.StorageArea;
import com.ibm.team.dashboard.service.internal.util.XmlUtil;
import com.ibm.team.jfs.app.xml.DocumentBuilderPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.UnsupportedCharsetException;
import java.text.MessageFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class StorageAreaResource extends Resource {
    
    public static final String CONTENT_TYPE = "application/rdf+xml";
    
    /**
     * Candidate values for the historyMode constructor argument; the constructor itself accepts
     * any string.
     */
    public static final String HISTORY_MODE_SINGLE = "single";
    public static final String HISTORY_MODE_NONE = "none";
    
    private static final Log LOG = LogFactory.getLog(StorageAreaResource.class);

	/**
	 * MessageFormat fills {0}, {1} and {2} in order with label, front-side URL and history mode.
	 */
	private static final String RESOURCE_TEMPLATE =
			"<StorageArea xmlns=\"http://galbenia.net/xmlns/foundation/1.0/\"\n" +
			"    xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" + 
			"    xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\"\n" +
			"    rdf:about=\"\">\n" +
			"  <rdfs:label>{0}</rdfs:label>\n" +
			"  <frontsideURL>{1}</frontsideURL>\n" +
			"  <historyMode>{2}</historyMode>\n" +
			"</StorageArea>";
	
	/**
	 * Parsed entity, created on first use and never cleared here; both the binding and
	 * setFrontsideURL work on this one tree.
	 */
	private Document document;
	private StorageArea binding;
	
    public StorageAreaResource() {
    }
    
    public StorageAreaResource(String label, String frontsideUrl, String historyMode) {
    	// The arguments are inserted as given, so they must already be valid XML text.
    	String content = MessageFormat.format(RESOURCE_TEMPLATE, label, frontsideUrl, historyMode);
        setContentType(CONTENT_TYPE);
        try {
			setEntity(new StringEntity(content, "UTF-8"));
		} catch (UnsupportedCharsetException e) {
			// On a charset failure the error is only logged and the constructor returns without
			// setting an entity.
			LOG.error("Error creating storage area entity", e);
		}
    }

    public String getFrontsideURL() throws IllegalStateException, IOException, ParserConfigurationException, SAXException, TransformerException {
    	return getBinding().getFrontsideURL();
    }
    
    public String getLabel() throws IllegalStateException, IOException, ParserConfigurationException, SAXException, TransformerException {
		return getBinding().getLabel();
	}

    public String getHistoryMode() throws IllegalStateException, IOException, ParserConfigurationException, SAXException, TransformerException {
    	return getBinding().getHistoryMode();
	}
    
    /**
     * Changes the URL in the cached tree, then serializes the whole document back into the entity.
     */
    public void setFrontsideURL(String value) throws IllegalStateException, IOException, ParserConfigurationException, SAXException, TransformerException {
    	Document document = getDocument();
    	Element docElem = document.getDocumentElement();
    	NodeList list = docElem.getElementsByTagNameNS("http://galbenia.net/xmlns/foundation/1.0/", "frontsideURL");
    	Element frontsideUrlElem = null;
    	// Only a direct child of the root is accepted, so an element of the same name nested
    	// deeper is skipped; the root must have such a child.
    	for (int i = 0; i < list.getLength(); i++) {
    		Element elem = (Element) list.item(i);
    		if (elem.getParentNode() == docElem) {
    			frontsideUrlElem = elem;
    			break;
    		}
    	}
    	frontsideUrlElem.setTextContent(value);
    	
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
	    	// Write pretty-printed
			DOMSource domSource = new DOMSource(document);
			StreamResult streamResult = new StreamResult(out);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer serializer = tf.newTransformer();
			// UTF-8 output matches the encoding the constructor uses for the template text.
			serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			serializer.setOutputProperty(OutputKeys.INDENT, "yes");
			serializer.transform(domSource, streamResult);
	    	// The new bytes replace the entity, while the cached document already holds the new
	    	// value, so getters see it without reparsing.
	    	entity = new ByteArrayEntity(out.toByteArray());
		} finally {
			out.close();
		}
    }

	/**
	 * Built once over the cached document, so every getter reads the same parsed tree.
	 */
	private StorageArea getBinding() throws IllegalStateException, IOException, ParserConfigurationException, SAXException, TransformerException {
    	if (binding == null) {
    		binding = new StorageArea(getDocument());
    	}
    	return binding;
    }
    
    /**
     * Parses the entity content at most once; a later setEntity call does not change what this
     * returns.
     */
    private Document getDocument() throws IllegalStateException, IOException, ParserConfigurationException, SAXException, TransformerException {
    	if (document == null) {
			DocumentBuilderPool builderPool = XmlUtil.getDocumentBuilderPool();
			DocumentBuilder builder = builderPool.getBuilder();
			try {
				InputStream in = getEntity().getContent();
				try {
					document = builder.parse(in);
				} finally {
					in.close();
				}
			} finally {
				// The builder goes back to the shared pool even when reading or parsing throws.
				builderPool.returnBuilder(builder);
			}
    	}
    	return document;
    }
    
}
