package com.ibm.team.apt.internal.common.scripting;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * The script engine's wrapper script type with its subject typed: planning's script types wrap a subject of type
 * T and read it back as a T.
 */
public class AbstractWrapperScriptType<T> extends com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType {

	public AbstractWrapperScriptType(Context cx, Scriptable scope, T wrapped) {
		super(cx, scope, wrapped);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected T getSubject() {
		return (T) super.getSubject();
	}
}
