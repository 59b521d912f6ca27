/*
 * Makes the Eclipse runtime Assert checks available to scripts as static functions. Each overload
 * hands its arguments to the Assert method of the same name, with or without a message.
 */
package com.ibm.team.foundation;

import com.ibm.team.rtc.common.scriptengine.AbstractScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.ScriptType;

import org.eclipse.core.runtime.Assert;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@ScriptType("com.ibm.team.foundation.Assert") //$NON-NLS-1$
public class AssertionScriptType extends AbstractScriptType {
	
	private static final long serialVersionUID = 1L;

	public AssertionScriptType(Context context, Scriptable scope) {
		super(context, scope);
	}

	/**
	 * Assert.isLegal throws IllegalArgumentException when the expression is false. A returned
	 * value is therefore always true.
	 */
	@Function
	public static boolean isLegal(boolean expression) {
		return Assert.isLegal(expression);
	}

	@Function
	public static boolean isLegal(boolean expression, String message) {
		return Assert.isLegal(expression, message);
	}
	
	/**
	 * Assert.isNotNull throws AssertionFailedException when the object is null.
	 */
	@Function
	public static void isNotNull(Object object) {
		Assert.isNotNull(object);
	}

	@Function
	public static void isNotNull(Object object, String message) {
		Assert.isNotNull(object, message);
	}
	
	/**
	 * Assert.isTrue throws AssertionFailedException when the expression is false.
	 */
	@Function
	public static boolean isTrue(boolean expression) {
		return Assert.isTrue(expression);
	}

	@Function
	public static boolean isTrue(boolean expression, String message) {
		return Assert.isTrue(expression, message);
	}
}
