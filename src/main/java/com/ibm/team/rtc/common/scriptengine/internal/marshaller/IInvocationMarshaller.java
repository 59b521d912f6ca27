/*
 * Contract for converting call arguments and a result between script and Java values, and for
 * reporting the script-visible arity.
 */
package com.ibm.team.rtc.common.scriptengine.internal.marshaller;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public interface IInvocationMarshaller {
	int getArity();

	Object[] convertArguments(Context cx, Scriptable scope, Object[] arguments);

	Object convertResult(Context cx, Scriptable scope, Object result);
}
