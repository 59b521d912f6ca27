/*
 * Exposes message elements, each built from a message text and an options value, to scripts; the
 * CREATE_LINK option is published as a constant. getMessage returns the text, and compareTo orders
 * two elements by their messages through the shared CollatorCache rather than by String.compareTo.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.ide.ui.common.MessageElement;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.Constant;
import com.ibm.team.rtc.common.scriptengine.annotation.Constructor;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@WrapType(MessageElement.class)
@Stub("com.ibm.team.apt.ui.structure.MessageElement")
public class MessageElementScriptType extends AbstractWrapperScriptType {

	@Constant
	public static final int CREATE_LINK = MessageElement.CREATE_LINK;

	public MessageElementScriptType(Context cx, Scriptable scope, MessageElement element) {
		super(cx, scope, element);
	}

	@Constructor
	public MessageElementScriptType(Context cx, Scriptable scope, String message, int options) {
		super(cx, scope, new MessageElement(message, options));
	}

	@Function
	public Object getMessage() {
		return getSubject().getMessage();
	}

	/**
	 * Only the message texts are compared, and options are ignored. So two elements with the same
	 * text but different options return 0.
	 */
	@Function
	public int compareTo(MessageElement e) {
		return CollatorCache.getInstance().compare(getSubject().getMessage(), e.getMessage());
	}

	@Override
	protected MessageElement getSubject() {
		return (MessageElement)super.getSubject();
	}
}
