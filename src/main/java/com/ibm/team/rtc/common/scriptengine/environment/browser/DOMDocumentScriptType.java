/*
 * Wraps a DOM document for scripts in an HTML-like style. Element tag names are forced to upper
 * case when created and when searched, the body is found as the first BODY element, and
 * getElementById walks the element tree itself comparing the ID attribute. The default view is
 * built lazily through the current script environment and cached on this wrapper. Members without
 * an annotation are plain forwards to the wrapped Document.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.Property;
import com.ibm.team.rtc.common.scriptengine.annotation.Property.Kind;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import java.util.Locale;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * Script type wrapping a DOM {@link Document}.
 */
@WrapType(Document.class)
@Stub("DOMDocument")
public class DOMDocumentScriptType extends DOMNodeScriptType {

	/**
	 * Built on first read of defaultView and reused afterwards, one per wrapper instance.
	 */
	private DOMViewCSSScriptType fDefaultView;

	public DOMDocumentScriptType(Context cx, Scriptable scope,
			Document subject) {
		super(cx, scope, subject);
	}

	public DocumentType getDoctype() {
		return ((Document) getSubject()).getDoctype();
	}

	public DOMImplementation getImplementation() {
		return ((Document) getSubject()).getImplementation();
	}

	@Property(name="defaultView", accessor=Kind.Getter)
	public DOMViewCSSScriptType getDefaultView() {
		// This getter gets no Context or scope, so the view is created inside
		// IScriptEnvironment.CURRENT.execute, which supplies the ones the view's constructor
		// needs.
		if (fDefaultView == null) {
			// The default view is created once and cached for this document
			fDefaultView = IScriptEnvironment.CURRENT.execute(new IScriptRunnable<DOMViewCSSScriptType, RuntimeException>() {
				public DOMViewCSSScriptType run(Context cx, Scriptable scope)
						throws RuntimeException {
					return new DOMViewCSSScriptType(cx, scope, (Document) getSubject());
				}
			});
		}
		return fDefaultView;
	}

	@Property(name="documentElement", accessor=Kind.Getter)
	public Element getDocumentElement() {
		return ((Document) getSubject()).getDocumentElement();
	}
	
	/**
	 * Returns the first BODY element as a plain element.
	 */
	@Property(name="body", accessor=Kind.Getter)
	public Element getBody() {
		// Per DOM, item(0) of an empty list is null, so a document without a BODY element yields
		// null. The uppercase name matches elements made through createElement, which upper-cases
		// tags.
		return (Element) ((Document) getSubject()).getElementsByTagName("BODY").item(0);
	}
	
	@Function
	public Element createElement(String tagName) throws DOMException {
		// Example: createElement("div") creates a "DIV" element, which getElementsByTagName("div")
		// finds because it upper-cases as well. Locale.ROOT keeps the mapping the same in every
		// default locale, such as one with a dotless i.
		return ((Document) getSubject()).createElement(tagName.toUpperCase(Locale.ROOT));
	}
	
	@Function
	public DocumentFragment createDocumentFragment() {
		return ((Document) getSubject()).createDocumentFragment();
	}
	
	@Function
	public Text createTextNode(String data) {
		return ((Document) getSubject()).createTextNode(data);
	}
	
	@Function
	public Comment createComment(String data) {
		return ((Document) getSubject()).createComment(data);
	}
	
	@Function
	public CDATASection createCDATASection(String data) throws DOMException {
		return ((Document) getSubject()).createCDATASection(data);
	}
	
	public ProcessingInstruction createProcessingInstruction(String target, String data) throws DOMException {
		return ((Document) getSubject()).createProcessingInstruction(target, data);
	}
	
	public Attr createAttribute(String name) throws DOMException {
		return ((Document) getSubject()).createAttribute(name);
	}
	
	public EntityReference createEntityReference(String name) throws DOMException {
		return ((Document) getSubject()).createEntityReference(name);
	}
	
	@Function
	public NodeList getElementsByTagName(String tagname) {
		// Upper-casing leaves the "*" wildcard unchanged, so it still matches every element.
		return ((Document) getSubject()).getElementsByTagName(tagname.toUpperCase(Locale.ROOT));
	}
	
	@Function
	public Node importNode(Node importedNode, boolean deep) throws DOMException {
		return ((Document) getSubject()).importNode(importedNode, deep);
	}
	
	public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException {
		return ((Document) getSubject()).createElementNS(namespaceURI, qualifiedName);
	}
	
	public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException {
		return ((Document) getSubject()).createAttributeNS(namespaceURI, qualifiedName);
	}
	
	public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
		return ((Document) getSubject()).getElementsByTagNameNS(namespaceURI, localName);
	}
	
	/**
	 * Searches the document element and its descendants for an element
	 * whose ID attribute matches the given id.
	 */
	@Function
	public Element getElementById(String elementId) {
		// The search starts from the root element and returns the first match in document order,
		// so with duplicate IDs the earlier element wins.
		return doGetElementById(((Document) getSubject()).getDocumentElement(), elementId);
	}

	/**
	 * Depth-first preorder walk: checks the candidate itself, then each child element's subtree in
	 * turn; recursion depth equals the tree depth.
	 */
	private Element doGetElementById(Element candidateElement,
			String elementId) {
		// Reads the attribute named "ID" as written, in line with the uppercase naming used for
		// tags here.
		if (elementId.equals(candidateElement.getAttribute("ID"))) {
			return candidateElement;
		}
		// otherwise recurse
		NodeList children = candidateElement.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node item = children.item(i);
			// Text, comment and other non-element children cannot carry an ID and are skipped.
			if(item instanceof Element) {
				Element result = doGetElementById((Element) item, elementId);
				if (result != null) {
					return result;
				}
			}
		}
		// Reached when neither this element nor any descendant matches, letting the caller move on
		// to the next sibling.
		return null;
	}
	
	
	public String getInputEncoding() {
		return ((Document) getSubject()).getInputEncoding();
	}
	
	public String getXmlEncoding() {
		return ((Document) getSubject()).getXmlEncoding();
	}
	
	public boolean getXmlStandalone() {
		return ((Document) getSubject()).getXmlStandalone();
	}
	
	public void setXmlStandalone(boolean xmlStandalone) throws DOMException {
		((Document) getSubject()).setXmlStandalone(xmlStandalone);
	}
	
	public String getXmlVersion() {
		return ((Document) getSubject()).getXmlVersion();
	}
	
	public void setXmlVersion(String xmlVersion) throws DOMException {
		((Document) getSubject()).setXmlVersion(xmlVersion);
	}
	
	public boolean getStrictErrorChecking() {
		return ((Document) getSubject()).getStrictErrorChecking();
	}
	
	public void setStrictErrorChecking(boolean strictErrorChecking) {
		((Document) getSubject()).setStrictErrorChecking(strictErrorChecking);
	}
	
	public String getDocumentURI() {
		return ((Document) getSubject()).getDocumentURI();
	}
	
	public void setDocumentURI(String documentURI) {
		((Document) getSubject()).setDocumentURI(documentURI);
	}
	
	@Function
	public Node adoptNode(Node source) throws DOMException {
		return ((Document) getSubject()).adoptNode(source);
	}
	
	public DOMConfiguration getDomConfig() {
		return ((Document) getSubject()).getDomConfig();
	}
	
	public void normalizeDocument() {
		((Document) getSubject()).normalizeDocument();
	}
	
	public Node renameNode(Node n, String namespaceURI, String qualifiedName) throws DOMException {
		return ((Document) getSubject()).renameNode(n, namespaceURI, qualifiedName);
	}
}
