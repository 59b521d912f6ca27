package com.ibm.team.rtc.common.scriptengine.environment.dojo;

import com.ibm.team.rtc.common.scriptengine.internal.types.ITypeConstructorFunction;

/**
 * Provides information about Java classes using their JavaScript constructor functions.
 */
public interface IDojoTypeContext {

	/**
	 * Resolves a Java class by its JavaScript type name.
	 * 
	 * @param typeName
	 *            The type name in JavaScript format.
	 * @return The Java class that is used in the definition of the type, or null if unknown.
	 */
	Class<?> resolveApiType(String typeName);

	/**
	 * Tests if a given Java class is covered by the definitions loaded in the Dojo feature.
	 * 
	 * @param type
	 *            The Java class to test.
	 * @return True if the given Java class is loaded using a resolver, otherwise false.
	 */
	boolean isApiType(Class<?> type);

	/**
	 * Resolves and returns the JavaScript constructor function that is used to create JavaScript
	 * objects for instances of the given Java class.
	 * 
	 * @param type
	 *            The Java class to get the JavaScript constructor for.
	 * @return A constructor function, or null if the JavaScript define does not exist.
	 */
	ITypeConstructorFunction getTypeConstructorFunction(Class<?> type);
}
