/*
 * Exposes a DOM attribute to scripts as the properties name, specified, ownerElement and a
 * readable and writable value, each forwarding directly to the wrapped Attr. The WrapType
 * annotation ties this type to Attr nodes, and the overridden getSubject narrows the inherited
 * subject so the accessors need no casts.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.rtc.common.scriptengine.annotation.Property;
import com.ibm.team.rtc.common.scriptengine.annotation.Property.Kind;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Script type wrapping a DOM {@link Attr}.
 */
@WrapType(Attr.class)
@Stub("DOMAttr")
public class DOMAttrScriptType extends DOMNodeScriptType {

	public DOMAttrScriptType(Context cx, Scriptable scope, Attr subject) {
		super(cx, scope, subject);
	}
	
	@Property(name="name", accessor=Kind.Getter)
	public String getName() {
		return getSubject().getName();
	}

	@Property(name="specified", accessor=Kind.Getter)
	public boolean getSpecified() {
		return getSubject().getSpecified();
	}

	@Property(name="value", accessor=Kind.Getter)
	public String getValue() {
		return getSubject().getValue();
	}

	/**
	 * A DOMException raised by the wrapped attribute, for example when the node is read-only,
	 * passes straight through to the calling script.
	 */
	@Property(name="value", accessor=Kind.Setter)
	public void setValue(String value) throws DOMException {
		getSubject().setValue(value);
	}

	/**
	 * Per DOM, null when the attribute is not attached to any element.
	 */
	@Property(name="ownerElement", accessor=Kind.Getter)
	public Element getOwnerElement() {
		return getSubject().getOwnerElement();
	}
	
	@Override
	protected Attr getSubject() {
		// safe since the constructor only accepts an Attr
		return (Attr) super.getSubject();
	}
	
}
