/*
 * Converts values in both directions between Java objects and the Rhino script values of one
 * script environment. getConverter keys a cache by (type, root type) and builds each converter
 * once through createConverter, which picks a conversion by type: strings, numbers, booleans,
 * dates, void, class objects, scriptables, arrays, wrappers registered through registerWrapper, a
 * reflective default, or a dynamic one for Object. The wrapping converters share two WrapperCache
 * instances, so a Java object and a type map to one script wrapper, and a script object and a type
 * map to one Java proxy; cleanup clears both caches. Converters and wrapper lookups are memoized,
 * including lookups that found no wrapper, so registerWrapper must run before the first
 * getConverter call for an affected type.
 */
package com.ibm.team.rtc.common.scriptengine.internal;

import com.ibm.team.rtc.common.scriptengine.AbstractScriptType;
import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverter;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverterFactory;
import com.ibm.team.rtc.common.scriptengine.IScriptableProxy;
import com.ibm.team.rtc.common.scriptengine.TypeConversionException;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.IDojoTypeContext;
import com.ibm.team.rtc.common.scriptengine.internal.bridge.wrapper.ObjectWrapper;
import com.ibm.team.rtc.common.scriptengine.internal.bridge.wrapper.SingleMethodInterfaceWrapper;
import com.ibm.team.rtc.common.scriptengine.internal.types.ITypeConstructorFunction;
import com.ibm.team.rtc.common.scriptengine.internal.util.ExceptionHelper;
import com.ibm.team.rtc.common.scriptengine.internal.util.jdojo.JDojoTypeUtils;
import com.ibm.team.rtc.common.scriptengine.internal.util.jdojo.ProxyFactory;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

public class DojoScriptTypeConverterFactory implements IScriptTypeConverterFactory {

	/**
	 * Compared against class names in createConverter and DynamicConversion.toJava, not against a
	 * class reference.
	 */
	private static final String RHINO_NATIVE_DATE = "org.mozilla.javascript.NativeDate"; //$NON-NLS-1$
	
	//Java string that stands for the script value undefined in string conversions
	private static final String UNDEFINED_LITERAL = "undefined"; //$NON-NLS-1$
	
	/**
	 * Cache key for converters and wrapper constructors. Both fields may be null, and equals and
	 * hashCode handle null, so (X, null) and (X, Object) are different keys.
	 */
	private static class TypePair {
		
		public final Class<?> concreteType;
		
		/**
		 * When not null, the wrapper search in computeClassOrder keeps only supertypes of
		 * concreteType that are assignable to this type.
		 */
		public final Class<?> rootType;
		
		public TypePair(Class<?> concreteType, Class<?> rootType) {
			this.concreteType = concreteType;
			this.rootType = rootType;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((concreteType == null) ? 0 : concreteType.hashCode());
			result = prime * result
					+ ((rootType == null) ? 0 : rootType.hashCode());
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			TypePair other = (TypePair) obj;
			if (concreteType == null) {
				if (other.concreteType != null)
					return false;
			} else if (!concreteType.equals(other.concreteType))
				return false;
			if (rootType == null) {
				if (other.rootType != null)
					return false;
			} else if (!rootType.equals(other.rootType))
				return false;
			return true;
		}
		
	}	
		
	private final Set<Class<?>> fRegistredWrappers;
	
	/**
	 * Holds registrations keyed (source type, null) and memoized lookup results keyed (type, root
	 * type), including null results. Entries keyed (type, null) therefore serve both as
	 * registrations and as results of lookups made without a root type.
	 */
	private final Map<TypePair, Constructor<?>> fWrapperConstructors;
	
	/**
	 * One converter per (type, root type), filled by getConverter.
	 */
	private final Map<TypePair, IScriptTypeConverter> fConverterCache;
	
	private final IScriptEnvironment fScriptEnvironment;
	
	/**
	 * Constructor function for objects that have no more specific type; it reports the name of the
	 * script Object prototype and Object.class.
	 */
	private final ITypeConstructorFunction fOpaqueObjectCtorFunction;

	/**
	 * Untyped default, array and date converters, used by DynamicConversion.toJava for script
	 * values of unknown type.
	 */
	private final IScriptTypeConverter fDefaultConverter;

	private final IScriptTypeConverter fDefaultArrayConverter;

	private final IScriptTypeConverter fDefaultDateConverter;
	
	/**
	 * Maps a Java object and a target type to its script wrapper, so repeated conversions return
	 * the same wrapper.
	 */
	private final WrapperCache fObjectWrappers;

	/**
	 * Maps a script object and a target type to the Java value or proxy made from it.
	 */
	private final WrapperCache fScriptProxies;

	private final ProxyFactory fProxyFactory;
	
	public DojoScriptTypeConverterFactory(IScriptEnvironment scriptEnvironment) {
		// The registries and caches are created first, because the ArrayConversion built at the
		// end of this constructor already calls getConverter.
		fRegistredWrappers = Collections.synchronizedSet(new HashSet<Class<?>>());
		fWrapperConstructors = Collections.synchronizedMap(new HashMap<TypePair, Constructor<?>>());
		fConverterCache = Collections.synchronizedMap(new HashMap<TypePair, IScriptTypeConverter>());
		fObjectWrappers = new WrapperCache();
		fScriptProxies = new WrapperCache();
		fScriptEnvironment = scriptEnvironment;
		fProxyFactory = new ProxyFactory(scriptEnvironment);
		// The Object prototype can only be read with a Context and scope, so it is fetched once
		// through the environment and captured by the function below.
		final Scriptable objectPrototype = scriptEnvironment.execute(new IScriptRunnable<Scriptable, RuntimeException>() {

			public Scriptable run(Context cx, Scriptable scope) throws RuntimeException {
				return ScriptableObject.getObjectPrototype(scope);
			}
		});
		fOpaqueObjectCtorFunction = new ITypeConstructorFunction() {
			
			public String getScriptTypeName() {
				return objectPrototype.getClassName();
			}
			
			public Class<?> getJavaTypeClass() {
				return Object.class;
			}
			
			public Scriptable getClassPrototype() {
				return objectPrototype;
			}
		};
		// A null type class selects the untyped path of DefaultTypeConversion, which wraps objects
		// opaquely and builds proxies with no target type.
		fDefaultConverter = new DefaultTypeConversion(null);
		// Builds the element converter through getConverter(Object.class), so the cache already
		// holds a DynamicConversion for Object when construction ends.
		fDefaultArrayConverter = new ArrayConversion(Object[].class);
		fDefaultDateConverter = new DateConversion();
	}

	public IScriptTypeConverter getConverter(Class<?> typeClass) {
		return getConverter(typeClass, null);
	}

	/**
	 * The root type becomes part of the key, so one class can have different converters under
	 * different roots when the wrapper search gives different results.
	 */
	public IScriptTypeConverter getConverter(Class<?> typeClass, Class<?> rootType) {
		final TypePair key = new TypePair(typeClass, rootType);
		
		IScriptTypeConverter typeConverter = fConverterCache.get(key);
		if (typeConverter == null) {
			typeConverter = createConverter(typeClass, rootType);
			fConverterCache.put(key, typeConverter);
		}
		return typeConverter;
	}

	private IScriptTypeConverter createConverter(Class<?> typeClass, Class<?> rootType) {
		// An anonymous class implements at most one interface or extends one class. It is replaced
		// by that type, so an anonymous Runnable converts as Runnable.
		if (typeClass.isAnonymousClass()) {
			Class<?>[] interfaces = typeClass.getInterfaces();
			Assert.isTrue(interfaces.length <= 1);
			if (interfaces.length == 1) {
				typeClass = interfaces[0];
			} else {
				typeClass = typeClass.getSuperclass();
			}
		} else if (Proxy.isProxyClass(typeClass)) {
			Class<?>[] interfaces = typeClass.getInterfaces();
			if (interfaces.length == 1) {
				typeClass = interfaces[0];
			}
		}
		
		// The checks use identity, not assignability, so the order matters only among the later
		// branches. Number.class maps to DoubleConversion, and Object.class alone reaches
		// DynamicConversion.
		if (typeClass == String.class) {
			return new StringConversion();
		} else if ((typeClass == Integer.class) || (typeClass == int.class)) {
			return new IntegerConversion();
		} else if ((typeClass == Short.class) || (typeClass == short.class)) {
			return new ShortConversion();
		} else if ((typeClass == Long.class) || (typeClass == long.class)) {
			return new LongConversion();
		} else if ((typeClass == Double.class) || (typeClass == double.class) || (typeClass == Number.class)) {
			return new DoubleConversion();
		} else if ((typeClass == Boolean.class) || (typeClass == boolean.class)) {
			return new BooleanConversion();
		} else if (typeClass == Date.class || typeClass == Timestamp.class || RHINO_NATIVE_DATE.equals(typeClass.getName())) {
			return new DateConversion();
		} else if (typeClass == Void.class || (typeClass == void.class) || (typeClass == Undefined.class)) {
			return new VoidConversion();
		} else if (typeClass == Class.class || typeClass == ITypeConstructorFunction.class) {
			return new TypeClassConversion();
		} else if (Scriptable.class.isAssignableFrom(typeClass)) {
			return new ScriptableConversion();
		} else if (typeClass.isArray()) {
			return new ArrayConversion(typeClass);
		} else if (!typeClass.equals(Object.class)) {
			Constructor<?> constructor = findContributedWrapper(typeClass, rootType);
			if (constructor != null) {
				return new ContributedWrapperConversion(constructor);
			} else {
				return new DefaultTypeConversion(typeClass); // Wrapper convert using java reflect
			}
		} else {
			return new DynamicConversion();
		}
	}

     public void registerWrapper(Class<?> typeClass) {

		WrapType wrapType = typeClass.getAnnotation(WrapType.class);
   		if (wrapType != null) {
   			try {
				Constructor<?> constructor = typeClass.getConstructor(Context.class, Scriptable.class, wrapType.value());
	   			fWrapperConstructors.put(new TypePair(wrapType.value(), null), constructor);
	   			fRegistredWrappers.add(wrapType.value());
			} catch (SecurityException e) {
				// ignore
			} catch (NoSuchMethodException e) {
				Assert.isTrue(false, "Constructor with the parameters [Context, Scriptable, Object] is expected");  //$NON-NLS-1$
			}
   		}
     	
     }

	/**
	 * Empties only the wrapper and proxy caches; converters and wrapper lookups stay cached.
	 */
	public void cleanup() {
		fObjectWrappers.cleanup();
		fScriptProxies.cleanup();
	}

	private class StringConversion implements IScriptTypeConverter {

		public Object toScript(Context cx, Scriptable scope, Object javaObject) {
			// This is an identity check, so only the constant instance, as returned by toJava,
			// maps back to undefined. A string with the same characters built at run time, for
			// example by concatenation, stays a string.
			if (javaObject == UNDEFINED_LITERAL) {
				return Undefined.instance;
			}
			Assert.isLegal(javaObject == null || javaObject instanceof String);
			return javaObject;
		}
		
		public String toJava(Context cx, Scriptable scope, Object scriptObject) {
			if (scriptObject == null) {
				return null;
			}
			if (scriptObject == Undefined.instance) {
				return UNDEFINED_LITERAL;
			}
			if (scriptObject instanceof String) {
				return (String) scriptObject;
			}
			if (scriptObject instanceof Scriptable) {
				// A script object is turned into its default value with a String hint, and the
				// primitive is converted by one more pass through this method.
				scriptObject = ((Scriptable) scriptObject).getDefaultValue(String.class);
				if (scriptObject instanceof Scriptable) {
					throw new TypeConversionException("Primitive value expected", scriptObject); //$NON-NLS-1$
				}
				return toJava(cx, scope, scriptObject);
			}
			// Numbers use Java toString, so a Double of 3 gives "3.0", not the script form "3".
			Assert.isTrue(scriptObject instanceof Number || scriptObject instanceof Boolean);
			final String numberStr = scriptObject.toString();
			return numberStr;
		}
	}
	
	private class IntegerConversion implements IScriptTypeConverter {

		public Object toScript(Context cx, Scriptable scope, Object javaObject) {
			Assert.isLegal(javaObject == null || javaObject instanceof Integer);
			return javaObject;
		}
		
		public Integer toJava(Context cx, Scriptable scope, Object scriptObject) {
			if (scriptObject == null) {
				return null;
			}
			if (scriptObject instanceof Integer) {
				return (Integer) scriptObject;
			}
			// toInt32 truncates and wraps modulo 2^32: 2.7 gives 2, and 4294967297 gives 1.
			return ScriptRuntime.toInt32(scriptObject);
		}
	}

	private class ShortConversion implements IScriptTypeConverter {

		public Object toScript(Context cx, Scriptable scope, Object javaObject) {
			Assert.isLegal(javaObject == null || javaObject instanceof Short);
			return javaObject;
		}
		
		public Short toJava(Context cx, Scriptable scope, Object scriptObject) {
			if (scriptObject == null) {
				return null;
			}
			if (scriptObject instanceof Short) {
				return (Short) scriptObject;
			}
			if (scriptObject instanceof Integer) {
				// Narrowing wraps, so 70000 becomes 4464.
				return ((Number) scriptObject).shortValue();
			}
			return (short) ScriptRuntime.toInt32(scriptObject);
		}
	}

	private class LongConversion implements IScriptTypeConverter {

		public Object toScript(Context cx, Scriptable scope, Object javaObject) {
			Assert.isLegal(javaObject == null || javaObject instanceof Long);
			return javaObject;
		}
		
		public Long toJava(Context cx, Scriptable scope, Object scriptObject) {
			if (scriptObject == null) {
				return null;
			}
			if (scriptObject instanceof Long) {
				return (Long) scriptObject;
			}
			if (scriptObject instanceof Integer) {
				return ((Number) scriptObject).longValue();
			}
			// A Double is truncated, so 2.9 gives 2. Any other value goes through toInt32, which
			// limits it to 32 bits: the string "5000000000" gives 705032704.
			if (scriptObject instanceof Double) {
				return ((Number) scriptObject).longValue();
			}
			return (long) ScriptRuntime.toInt32(scriptObject);
		}
	}

	private class DoubleConversion implements IScriptTypeConverter {

		public Object toScript(Context cx, Scriptable scope, Object javaObject) {
			Assert.isLegal(javaObject == null || javaObject instanceof Double);
			return javaObject;
		}
		
		public Double toJava(Context cx, Scriptable scope, Object scriptObject) {
			if (scriptObject == null) {
				return null;
			}
			if (scriptObject instanceof Double) {
				return (Double) scriptObject;
			}
			// Uses script number rules, so "abc" gives NaN and the Integer 3 gives 3.0.
			return ScriptRuntime.toNumber(scriptObject);
		}
	}

	private class BooleanConversion implements IScriptTypeConverter {

		public Object toScript(Context cx, Scriptable scope, Object javaObject) {
			Assert.isLegal(javaObject == null || javaObject instanceof Boolean);
			return javaObject;
		}
		
		public Boolean toJava(Context cx, Scriptable scope, Object scriptObject) {
			if (scriptObject == null) {
				return null;
			}
			if (scriptObject instanceof Boolean) {
				return (Boolean) scriptObject;
			}
			// Uses script truthiness, so "" and 0 give false.
			return ScriptRuntime.toBoolean(scriptObject);
		}
	}

	private class DateConversion implements IScriptTypeConverter {

		private static final String DATE_CLASS = "Date"; //$NON-NLS-1$

		public Object toScript(Context cx, Scriptable scope, Object javaObject) {
			if (javaObject == null) {
				return null;
			}
			Assert.isLegal(javaObject instanceof Date);
			// Builds a script Date from epoch milliseconds, so any sub-millisecond part of a
			// Timestamp is lost.
			return cx.newObject(scope, DATE_CLASS, new Object[] { ((Date) javaObject).getTime() });
		}
		
		public Date toJava(Context cx, Scriptable scope, Object scriptObject) {
			if (scriptObject == null) {
				return null;
			}
			Assert.isLegal(scriptObject instanceof Scriptable);
			// Only objects whose script class name is "Date" are accepted. The time is read
			// through the script getTime method and returned as a Timestamp, which is a Date
			// subclass.
			Assert.isLegal(DATE_CLASS.equals(((Scriptable)scriptObject).getClassName()));
			
			Object result = ScriptableObject.callMethod((Scriptable) scriptObject, "getTime", Context.emptyArgs);  //$NON-NLS-1$
			Assert.isTrue(result instanceof Number);
			return new Timestamp(((Number)result).longValue());
		}
	}

	
	private class VoidConversion implements IScriptTypeConverter {

		public Object toScript(Context cx, Scriptable scope, Object javaObject) {
			Assert.isLegal(javaObject == null || javaObject == Undefined.instance);
			return Undefined.instance;
		}
		
		public Void toJava(Context cx, Scriptable scope, Object scriptObject) {
			// Any script value converts to Java null.
			return null;
		}
	}

	private class TypeClassConversion implements IScriptTypeConverter {

		public Object toScript(Context cx, Scriptable scope, Object javaObject) {
			if (javaObject == null) {
				return null;
			}
			if (javaObject instanceof Class<?>) {
				// When a wrapper is registered for the class, the script side gets the constructor
				// function of the wrapper class instead of the raw class.
				Constructor<?> constructor = findContributedWrapper((Class<?>) javaObject, null);
				if (constructor != null) {
					javaObject = constructor.getDeclaringClass();
				}
				return getTypeConstructorFunction((Class<?>) javaObject);
			}
			throw new TypeConversionException(String.format("Cant convert value of type '%s' to a constructor function",  //$NON-NLS-1$
					javaObject.getClass().getName()), javaObject);
		}
		
		public Class<?> toJava(Context cx, Scriptable scope, Object scriptObject) {
			// Only ITypeConstructorFunction instances carry a Java class; the three no-value
			// markers give null, and anything else is rejected.
			if (scriptObject == null || scriptObject == Undefined.instance || scriptObject == Scriptable.NOT_FOUND) {
				return null;
			}
			if (scriptObject instanceof ITypeConstructorFunction) {
				return ((ITypeConstructorFunction)scriptObject).getJavaTypeClass();
			}
			throw new TypeConversionException(String.format("Cant convert value of type '%s' to java.lang.Class",  //$NON-NLS-1$
					ScriptRuntime.typeof(scriptObject)), scriptObject);
		}
	}
	
	private class ScriptableConversion implements IScriptTypeConverter {

		public Object toScript(Context cx, Scriptable scope, Object javaObject) {
			if (javaObject == null) {
				return null;
			}
			
			// A Java proxy that stands for a script object is turned back into that script object.
			if (javaObject instanceof IScriptableProxy) {
				return ((IScriptableProxy)javaObject).getProxySubject();
			}
			
			if (javaObject instanceof Scriptable) {
				return javaObject;
			}
		
			throw new TypeConversionException(String.format("Cant convert object of type '%s' to Scriptable", //$NON-NLS-1$
				javaObject.getClass().getName()), javaObject);
		}
		
		public Scriptable toJava(Context cx, Scriptable scope, Object scriptObject) {
			// Java null, Undefined.instance and Scriptable.NOT_FOUND are all treated as no value.
			if (scriptObject == null || scriptObject == Undefined.instance || scriptObject == Scriptable.NOT_FOUND) {
				return null;
			}
			if (scriptObject instanceof Scriptable) {
				return (Scriptable) scriptObject;
			}
			throw new TypeConversionException(String.format("Cant convert value of type '%s' to Scriptable",  //$NON-NLS-1$
					ScriptRuntime.typeof(scriptObject)), scriptObject);
		}
	}

	/**
	 * Converts Java arrays. The element converter is resolved at construction, for example
	 * IntegerConversion for int[].
	 */
	private class ArrayConversion implements IScriptTypeConverter {

		private final Class<?> fArrayType;
		
		private final Class<?> fElementType;
		
		private final IScriptTypeConverter fElementConverter;
		
		public ArrayConversion(Class<?> arrayType) {
			fArrayType = arrayType;
			Assert.isTrue(arrayType.isArray());
			fElementType = arrayType.getComponentType(); 
			fElementConverter = getConverter(fElementType);
		}
		
		public Object toScript(Context cx, Scriptable scope, Object javaObject) {
			if (javaObject == null) {
				return null;
			}

			// The array is wrapped as it is, and its elements are not converted. The wrapper is
			// cached per (array, array type), so the same array yields the same wrapper.
			Object wrapper = fObjectWrappers.get(javaObject, fArrayType);
			if (wrapper == null) {
				wrapper = new NativeJavaArray(scope, javaObject);
				fObjectWrappers.put(javaObject, fArrayType, wrapper);
			}
			return wrapper;
		}
		
		public Object toJava(Context cx, Scriptable scope, Object scriptObject) {
			if (scriptObject == null || scriptObject == Undefined.instance || scriptObject == Scriptable.NOT_FOUND) {
				return null;
			}
			if (scriptObject instanceof NativeJavaArray) {
				// A wrapped Java array is returned without copying and without checking that it
				// matches fArrayType.
				return ((NativeJavaObject) scriptObject).unwrap();
			}
			long lengthAsLong = 0;
			if (scriptObject instanceof NativeArray) {
				lengthAsLong = ((NativeArray) scriptObject).getLength();
			} else {
				// Objects other than NativeArray must expose a length, which is read as an
				// unsigned 32-bit value; lengths above Integer.MAX_VALUE are rejected.
				lengthAsLong = ScriptRuntime.toUint32(ScriptRuntime.getObjectProp(scriptObject, "length", cx)); //$NON-NLS-1$
			}
			if (lengthAsLong > Integer.MAX_VALUE) {
				throw new IllegalArgumentException();
			}
			int length = (int) lengthAsLong;
			Object result = Array.newInstance(fElementType, length);
			for (int i = 0; i < length; i++) {
				// Builds a new array and converts each element. For example, the script array [1,
				// "2"] converted to int[] gives {1, 2}.
				Array.set(result, i, fElementConverter.toJava(cx, scope, ScriptableObject.getProperty((Scriptable) scriptObject, i)));
			}
			return result;
		}
	}

	/**
	 * Used for values typed only as Object; it picks a conversion from the runtime value.
	 */
	private class DynamicConversion implements IScriptTypeConverter {
		
		public Object toScript(Context cx, Scriptable scope, Object javaObject) {
			if (javaObject == null) {
				return null;
			}

			if (javaObject instanceof String || javaObject instanceof Number || javaObject instanceof Boolean) {
				return javaObject;
			}
			
			if (javaObject instanceof IScriptableProxy) {
				return ((IScriptableProxy)javaObject).getProxySubject();
			}
			
			// Delegates to the converter for the runtime class. Only an object whose class is
			// exactly Object gets this same converter back and is wrapped opaquely below, while a
			// Date, for example, goes to DateConversion.
			IScriptTypeConverter subjectConversion = getConverter(javaObject.getClass());
			if (subjectConversion != this) {
				return subjectConversion.toScript(cx, scope, javaObject);
			}
			
			Object wrapper = fObjectWrappers.get(javaObject, null);
			if (wrapper == null) {
				wrapper = new ObjectWrapper(cx, scope, javaObject, fOpaqueObjectCtorFunction, fScriptEnvironment);
				fObjectWrappers.put(javaObject, null, wrapper);
			}
			return wrapper;
		}
		
		public Object toJava(Context cx, Scriptable scope, Object scriptObject) {
			if (scriptObject == null || scriptObject == Undefined.instance || scriptObject == Scriptable.NOT_FOUND) {
				return null;
			}

			if (scriptObject instanceof String || scriptObject instanceof Number || scriptObject instanceof Boolean) {
				return scriptObject;
			}

			// Wrapped Java objects are unwrapped first, and script types that are already Java
			// objects are returned unchanged.
			if (scriptObject instanceof Wrapper) {
				return ((Wrapper) scriptObject).unwrap();
			}

			if (scriptObject instanceof AbstractScriptType) {
				return scriptObject;
			}
			
			Object proxy = fScriptProxies.get(scriptObject, Object.class);
			if (proxy == null) {
				// Script arrays become a new Object[] on each call and are not cached. Script
				// dates become a Timestamp, and other objects become an untyped proxy; these
				// results are recorded in fScriptProxies.
				if (ScriptRuntime.isArrayObject(scriptObject)) {
					proxy = fDefaultArrayConverter.toJava(cx, scope, scriptObject);
				} else {
					if (RHINO_NATIVE_DATE.equals(scriptObject.getClass().getName())) {
						proxy = fDefaultDateConverter.toJava(cx, scope, scriptObject);
					} else {
						proxy = fDefaultConverter.toJava(cx, scope, scriptObject);
					}
					fScriptProxies.put(scriptObject, null, proxy);
				}
			}
			return proxy;
		}
	}
	
	/**
	 * Converts through reflection and proxies. A null fTypeClass means untyped.
	 */
	private class DefaultTypeConversion implements IScriptTypeConverter {
		
		private final Class<?> fTypeClass;
		
		private final Method fSingleMethodInterfaceMethod;
		
		public DefaultTypeConversion(Class<?> typeClass) {
			fTypeClass = typeClass;
			if (typeClass != null) {
				// Holds what JDojoTypeUtils.findSingleMethod reports for the type, and null when
				// the type is untyped.
				fSingleMethodInterfaceMethod = JDojoTypeUtils.findSingleMethod(typeClass);
			} else {
				fSingleMethodInterfaceMethod = null;
			}
		}
		
		public Object toScript(Context cx, Scriptable scope, Object javaObject) {
			if (javaObject == null) {
				return null;
			}

			if (javaObject instanceof IScriptableProxy) {
				Scriptable proxySubject = ((IScriptableProxy)javaObject).getProxySubject();
				// A proxy's script subject is returned when the type has no single method, or when
				// the subject is a Function. Otherwise the proxy itself is wrapped below.
				if (fSingleMethodInterfaceMethod == null || proxySubject instanceof Function) {
					return proxySubject;
				}
			}
			
			if (javaObject instanceof Scriptable) {
				return javaObject;
			}
			
			// Wrappers are cached per (object, declared type), so one object can get different
			// wrappers under different declared types.
			Object wrapper = fObjectWrappers.get(javaObject, fTypeClass);
			if (wrapper == null) {
				if (fTypeClass != null) {
					if (!fTypeClass.isInstance(javaObject)) {
						throw new TypeConversionException(
							String.format("Value must be of type '%s'", fTypeClass.getName()), javaObject); //$NON-NLS-1$
					}

					// A single-method type gets a wrapper that exposes that one method to scripts.
					if (fSingleMethodInterfaceMethod != null) {
						wrapper = new SingleMethodInterfaceWrapper(scope, javaObject, fSingleMethodInterfaceMethod, fScriptEnvironment);
					} else {
						// For an instance of a subclass, the converter of the runtime class is
						// tried first, so a wrapper registered for the subclass takes precedence.
						// The generic ObjectWrapper uses the constructor function of the runtime
						// class.
						if (!fTypeClass.equals(javaObject.getClass())) {
							IScriptTypeConverter subjectConversion = getConverter(javaObject.getClass());
							if (subjectConversion != this) {
								wrapper = subjectConversion.toScript(cx, scope, javaObject);
							}
						}
						if (wrapper == null) {
							wrapper = new ObjectWrapper(cx, scope, javaObject, getTypeConstructorFunction(javaObject.getClass()), fScriptEnvironment);
						}
					}
				} else {
					wrapper = new ObjectWrapper(cx, scope, javaObject, fOpaqueObjectCtorFunction, fScriptEnvironment);
				}
				Assert.isNotNull(wrapper);
				fObjectWrappers.put(javaObject, fTypeClass, wrapper);
			}
			return wrapper;
		}
		
		
		public Object toJava(Context cx, Scriptable scope, Object scriptObject) {
			if (scriptObject == null || scriptObject == Undefined.instance || scriptObject == Scriptable.NOT_FOUND) {
				return null;
			}
			
			// Wrapped Java objects are unwrapped; other primitives are rejected.
			if (scriptObject instanceof Wrapper) {
				return ((Wrapper) scriptObject).unwrap();
			}
	
			if (!(scriptObject instanceof Scriptable)) {
				throw new TypeConversionException("Expected a Scriptable object", scriptObject); //$NON-NLS-1$
			}

			if (fTypeClass != null && fTypeClass.isInstance(scriptObject)) {
				return scriptObject;
			}
			
			// For untyped targets and interfaces, a Java proxy over the script object is created;
			// Functions get a function proxy. The proxy is cached per (script object, type).
			// Concrete classes that the object is not an instance of cannot be proxied and fall
			// through to the exception.
			if (fTypeClass == null || fTypeClass.isInterface()) {
				Object proxy = fScriptProxies.get(scriptObject, fTypeClass);	
				if (proxy == null) {
					if (scriptObject instanceof Function) {
						proxy = fProxyFactory.createFunctionProxy((Function) scriptObject, fTypeClass);
					} else {
						proxy = fProxyFactory.createProxy((Scriptable) scriptObject, fTypeClass);
					}
					fScriptProxies.put(scriptObject, fTypeClass, proxy);
				}
				return proxy;
			}

			Assert.isNotNull(fTypeClass);
			
			throw new TypeConversionException(
				String.format("Cant convert object to class '%s'", fTypeClass.getName()),  //$NON-NLS-1$
				scriptObject);
		}
	}

	private class ContributedWrapperConversion implements IScriptTypeConverter {

		private final Constructor<?> fConstructor;
		
		private Class<?> fWrapperClass;
		
		private Class<?> fSourceClass;
		
		private Map<Class<?>, Method> fConversionMethods;
		
		public ContributedWrapperConversion(Constructor<?> constructor) {
			fConstructor = constructor;
			fWrapperClass = constructor.getDeclaringClass();
			fSourceClass = fWrapperClass.getAnnotation(WrapType.class).value();
			fConversionMethods = null;
		}
		
		public Object toScript(Context cx, Scriptable scope, Object javaObject) {
			if (javaObject == null) {
				return null;
			}
			if (fWrapperClass.isInstance(javaObject)) {
				return javaObject;
			}
			Object wrapper = fObjectWrappers.get(javaObject, fWrapperClass);
			if (wrapper == null) {
				try {
					// For an instance of a subclass, the runtime class's converter is used, unless
					// it is a registered wrapper whose source type is not a subtype of
					// fSourceClass. For example, with wrappers for Animal and Dog, a Dog converted
					// under the Animal converter gets the Dog wrapper.
					if (!fSourceClass.equals(javaObject.getClass())) {
						IScriptTypeConverter subjectConversion = getConverter(javaObject.getClass());
						boolean useMoreSpecificConversion = subjectConversion != this;
						if (subjectConversion instanceof ContributedWrapperConversion) {
							if (!fSourceClass.isAssignableFrom(((ContributedWrapperConversion) subjectConversion).fSourceClass)) {
								useMoreSpecificConversion = false;
							}
						}
						if (useMoreSpecificConversion) {
							wrapper = subjectConversion.toScript(cx, scope, javaObject);
						} 
					} 
					if (wrapper == null) {
						wrapper = fConstructor.newInstance(cx, scope, javaObject);
					}
				} catch (Exception e) {
					// Reflection and construction failures pass through ExceptionHelper.handle,
					// and the resulting exception is thrown.
					throw ExceptionHelper.handle(e);
				}
				fObjectWrappers.put(javaObject, fWrapperClass, wrapper);
			}
			return wrapper;
		}
		
		public Object toJava(Context cx, Scriptable scope, Object scriptObject) {
			if (scriptObject == null || scriptObject == Undefined.instance || scriptObject == Scriptable.NOT_FOUND) {
				return null;
			}
			
			// Should either be an instance of the wrapper class or be something from which an instance of the wrapper class can be created.
			if (fWrapperClass.isInstance(scriptObject)) {
				return ((AbstractWrapperScriptType) scriptObject).unwrap();
			}
		
			// Each one-parameter convert method is tried. The script value is converted to the
			// parameter type, and the method is invoked on the first non-null result. The order
			// follows HashMap iteration, and failures are skipped. Only static methods can
			// succeed, because the receiver is null.
			Map<Class<?>, Method> conversionMethods = getConversionMethods();
			for (Class<?> compatibleType : conversionMethods.keySet()) {
				IScriptTypeConverter converter = getConverter(compatibleType);
				if (converter != null) {
					try {
						Object o = converter.toJava(cx, scope, scriptObject);
						if (o != null) {
							Method method = conversionMethods.get(compatibleType);
							return method.invoke(null, new Object[] { o });
						}
					} catch (Exception e) {
						// Ignore - move to next if there.
					}
				}				
			}
			throw new TypeConversionException(String.format("Can only convert instances of '%s', but got '%s'", //$NON-NLS-1$
				fWrapperClass.getName(), scriptObject.getClass().getName()), scriptObject);
		}
		
		/**
		 * Collects public methods named convert that take one parameter, keyed by that parameter
		 * type; the wrapper class is scanned once.
		 */
		private Map<Class<?>, Method> getConversionMethods() {
			if (fConversionMethods == null) {
				fConversionMethods = new HashMap<Class<?>, Method>(3);
				for (Method method : fWrapperClass.getMethods()) {
					if (method.getName().equals("convert")) { //$NON-NLS-1$
						Class<?>[] parameterTypes = method.getParameterTypes();
						if (parameterTypes.length == 1) {
							fConversionMethods.put(parameterTypes[0], method);
						}
					}
				}
			}
			return fConversionMethods;
		}
	}

	/**
	 * The environment must adapt to IDojoTypeContext; the type context supplies the constructor
	 * functions.
	 */
	private ITypeConstructorFunction getTypeConstructorFunction(Class<?> type) {
		return fScriptEnvironment.adapt(IDojoTypeContext.class).getTypeConstructorFunction(type);
	}	
	
	
	/**
	 * Finds the wrapper constructor for the nearest registered supertype. The result is memoized
	 * even when null; containsKey separates "searched, none found" from "never searched".
	 */
	@SuppressWarnings({"rawtypes", "unchecked", "null"})
	private Constructor<?> findContributedWrapper(Class<?> typeClass, Class<?> rootType) {
		TypePair key = new TypePair(typeClass, rootType);
		Constructor<?> constructor = fWrapperConstructors.get(key);
		
		if (constructor == null && !fWrapperConstructors.containsKey(key)) {
			List<Class<?>> candidateClasses = new ArrayList<Class<?>>();
			computeClassOrder(typeClass, rootType, candidateClasses);
			// Concrete classes sort first, then interfaces, then proxy classes. Within a category,
			// subtypes come before their supertypes, and unrelated types sort by name. For class
			// Dog extends Animal implements Pet, the order is Dog, Animal, Object, Pet, and the
			// first registered type wins.
			Collections.sort(candidateClasses, new Comparator<Class<?>>() {
				public int compare(Class<?> o1, Class<?> o2) {
					int c1 = category(o1);
					int c2 = category(o2);
					if (c1 != c2) {
						return c1 - c2;
					}
					// Same category, check if one class is assignable from the other.
					if (o1.isAssignableFrom(o2)) {
						return 1;
					}
					if (o2.isAssignableFrom(o1)) {
						return -1;
					}
					return o1.getName().compareTo(o2.getName());
				}
				
				private int category(Class<?> type) {
					if (type.isInterface()) {
						return 1;
					} else if (Proxy.isProxyClass(type)) {
						return 2;
					} else {
						return 0;
					}
				}
			});
			// Only types present in fRegistredWrappers are looked up, under their registration key
			// (type, null).
			for (Class<?> candidateClass : candidateClasses) {
				if (fRegistredWrappers.contains(candidateClass)) {
					constructor = fWrapperConstructors.get(new TypePair(candidateClass, null));
					if (constructor != null) {
						break;
					}
				}
			}
			fWrapperConstructors.put(key, constructor);
		}
		return constructor;
	}
	
	/**
	 * Walks the superclass chain. Each class assignable to rootType is added along with its
	 * interfaces, and the shared seen set keeps an interface from being added twice.
	 */
	private void computeClassOrder(Class<?> sourceClass, Class<?> rootType, Collection<Class<?>> classes) {
		Set<Class<?>> seen = new HashSet<Class<?>>(4);
		Class<?> clazz = sourceClass;
		while (clazz != null) {
			if (rootType == null || rootType.isAssignableFrom(clazz)) {
				classes.add(clazz);
				computeInterfaceOrder(clazz.getInterfaces(), rootType, classes, seen);
			}
			clazz = clazz.getSuperclass();
		}		
	}

	/**
	 * Adds all direct interfaces before recursing into their super-interfaces, so nearer
	 * interfaces come first in the list. Interfaces that fail the root-type test are still marked
	 * seen.
	 */
	private void computeInterfaceOrder(Class<?>[] interfaces, Class<?> rootType, Collection<Class<?>> classes, Set<Class<?>> seen) {
		List<Class<?>> newInterfaces = new ArrayList<Class<?>>(interfaces.length);
		for (int i = 0; i < interfaces.length; i++) {
			Class<?> interfac = interfaces[i];
			if (seen.add(interfac) && (rootType == null || rootType.isAssignableFrom(interfac))) {
				classes.add(interfac);
				newInterfaces.add(interfac);
			}
		}
		for (Iterator<Class<?>> it = newInterfaces.iterator(); it.hasNext();) {
			computeInterfaceOrder(it.next().getInterfaces(), rootType, classes, seen);
		}
	}	
}
