/*
 * Adds the Text-specific DOM calls to the character-data wrapper for scripts, forwarding each to
 * the wrapped Text node.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.Property;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.DOMException;
import org.w3c.dom.Text;

@Stub("DOMText")
@WrapType(Text.class)
public class DOMTextScriptType extends DOMCharacterDataScriptType {

	public DOMTextScriptType(Context cx, Scriptable scope, Text subject) {
		super(cx, scope, subject);
	}

	@Property(name = "wholeText", accessor = Property.Kind.Getter)
	public String getWholeText() {
		return ((Text) getSubject()).getWholeText();
	}

	/**
	 * Per DOM this replaces this node and its logically adjacent text nodes; with an empty string
	 * they are removed and null is returned.
	 */
	@Function
	public Text replaceWholeText(String text) throws DOMException {
		return ((Text) getSubject()).replaceWholeText(text);
	}

	/**
	 * For example, on "hello" an offset of 2 leaves "he" here and returns a new following sibling
	 * holding "llo"; an offset past the length throws a DOMException.
	 */
	@Function
	public Text splitText(int offset) throws DOMException {
		return ((Text) getSubject()).splitText(offset);
	}
}
