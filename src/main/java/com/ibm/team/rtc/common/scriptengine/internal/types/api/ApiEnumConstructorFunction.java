/*
 * Builds the script constructor for a Java enum. The findConstructor method returns null, so no
 * Java constructor is bound. The initializeClassPrototype method fills the prototype with the
 * methods of the interfaces that ApiUtil reports, compareTo, and read-only name and ordinal
 * properties. It also puts a static read-only values property on the constructor itself. If the
 * Dojo type context marks the enum as an API type, its own declared methods and fields are added
 * as well: static ones on the constructor and instance ones on the prototype. The two nested
 * accessors call the Java getters reflectively and convert the results with IScriptingHelper.
 */
package com.ibm.team.rtc.common.scriptengine.internal.types.api;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.NamedProperty;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.IDojoTypeContext;
import com.ibm.team.rtc.common.scriptengine.internal.ScriptEnginePlugin;
import com.ibm.team.rtc.common.scriptengine.internal.bridge.wrapper.ObjectWrapper;
import com.ibm.team.rtc.common.scriptengine.internal.types.AbstractTypeConstructorFunction;
import com.ibm.team.rtc.common.scriptengine.internal.types.ClassProptotype;
import com.ibm.team.rtc.common.scriptengine.internal.types.FieldAccessor;
import com.ibm.team.rtc.common.scriptengine.internal.util.ExceptionHelper;
import com.ibm.team.rtc.common.scriptengine.internal.util.IScriptingHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ApiEnumConstructorFunction extends AbstractTypeConstructorFunction {
	
	/**
	 * Holds Enum.name() and Enum.ordinal(), looked up once; each becomes a read-only prototype
	 * property named after its method.
	 */
	private static final List<Method> GETTERS;
	private static final Method COMPARE_TO;
	
	static {
		// A failed lookup is rethrown as a RuntimeException, which makes initialization of this
		// class fail.
		try {
			GETTERS = Arrays.asList(Enum.class.getMethod("name"), Enum.class.getMethod("ordinal"));
			COMPARE_TO = Enum.class.getMethod("compareTo", new Class<?>[] {Enum.class});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public ApiEnumConstructorFunction(Class<?> typeClass, IScriptEnvironment scriptEnvironment) {
		super(typeClass, scriptEnvironment);
	}

	@Override
	public String getScriptTypeName() {
		// Java separates nested class names with '$'; replacing it gives a dotted script path, so
		// a.b.Outer$Color becomes a.b.Outer.Color.
		return fTypeClass.getName().replace('$', '.');
	}

	@Override
	public Class<?> getJavaTypeClass() {
		return fTypeClass;
	}

	@Override
	protected Constructor<?> findConstructor(IScriptEnvironment scriptEnvironment) {
		return null;
	}
	
	@Override
	protected ClassProptotype createClassPrototype(IScriptEnvironment scriptEnvironment) {
		return new ClassProptotype(this, null);
	}

	@Override
	protected void initializeClassPrototype(IScriptEnvironment scriptEnvironment) {
		IDojoTypeContext dojoTypeContext = scriptEnvironment.adapt(IDojoTypeContext.class);
		
		final ClassProptotype classPrototype = getClassPrototype();
		
		Set<Class<?>> typeInterfaces = ApiUtil.findNewApiInterfaces(fTypeClass, dojoTypeContext);
		// The same interface set is both recorded as supported on the prototype and used below to
		// define the prototype functions.
		classPrototype.setSupportedInterfaces(typeInterfaces, scriptEnvironment);
		
		for (Class<?> typeInterface : typeInterfaces) {
			for (Method method : typeInterface.getDeclaredMethods()) {
				classPrototype.defineFunction(new ApiMethodWrapperFunction(method, scriptEnvironment));
			}	
		}
		// Defined on every enum prototype, whatever interfaces were found.
		classPrototype.defineFunction(new ApiMethodWrapperFunction(COMPARE_TO, scriptEnvironment));
		
		for (Method getter : GETTERS) {
			classPrototype.defineProperty(new EnumLiteralPropertyAccessor(getter, scriptEnvironment));
		}
		
		// add static values member
		Method valuesGetter = null;
		try {
			valuesGetter = fTypeClass.getMethod("values");
			ValuesAccessor valuesAccessor = new ValuesAccessor(valuesGetter, scriptEnvironment);
			// Defined on the constructor, not the prototype, so scripts read it as a static
			// member; PERMANENT and READONLY stop scripts from deleting or reassigning it, and
			// ValuesAccessor.GETTER routes each read to getValue.
			defineProperty(valuesAccessor.getPropertyName(), valuesAccessor, ValuesAccessor.GETTER, null, ScriptableObject.PERMANENT | ScriptableObject.READONLY);
		} catch (Exception e) {
			// The failure is only logged, so the enum is still defined, just without the values
			// property.
			ScriptEnginePlugin.log(e);
		}
		
		// Members declared on the enum itself are exposed only when the Dojo type context reports
		// it as an API type.
		if (dojoTypeContext.isApiType(fTypeClass)) {
			for (Method method : fTypeClass.getDeclaredMethods()) {
				if (Modifier.isStatic(method.getModifiers())) {
					if (method != valuesGetter) {
						defineStaticFunction(new ApiMethodWrapperFunction(method, scriptEnvironment));
					}
				} else {
					classPrototype.defineFunction(new ApiMethodWrapperFunction(method, scriptEnvironment));
				}
			}
			for (Field field : fTypeClass.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					defineStaticField(new FieldAccessor(field, scriptEnvironment));
				} else {
					classPrototype.defineProperty(new FieldAccessor(field, scriptEnvironment));
				}
			}
		}
	}
	
	/**
	 * Read-only instance property that calls a no-argument getter on the Java enum constant
	 * wrapped by the script object.
	 */
	private static class EnumLiteralPropertyAccessor implements NamedProperty {
		
		private final String fName;
		private final Method fGetter;
		private final IScriptingHelper fScriptingHelper;

		public EnumLiteralPropertyAccessor(Method method, IScriptEnvironment scriptEnvironment) {
			fName = method.getName();
			fGetter = method;
			fScriptingHelper = scriptEnvironment.adapt(IScriptingHelper.class);
		}
		
		@Override
		public String getPropertyName() {
			return fName;
		}

		@Override
		public boolean isReadonly() {
			return true;
		}

		@Override
		public Object getValue(Scriptable start) {
			// The receiver must be an ObjectWrapper holding an instance of the getter's declaring
			// class; otherwise Assert.isLegal throws before any invocation.
			Assert.isLegal(start instanceof ObjectWrapper);
			Object subject = ((ObjectWrapper) start).unwrap();
			Assert.isLegal(fGetter.getDeclaringClass().isInstance(subject));
			
			try {
				// The result is converted by the declared return type; for example, ordinal()
				// yields an int.
				return fScriptingHelper.convertToScript(fGetter.invoke(subject), fGetter.getReturnType());
			} catch (Exception e) {
				// Reflection failures go through ExceptionHelper.handle, and its result is thrown.
				throw ExceptionHelper.handle(e);
			}
		}

		@Override
		public void setValue(Scriptable start, Object value) {
			// Any write fails the assertion; isReadonly reports true so callers should never reach
			// this.
			Assert.isTrue(false);
		}
		
	}
	
	/**
	 * Static property whose value is the enum's values() array, converted to a script value.
	 */
	private static class ValuesAccessor implements NamedProperty {
		
		/**
		 * Reflective handle to getValue(Scriptable), passed to defineProperty as the property's
		 * getter.
		 */
		public static final Method GETTER;
		
		static {
			try {
				GETTER = ValuesAccessor.class.getMethod("getValue", Scriptable.class);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		
		private final Method fValuesGetter;
		private final IScriptingHelper fScriptingHelper;

		public ValuesAccessor(Method valuesGetter, IScriptEnvironment scriptEnvironment) {
			fValuesGetter = valuesGetter;
			fScriptingHelper = scriptEnvironment.adapt(IScriptingHelper.class);
		}

		@Override
		public String getPropertyName() {
			return fValuesGetter.getName();
		}

		@Override
		public boolean isReadonly() {
			return true;
		}

		@Override
		public Object getValue(Scriptable start) {
			try {
				// The receiver is null because values() is static; each read calls values() again.
				return fScriptingHelper.convertToScript(fValuesGetter.invoke(null), fValuesGetter.getReturnType());
			} catch (Exception e) {
				throw ExceptionHelper.handle(e);
			}
		}

		@Override
		public void setValue(Scriptable start, Object value) {
			Assert.isTrue(false);
		}
		
	}
	
}
