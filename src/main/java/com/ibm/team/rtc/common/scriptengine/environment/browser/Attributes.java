/*
 * Exposes a DOM element's attributes to scripts as a plain object, mapping each property read or
 * write to the attribute named by the upper-cased property name.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

import com.ibm.team.rtc.common.scriptengine.AbstractScriptable;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.Element;

public class Attributes extends AbstractScriptable {

	private final Element fElement;

	public Attributes(Element element) {
		fElement = element;
	}
	
	@Override
	public String getClassName() {
		return "Object"; //$NON-NLS-1$
	}
	
	@Override
	public Object get(String name, Scriptable start) {
		// Reading "href" looks up the "HREF" attribute, so the script's casing of the name does
		// not matter.
		return fElement.getAttribute(name.toUpperCase());
	}
	
	@Override
	public void put(String name, Scriptable start, Object value) {
		fElement.setAttribute(name.toUpperCase(), Context.toString(value));
	}
}
