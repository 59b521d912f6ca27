/*
 * Creates and publishes script constructors for the member types declared in an outer Java type.
 * The define method picks a constructor kind for each nested type, stores it, and binds it in the
 * scope under its script type name. The initialize method then initializes the stored constructors
 * in the same order. The list is the only state shared by the two calls, so initialize does
 * nothing until define has run.
 */
package com.ibm.team.rtc.common.scriptengine.internal.types.api;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.ScriptEnvironmentSetupException;
import com.ibm.team.rtc.common.scriptengine.internal.types.AbstractTypeConstructorFunction;
import com.ibm.team.rtc.common.scriptengine.internal.util.IScriptingHelper;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class ApiInnerTypeHelper {
	
	private final Class<?> fOuterType;
	
	private final List<AbstractTypeConstructorFunction> fDeclaredTypeConstructorFunctions = new ArrayList<AbstractTypeConstructorFunction>();
	
	public ApiInnerTypeHelper(Class<?> outerType) {
		fOuterType = outerType;
	}
	
	public void define(Context cx, Scriptable scope, IScriptEnvironment scriptEnvironment) throws ScriptEnvironmentSetupException {
		// Cleared so that a repeated define does not keep constructors from an earlier call and
		// initialize them twice.
		fDeclaredTypeConstructorFunctions.clear();
		// Covers only member types declared directly in the outer type, at any access level; a
		// type with none leaves the list empty.
		for (Class<?> declaredClass : fOuterType.getDeclaredClasses()) {
			AbstractTypeConstructorFunction typeConstructor = null;
			
			// The interface check comes first, so annotation types, which are interfaces, also get
			// an interface constructor; enums come next, and every other class gets a class
			// constructor.
			if (declaredClass.isInterface()) {
				typeConstructor = new ApiInterfaceConstructorFunction(declaredClass, scriptEnvironment);
			} else if (declaredClass.isEnum()) {
				typeConstructor = new ApiEnumConstructorFunction(declaredClass, scriptEnvironment);
			} else {
				typeConstructor = new ApiTypeConstructorFunction(declaredClass, scriptEnvironment);
			}
			
			fDeclaredTypeConstructorFunctions.add(typeConstructor);
			
			IScriptingHelper scriptingHelper = scriptEnvironment.adapt(IScriptingHelper.class);
			// Unlike the features, no dojoProvide is called here; the name follows
			// getScriptTypeName, so Outer$Inner is bound as Outer.Inner.
			scriptingHelper.setObject(typeConstructor.getScriptTypeName(), typeConstructor);
		}
	}
	
	public void initialize(Context cx, Scriptable scope, IScriptEnvironment scriptEnvironment) throws ScriptEnvironmentSetupException {
		for (AbstractTypeConstructorFunction typeConstructor : fDeclaredTypeConstructorFunctions) {
			typeConstructor.initialize(cx, scope, scriptEnvironment);
		}
	}

}
