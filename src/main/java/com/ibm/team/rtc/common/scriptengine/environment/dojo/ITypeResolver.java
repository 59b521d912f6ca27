package com.ibm.team.rtc.common.scriptengine.environment.dojo;

import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverterFactory;
import com.ibm.team.rtc.common.scriptengine.environment.IScriptTypeFeature;

/**
 * Resolves a Dojo define by URI. The URI identifies the name of the define, not the path of the file
 * in the JavaScript source directory.
 */
public interface ITypeResolver {

	/**
	 * Initializes the conversion rules, which describe how objects of given Java types are represented
	 * in JavaScript, as well as the opposite. The implementation should add conversion rules, where
	 * for example another constructor function should be used to represent an object of a certain Java
	 * type in JavaScript.
	 * <p>
	 * This method will usually be invoked on feature definition to initialize and setup the conversion
	 * rules that apply to a specific script environment. By adding new conversions to the provided
	 * converter factory, this method can customize which Java types are used where in JavaScript.
	 * </p>
	 * @param converterFactory
	 *            The factory to add custom type conversion rules to.
	 */
	void initializeConversion(IScriptTypeConverterFactory converterFactory);

	/**
	 * Resolves a JavaScript define by its full path.
	 * 
	 * @param uri
	 *            The URI of the JavaScript API class to resolve.
	 * @return The file reference of a JavaScript define, or null if not found.
	 */
	IScriptTypeFeature resolve(String uri);
}
