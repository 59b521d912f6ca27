/*
 * Implements a scripting helper tied to one global scope and one script environment. Dotted names
 * such as "a.b.c" are resolved or assigned by walking properties from the scope's top level, and
 * missing intermediate objects are created as NativeObjects that get this scope as parent and its
 * standard prototypes. Value conversion and the dojo calls run inside the environment's execute,
 * which supplies the Context. getConstructor combines getObject and dojoRequire so that a type can
 * be loaded on demand.
 */
package com.ibm.team.rtc.common.scriptengine.environment;

import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverterFactory;
import com.ibm.team.rtc.common.scriptengine.UnknownTypeException;
import com.ibm.team.rtc.common.scriptengine.internal.util.IScriptingHelper;

import java.util.StringTokenizer;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

class ScriptingHelperImplementation implements IScriptingHelper {
	
	private Scriptable fScope;
	/**
	 * Filled on first use by initPrototypeAndScope and reused afterwards.
	 */
	private Scriptable fObjectPrototype;
	private Scriptable fFunctionPrototype;
	
	private final AbstractScriptEnvironment fScriptEnvironment;

	/**
	 * The Context argument is not kept; later work that needs a Context gets one through the
	 * environment's execute.
	 */
	public ScriptingHelperImplementation(Context cx, Scriptable scope, AbstractScriptEnvironment scriptEnvironment) {
		fScriptEnvironment = scriptEnvironment;
		fScope = scope;
	}
	
	public Scriptable getGlobalScope() {
		return fScope;
	}
	
	public Scriptable createSimpleObject() {
		Scriptable result = new NativeObject();
		initPrototypeAndScope(result);
		return result;
	}

    public Object convertToScript(final Object javaObject, final Class<?> type) {
    	return fScriptEnvironment.execute(new IScriptRunnable<Object, RuntimeException>() {
			public Object run(Context cx, Scriptable scope) throws RuntimeException {
				// A null value has no runtime class, so the converter is chosen by the requested
				// type alone.
				if (javaObject == null) {
					return fScriptEnvironment.adapt(IScriptTypeConverterFactory.class).getConverter(type).toScript(cx, scope, javaObject);
				}
				return fScriptEnvironment.adapt(IScriptTypeConverterFactory.class).getConverter(javaObject.getClass(), type).toScript(cx, scope, javaObject);
			}
    	});
    }

    public <T> T convertToJava(final Object scriptObject, final Class<T> type) {
    	return fScriptEnvironment.execute(new IScriptRunnable<T, RuntimeException>() {
			public T run(Context cx, Scriptable scope) throws RuntimeException {
				return (T) fScriptEnvironment.adapt(IScriptTypeConverterFactory.class).getConverter(type).toJava(cx, scope, scriptObject);
			}
    	});
    }
    
	/**
	 * Functions get the scope's Function prototype and all other objects get its Object prototype,
	 * so objects made here behave like script-created ones.
	 */
	public void initPrototypeAndScope(Scriptable object) {
		object.setParentScope(fScope);
		if (object instanceof Function) {
			if (fFunctionPrototype == null) {
				fFunctionPrototype = ScriptableObject.getFunctionPrototype(fScope);
			}
			object.setPrototype(fFunctionPrototype);
		} else {
			if (fObjectPrototype == null) {
				fObjectPrototype = ScriptableObject.getObjectPrototype(fScope);
			}
			object.setPrototype(fObjectPrototype);
		}
	}

	/**
	 * Each loop step consumes one dotted segment from the top-level scope downward. Only a
	 * property whose value is null is replaced with a new object. A missing property comes back
	 * from Rhino as NOT_FOUND, which is not Scriptable, so when more segments remain the walk
	 * stops and null is returned. An empty name makes nextToken throw.
	 */
	public Object getObject(String name) {
		StringTokenizer nameTokenizer = new StringTokenizer(name, String.valueOf('.'));
		for (Scriptable current = ScriptableObject.getTopLevelScope(fScope); current != null; ) {
			String propertyName = nameTokenizer.nextToken();
			Object value = ScriptableObject.getProperty(current, propertyName);
			if (value == null) {
				value = createSimpleObject();
				ScriptableObject.putProperty(current, propertyName, value);
			}
			if (!nameTokenizer.hasMoreTokens()) {
				return value;
			}
			current = value instanceof Scriptable ? (Scriptable) value : null;
		}
		return null;
	}

	/**
	 * Unlike getObject, this replaces any intermediate value that is not Scriptable, including a
	 * missing one, with a new object. For "a.b.c", it ensures a and a.b are objects and then sets
	 * c on a.b. An empty name sets nothing.
	 */
	public void setObject(String name, Object value) {
		StringTokenizer nameTokenizer = new StringTokenizer(name, String.valueOf('.'));
		Object current = ScriptableObject.getTopLevelScope(fScope);
		while (nameTokenizer.hasMoreTokens()) {
			String propertyName = nameTokenizer.nextToken();
			if (nameTokenizer.hasMoreTokens()) {
				Object child = ScriptableObject.getProperty((Scriptable)current, propertyName);
				if (!(child instanceof Scriptable)) {
					child = createSimpleObject();
					ScriptableObject.putProperty((Scriptable)current, propertyName, child);
				}
				current = child;
			} else {
				ScriptableObject.putProperty((Scriptable)current, propertyName, value);
			}
		}
	}
	
	public void dojoProvide(final String namespace) {
		fScriptEnvironment.execute(new IScriptRunnable<Void, RuntimeException>() {
			public Void run(Context cx, Scriptable scope) throws RuntimeException {			
				// The dojo object must already be defined in the scope; its provide method is
				// called with the namespace as the only argument.
				Scriptable dojoObject = (Scriptable) ScriptableObject.getProperty(scope, "dojo");
				ScriptableObject.callMethod(cx, dojoObject, "provide", new Object[] { namespace });
				return null;
			}
		});
	}
	
	public void dojoRequire(final String namespace) {
		fScriptEnvironment.execute(new IScriptRunnable<Void, RuntimeException>() {
			public Void run(Context cx, Scriptable scope) throws RuntimeException {			
				Scriptable dojoObject = (Scriptable) ScriptableObject.getProperty(scope, "dojo");			
				ScriptableObject.callMethod(cx, dojoObject, "require", new Object[] { namespace });
				return null;
			}
		});
	}

	public Function getConstructor(String typeName) throws UnknownTypeException {
		Object ctorVal = getObject(typeName);
		// If the name does not resolve to a function, dojo.require is asked to load it and the
		// lookup is done once more before giving up with UnknownTypeException.
		if (!(ctorVal instanceof Function)) {
			dojoRequire(typeName);
			ctorVal = getObject(typeName);
		}
		if (ctorVal instanceof Function) {
			return (Function) ctorVal;
		} else {
			throw new UnknownTypeException(typeName);
		}
	}

}
