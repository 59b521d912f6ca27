/*
 * Script-visible CSS rule object holding no rule data; style sheets create one for each rule a
 * script inserts.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.rtc.common.scriptengine.AbstractScriptType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Script type for a CSS rule.
 */
@Stub("DOMCSSStyleRule")
public class DOMCSSStyleRuleScriptType extends AbstractScriptType {

	public DOMCSSStyleRuleScriptType(Context cx, Scriptable scope) {
		super(cx, scope);
	}

}
