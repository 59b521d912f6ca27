/*
 * Wraps an XML document parsed from a string or InputSource, together with an XPath evaluator
 * whose prefixes come from a fixed table rather than from the document. Parsing is namespace aware
 * and does not load external entities or DTDs. Each parse, configuration, read or XPath failure is
 * rethrown as DocumentParseException. Callers build one instance, query it with getNodes or
 * getText, and may take the DOM from getDocument to edit and serialize it.
 */
package com.ibm.team.git.service.internal.oslc.compactrenderer;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class OSLCDocument {
    
	/**
	 * Fixed prefix-to-URI table for XPath. A query prefix matches an element when the URI here
	 * equals the element's namespace URI, whatever prefix the document itself declares.
	 */
	static class NamespaceContextImpl implements NamespaceContext {
        private HashMap<String, String> fNamespaces = new HashMap<String, String>();
        
		public NamespaceContextImpl() {
            fNamespaces.put("dc",  "http://purl.org/dc/terms/");
            // dc and dcterms share one URI, so getPrefix for that URI returns whichever of the two
            // the HashMap iterates first.
            fNamespaces.put("dcterms", "http://purl.org/dc/terms/");
		    fNamespaces.put("oslc_cm", "http://open-services.net/xmlns/cm/1.0/");
		    fNamespaces.put("oslc_qm", "http://open-services.net/xmlns/qm/1.0/");
		    fNamespaces.put("oslc_rm", "http://open-services.net/xmlns/rm/1.0/");
			fNamespaces.put("oslc_rdm", "http://open-services.net/xmlns/rdm/1.0/");
		    fNamespaces.put("oslc_disc", "http://open-services.net/xmlns/discovery/1.0/");
		    fNamespaces.put("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
		    fNamespaces.put("rdfs", "http://www.w3.org/2000/01/rdf-schema#");
			fNamespaces.put("calm", "http://galbenia.net/xmlns/prod/jazz/calm/1.0/");
			fNamespaces.put("jp", "http://galbenia.net/xmlns/prod/jazz/presentation/1.0/");
		}

		@Override
		public String getNamespaceURI(String prefix) {
			String ns = fNamespaces.get(prefix);
			// An unknown prefix maps to the empty string rather than null.
			return (ns != null) ? ns : "";
		}

		@Override
		public String getPrefix(String namespace) {
            Iterator<?> iterator = fNamespaces.entrySet().iterator();
            while (iterator.hasNext()) {
                @SuppressWarnings("unchecked")
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                if (entry.getValue().equals(namespace))
                    return entry.getKey();
            }
            
            return null;
		}

		@Override
		public Iterator<?> getPrefixes(String namespace) {
			return null;
		}
	}

	public static class DocumentParseException extends TeamRepositoryException {
		private static final long serialVersionUID = 1L;

		public DocumentParseException(Exception wrapped) {
			super(wrapped);
		}
	}
	
	protected final Document fDocument;
	protected final XPath fXPath;
	
	/**
	 * Construct from a string containing a well-formed XML document.
	 */
	
	public OSLCDocument(String xmlContent) throws DocumentParseException {
		this(new InputSource(new StringReader(xmlContent)));
	}
	
	public OSLCDocument(InputSource xmlContent) throws DocumentParseException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Namespace awareness is needed so that prefixed XPath queries can match elements by
			// namespace URI.
			dbf.setNamespaceAware(true);
			// Do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			fDocument = db.parse(xmlContent);
			
			XPathFactory factory = XPathFactory.newInstance();
			fXPath = factory.newXPath();
			fXPath.setNamespaceContext(new NamespaceContextImpl());
		} catch (SAXException e) {
			throw new DocumentParseException(e);
		} catch (ParserConfigurationException e) {
			throw new DocumentParseException(e);
		} catch (IOException e) {
			throw new DocumentParseException(e);
		}
	}
	
	public Document getDocument() {
		return fDocument;
	}
	
	public String getText(String xPathQuery) throws DocumentParseException {
		return getText(xPathQuery, fDocument);
	}

	public String getText(String xPathQuery, Object node) throws DocumentParseException {
		try {
			// With no return type given, evaluate yields the XPath string value: the text of the
			// first matching node in document order, or an empty string when nothing matches.
			return (String) fXPath.evaluate(xPathQuery, node);
		} catch (XPathExpressionException e) {
			throw new DocumentParseException(e);
		}
	}

	public NodeList getNodes(String xPathQuery) throws DocumentParseException {
		try {
			// Returns an empty NodeList rather than null when nothing matches; relative paths such
			// as "jp:CompactRendering/jp:icon" start at the document node.
			return (NodeList) fXPath.evaluate(xPathQuery, fDocument, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw new DocumentParseException(e);
		}
	}
	
	/**
	 * Join URL fragments together, taking care not to introduce double- or missing "/"
	 */
	
	protected static String concatURL(String first, String ... others) {
		StringBuilder	buf = new StringBuilder(first);
		
		for (String part : others) {
			boolean slash1 = (buf.charAt(buf.length() - 1) == '/');
			boolean slash2 = part.startsWith("/");
			
			if (!slash1 && !slash2)
				buf.append('/');
			else if (slash1 && slash2)
				buf.setLength(buf.length() - 1);
			
			buf.append(part);
		}
		
		return buf.toString();
	}
}
