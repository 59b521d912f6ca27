/*
 * Parses an XML stream into a DOM and wraps it as a representation. A root whose local name is
 * "collection" becomes a CollectionRepresentation holding one XMLRepresentation per child; any
 * other root is wrapped directly. Each wrapper keeps its element and a reference built from its
 * href and stateHref attributes. getElement and getElements turn DOM elements into
 * RepresentationElements, where an href marks a reference element whose first child becomes the
 * resolved representation.
 */
package com.ibm.team.workitem.client.tests.roa.utils;

import com.ibm.team.calm.foundation.common.SecureDocumentBuilderFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLRepresentation implements IResourceRepresentation {
	
	private final Element fRoot;
	private final IResourceReference fReference;
	
	
	/**
	 * Parser setup errors become RuntimeException, malformed XML becomes
	 * MalformedContentException, and stream IOExceptions propagate.
	 */
	public static IRepresentation create(InputStream inputStream) throws IOException {
		try {
			final DocumentBuilderFactory factory = SecureDocumentBuilderFactory.newInstance();
			// Namespace awareness is required because createRepresentation tests getLocalName,
			// which a non-namespace-aware parser leaves null.
			factory.setNamespaceAware(true);
			final DocumentBuilder builder = factory.newDocumentBuilder();
			final Document document = builder.parse(inputStream);
			return createRepresentation(document.getDocumentElement());
			
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		} catch (SAXException e) {
			throw new MalformedContentException(e);
		}
	}
	
	private static IRepresentation createRepresentation(Element element) {
		if ("collection".equals(element.getLocalName())) {
			NodeList childNodes = element.getChildNodes();
			final ArrayList<IResourceRepresentation> elements = new ArrayList<IResourceRepresentation>(childNodes.getLength());
			// Every child node is wrapped, and the constructor asserts it is an element, so the
			// collection's children must all be elements with no text nodes between them.
			for (int i=0; i<childNodes.getLength(); i++) {
				elements.add(new XMLRepresentation(childNodes.item(i)));
			}
			// An absent href yields an empty string under DOM rules.
			String href = element.getAttribute("href");
			return new CollectionRepresentation(href, elements);
		}
		else {
			return new XMLRepresentation(element);
		}
	}
	
	private XMLRepresentation(Node root) {
		Assert.isNotNull(root);
		Assert.isLegal(Node.ELEMENT_NODE == root.getNodeType());
		fRoot = (Element) root;
		// The reference points back at this wrapper as its resolved representation, and it is null
		// when the element has no href.
		fReference = createReference(fRoot, this);
	}

	/** 
	 * Retrieve an IResourceElement, the arg relPath is relative to the root element of the IResourceRepresentation.
	 */
	public IRepresentationElement getElement(String relPath) {
		Assert.isLegal(relPath != null && relPath.length() > 0);
		Element element = getDOMElement(relPath);
		return createResourceElement(element);
	}
	
	public List<IRepresentationElement> getElements() {
		NodeList childNodes = fRoot.getChildNodes();
		final ArrayList<IRepresentationElement> elements = new ArrayList<IRepresentationElement>(childNodes.getLength());
		// As with collections, every child of the root must be an element, or
		// createResourceElement fails its assertion.
		for (int i=0; i<childNodes.getLength(); i++) {
			Node node = childNodes.item(i);
			elements.add(createResourceElement(node));
		}
		return elements;
	}
	
	private Element getDOMElement(String pathString) {
		// A path such as "a/b" is resolved one segment at a time: the single descendant named a
		// under the root, then the single descendant named b under that.
		if (pathString.contains("/")) {
			final Path path = new Path(pathString);
			Element root = fRoot;
			for (String segment : path.segments()) {
				root = getDOMElement(root, segment);
			}
			return root;
		}
		else {
			return getDOMElement(fRoot, pathString);
		}
	}
	
	private Element getDOMElement(Element root, String segment) {
		// getElementsByTagName searches all descendants, not only direct children. A segment must
		// match at most one element; no match returns null.
		NodeList elements = root.getElementsByTagName(segment);
		if (elements.getLength() == 0)
			return null;
		Assert.isLegal(elements.getLength() == 1);
		Node element = elements.item(0);
		Assert.isLegal(Node.ELEMENT_NODE == element.getNodeType());
		return (Element) elements.item(0);
	}
	
	private IRepresentationElement createResourceElement(Node node) {
		if (node == null)
			return null;
		Assert.isLegal(node.getNodeType() == Node.ELEMENT_NODE);
		Element element = (Element) node;
		String attributeHref = element.getAttribute("attribute");
		String referenceHref = element.getAttribute("href");
		IResourceReference attributeReference = attributeHref.length() > 0 ? new ResourceReference(attributeHref) : null;
		IResourceReference reference = null;
		if (referenceHref.length() > 0) {
			// The first child, which must be an element, becomes the resolved representation of
			// the reference.
			XMLRepresentation resolvedReference = element.hasChildNodes() ? new XMLRepresentation(element.getFirstChild()) : null;  
			reference = new ResourceReference(referenceHref, null,resolvedReference);
		}
		// Reference elements carry no text content; plain elements carry all their descendant
		// text.
		String content = reference == null ? element.getTextContent() : "";
		return new RepresentationElement(element.getTagName(), attributeReference, reference, content);
	}
	
	private IResourceReference createReference(Element element, IRepresentation resolved) {
		String href = element.getAttribute("href");
		String stateHref = element.getAttribute("stateHref");
		// stateHref is passed through even when it is empty.
		return href.length() > 0 ? new ResourceReference(href, stateHref, resolved) : null;
	}
	
	public IResourceReference getReference() {
		return fReference;
	}
}
