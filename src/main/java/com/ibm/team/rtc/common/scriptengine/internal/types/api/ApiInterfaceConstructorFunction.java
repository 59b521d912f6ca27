/*
 * Script constructor for a Java interface. Its findConstructor method binds no Java constructor,
 * and its prototype is created without extra content. Only the interface's declared fields are
 * exposed, as static members of the constructor.
 */
package com.ibm.team.rtc.common.scriptengine.internal.types.api;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.internal.types.AbstractTypeConstructorFunction;
import com.ibm.team.rtc.common.scriptengine.internal.types.ClassProptotype;
import com.ibm.team.rtc.common.scriptengine.internal.types.FieldAccessor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class ApiInterfaceConstructorFunction extends AbstractTypeConstructorFunction {

	public ApiInterfaceConstructorFunction(Class<?> typeClass, IScriptEnvironment scriptEnvironment) {
		super(typeClass, scriptEnvironment);
	}

	@Override
	public String getScriptTypeName() {
		// Replaces '$' so nested interfaces get dotted names; for example, p.Outer$Listener
		// becomes p.Outer.Listener.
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
		// Interface fields are implicitly static, so each one becomes a static member; interface
		// methods are not added here.
		for (Field field : fTypeClass.getDeclaredFields()) {
			defineStaticField(new FieldAccessor(field, scriptEnvironment));
		}
	}
	
}
