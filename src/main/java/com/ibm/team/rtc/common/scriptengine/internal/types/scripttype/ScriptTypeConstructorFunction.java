/*
 * Turns an AbstractScriptType subclass into a script constructor function by reading its
 * annotations through reflection. The script constructor is the first public @Constructor whose
 * parameters start with (Context, Scriptable). The prototype chain links to the nearest @Stub
 * superclass's constructor function. Initialization walks the class and its superclasses below
 * that stub or AbstractScriptType. It publishes @Function methods, @Property getter and setter
 * pairs and static final @Constant fields.
 */
package com.ibm.team.rtc.common.scriptengine.internal.types.scripttype;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.rtc.common.scriptengine.AbstractScriptType;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.annotation.Constant;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.Property;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.IDojoTypeContext;
import com.ibm.team.rtc.common.scriptengine.internal.ScriptEnginePlugin;
import com.ibm.team.rtc.common.scriptengine.internal.types.AbstractTypeConstructorFunction;
import com.ibm.team.rtc.common.scriptengine.internal.types.ClassProptotype;
import com.ibm.team.rtc.common.scriptengine.internal.types.ITypeConstructorFunction;
import com.ibm.team.rtc.common.scriptengine.internal.util.IScriptingHelper;
import com.ibm.team.rtc.common.scriptengine.internal.util.jdojo.JDojoTypeUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class ScriptTypeConstructorFunction extends AbstractTypeConstructorFunction {

	public ScriptTypeConstructorFunction(Class<? extends AbstractScriptType> typeClass, IScriptEnvironment scriptEnvironment) {
		super(typeClass, scriptEnvironment);
	}

	@Override
	public String getScriptTypeName() {
		return JDojoTypeUtils.getScriptTypeName(fTypeClass);
	}

	@Override
	public Class<?> getJavaTypeClass() {
		WrapType anno = fTypeClass.getAnnotation(WrapType.class);
		return anno != null ? anno.value() : fTypeClass;
	}

	/**
	 * Searches only public constructors, in the order reflection returns them. Annotated
	 * constructors with another signature are logged with a new Exception so that the log shows a
	 * stack trace. Returns null when no constructor matches.
	 */
	@Override
	protected Constructor<?> findConstructor(IScriptEnvironment scriptEnvironment) {
		for (Constructor<?> constructor : fTypeClass.getConstructors()) {
			if (constructor.getAnnotation(com.ibm.team.rtc.common.scriptengine.annotation.Constructor.class) != null) {
				// check the signature to be compatible with (Context, Scriptable, ..other args ..);
				Class<?>[] argTypes = constructor.getParameterTypes();
				if (argTypes.length >= 2 && argTypes[0] == Context.class && argTypes[1] == Scriptable.class) {
					return constructor;
				}
				
				ScriptEnginePlugin.log(String.format("WARNING: skipped declared constructor of type '%s' due to an invalid signature",
						getScriptTypeName()),
						new Exception());
			}
		}
		return null;
	}

	@Override
	protected ClassProptotype createClassPrototype(IScriptEnvironment scriptEnvironment) {
		ITypeConstructorFunction superTypeClassPrototype = null;
		
		Class<?> superClass = fTypeClass.getSuperclass();
		while (AbstractScriptType.class != superClass) {
			
			if (superClass.getAnnotation(Stub.class) != null) {
				IDojoTypeContext typeContext = scriptEnvironment.adapt(IDojoTypeContext.class);
				superTypeClassPrototype = typeContext.getTypeConstructorFunction(superClass);
				break;
			}
			
			superClass = superClass.getSuperclass();
		}

		return new ClassProptotype(this, superTypeClassPrototype);
	}

	@Override
	protected void initializeClassPrototype(IScriptEnvironment scriptEnvironment) {
		IScriptingHelper scriptingHelper = scriptEnvironment.adapt(IScriptingHelper.class);
		
		ClassProptotype classPrototype = getClassPrototype();
		Map<String, Method[]> getterSetterProperties = new HashMap<String, Method[]>();
		
		Class<?> currentSuperClass = fTypeClass;
		// Visits the type first and then its superclasses. It stops before AbstractScriptType or a
		// @Stub class, because members from there up come through the super prototype.
		do {
			for (Method method : currentSuperClass.getDeclaredMethods()) {
				if (method.getAnnotation(Function.class) != null) {
					ScriptTypeMethodWrapperFunction function = new ScriptTypeMethodWrapperFunction(method, scriptEnvironment);
					// Static @Function methods become functions on the constructor itself.
					// Instance methods go on the shared class prototype.
					if (Modifier.isStatic(method.getModifiers())) {
						defineStaticFunction(function);
					} else {
						classPrototype.defineFunction(function);
					}
				}
				
				Property propertyAnno = method.getAnnotation(Property.class);
				if (propertyAnno != null) {
					String propertyName = propertyAnno.name();
					Method[] methodsForProperty = getterSetterProperties.get(propertyName);
					if (methodsForProperty == null) {
						methodsForProperty = new Method[2];
						getterSetterProperties.put(propertyName, methodsForProperty);
					}
					// Slot 0 holds the getter and slot 1 the setter. Each property name ends with
					// one two-slot array, even when its accessors are declared on different
					// classes in the walk.
					int index = propertyAnno.accessor() == Property.Kind.Getter ? 0 : 1;
					methodsForProperty[index] = method;
				}
			}
			
			for (Field field : currentSuperClass.getDeclaredFields()) {
				Constant const_anno = field.getAnnotation(Constant.class);
				if (const_anno != null) {
					// An empty annotation value means the Java field name is used, so @Constant on
					// MAX_SIZE publishes "MAX_SIZE".
					String constName = "".equals(const_anno.value()) ? field.getName() : const_anno.value();
					// Only static final fields can be read with a null receiver and keep a fixed
					// value, which matches the READONLY | PERMANENT property defined on the
					// constructor.
					if (Modifier.isStatic(field.getModifiers()) &&  Modifier.isFinal(field.getModifiers())) {
						try {
							defineProperty(this, constName, 
									scriptingHelper.convertToScript(field.get((Object) null), field.getType()), 
									READONLY | PERMANENT);
						} catch (Exception e) {
							ScriptEnginePlugin.log(String.format("WARNING: failed to define constant '%s' on type '%s'",
									field.getName(),
									getScriptTypeName()), e);
						}
					} else {
						ScriptEnginePlugin.log(String.format("WARNING: skipped non-static, non-final const '%s' on type '%s'",
								constName,
								getScriptTypeName()), new Exception());
					}
				}
			}
			
			Class<?> nextSuperClass = currentSuperClass.getSuperclass();
			// The cast to AbstractScriptType on the next step holds because the walk ends before
			// AbstractScriptType is reached.
			if (nextSuperClass == AbstractScriptType.class || nextSuperClass.getAnnotation(Stub.class) != null) {
				break;
			} else {
				currentSuperClass = nextSuperClass.asSubclass(AbstractScriptType.class);
			}
		} while (true);
		
		// Properties are defined only after the full walk, so getters and setters from different
		// classes are paired first. A property with only a getter gets a null setter, and
		// ScriptTypePropertyAccessor then reports it as read-only.
		for (Map.Entry<String, Method[]> entry : getterSetterProperties.entrySet()) {
			classPrototype.defineProperty(new ScriptTypePropertyAccessor(entry.getKey(), entry.getValue()[0], entry.getValue()[1], scriptEnvironment));
		}
	}
	
}
