/*
 * Exposes a wrapped W3C DOM Node to Rhino scripts. Annotated getters and setters become script
 * properties and annotated methods become script functions. Each one casts getSubject() to Node
 * and forwards to it. Listener calls go to an EventManager owned by this wrapper, with the wrapper
 * as event source, so handlers run with it as `this`.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.Property;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.DocumentEvent;
import org.w3c.dom.events.Event;

@Stub("DOMNode")
@WrapType(Node.class)
public class DOMNodeScriptType extends AbstractWrapperScriptType {

	/**
	 * Listeners live in this wrapper's own manager, so a second wrapper built around the same Node
	 * starts with none of them.
	 */
	private EventManager fEventManager;

	public DOMNodeScriptType(Context cx, Scriptable scope, Node subject) {
		super(cx, scope, subject);
		// Takes the environment that is current when the wrapper is built; the manager later runs
		// dispatched handlers through it.
		fEventManager = new EventManager(this, IScriptEnvironment.CURRENT.getScriptEnvironment());
	}

	@Property(name = "nodeName", accessor = Property.Kind.Getter)
	public String getNodeName() {
		return ((Node) getSubject()).getNodeName();
	}

	@Property(name = "nodeValue", accessor = Property.Kind.Getter)
	public String getNodeValue() throws DOMException {
		return ((Node) getSubject()).getNodeValue();
	}

	@Property(name = "nodeValue", accessor = Property.Kind.Setter)
	public void setNodeValue(String nodeValue) throws DOMException {
		((Node) getSubject()).setNodeValue(nodeValue);
	}

	/**
	 * Values follow the DOM constants, e.g. 1 for an element, 3 for text, 9 for a document.
	 */
	@Property(name = "nodeType", accessor = Property.Kind.Getter)
	public short getNodeType() {
		return ((Node) getSubject()).getNodeType();
	}

	@Property(name = "parentNode", accessor = Property.Kind.Getter)
	public Node getParentNode() {
		// Null for a detached node or a document.
		return ((Node) getSubject()).getParentNode();
	}

	@Property(name = "childNodes", accessor = Property.Kind.Getter)
	public NodeList getChildNodes() {
		return ((Node) getSubject()).getChildNodes();
	}

	@Property(name = "firstChild", accessor = Property.Kind.Getter)
	public Node getFirstChild() {
		return ((Node) getSubject()).getFirstChild();
	}

	@Property(name = "lastChild", accessor = Property.Kind.Getter)
	public Node getLastChild() {
		return ((Node) getSubject()).getLastChild();
	}

	@Property(name = "previousSibling", accessor = Property.Kind.Getter)
	public Node getPreviousSibling() {
		return ((Node) getSubject()).getPreviousSibling();
	}

	@Property(name = "nextSibling", accessor = Property.Kind.Getter)
	public Node getNextSibling() {
		return ((Node) getSubject()).getNextSibling();
	}

	@Property(name = "ownerDocument", accessor = Property.Kind.Getter)
	public Document getOwnerDocument() {
		return ((Node) getSubject()).getOwnerDocument();
	}

	/**
	 * Per DOM, a null refChild makes this behave like appendChild, adding newChild as the last
	 * child.
	 */
	@Function
	public Node insertBefore(Node newChild, Node refChild) throws DOMException {
		return ((Node) getSubject()).insertBefore(newChild, refChild);
	}

	@Function
	public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
		return ((Node) getSubject()).replaceChild(newChild, oldChild);
	}

	@Function
	public Node removeChild(Node oldChild) throws DOMException {
		return ((Node) getSubject()).removeChild(oldChild);
	}

	@Function
	public Node appendChild(Node newChild) throws DOMException {
		return ((Node) getSubject()).appendChild(newChild);
	}

	@Function
	public boolean hasChildNodes() {
		return ((Node) getSubject()).hasChildNodes();
	}

	/**
	 * With deep true the whole subtree is copied; with false only the node itself (and an
	 * element's attributes) is copied.
	 */
	@Function
	public Node cloneNode(boolean deep) {
		return ((Node) getSubject()).cloneNode(deep);
	}

	@Function
	public void normalize() {
		((Node) getSubject()).normalize();
	}

	@Function
	public boolean isSupported(String feature, String version) {
		return ((Node) getSubject()).isSupported(feature, version);
	}

	@Property(name = "namespaceURI", accessor = Property.Kind.Getter)
	public String getNamespaceURI() {
		return ((Node) getSubject()).getNamespaceURI();
	}

	@Property(name = "prefix", accessor = Property.Kind.Getter)
	public String getPrefix() {
		return ((Node) getSubject()).getPrefix();
	}

	@Property(name = "prefix", accessor = Property.Kind.Setter)
	public void setPrefix(String prefix) throws DOMException {
		((Node) getSubject()).setPrefix(prefix);
	}

	@Property(name = "localName", accessor = Property.Kind.Getter)
	public String getLocalName() {
		return ((Node) getSubject()).getLocalName();
	}

	@Function
	public boolean hasAttributes() {
		return ((Node) getSubject()).hasAttributes();
	}

	@Property(name = "baseURI", accessor = Property.Kind.Getter)
	public String getBaseURI() {
		return ((Node) getSubject()).getBaseURI();
	}

	/**
	 * Returns a bitmask of the DOM DOCUMENT_POSITION_* flags, so callers test bits rather than
	 * compare for equality.
	 */
	@Function
	public int compareDocumentPosition(Node other) throws DOMException {
		return ((Node) getSubject()).compareDocumentPosition(other);
	}

	@Property(name = "textContent", accessor = Property.Kind.Getter)
	public String getTextContent() throws DOMException {
		return ((Node) getSubject()).getTextContent();
	}

	/**
	 * Per DOM, setting textContent on an element replaces all its children with a single text
	 * node.
	 */
	@Property(name = "textContent", accessor = Property.Kind.Setter)
	public void setTextContent(String textContent) throws DOMException {
		((Node) getSubject()).setTextContent(textContent);
	}

	@Function
	public boolean isSameNode(Node other) {
		return ((Node) getSubject()).isSameNode(other);
	}

	@Function
	public String lookupPrefix(String namespaceURI) {
		return ((Node) getSubject()).lookupPrefix(namespaceURI);
	}

	@Function
	public boolean isDefaultNamespace(String namespaceURI) {
		return ((Node) getSubject()).isDefaultNamespace(namespaceURI);
	}

	@Function
	public String lookupNamespaceURI(String prefix) {
		return ((Node) getSubject()).lookupNamespaceURI(prefix);
	}

	@Function
	public boolean isEqualNode(Node arg) {
		return ((Node) getSubject()).isEqualNode(arg);
	}

	@Function
	public Object getFeature(String feature, String version) {
		return ((Node) getSubject()).getFeature(feature, version);
	}

	@Function
	public Object setUserData(String key, Object data) {
		// No UserDataHandler is passed, so nothing is notified when the node is cloned, imported
		// or deleted; the previous value stored under key is returned.
		return ((Node) getSubject()).setUserData(key, data, null);
	}

	@Function
	public Object getUserData(String key) {
		return ((Node) getSubject()).getUserData(key);
	}

	@Function
	public void addEventListener(String type, org.mozilla.javascript.Function handler) {
		// Registering the same function twice for one type keeps a single entry.
		fEventManager.addEventListener(type, handler);
	}

	@Function
	public void removeEventListener(String type, org.mozilla.javascript.Function handler) {
		fEventManager.removeEventListener(type, handler);
	}

	@Function
	public void dispatchEvent(Event event) {
		// Runs only this wrapper's listeners for the event's type and then its on<type> property;
		// nothing here walks to ancestor nodes.
		fEventManager.dispatchEvent(event);
	}

	@Function
	public Event createEvent() {
		// The subject is cast to Element, so calling this on a non-element node throws
		// ClassCastException, and the owner document must implement DocumentEvent. dispatchEvent
		// drops any event whose type is null or empty.
		return ((DocumentEvent) ((Element) getSubject()).getOwnerDocument()).createEvent("Event");
	}
}
