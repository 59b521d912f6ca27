/*
 * Models a style sheet as an ordered list of rule objects that carry no content. insertRule places
 * a new rule at a script-given index and deleteRule removes the one at an index, so the list order
 * is the order scripts see in cssRules.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.rtc.common.scriptengine.AbstractScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.Property;
import com.ibm.team.rtc.common.scriptengine.annotation.Property.Kind;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.Element;

/**
 * Script type for a CSS style sheet.
 */
@Stub("DOMCSSStyleSheet")
public class DOMCSSStyleSheetScriptType extends AbstractScriptType {

	private final Element fStyleSheetElement;
	/**
	 * Positions here are the indices scripts use with insertRule, deleteRule and cssRules.
	 */
	private final List<DOMCSSStyleRuleScriptType> fRules = new ArrayList<DOMCSSStyleRuleScriptType>();

	public DOMCSSStyleSheetScriptType(Context cx, Scriptable scope, Element element) {
		super(cx, scope);
		fStyleSheetElement = element;
	}

	@Property(name="cssRules", accessor=Kind.Getter)
	public DOMCSSStyleRuleScriptType[] getCssRules() {
		// A new array on each read, so scripts changing the returned array leave the list as it
		// was.
		return fRules.toArray(new DOMCSSStyleRuleScriptType[fRules.size()]);
	}
	
	/**
	 * Index must lie in 0..size or List.add throws IndexOutOfBoundsException; with two rules,
	 * index 2 appends and index 0 puts the new rule first.
	 */
	@Function
	public void insertRule(Context cx, Scriptable scope, String rule, int index) {
		// rule contents are ignored
		fRules.add(index, new DOMCSSStyleRuleScriptType(cx, scope));
	}
	
	/**
	 * The int argument picks List.remove by position; index must lie in 0..size-1.
	 */
	@Function
	public void deleteRule(int index) {
		fRules.remove(index);
	}

}
