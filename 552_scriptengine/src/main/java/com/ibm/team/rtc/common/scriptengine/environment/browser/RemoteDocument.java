/*
 * Presents a DOM Document that forwards every call to a wrapped Document, keeping script code
 * inside a layer of wrapper nodes. Node results from the delegate go through wrap before they are
 * returned. Node arguments go through unwrap before they are passed down, so the delegate only
 * handles its own node objects. Plain values such as strings, flags, the DOM configuration and the
 * implementation object are returned as the delegate gives them. The wrap factory and the delta
 * builder provider are handed to RemoteNode, the shared base of the wrapper classes.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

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

public class RemoteDocument extends RemoteNode<Document> implements
		Document {

	public RemoteDocument(Document node,
			RemoteNodeWrapFactory wrapFactory,
			IDocumentDeltaBuilderProvider builderProvider) {
		super(node, wrapFactory, builderProvider);
	}

	public Node adoptNode(Node source) throws DOMException {
		// Unwraps the source first so that the delegate adopts its own node, then wraps the
		// adopted result for the caller.
		return wrap(fDelegate.adoptNode(unwrap(source)));
	}

	public Attr createAttribute(String name) throws DOMException {
		return wrap(fDelegate.createAttribute(name));
	}

	public Attr createAttributeNS(String namespaceURI, String qualifiedName)
			throws DOMException {
		return wrap(fDelegate.createAttributeNS(namespaceURI, qualifiedName));
	}

	public CDATASection createCDATASection(String data) throws DOMException {
		return wrap(fDelegate.createCDATASection(data));
	}

	public Comment createComment(String data) {
		return wrap(fDelegate.createComment(data));
	}

	public DocumentFragment createDocumentFragment() {
		return wrap(fDelegate.createDocumentFragment());
	}

	public Element createElement(String tagName) throws DOMException {
		return wrap(fDelegate.createElement(tagName));
	}

	public Element createElementNS(String namespaceURI, String qualifiedName)
			throws DOMException {
		return wrap(fDelegate.createElementNS(namespaceURI, qualifiedName));
	}

	public EntityReference createEntityReference(String name)
			throws DOMException {
		return wrap(fDelegate.createEntityReference(name));
	}

	public ProcessingInstruction createProcessingInstruction(String target,
			String data) throws DOMException {
		return wrap(fDelegate.createProcessingInstruction(target, data));
	}

	public Text createTextNode(String data) {
		return wrap(fDelegate.createTextNode(data));
	}

	public DocumentType getDoctype() {
		return wrap(fDelegate.getDoctype());
	}

	public Element getDocumentElement() {
		return wrap(fDelegate.getDocumentElement());
	}

	public String getDocumentURI() {
		return fDelegate.getDocumentURI();
	}

	public DOMConfiguration getDomConfig() {
		return fDelegate.getDomConfig();
	}

	public Element getElementById(String elementId) {
		return wrap(fDelegate.getElementById(elementId));
	}

	public NodeList getElementsByTagName(String tagname) {
		// The node list itself is passed through wrap rather than returned as the delegate gives
		// it.
		return wrap(fDelegate.getElementsByTagName(tagname));
	}

	public NodeList getElementsByTagNameNS(String namespaceURI,
			String localName) {
		return wrap(fDelegate.getElementsByTagNameNS(namespaceURI, localName));
	}

	public DOMImplementation getImplementation() {
		return fDelegate.getImplementation();
	}

	public String getInputEncoding() {
		return fDelegate.getInputEncoding();
	}

	public boolean getStrictErrorChecking() {
		return fDelegate.getStrictErrorChecking();
	}

	public String getXmlEncoding() {
		return fDelegate.getXmlEncoding();
	}

	public boolean getXmlStandalone() {
		return fDelegate.getXmlStandalone();
	}

	public String getXmlVersion() {
		return fDelegate.getXmlVersion();
	}

	public Node importNode(Node importedNode, boolean deep) throws DOMException {
		// Unwraps the imported node before delegation; deep selects whether descendants are copied
		// too, as in standard DOM importNode.
		return wrap(fDelegate.importNode(unwrap(importedNode), deep));
	}

	public void normalizeDocument() {
		// Acts directly on the delegate tree; no node passes through wrap or unwrap here.
		fDelegate.normalizeDocument();
	}

	public Node renameNode(Node n, String namespaceURI, String qualifiedName)
			throws DOMException {
		// The delegate may rename the node in place or return a different node, and whichever it
		// returns is wrapped.
		return wrap(fDelegate.renameNode(unwrap(n), namespaceURI, qualifiedName));
	}

	public void setDocumentURI(String documentURI) {
		fDelegate.setDocumentURI(documentURI);
	}

	public void setStrictErrorChecking(boolean strictErrorChecking) {
		fDelegate.setStrictErrorChecking(strictErrorChecking);
	}

	public void setXmlStandalone(boolean xmlStandalone) throws DOMException {
		fDelegate.setXmlStandalone(xmlStandalone);
	}

	public void setXmlVersion(String xmlVersion) throws DOMException {
		fDelegate.setXmlVersion(xmlVersion);
	}

	

}
