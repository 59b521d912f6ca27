package com.ibm.team.rtc.common.scriptengine.environment.browser;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.rtc.common.scriptengine.AbstractScriptable;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.annotation.Constructor;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.Property;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;
import com.ibm.team.rtc.common.scriptengine.internal.ScriptEnginePlugin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.EnumSet;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.Platform;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * JavaScript INTERFACE Element.
 */
@Stub("DOMElement")
@WrapType(Element.class)
public class DOMElementScriptType extends DOMNodeScriptType {
		
	// Script property names. Each attribute is stored under the upper-cased form of its name, e.g.
	// "id" as "ID" and "tabIndex" as "TABINDEX".
	private static final String ATTR_ID = "id";
	private static final String ATTR_TITLE = "title";
	private static final String ATTR_LANG= "lang";
	private static final String ATTR_DIR = "dir";
	
	private static final String ATTR_NAME= "name";
	// className is only the script property name; the attribute it reads and writes is "class".
	private static final String ATTR_CLASSNAME = "className";
	private static final String ATTR_INNERHTML = "innerHTML";
	
	private static final String ATTR_DISABLED= "disabled";
	private static final String ATTR_CHECKED= "checked";
	private static final String ATTR_SELECTED = "selected";
	private static final String ATTR_TYPE= "type";
	private static final String ATTR_VALUE= "value";
	private static final String ATTR_SRC = "src";
	private static final String ATTR_HREF = "href";
	private static final String ATTR_TABINDEX = "tabIndex";
	private static final String ATTR_SHEET = "sheet";

	private static final String ATTR_COLSPAN = "colSpan";
	
	// Created on the first read of style and reused afterwards, so scripts get the same object on
	// every access.
	private DOMStyleScriptType fStyles;
	// Stays null for any element whose tag name is not STYLE.
	private DOMCSSStyleSheetScriptType fStyleSheet;
	
	@Constructor
	public DOMElementScriptType(Context cx, Scriptable scope, Element subject) {
		super(cx, scope, subject);
		// Layout metrics are plain properties seeded with 0, and spellcheck with false. Nothing
		// here recomputes them, so reads return these values unless a script assigns others.
		defineProperty("clientHeight", Integer.valueOf(0), EnumSet.noneOf(AbstractScriptable.PropertyAttribute.class));
		defineProperty("clientLeft", Integer.valueOf(0), EnumSet.noneOf(AbstractScriptable.PropertyAttribute.class));
		defineProperty("clientTop", Integer.valueOf(0), EnumSet.noneOf(AbstractScriptable.PropertyAttribute.class));
		defineProperty("clientWidth", Integer.valueOf(0), EnumSet.noneOf(AbstractScriptable.PropertyAttribute.class));
		defineProperty("offsetHeight", Integer.valueOf(0), EnumSet.noneOf(AbstractScriptable.PropertyAttribute.class));
		defineProperty("offsetLeft", Integer.valueOf(0), EnumSet.noneOf(AbstractScriptable.PropertyAttribute.class));
		defineProperty("offsetParent", Integer.valueOf(0), EnumSet.noneOf(AbstractScriptable.PropertyAttribute.class));
		defineProperty("offsetTop", Integer.valueOf(0), EnumSet.noneOf(AbstractScriptable.PropertyAttribute.class));
		defineProperty("offsetWidth", Integer.valueOf(0), EnumSet.noneOf(AbstractScriptable.PropertyAttribute.class));
		defineProperty("scrollHeight", Integer.valueOf(0), EnumSet.noneOf(AbstractScriptable.PropertyAttribute.class));
		defineProperty("scrollLeft", Integer.valueOf(0), EnumSet.noneOf(AbstractScriptable.PropertyAttribute.class));
		defineProperty("scrollParent", Integer.valueOf(0), EnumSet.noneOf(AbstractScriptable.PropertyAttribute.class));
		defineProperty("scrollTop", Integer.valueOf(0), EnumSet.noneOf(AbstractScriptable.PropertyAttribute.class));
		defineProperty("scrollWidth", Integer.valueOf(0), EnumSet.noneOf(AbstractScriptable.PropertyAttribute.class));
		defineProperty("spellcheck", Boolean.valueOf(false), EnumSet.noneOf(AbstractScriptable.PropertyAttribute.class));
	}
	
	/**
	 * Access to the DOM Attributes of this DOM Element.
	 * 
	 * @return DOMAttributes of this DOM Element.
	 */
	@Property(name = "attributes", accessor = Property.Kind.Getter)
	public NamedNodeMap getAttributes() {
		// Names written through setAttribute and the property setters appear here upper-cased.
		// Names written through the *NS methods or setAttributeNode appear as given.
		return ((Element)getSubject()).getAttributes();
	}
	
	/**
	 * Access to the CSS2 styles of this DOMElement.
	 * 
	 * @return CSS2 styles of this DOMElement.
	 */
	@Property(name = "style", accessor = Property.Kind.Getter)
	public DOMStyleScriptType getStyles() {
		// The wrapper needs a Context and scope, which come from the current script environment.
		// The result is cached in fStyles for later reads.
		if (fStyles == null)
			fStyles = IScriptEnvironment.CURRENT.execute(new IScriptRunnable<DOMStyleScriptType, RuntimeException>() {
				@Override
				public DOMStyleScriptType run(Context cx, Scriptable scope) throws RuntimeException {
					return new DOMStyleScriptType(cx, scope, (Element)getSubject());
				}
			});
		
		return fStyles;
	}
	
	/**
	 * Returns the tag name of this DOMElement.
	 * 
	 * @return The Tag Name of this DOMElement.
	 */
	@Property(name = "tagName", accessor = Property.Kind.Getter)
	public String getTagName() {
		// Tag names are reported upper-cased, e.g. "div" reads as "DIV". getSheet depends on this
		// when it compares the tag name with "STYLE".
		return ((Element)getSubject()).getTagName().toUpperCase(Locale.ROOT);
	}
	
	/**
	 * Retrieves an attribute value by name.
	 * 
	 * @param name of the attribute to retrieve.
	 * @return The Attr value as a string, or the default value if that attribute does not have a specified or default value.
	 */
	@Function
	public String getAttribute(String name) {
		// Names are upper-cased before every lookup and write, so "Id", "id" and "ID" reach the
		// same attribute.
		return ((Element)getSubject()).getAttribute(name.toUpperCase(Locale.ROOT));
	}
	
	/**
	 * Adds a new attribute.
	 * 
	 * @param name of the attribute to create or alter.
	 * @param value of the attribute created as a string.
	 * @throws DOMException
	 */
	@Function
	public void setAttribute(String name, String value) throws DOMException {
		((Element)getSubject()).setAttribute(name.toUpperCase(Locale.ROOT), value);
	}
	
	/**
	 * Removes an attribute by name.
	 * 
	 * @param name of the attribute to remove.
	 * @throws DOMException
	 */
	@Function
	public void removeAttribute(String name) throws DOMException {
		((Element)getSubject()).removeAttribute(name.toUpperCase(Locale.ROOT));
	}
	
	/**
	 * Retrieves an attribute node by name.
	 * 
	 * @param name of the attribute to retrieve.
	 * @return The Attr node with the specified name or null if there is no such attribute .
	 */
	@Function
	public Attr getAttributeNode(String name) {
		// Upper-cased like getAttribute, so a node added under a lower-case name through
		// setAttributeNode is not found here.
		return ((Element)getSubject()).getAttributeNode(name.toUpperCase(Locale.ROOT));
	}
	
	/**
	 * Adds a new attribute node.
	 * 
	 * @param newAttr to add.
	 * @return The Attr node with that exact node object, or null if the newAttr was attached to some other Element.
	 * @throws DOMException
	 */
	@Function
	public Attr setAttributeNode(Attr newAttr) throws DOMException {
		// The node is stored under its own name, with no upper-casing.
		return ((Element)getSubject()).setAttributeNode(newAttr);
	}
	
	/**
	 * Removes the specified attribute node.
	 * 
	 * @param oldAttr node to remove.
	 * @return The Attr node that was removed with the semantics defined as described in Attr node removed.
	 * @throws DOMException
	 */
	@Function
	public Attr removeAttributeNode(Attr oldAttr) throws DOMException {
		return ((Element)getSubject()).removeAttributeNode(oldAttr);
	}
	
	/**
	 * Returns a NodeList of all descendant Elements with a given tag name, in the order in which they are encountered in a preorder traversal of this Element tree.
	 * 
	 * @param name of the tag to match on. The special value "*" matches all tags.
	 * @return A list of matching Element nodes.
	 */
	@Function
	public NodeList getElementsByTagName(String name) {
		// Upper-casing leaves "*" unchanged, so it still matches every tag.
		return ((Element)getSubject()).getElementsByTagName(name.toUpperCase(Locale.ROOT));
	}
	
	/**
	 * Retrieves an attribute value by local name and namespace URI.
	 * 
	 * @param namespaceURI of the attribute to retrieve.
	 * @param localName of the attribute to retrieve.
	 * @return The Attr value as a string, or the default value if that attribute does not have a specified or default value.
	 * @throws DOMException
	 */
	@Function
	public String getAttributeNS(String namespaceURI, String localName) throws DOMException {
		// Namespace variants pass namespace and local name through unchanged, unlike the plain
		// name methods.
		return ((Element)getSubject()).getAttributeNS(namespaceURI, localName);
	}
	
	/**
	 * Adds a new attribute.
	 * 
	 * @param namespaceURI of the attribute to create or alter.
	 * @param qualifiedName The qualified name of the attribute to create or alter.
	 * @param value of the attribute to create or alter.
	 * @throws DOMException
	 */
	@Function
	public void setAttributeNS(String namespaceURI, String qualifiedName, String value) throws DOMException {
		((Element)getSubject()).setAttributeNS(namespaceURI, qualifiedName, value);
	}
	
	/**
	 * Removes an attribute by local name and namespace URI.
	 * 
	 * @param namespaceURI of the attribute to remove.
	 * @param localName of the attribute to remove.
	 * @throws DOMException
	 */
	@Function
	public void removeAttributeNS(String namespaceURI, String localName) throws DOMException {
		((Element)getSubject()).removeAttributeNS(namespaceURI, localName);
	}
	
	/**
	 * Retrieves an Attr node by local name and namespace URI.
	 * 
	 * @param namespaceURI of the attribute to retrieve.
	 * @param localName of the attribute to retrieve.
	 * @return The Attr node with the specified attribute local name and namespace URI or null if there is no such attribute.
	 * @throws DOMException
	 */
	@Function
	public Attr getAttributeNodeNS(String namespaceURI, String localName) throws DOMException {
		return ((Element)getSubject()).getAttributeNodeNS(namespaceURI, localName);
	}
	
	/**
	 * Adds a new attribute.
	 * 
	 * @param newAttr to add.
	 * @return If the newAttr attribute replaces an existing attribute with the same local name and namespace URI, the replaced Attr node is returned,otherwise null is returned.
	 * @throws DOMException
	 */
	@Function
	public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {
		return ((Element)getSubject()).setAttributeNodeNS(newAttr);
	}
	
	/**
	 * Returns a NodeList of all the descendant Elements with a given local name and namespace URI in the order in which they are encountered in a preorder traversal of this Element tree.
	 * 
	 * @param namespaceURI of the elements to match on.
	 * @param localName The local name of the elements to match on. The special value "*" matches all local names.
	 * @return A new NodeList object containing all the matched Elements.
	 */
	@Function
	public NodeList getElementsByTagNameNS(String namespaceURI, String localName) throws DOMException {
		return ((Element)getSubject()).getElementsByTagNameNS(namespaceURI, localName);
	}
	
	/**
	 * Returns true when an attribute with a given name is specified on this element or has a default value, false otherwise.
	 * 
	 * @param name of the attribute to look for.
	 * @return true if an attribute with the given name is specified on this element or has a default value, false otherwise.
	 */
	@Function
	public boolean hasAttribute(String name) {
		return ((Element)getSubject()).hasAttribute(name.toUpperCase(Locale.ROOT));
	}
	
	/**
	 * Returns true when an attribute with a given local name and namespace URI is specified on this element or has a default value, false otherwise.
	 * 
	 * @param namespaceURI of the attribute to look for.
	 * @param localName of the attribute to look for.
	 * @return true if an attribute with the given name is specified on this element or has a default value, false otherwise.
	 */
	@Function
	public boolean hasAttributeNS(String namespaceURI, String localName) throws DOMException {
		return ((Element)getSubject()).hasAttributeNS(namespaceURI, localName);
	}
	
	/**
	 * Returns the value of the element's id attribute.
	 * 
	 * @return value of the id attribute.
	 */
	@Property(name = ATTR_ID, accessor = Property.Kind.Getter)
	public String getId() {
		// Returns an empty string, not null, when id is not set.
		return doGetAttribute(ATTR_ID);
	}
	
	/**
	 * Sets the value of the element's id attribute.
	 * 
	 * @param id name of the id.
	 */
	@Property(name = ATTR_ID, accessor = Property.Kind.Setter)
	public void setId(String id) {
		doSetAttribute(ATTR_ID, id);
	}
	
	/**
	 * Returns the value of the element's title attribute.
	 * 
	 * @return value of the title attribute.
	 */
	@Property(name = ATTR_TITLE, accessor = Property.Kind.Getter)
	public String getTitle() {
		return doGetAttribute(ATTR_TITLE);
	}
	
	/**
	 * Sets the value of the element's title attribute.
	 * 
	 * @param title name of the title.
	 */
	@Property(name = ATTR_TITLE, accessor = Property.Kind.Setter)
	public void setTitle(String title) {
		doSetAttribute(ATTR_TITLE, title);
	}
	
	/**
	 * Returns the value of the element's lang attribute.
	 * 
	 * @return value of the lang attribute.
	 */
	@Property(name = ATTR_LANG, accessor = Property.Kind.Getter)
	public String getLang() {
		return doGetAttribute(ATTR_LANG);
	}
	
	/**
	 * Sets the value of the element's lang attribute.
	 * 
	 * @param lang name of the lang.
	 */
	@Property(name = ATTR_LANG, accessor = Property.Kind.Setter)
	public void setLang(String lang) {
		doSetAttribute(ATTR_LANG, lang);
	}
	
	/**
	 * Returns the value of the element's dir attribute.
	 * 
	 * @return value of the dir attribute.
	 */
	@Property(name = ATTR_DIR, accessor = Property.Kind.Getter)
	public String getDir() {
		return doGetAttribute(ATTR_DIR);
	}
	
	/**
	 * Sets the value of the element's dir attribute.
	 * 
	 * @param dir name of the dir attribute.
	 */
	@Property(name = ATTR_DIR, accessor = Property.Kind.Setter)
	public void setDir(String dir) {
		doSetAttribute(ATTR_DIR, dir);
	}
	
	/**
	 * Returns the value of the element's name attribute.
	 * 
	 * @return value of the name attribute.
	 */
	@Property(name = ATTR_NAME, accessor = Property.Kind.Getter)
	public String getName() {
		return doGetAttribute(ATTR_NAME);
	}
	
	/**
	 * Sets the value of the element's name attribute.
	 * 
	 * @param name attribute name.
	 */
	@Property(name = ATTR_NAME, accessor = Property.Kind.Setter)
	public void setName(String name) {
		doSetAttribute(ATTR_NAME, name);
	}
	
	/**
	 * Returns the value of the element's class attribute.
	 * 
	 * @return value of the class attribute.
	 */
	@Property(name = ATTR_CLASSNAME, accessor = Property.Kind.Getter)
	public String getClassName2() {
		// The script property is className, but the attribute is "class", stored as "CLASS".
		return doGetAttribute("class");
	}
	
	/**
	 * Sets the value of the element's class attribute.
	 * 
	 * @param className attribute name.
	 */
	@Property(name = ATTR_CLASSNAME, accessor = Property.Kind.Setter)
	public void setClassName(String className) {
		// Surrounding whitespace is trimmed, e.g. " a b " is stored as "a b". A null value throws
		// NullPointerException before anything is written.
		doSetAttribute("class", className.trim());
	}
	
	/**
	 * Returns the HTML markup that spans all the children of the element and all their descendants.
	 * 
	 * @return HTML markup of all children of this element.
	 */
	@Property(name = ATTR_INNERHTML, accessor = Property.Kind.Getter)
	public String getInnerHTML() {
		// Serializes only the children, not this element's own tag.
		return HTMLUtils.getOuterHTML(((Element)getSubject()).getChildNodes());
	}
	
	/**
	 * Parses the value as HTML and replaces the contents of the element with the result. The parsing does not produce an HTML, HEAD, or BODY element.
	 * 
	 * @param html markup.
	 */
	@Property(name = ATTR_INNERHTML, accessor = Property.Kind.Setter)
	public void setInnerHTML(String html) {		
		// The markup is wrapped in a single <doc> root, so fragments with several top-level nodes
		// or bare text still parse as one XML document. The input must be well-formed XML. The
		// DOCTYPE gives the parser an external DTD to load, which getEntityResolver replaces with
		// the bundled entities file.
		html = new StringBuilder()
			.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n")
		.append("<doc>")
		.append(html)
		.append("</doc>").toString();
		
		Element element = (Element)getSubject();
		// New nodes must belong to the element's own document before they can be appended.
		Document ownerDocument = element.getOwnerDocument();
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
			documentBuilder.setEntityResolver(getEntityResolver());
			// No XML declaration precedes the DOCTYPE, so the parser's UTF-8 default matches the
			// bytes produced here.
			Document innerDocument = documentBuilder.parse(new ByteArrayInputStream(html.getBytes("UTF-8")));
			// Deep-imports the <doc> root. Only its children become the new content; <doc> itself
			// is dropped.
			NodeList newChildNodes = ownerDocument.importNode(innerDocument.getDocumentElement(), true).getChildNodes();
			HTMLUtils.toUpperCase(newChildNodes);
			// Old children are removed only after parsing has succeeded, so markup that fails to
			// parse leaves the element unchanged.
			while(element.hasChildNodes())
				element.removeChild(element.getFirstChild());
			
			// appendChild moves each node out of the imported <doc>, which shrinks this live list.
			// item(0) is therefore always the next node, whereas a counting index would skip every
			// other node.
			while(newChildNodes.getLength() > 0)
				element.appendChild(newChildNodes.item(0));
			
		} catch (ParserConfigurationException e) {
			// Every failure is logged and then raised in the script as a runtime error.
			ScriptEnginePlugin.log(e);
			Context.reportRuntimeError("Failed to set innerHTML. See log.");
		} catch (UnsupportedEncodingException e) {
			ScriptEnginePlugin.log(e);
			Context.reportRuntimeError("Failed to set innerHTML. See log.");
		} catch (SAXException e) {
			ScriptEnginePlugin.log(e);
			Context.reportRuntimeError("Failed to set innerHTML. See log.");
		} catch (IOException e) {
			ScriptEnginePlugin.log(e);
			Context.reportRuntimeError("Failed to set innerHTML. See log.");
		}
			
	}
	
	/**
	 * Access to the disabled attribute.
	 * 
	 * @return boolean for the disabled attribute
	 */
	@Property(name = ATTR_DISABLED, accessor = Property.Kind.Getter)
	public boolean getDisabled() {
		// True when the attribute exists with any value other than "false" (in any case), so an
		// empty value counts as true.
		return doGetBooleanAttribute(ATTR_DISABLED);
	}
	
	/**
	 * Sets the value of the element's disabled attribute.
	 * 
	 * @param isDisabled disabled attribute.
	 */
	@Property(name = ATTR_DISABLED, accessor = Property.Kind.Setter)
	public void setDisabled(boolean isDisabled) {
		// Stored as the text "true" or "false" rather than being added or removed.
		// doGetBooleanAttribute reads either back correctly.
		doSetAttribute(ATTR_DISABLED, isDisabled);
	}
	
	/**
	 * Access to the checked attribute.
	 * 
	 * @return boolean for the checked attribute
	 */
	@Property(name = ATTR_CHECKED, accessor = Property.Kind.Getter)
	public boolean getChecked() {
		return doGetBooleanAttribute(ATTR_CHECKED);
	}
	
	/**
	 * Sets the value of the element's checked attribute.
	 * 
	 * @param isChecked checked attribute.
	 */
	@Property(name = ATTR_CHECKED, accessor = Property.Kind.Setter)
	public void setChecked(boolean isChecked) {
		doSetAttribute(ATTR_CHECKED, isChecked);
	}
	
	/**
	 * Access to the selected attribute.
	 * 
	 * @return boolean for the selected attribute
	 */
	@Property(name = ATTR_SELECTED, accessor = Property.Kind.Getter)
	public boolean getSelected() {
		return doGetBooleanAttribute(ATTR_SELECTED);
	}
	
	/**
	 * Sets the value of the element's selected attribute.
	 * 
	 * @param isSelected selected attribute.
	 */
	@Property(name = ATTR_SELECTED, accessor = Property.Kind.Setter)
	public void setSelected(boolean isSelected) {
		doSetAttribute(ATTR_SELECTED, isSelected);
	}
	
	/**
	 * Access to the type attribute.
	 * 
	 * @return value of the type attribute
	 */
	@Property(name = ATTR_TYPE, accessor = Property.Kind.Getter)
	public String getType() {
		return doGetAttribute("type");
	}
	
	/**
	 * Sets the value of the element's type attribute.
	 * 
	 * @param type type attribute.
	 */
	@Property(name = ATTR_TYPE, accessor = Property.Kind.Setter)
	public void setType(String type) {
		doSetAttribute(ATTR_TYPE, type);
	}
	
	/**
	 * Access to the value attribute.
	 * 
	 * @return Value of the value attribute
	 */
	@Property(name = ATTR_VALUE, accessor = Property.Kind.Getter)
	public String getValue() {
		return doGetAttribute(ATTR_VALUE);
	}
	
	/**
	 * Sets the value of the element's value attribute.
	 * 
	 * @param value value attribute.
	 */
	@Property(name = ATTR_VALUE, accessor = Property.Kind.Setter)
	public void setValue(String value) {
		doSetAttribute(ATTR_VALUE, value);
	}
	
	/**
	 * Access to the src attribute.
	 * 
	 * @return value of the src attribute
	 */
	@Property(name = ATTR_SRC, accessor = Property.Kind.Getter)
	public String getSrc() {
		return doGetAttribute(ATTR_SRC);
	}
	
	/**
	 * Sets the value of the element's src attribute.
	 * 
	 * @param src src attribute.
	 */
	@Property(name = ATTR_SRC, accessor = Property.Kind.Setter)
	public void setSrc(String src) {
		doSetAttribute(ATTR_SRC, src);
	}
	
	/**
	 * Access to the href attribute.
	 * 
	 * @return value of the href attribute
	 */
	@Property(name = ATTR_HREF, accessor = Property.Kind.Getter)
	public String getHref() {
		return doGetAttribute(ATTR_HREF);
	}
	
	/**
	 * Sets the value of the element's href attribute.
	 * 
	 * @param src href attribute.
	 */
	@Property(name = ATTR_HREF, accessor = Property.Kind.Setter)
	public void setHref(String src) {
		doSetAttribute(ATTR_HREF, src);
	}
	
	/**
	 * Access to the colSpan attribute, default is 1.
	 * 
	 * @return value of the colSpan attribute
	 */
	@Property(name = ATTR_COLSPAN, accessor = Property.Kind.Getter)
	public Integer getColSpan() {
		try {
			// A missing attribute reads as "", which fails to parse, so 1 is returned. Any
			// non-numeric value such as "2x" also gives 1.
			return Integer.parseInt(doGetAttribute(ATTR_COLSPAN));
		} catch (NumberFormatException e) {
			return 1;
		}
		
	}
	
	/**
	 * Sets the value of the element's colSpan attribute.
	 * 
	 * @param colSpan colSpan attribute.
	 */
	@Property(name = ATTR_COLSPAN, accessor = Property.Kind.Setter)
	public void setColSpan(Integer colSpan) {
		// A null colSpan throws NullPointerException in doSetAttribute.
		doSetAttribute(ATTR_COLSPAN, colSpan);
	}
	
	/**
	 * Access to the tabIndex attribute, default is 0.
	 * 
	 * @return tabIndex of 0 for the tabIndex attribute or the value set by the attribute.
	 */
	@Property(name = ATTR_TABINDEX, accessor = Property.Kind.Getter)
	public int getTabIndex() {
		try {
			// Missing or non-numeric values read as 0.
			return Integer.parseInt(doGetAttribute(ATTR_TABINDEX));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	/**
	 * Sets the value of the element's tabIndex attribute.
	 * 
	 * @param tabIndex
	 */
	@Property(name = ATTR_TABINDEX, accessor = Property.Kind.Setter)
	public void setTabIndex(int tabIndex) {
		doSetAttribute(ATTR_TABINDEX, tabIndex);
	}
	
	/**
	 * Get the style sheet of a style element.
	 * 
	 * @return DOM CSS style sheet if this element is a style element.
	 */
	@Property(name = ATTR_SHEET, accessor = Property.Kind.Getter)
	public DOMCSSStyleSheetScriptType getSheet() {
		// Only STYLE elements get a sheet; every other tag returns null. The wrapper is built once
		// and cached.
		if (fStyleSheet == null && "STYLE".equals(getTagName())) {
			fStyleSheet = IScriptEnvironment.CURRENT.execute(new IScriptRunnable<DOMCSSStyleSheetScriptType, RuntimeException>() {
				@Override
				public DOMCSSStyleSheetScriptType run(Context cx, Scriptable scope) throws RuntimeException {
					return new DOMCSSStyleSheetScriptType(cx, scope, (Element)getSubject());
				}
			});
		}
		return fStyleSheet;
	}
	
	/**
	 * Get the bounding client rectangle of this element.
	 * 
	 * @return Object that contains the height and with, the position - and absolutely positioning relative to the padding edge.
	 * @throws DOMException
	 */
	@Function
	public Object getBoundingClientRect() throws DOMException {
		// Fixed rectangle. height is put twice and the later value wins, giving top 0, bottom 0,
		// height 0, left 10, right 20, width 10.
		NativeObject obj = new NativeObject();
		ScriptableObject.putProperty(obj, "bottom", Integer.valueOf(0));
		ScriptableObject.putProperty(obj, "height", Integer.valueOf(10));
		ScriptableObject.putProperty(obj, "left", Integer.valueOf(10));
		ScriptableObject.putProperty(obj, "right", Integer.valueOf(20));
		ScriptableObject.putProperty(obj, "top", Integer.valueOf(0));
		ScriptableObject.putProperty(obj, "width", Integer.valueOf(10));
		ScriptableObject.putProperty(obj, "height", Integer.valueOf(0));
		return obj;
	}
	
	/**
	 * Removes focus from this element.
	 */
	@Function
	public void blur() {
		// Dispatches a bubbling, cancelable "blur" event on this element. No focus state is
		// changed.
		Event event = createEvent();
		event.initEvent("blur", true, true);
		dispatchEvent(event);
	}
	
	/**
	 * Simulate a mouse-click.
	 */
	@Function
	public void click() {
		// Dispatches a bubbling, cancelable "click" event. Listeners are the only effect.
		Event event = createEvent();
		event.initEvent("click", true, true);
		dispatchEvent(event);
	}
	
	/**
	 * Give focus to this element.
	 */
	@Function
	public void focus() {
		// Dispatches a bubbling, cancelable "focus" event. No focus state is changed.
		Event event = createEvent();
		event.initEvent("focus", true, true);
		dispatchEvent(event);
	}
	
	/**
	 * Select the contents of the text area.
	 */
	@Function
	public void select() {
		// TODO: select
	}
	
	/**
	 * Submit a form.
	 */
	@Function
	public void submit() {
		// Dispatches a bubbling, cancelable "submit" event. Nothing is sent anywhere.
		Event event = createEvent();
		event.initEvent("submit", true, true);
		dispatchEvent(event);
	}
	
	/**
	 * Scrolls the page so that this element is visible.
	 */
	@Function
	public void scrollIntoView() {
		// TODO: scrollIntoView
	}
	
	
	// Every helper upper-cases the name, as the public attribute methods do, so both paths address
	// the same attribute.
	private String doGetAttribute(String name) {
		return ((Element)getSubject()).getAttribute(name.toUpperCase(Locale.ROOT));
	}
	
	private boolean doGetBooleanAttribute(String name) {
		Element element = (Element)getSubject();
		String attributeName = name.toUpperCase(Locale.ROOT);
		// DOM returns an empty string for a missing attribute
		if (!element.hasAttribute(attributeName))
			return false;
		String value = element.getAttribute(attributeName);
		// Any value other than "false", ignoring case, is true, e.g. "", "disabled" and "TRUE".
		return !(value == null || "false".equalsIgnoreCase(value));
	}
	
	private void doSetAttribute(String name, String value) {
		((Element)getSubject()).setAttribute(name.toUpperCase(Locale.ROOT), value);
	}
	
	// Writes "true" or "false", so a false value keeps the attribute present.
	private void doSetAttribute(String name, boolean value) {
		((Element)getSubject()).setAttribute(name.toUpperCase(Locale.ROOT), Boolean.toString(value));
	}
	
	// Stores the number's text, e.g. 3 as "3". The value must not be null.
	private void doSetAttribute(String name, Number value) {
		((Element)getSubject()).setAttribute(name.toUpperCase(Locale.ROOT), value.toString());
	}
	
	
	// Every external entity, including the XHTML DTD named in setInnerHTML's DOCTYPE, is answered
	// with the bundled resources/browser/entities.dtd, whatever its public or system id.
	private static EntityResolver getEntityResolver() {		
		return new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				try {
					URL documentSkelettonUrl = Platform.getBundle("com.ibm.team.rtc.common.scriptengine").getEntry("resources/browser/entities.dtd");
					URLConnection connection = documentSkelettonUrl.openConnection();
					
					return new InputSource(connection.getInputStream());
				} catch (IOException e) {
					// Returning null hands resolution back to the parser's default, which uses the
					// system id as given.
					ScriptEnginePlugin.log(e);
					return null;
				}
			}
		};
	}	
}
