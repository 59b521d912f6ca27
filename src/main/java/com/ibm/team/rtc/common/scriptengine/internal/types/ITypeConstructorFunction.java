package com.ibm.team.rtc.common.scriptengine.internal.types;

import org.mozilla.javascript.Scriptable;

public interface ITypeConstructorFunction {

	/**
	 * Name scripts see. ClassProptotype stores it as "declaredClass".
	 */
	String getScriptTypeName();
	
	Class<?> getJavaTypeClass();

	/**
	 * Returns the prototype for the type specific environment used for this constructor.
	 */
	Scriptable getClassPrototype();

}
