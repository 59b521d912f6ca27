package com.ibm.team.rtc.common.scriptengine;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Contract for classes that provide two-way conversion of a given &quot;normal&quot; Java object to its script
 * representation and vice-versa.
 */
public interface IScriptTypeConverter {

	/**
	 * Converts the specified script {@code value} to its Java representation, if possible.
	 */
	Object toJava(Context cx, Scriptable scope, Object value);

	/**
	 * Converts the specified Java {@code value} to its script representation, if possible.
	 */
	Object toScript(Context cx, Scriptable scope, Object value);
}
