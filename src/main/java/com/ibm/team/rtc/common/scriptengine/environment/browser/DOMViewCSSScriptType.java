/*
 * Gives scripts a getComputedStyle function; the document passed to the constructor is not kept.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.rtc.common.scriptengine.AbstractScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@Stub("DOMViewCSS")
public class DOMViewCSSScriptType extends AbstractScriptType {

	public DOMViewCSSScriptType(Context cx, Scriptable scope, Document document) {
		super(cx, scope);
	}

	@Function
	public DOMCSSStyleDeclarationScriptType getComputedStyle(Context cx, Scriptable scope, Element elt, String pseudoElt) {
		return new DOMCSSStyleDeclarationScriptType(cx, scope, elt);
	}
}
