package com.ibm.team.rtc.common.scriptengine.util;

import com.ibm.team.rtc.common.scriptengine.AbstractScriptType;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.ScriptException;
import com.ibm.team.rtc.common.scriptengine.annotation.ScriptType;
import com.ibm.team.rtc.common.scriptengine.internal.impl.ScriptTypeConstructor;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Assert;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;

/**
 * Utilities to interact with the javascript environment
 */
public class JSUtils {
	
	/**
	 * Convenience method for fast creation of arrays
	 * @param <T>
	 * @param <C>
	 * @param collection
	 * @return the array
	 */
	public static <T,C extends Collection<? extends T>> T[] toArray(final C collection,final Class<T> type) {
		// A null collection gives null. Otherwise the array is sized exactly, so toArray fills it
		// rather than allocating a new one.
		return collection != null ? collection.toArray((T[])Array.newInstance(type, collection.size())) : null;
	}
	
	/**
	 * Obtain elements of a JavaScript array as java array
	 * @param <T>
	 * @param cx
	 * @param object
	 * @return the array
	 */
	public static <T> T[] getArrayElements(final Context cx, final Scriptable object, final Class<T> type) {
		// A NativeArray reports its length directly. Any other object is read through its "length"
		// property, coerced as an unsigned 32-bit value.
		long length = 0;
		if ( object instanceof NativeArray){
			length = ((NativeArray)object).getLength();
		}else{
			length = ScriptRuntime.toUint32(ScriptRuntime.getObjectProp(object,"length", cx));
		}
		// A uint32 length can reach 4294967295, which does not fit a Java array index.
		if (length > Integer.MAX_VALUE)
			throw new IllegalArgumentException();
		final int len = (int) length;
		final Object[] result = (Object[]) Array.newInstance(type, len);
		for (int i=0; i < len; i++) {
			Object element = ScriptableObject.getProperty(object, i);
			// Wrapped Java values are unwrapped so the type check runs against the Java object.
			if (element instanceof Wrapper) {
				element = ((Wrapper)element).unwrap();
			}
			final T elem = type.cast(element);
			if (elem != Scriptable.NOT_FOUND)
				result[i] = elem;
		}
		return (T[]) result;
	}
	
	/**
	 * Call a method on a JavaScript object
	 * @param cx
	 * @param obj
	 * @param methodName
	 * @param args
	 * @return the result
	 */
	public static Object callMethod(final Context cx, final Scriptable obj, final String methodName, final Object... args) {
		// The arguments are converted into the caller's array, which is changed in place.
		return ScriptableObject.callMethod(cx, obj, methodName, convertArgsToJS(obj, args));
	}
	
	/**
	 * Obtain an object from the environment
	 * @param cx
	 * @param scope
	 * @param name
	 * @return object
	 */
	public static Object getObject(final Context cx, final Scriptable scope, final String name){
		return getObject(cx, scope, name, false);
	}
	
	/**
	 * Obtain an object from the environment with support for nested structure and optionally create it
	 * @param cx
	 * @param scope
	 * @param name
	 * @param create
	 * @return the object
	 */
	public static Object getObject(final Context cx, final Scriptable scope, final String name, final boolean create){
		// Walks a dotted path one segment at a time. For example, "a.b.c" resolves scope.a, then
		// a.b, then b.c.
		final StringTokenizer nameTokenizer = new StringTokenizer(name,String.valueOf('.'));
		Scriptable current = scope;
		while(current != null && nameTokenizer.hasMoreTokens()) {
			final String propertyName = nameTokenizer.nextToken();
			Object value = ScriptableObject.getProperty(current, propertyName);
			// With create, a missing or null segment becomes a new empty object. Its parent scope
			// is the given scope, not the current segment.
			if ((value == null || value == Scriptable.NOT_FOUND) && create) {
				value = cx.newObject(scope);
				ScriptableObject.putProperty(current, propertyName, value);
			}
			// A non-object value ends the walk. If tokens are still left, null is returned rather
			// than a partial result.
			current = value instanceof Scriptable ? (Scriptable) value : null; 
		}
		return !nameTokenizer.hasMoreTokens() ? current : null;		
	}
	
	/**
	 * Sets a value into the scope 
	 * @param cx
	 * @param scope
	 * @param name
	 * @param value
	 */
	public static void setObject(final Context cx, final Scriptable scope, final String name, Object value){
		final StringTokenizer nameTokenizer = new StringTokenizer(name,String.valueOf('.'));
		Object current = scope;
		// Intermediate segments that are not objects are replaced by new empty objects. Only the
		// last segment receives the value.
		while(nameTokenizer.hasMoreTokens()) {
			final String propertyName = nameTokenizer.nextToken();
			if(nameTokenizer.hasMoreTokens()) {
				Object next = ScriptableObject.getProperty((Scriptable)current,propertyName);
				if(!(next instanceof Scriptable)) {
					next = cx.newObject(scope);
					ScriptableObject.putProperty((Scriptable)current,propertyName, next);
				}
				current = next;
			}else ScriptableObject.putProperty((Scriptable)current,propertyName,value);
		}		
	}
	
	/**
	 * Provide a dojo module
	 * @param cx
	 * @param scope
	 * @param namespace namespace of the module
	 */
	public static void dojoProvide(final Context cx, final Scriptable scope, final String namespace) {
		// The dojo object comes from IScriptEnvironment.CURRENT, not from the scope passed in.
		ScriptableObject.callMethod(cx, getDojo(), "provide", new Object []{namespace});
	}
	
	/**
	 * Require a dojo module
	 * @param cx
	 * @param scope
	 * @param namespace namespace of the module
	 */
	public static void dojoRequire(final Context cx, final Scriptable scope, final String namespace) {
		ScriptableObject.callMethod(cx, getDojo(), "require", new Object []{namespace});
	}
	/**
	 * Create a new JavaScript object with the specified constructor and arguments
	 * @param cx
	 * @param scope
	 * @param name constructor
	 * @param args constructor arguments
	 * @return the instance
	 */
	public static Scriptable create(final Context cx, final Scriptable scope, final String name, final Object... args) {
		final Object ctorVal = getConstructor(cx, scope, name);
		if (ctorVal == Scriptable.NOT_FOUND) 
			throw new ScriptException(String.format("%s: %s", name, "constructor not found"));
		if (!(ctorVal instanceof Function))
			throw new ScriptException(String.format("%s: %s", name, "Is not a constructor"));
		// The arguments are converted in place before construct is called.
		return ((Function)ctorVal).construct(cx, scope, convertArgsToJS(scope, args));
	}
	
	/**
	 * Create a new JavaScript object with the specified constructor and arguments
	 * but unlike {@link JSUtils#create(Context, Scriptable, String, Object...)} this
	 * method does call the function with the newly created object as "this" without evaluate it as a constructor
	 * @param cx
	 * @param scope
	 * @param name constructor
	 * @param args constructor arguments
	 * @return the wrappable object
	 */
	public static WrappableScriptableObject createWrappable(final Context cx, final Scriptable scope, final String name, final Object... args) {
		final Object ctorVal = getConstructor(cx, scope, name);
		if (ctorVal == Scriptable.NOT_FOUND) 
			throw new ScriptException(String.format("%s: %s", name, "constructor not found"));
		if (!(ctorVal instanceof Function))
			throw new ScriptException(String.format("%s: %s", name, "Is not a constructor"));
		// Unlike create, the object is built in Java so its class is WrappableScriptableObject.
		// The constructor function only initialises it.
		final WrappableScriptableObject result = new WrappableScriptableObject();
		// Takes the constructor's prototype so the object's methods resolve through the prototype
		// chain, as they would under "new".
		result.setPrototype((Scriptable)ScriptableObject.getProperty((Scriptable) ctorVal, "prototype"));
		result.setParentScope(scope);
		((Function)ctorVal).call(cx, scope, result, convertArgsToJS(scope, args));
		return result;
	}
	
	private static Object[] convertArgsToJS(final Scriptable scope, final Object ... args) {
		// Overwrites each element of the given array and returns the same array.
		for (int i =0; i < args.length; i++) {
			args[i] = Context.javaToJS(args[i], scope);
		}
		return args;
	}
	
	public static ScriptTypeConstructor getScriptTypeConstructor(final Context cx, final Scriptable scope, final Class<? extends AbstractScriptType> scriptTypeClass){
		// Fails fast when the class has no ScriptType annotation, before the value is read on the
		// next line.
		Assert.isNotNull(scriptTypeClass.getAnnotation(ScriptType.class), String.format("Missing ScriptType annotation for class '%s'", scriptTypeClass.getName()));
		final String typeName = scriptTypeClass.getAnnotation(ScriptType.class).value();
		// Looked up from the top-level scope, so a nested scope still finds registered types.
		final Object ctor = getObject(cx, ScriptableObject.getTopLevelScope(scope), typeName);
		Assert.isTrue(ctor instanceof ScriptTypeConstructor, String.format("ScriptType '%s' was not registered with the current scope", typeName));
		return (ScriptTypeConstructor) ctor;
	}
	
	private static Scriptable getDojo() {
		return IScriptEnvironment.CURRENT.execute(new IScriptRunnable<Scriptable,RuntimeException>() {
			public Scriptable run(Context cx, Scriptable scope) throws RuntimeException {
				return (Scriptable) ScriptableObject.getProperty(scope, "dojo");
			}
		});
	}
	
	private static Object getConstructor(final Context cx, final Scriptable scope, final String name) {
		Object ctorVal = getObject(cx, scope, name);
		// A null result means some path segment was missing. The module is loaded through dojo and
		// the lookup is retried once.
		if (ctorVal == null) {
			dojoRequire(cx, scope, name);			
			ctorVal = getObject(cx, scope, name);
		}
		return ctorVal;
	}

}
