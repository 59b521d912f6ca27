/*
 * Builds a small RDF/XML description of a resource for compact display and returns it as a UTF-8
 * HTTP entity. The description holds a required title, plus an optional short name, icon and
 * preview. The two public entry points differ only in the flag they pass to one private builder:
 * one uses the OSLC core vocabulary and the other the presentation vocabulary. The builder creates
 * a DOM document and adds child elements only for optional arguments that are non-null. It then
 * serializes the document with an identity transform into a string. Checked XML and charset
 * exceptions are rethrown wrapped in ServerRuntimeException.
 */
package com.ibm.team.vvc.server.core.services.internal;

import com.ibm.team.vvc.server.common.services.ServerRuntimeException;

import java.io.StringWriter;
import java.nio.charset.UnsupportedCharsetException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Constructs compact rendering of a resource
 * 
 */
public class CompactRenderingService {

	/**
	 * Qualified names of the form prefix:local, used as element and attribute names; each prefix
	 * must match the namespace URI passed with it to createElementNS or setAttributeNS.
	 */
	private static String JP_COMPACTRENDERING = "jp:CompactRendering";
	private static String OSLC_COMPACT = "oslc:Compact";
	private static String DCTERMS_TITLE = "dcterms:title";
	private static String JP_ABBREVIATION = "jp:abbreviation";
	private static String OSLC_SHORTTITLE = "oslc:shortTitle";
	private static String JP_ICON = "jp:icon";
	private static String OSLC_ICON = "oslc:icon";
	private static String RDF_ABOUT = "rdf:about";
	private static String XMLNS_RDF = "xmlns:rdf";
	private static String XMLNS_DCTERMS = "xmlns:dcterms";
	private static String RDF_RESOURCE = "rdf:resource";
	private static String JP_PREFERRED_WIDTH = "jp:preferred_width";
	private static String OSLC_HINTWIDTH = "oslc:hintWidth";
	private static String JP_PREFERRED_HEIGHT = "jp:preferred_height";
	private static String OSLC_HINTHEIGHT = "oslc:hintHeight";
	private static String JP_SMALL_PREVIEW = "jp:smallPreview";
	private static String OSLC_SMALL_PREVIEW = "oslc:smallPreview";
	private static String OSLC_DOCUMENT = "oslc:document";

	/**
	 * OSLC variant: root oslc:Compact, oslc:shortTitle and oslc:icon, plus an oslc:smallPreview
	 * that nests oslc:document and the width and height hints as text with a "px" suffix; pass -1
	 * for a size to leave that hint out.
	 */
	public static HttpEntity oslcCompactRendering(final String uri, final String abbreviation, final String title, final String icon, final String smallPreview, final int preferredWidth, final int preferredHeight) {
		return compactRendering(uri, abbreviation, title, icon, smallPreview, preferredWidth, preferredHeight, true);
	}

	/**
	 * Presentation variant: the preview link, width and height all become attributes of a single
	 * jp:smallPreview element, and the sizes are written as plain numbers.
	 */
	public static HttpEntity jpCompactRendering(final String uri, final String abbreviation, final String title, final String icon, final String smallPreview, final int preferredWidth, final int preferredHeight) {
		return compactRendering(uri, abbreviation, title, icon, smallPreview, preferredWidth, preferredHeight, false);
	}

	/**
	 * uri and title are required and throw IllegalArgumentException when null; abbreviation, icon
	 * and smallPreview are skipped when null. The sizes are skipped when -1 and are used only when
	 * smallPreview is non-null. Example: smallPreview set, width 200, height -1, OSLC mode gives
	 * oslc:smallPreview containing oslc:document and oslc:hintWidth "200px" only.
	 */
	private static HttpEntity compactRendering(final String uri, final String abbreviation, final String title, final String icon, final String smallPreview, final int preferredWidth, final int preferredHeight,
			final boolean oslcMode) {
		if (uri == null)
			throw new IllegalArgumentException("URI cannot be null for compact rendering");
		if (title == null)
			throw new IllegalArgumentException("Title cannot be null for compact rendering of " + uri);
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setNamespaceAware(true);
		DocumentBuilder documentBuilder = null;
		try {
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new ServerRuntimeException(e);
		}
		DOMImplementation domImplementation = documentBuilder.getDOMImplementation();
		// Both the root element's namespace and its qualified name switch on oslcMode, so the
		// prefix always matches its namespace.
		Document document = domImplementation.createDocument(oslcMode ? "http://open-services.net/ns/core#" : "http://galbenia.net/xmlns/prod/jazz/presentation/1.0/", oslcMode ? OSLC_COMPACT : JP_COMPACTRENDERING, null);
		document.getDocumentElement().setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", RDF_ABOUT, uri);
		// Declaring the rdf and dcterms prefixes as plain attributes on the root puts them in the
		// serialized output for rdf:about, rdf:resource and dcterms:title.
		document.getDocumentElement().setAttribute(XMLNS_RDF, "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
		document.getDocumentElement().setAttribute(XMLNS_DCTERMS, "http://purl.org/dc/terms/");
		// title
		Element element = document.createElementNS("http://purl.org/dc/terms/", DCTERMS_TITLE);
		// The title is stored as text content, so markup characters in it are escaped when
		// serialized rather than parsed as XML.
		element.setTextContent(title);
		document.getDocumentElement().appendChild(element);
		// abbreviation
		if (abbreviation != null) {
			element = document.createElementNS(oslcMode ? "http://open-services.net/ns/core#" : "http://galbenia.net/xmlns/prod/jazz/presentation/1.0/", oslcMode ? OSLC_SHORTTITLE : JP_ABBREVIATION);
			element.setTextContent(abbreviation);
			document.getDocumentElement().appendChild(element);
		}
		// icon
		if (icon != null) {
			element = document.createElementNS(oslcMode ? "http://open-services.net/ns/core#" : "http://galbenia.net/xmlns/prod/jazz/presentation/1.0/", oslcMode ? OSLC_ICON : JP_ICON);
			// The icon is a link, so it is carried as an rdf:resource attribute rather than as
			// text.
			element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", RDF_RESOURCE, icon);
			document.getDocumentElement().appendChild(element);
		}
		if (smallPreview != null) {
			element = document.createElementNS(oslcMode ? "http://open-services.net/ns/core#" : "http://galbenia.net/xmlns/prod/jazz/presentation/1.0/", oslcMode ? OSLC_SMALL_PREVIEW : JP_SMALL_PREVIEW);
			// In presentation mode the preview and its sizes are attributes of one element; OSLC
			// mode instead builds child elements.
			if (!oslcMode) {
				element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", RDF_RESOURCE, smallPreview);
				if (preferredWidth != -1) {
					element.setAttributeNS("http://galbenia.net/xmlns/prod/jazz/presentation/1.0/", JP_PREFERRED_WIDTH, preferredWidth + "");
				}
				if (preferredHeight != -1) {
					element.setAttributeNS("http://galbenia.net/xmlns/prod/jazz/presentation/1.0/", JP_PREFERRED_HEIGHT, preferredHeight + "");
				}
			} else {
				Element child = document.createElementNS("http://open-services.net/ns/core#", OSLC_DOCUMENT);
				child.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", RDF_RESOURCE, smallPreview);
				element.appendChild(child);
				if (preferredWidth != -1) {
					child = document.createElementNS("http://open-services.net/ns/core#", OSLC_HINTWIDTH);
					// Example: preferredWidth 200 becomes the text "200px".
					child.setTextContent(preferredWidth + "px");
					element.appendChild(child);
				}
				if (preferredHeight != -1) {
					child = document.createElementNS("http://open-services.net/ns/core#", OSLC_HINTHEIGHT);
					child.setTextContent(preferredHeight + "px");
					element.appendChild(child);
				}
			}
			// The preview element is attached only after its attributes or children are complete.
			document.getDocumentElement().appendChild(element);
		}
		StringWriter sw = new StringWriter();
		DOMSource source = new DOMSource(document);
		StreamResult result = new StreamResult(sw);
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer;
		try {
			// A transformer created without a stylesheet copies the DOM unchanged into the
			// StringWriter as XML text.
			transformer = transformerFactory.newTransformer();
			transformer.transform(source, result);
		} catch (TransformerConfigurationException e) {
			throw new ServerRuntimeException(e);
		} catch (TransformerException e) {
			throw new ServerRuntimeException(e);
		}
		try {
			// UnsupportedCharsetException is unchecked, and it is caught here so that it is
			// wrapped the same way as the other failures.
			return new StringEntity(sw.toString(), HTTP.UTF_8);
		} catch (UnsupportedCharsetException e) {
			throw new ServerRuntimeException(e);
		}

	}
}
