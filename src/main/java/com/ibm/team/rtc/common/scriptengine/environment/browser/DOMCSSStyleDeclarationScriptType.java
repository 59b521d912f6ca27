/*
 * Presents an element's STYLE attribute as a style declaration. The cssText property reads and
 * writes the attribute text directly, and getPropertyValue parses that text again with
 * CSSUtils.parseCSS on every call, so the element is the only state and edits made through cssText
 * show up at once.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.rtc.common.scriptengine.AbstractScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.Property;
import com.ibm.team.rtc.common.scriptengine.annotation.Property.Kind;

import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSValue;

/**
 * Script type for a CSS style declaration, backed by the STYLE attribute of an element.
 */
@Stub("DOMCSSStyleDeclaration")
public class DOMCSSStyleDeclarationScriptType extends AbstractScriptType {

	/**
	 * Holder of the STYLE attribute; every read and write of the declaration goes through it.
	 */
	private final Element fElement;

	public DOMCSSStyleDeclarationScriptType(Context cx, Scriptable scope,
			Element element) {
		super(cx, scope);
		fElement = element;
	}

	@Property(name="cssText", accessor=Kind.Getter)
	public String getCssText() {
		// Per DOM, a missing attribute reads as an empty string rather than null.
		return fElement.getAttribute("STYLE");
	}
	
	@Property(name="cssText", accessor=Kind.Setter)
	public void setCssText(String cssText) throws DOMException {
		fElement.setAttribute("STYLE", cssText);
	}
	
	@Function
	public String getPropertyValue(String propertyName) {
		Map<String, String> css = CSSUtils.parseCSS(getCssText());
		return css.get(propertyName);
	}
	
	@Function
	public CSSValue getPropertyCSSValue(String propertyName) {
		return null;
	}
	
	public int getLength() {
		return 0;
	}
	
	
	public CSSRule getParentRule() {
		return null;
	}
	
	@Function
	public String removeProperty(String propertyName) throws DOMException {
		return null;
	}
	
	@Function
	public String getPropertyPriority(String propertyName) {
		return null;
	}
	
	@Function
	public void setProperty(String propertyName, String value, String priority)
			throws DOMException {
	}
	
	public String item(int index) {
		return null;
	}
	
	
}
