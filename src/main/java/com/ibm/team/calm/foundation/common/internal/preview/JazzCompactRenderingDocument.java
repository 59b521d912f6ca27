/*
 * Parses a Jazz compact rendering document as namespace-aware XML with a DOM builder and fills the
 * inherited fields that createRepresentation copies into its result. readDocument reads the root's
 * RDFIdentifiers.ABOUT attribute, the title and abbreviation text, and the icon and preview
 * resource URIs through small lookup helpers that return null when a property is absent. Parse
 * failures surface as TeamRepositoryException, which CompactRenderingDocument answers by retrying
 * the request accepting only ContentType.COMPACT_RENDERING when the first request accepted either
 * type.
 */
package com.ibm.team.calm.foundation.common.internal.preview;

import com.ibm.team.calm.foundation.common.Property;
import com.ibm.team.calm.foundation.common.SecureDocumentBuilderFactory;
import com.ibm.team.calm.foundation.common.oslc.DublinCoreIdentifiers;
import com.ibm.team.calm.foundation.common.oslc.JazzIdentifiers;
import com.ibm.team.calm.foundation.common.oslc.RDFIdentifiers;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Jazz compact rendering document implementation.
 */
public class JazzCompactRenderingDocument extends CompactRenderingDocument {

	/**
	 * Create an instance of CompactRenderingDocument
	 * 
	 * @param absoluteUri
	 *            absolute uri of document
	 * @param input
	 *            stream containing the document
	 */
	public JazzCompactRenderingDocument(String absoluteUri, InputStream input) {
		super(absoluteUri, input);
	}

	@Override
	protected void readDocument() throws TeamRepositoryException {
		Element documentElement;
		try {
			// Namespace awareness must be on before newDocumentBuilder is called, because every
			// lookup below matches by namespace URI and local name, which a non-namespace-aware
			// parse leaves unset.
			DocumentBuilderFactory factory = SecureDocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The stream is consumed here; createRepresentation calls readDocument only while it
			// has no cached representation.
			Document doc = builder.parse(this.fInputStream);
			documentElement = doc.getDocumentElement();

			// Read compact rendering document
			Attr aboutAttrib = getAttribute(documentElement, RDFIdentifiers.ABOUT);
			fAbout = aboutAttrib.getNodeValue();
			fTitle = getStringValue(documentElement, DublinCoreIdentifiers.TITLE);
			fAbbreviation = getStringValue(documentElement, JazzIdentifiers.PROPERTY_CR_ABBREVIATION);
			// The icon comes from the resource attribute of the icon element, not from its text.
			fIconURI = getResourceUri(documentElement, JazzIdentifiers.PROPERTY_CR_ICON);

			// Width and height are attributes of the preview element itself and go through
			// convertToPixels, so "20em" gives 240, "300px" gives 300, and "1.5em" fails to parse
			// and gives null. This format sets no initial heights, so those fields stay null.
			Element element = getElement(documentElement, JazzIdentifiers.PROPERTY_CR_SMALL_PREVIEW);
			if (element != null) {
				fSmallPreview = getResourceUri(element);
				if (fSmallPreview != null) { // Ignore height and width if there is no preview document;
					fSmallPreviewWidth = getPixelsValueFromAttribute(element, JazzIdentifiers.PROPERTY_CR_PREFERRED_WIDTH);
					fSmallPreviewHeight = getPixelsValueFromAttribute(element, JazzIdentifiers.PROPERTY_CR_PREFERRED_HEIGHT);
				}
			}
			// A large preview element that occurs more than once under the root counts as absent,
			// because getElement accepts exactly one match.
			element = getElement(documentElement, JazzIdentifiers.PROPERTY_CR_LARGE_PREVIEW);
			if (element != null) {
				fLargePreview = getResourceUri(element);
				if (fLargePreview != null) { // Ignore height and width if there is no preview document;
					fLargePreviewWidth = getPixelsValueFromAttribute(element, JazzIdentifiers.PROPERTY_CR_PREFERRED_WIDTH);
					fLargePreviewHeight = getPixelsValueFromAttribute(element, JazzIdentifiers.PROPERTY_CR_PREFERRED_HEIGHT);
				}
			}
		} catch (ParserConfigurationException e) {
			// Each parse failure keeps its original cause, and the caller treats it as a failed
			// attempt rather than a crash.
			throw new TeamRepositoryException(e.getLocalizedMessage(), e);
		} catch (SAXException e) {
			throw new TeamRepositoryException(e.getLocalizedMessage(), e);
		} catch (IOException e) {
			throw new TeamRepositoryException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Namespace-qualified lookup; DOM returns null when the element has no such attribute.
	 */
	private Attr getAttribute(Element element, Property p) {
		return element.getAttributeNodeNS(p.getNamespaceURI(), p.getName());
	}

	/**
	 * getElementsByTagNameNS searches all descendants, not only direct children. Zero matches, or
	 * more than one, give null. The text is XML-escaped, so "a<b" is returned as "a&lt;b".
	 */
	private String getStringValue(Element parentElement, Property p) {
		String value = null;
		NodeList childs = parentElement.getElementsByTagNameNS(p.getNamespaceURI(), p.getName());
		if (childs != null && childs.getLength() == 1) {
			value = childs.item(0).getTextContent();
			if (value != null) {
				// Escape the plain text content as XML text
				value = XMLString.createFromPlainText(value).getXMLText();				
			}
		}

		return value;
	}

	/**
	 * Gives null when the property element is missing, repeated, or has no resource attribute.
	 */
	private String getResourceUri(Element parent, Property p) {
		String value = null;
		Element resourcePropertyElement = getElement(parent, p);
		if (resourcePropertyElement != null) {
			value = getResourceUri(resourcePropertyElement);
		}
		return value;
	}

	/**
	 * Takes the single matching element anywhere below parent; zero matches or several give null.
	 */
	private Element getElement(Element parent, Property p) {
		NodeList resourceProperty = parent.getElementsByTagNameNS(p.getNamespaceURI(), p.getName());
		if (resourceProperty != null && resourceProperty.getLength() == 1) {
			Node item = resourceProperty.item(0);
			if (item.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) item;
			}
		}
		return null;
	}

	/**
	 * The attribute value is returned as written, with no resolution against the document URI.
	 */
	private String getResourceUri(Element resourcePropertyElement) {
		String value = null;
		Attr resourceAttr = getAttribute(resourcePropertyElement, RDFIdentifiers.RESOURCE);
		if (resourceAttr != null) {
			value = resourceAttr.getNodeValue();
		}
		return value;
	}

	/**
	 * Gives null when the attribute is absent or convertToPixels rejects it; for example "2em"
	 * gives 24.
	 */
	private Long getPixelsValueFromAttribute(Element element, Property attrName) {
		Long pixels = null;
		Attr attribute = getAttribute(element, attrName);
		if (attribute != null) {
			pixels = convertToPixels(attribute.getNodeValue());
		}
		return pixels;
	}
}
