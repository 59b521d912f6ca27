/*
 * Exposes a Java API class to scripts as a constructor function with a prototype. findConstructor
 * accepts only types that the Dojo type context marks as API types, and only when they have at
 * most one public constructor. createClassPrototype links the prototype to the constructor
 * function of the nearest superclass, skipping Object and DojoObject. initializeClassPrototype
 * then fills the prototype with wrappers for methods of interfaces the superclass chain does not
 * already implement. For API types it also adds the class's own declared methods and fields,
 * putting static members on the constructor function itself and checking every name for clashes on
 * the way.
 */
package com.ibm.team.rtc.common.scriptengine.internal.types.api;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.ScriptEnvironmentSetupException;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.IDojoTypeContext;
import com.ibm.team.rtc.common.scriptengine.internal.types.AbstractTypeConstructorFunction;
import com.ibm.team.rtc.common.scriptengine.internal.types.ClassProptotype;
import com.ibm.team.rtc.common.scriptengine.internal.types.FieldAccessor;
import com.ibm.team.rtc.common.scriptengine.internal.types.ITypeConstructorFunction;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ApiTypeConstructorFunction extends AbstractTypeConstructorFunction {

	public ApiTypeConstructorFunction(Class<?> typeClass, IScriptEnvironment scriptEnvironment) {
		super(typeClass, scriptEnvironment);
	}

	@Override
	public String getScriptTypeName() {
		// Nested class names use '$', so "a.B$C" is exposed to scripts as "a.B.C".
		return fTypeClass.getName().replace('$', '.');
	}

	@Override
	public Class<?> getJavaTypeClass() {
		return fTypeClass;
	}

	@Override
	protected Constructor<?> findConstructor(IScriptEnvironment scriptEnvironment) {
		IDojoTypeContext dojoTypeContext = scriptEnvironment.adapt(IDojoTypeContext.class); 
		// A non-API type gets null here, the same result as a class with no public constructor.
		if (!dojoTypeContext.isApiType(fTypeClass)) {
			return null;
		}
		Constructor<?>[] constructors = fTypeClass.getConstructors();
		// getConstructors returns only public constructors, so two or more public ones fail setup
		// instead of one being picked.
		if (constructors.length > 1) {
			throw new ScriptEnvironmentSetupException(String.format("Only one constructor is allowed for type type '%s'", getScriptTypeName()));
		}
		return constructors.length == 1 ? constructors[0] : null;
	}


	@Override
	protected ClassProptotype createClassPrototype(IScriptEnvironment scriptEnvironment) {
		ITypeConstructorFunction superTypeClassPrototype = null;
		// A null superType, meaning the direct superclass is Object or DojoObject, leaves the
		// prototype without a parent constructor function.
		Class<?> superType = ApiUtil.findSuperType(fTypeClass);
		if (superType != null) {
			superTypeClassPrototype = scriptEnvironment.adapt(IDojoTypeContext.class).getTypeConstructorFunction(superType);
		}
		return new ClassProptotype(this, superTypeClassPrototype);
	}

	@Override
	protected void initializeClassPrototype(IScriptEnvironment scriptEnvironment) {
		IDojoTypeContext dojoTypeContext = scriptEnvironment.adapt(IDojoTypeContext.class); 
		ClassProptotype classPrototype = getClassPrototype();
		// Interfaces already reached from the superclass chain are left out, so their functions
		// come from the super prototype and are not defined again here.
		Set<Class<?>> typeInterfaces = ApiUtil.findNewApiInterfaces(fTypeClass, dojoTypeContext);
		classPrototype.setSupportedInterfaces(typeInterfaces, scriptEnvironment);
		// One name map covers both interface methods and the class's instance members, so clashes
		// are detected across both sources.
		Map<String, Member> properties = new HashMap<String, Member>();
		for (Class<?> typeInterface : typeInterfaces) {
			for (Method method : typeInterface.getDeclaredMethods()) {
				checkMember(method, properties);
				classPrototype.defineFunction(new ApiMethodWrapperFunction(method, scriptEnvironment));
			}
		}
		// For a non-API type only the interface methods are exposed, and its own declared methods
		// and fields are skipped.
		if (dojoTypeContext.isApiType(fTypeClass)) {
			// Static members are checked in a separate map, so a static member and an instance
			// member may share a name.
			Map<String, Member> staticProperties = new HashMap<String, Member>();
			for (Method method : fTypeClass.getDeclaredMethods()) {
				if (Modifier.isStatic(method.getModifiers())) {
					checkMember(method, staticProperties);
					defineStaticFunction(new ApiMethodWrapperFunction(method, scriptEnvironment));
				} else {
					checkMember(method, properties);
					classPrototype.defineFunction(new ApiMethodWrapperFunction(method, scriptEnvironment));
				}
			}
			for (Field field : fTypeClass.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					checkMember(field, staticProperties);
					defineStaticField(new FieldAccessor(field, scriptEnvironment));
				} else {
					checkMember(field, properties);
					classPrototype.defineProperty(new FieldAccessor(field, scriptEnvironment));
				}
			}
			return;
		}
	}
	
	/**
	 * Records the member under its name and rejects a name already taken unless both entries are
	 * methods with equal parameter types. For example, an interface declaring getName() and the
	 * class declaring getName() again both have empty parameter arrays, so the check passes and
	 * the later method replaces the map entry. A field meeting any earlier member, a method
	 * meeting an earlier field, or a second getName(String) all throw.
	 */
	private void checkMember(Member member, Map<String, Member> properties) {
		Member knownMember = properties.get(member.getName());
		if (knownMember != null) {
			// The current member is a field, so it clashes with whatever was registered first.
			if (!(member instanceof Method)) {
				throw new ScriptEnvironmentSetupException(String.format("Member '%s#%s' shadowed by field '%s#%s' on type '%s'", 
										knownMember.getDeclaringClass().getName(),
										knownMember.getName(),
										member.getDeclaringClass().getName(),
										member.getName(),
										getScriptTypeName()));
			}
			if (!(knownMember instanceof Method)) {
				throw new ScriptEnvironmentSetupException(String.format("Member '%s#%s' shadowed by method '%s#%s' on type '%s'", 
						knownMember.getDeclaringClass().getName(),
						knownMember.getName(),
						member.getDeclaringClass().getName(),
						member.getName(),
						getScriptTypeName()));
			}
			if (!Arrays.equals(((Method) knownMember).getParameterTypes(), 
							   ((Method) member).getParameterTypes())) {
				throw new ScriptEnvironmentSetupException(String.format("Overloading methods is not supported. Found methods '%s#%s' and '%s#%s' on type '%s'", 
						knownMember.getDeclaringClass().getName(),
						knownMember.getName(),
						member.getDeclaringClass().getName(),
						member.getName(),
						getScriptTypeName()));				
			}
		}
		properties.put(member.getName(), member);
	}

}
