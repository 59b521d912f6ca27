/*
 * Acts as the script-side function for a Java script type, an AbstractScriptType subclass. It
 * builds the type's prototype object, links it to the prototype of the nearest superclass
 * annotated with ScriptType (or to Object.prototype), and answers instanceof through that
 * prototype. On new, it invokes the chosen Java constructor with arguments converted by
 * ArgumentProvider. Created from a class alone, it has no constructor, and construct throws
 * InstanciationDeniedException, so the type is visible but cannot be instantiated from scripts.
 */
package com.ibm.team.rtc.common.scriptengine.internal.impl;

import com.ibm.team.rtc.common.scriptengine.AbstractScriptType;
import com.ibm.team.rtc.common.scriptengine.InstanciationDeniedException;
import com.ibm.team.rtc.common.scriptengine.ScriptEnginePlugin;
import com.ibm.team.rtc.common.scriptengine.ScriptException;
import com.ibm.team.rtc.common.scriptengine.annotation.ScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;
import com.ibm.team.rtc.common.scriptengine.util.JSUtils;

import java.lang.reflect.Constructor;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class ScriptTypeConstructor extends BaseFunction implements Function {
	private final Class<? extends AbstractScriptType> fScriptType;
	private final Constructor<? extends AbstractScriptType> fConstructor;
	private final ArgumentProvider fConstructorArgumentsProvider;
	private final ScriptableObject fScriptTypePrototype;

	public ScriptTypeConstructor(Context cx, Scriptable scope,
			Class<? extends AbstractScriptType> scriptType) {
		this(cx, scope, scriptType, null);
	}

	public ScriptTypeConstructor(Context cx, Scriptable scope,
			Constructor<? extends AbstractScriptType> constructor) {
		this(cx, scope, constructor.getDeclaringClass(), constructor);
	}

	private ScriptTypeConstructor(Context cx, Scriptable scope,
			Class<? extends AbstractScriptType> scriptType,
			Constructor<? extends AbstractScriptType> constructor) {
		fScriptType = scriptType;
		fConstructor = constructor;
		// Without a Java constructor there is no provider, and the arity methods report 0.
		fConstructorArgumentsProvider = (constructor != null) ? ArgumentProvider
				.create(constructor.getParameterTypes()) : null;
		setParentScope(scope);
		setPrototype(ScriptableObject.getFunctionPrototype(scope));

		// make sure the prototype chain is set up
		Scriptable superTypePrototype = null;
		Class<?> superclass = scriptType.getSuperclass();
		// scriptType must extend AbstractScriptType; the walk stops on reaching it, and
		// unannotated classes in between are skipped.
		while (AbstractScriptType.class != superclass) {
			if (superclass.getAnnotation(ScriptType.class) != null) {
				// Only the nearest annotated ancestor counts; its prototype comes from the
				// constructor JSUtils returns for that class.
				superTypePrototype = JSUtils.getScriptTypeConstructor(cx,
						scope, superclass.asSubclass(AbstractScriptType.class))
						.getScriptTypePrototype();
				break;
			}
			superclass = superclass.getSuperclass();
		}
		if (superTypePrototype == null) {
			superTypePrototype = getObjectPrototype(scope);
		}
		fScriptTypePrototype = new NativeObject();
		// Read-only, non-enumerable and permanent, so obj.constructor always leads back to this
		// function.
		fScriptTypePrototype.defineProperty("constructor", this,
				ScriptableObject.READONLY | ScriptableObject.DONTENUM | ScriptableObject.PERMANENT);
		fScriptTypePrototype.setPrototype(superTypePrototype);
		fScriptTypePrototype.setParentScope(getParentScope());
	}

	public ScriptableObject getScriptTypePrototype() {
		return fScriptTypePrototype;
	}

	/**
	 * Returns the class named by the type's WrapType annotation, or null when it has none.
	 */
	public Class<?> getWrapType() {
		WrapType wrapType = fScriptType
				.getAnnotation(WrapType.class);
		return (wrapType != null) ? wrapType.value() : null;
	}

	public int getArity() {
		return fConstructorArgumentsProvider != null ? fConstructorArgumentsProvider
				.getArity() : 0;
	}

	public int getLength() {
		return fConstructorArgumentsProvider != null ? fConstructorArgumentsProvider
				.getArity() : 0;
	}

	public String getFunctionName() {
		return "constructor";
	}

	/**
	 * True when the prototype appears anywhere in the instance's chain, which also covers
	 * instances of script subtypes.
	 */
	public boolean hasInstance(Scriptable instance) {
		return ScriptRuntime.jsDelegatesTo(instance, fScriptTypePrototype);
	}

	public Object call(Context cx, Scriptable scope, Scriptable thisObj,
			Object[] args) {
		// Calling the type as a plain function, without new, does nothing and yields undefined.
		return Undefined.instance;
	}

	public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
		if (fConstructor == null) {
			throw new InstanciationDeniedException(fScriptType);
		}
		try {
			// The new Java instance itself is the script object returned; any failure is logged
			// and rethrown as a ScriptException that carries only the message.
			return fConstructor.newInstance(fConstructorArgumentsProvider
					.getArguments(cx, scope, args));
		} catch (Exception e) {
			ScriptEnginePlugin.log("Failed to call method", e);
			throw new ScriptException(e.getMessage());
		}
	}
}
