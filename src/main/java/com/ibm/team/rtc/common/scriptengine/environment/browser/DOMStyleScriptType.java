/*
 * Builds a script object for an element's inline style by parsing its STYLE attribute once, at
 * construction, and copying each declaration onto itself as a property under its script name.
 * Nothing in this class writes property changes back to the element.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.rtc.common.scriptengine.AbstractScriptType;

import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.w3c.dom.Element;

@Stub("DOMStyle")
public class DOMStyleScriptType extends AbstractScriptType {

	private final Element fElement;

	public DOMStyleScriptType(Context cx, Scriptable scope, Element element) {
		super(cx, scope);
		fElement = element;
		Map<String, String> styles = CSSUtils.parseCSS(element.getAttribute("STYLE"));
		for (Map.Entry<String, String> entry : styles.entrySet()) {
			ScriptableObject.putProperty(this, CSSUtils.getScriptName(entry.getKey()), entry.getValue());
		}
	}

}
