/*
 * Serves as the prototype shared by script instances of one Java type. The constructor links it to
 * its constructor function, which also becomes its parent scope. It also links it to the
 * supertype's prototype, or to the standard Object prototype when there is no supertype, which
 * forms the inheritance chain. Later calls add functions, properties and the set of implemented
 * interfaces.
 */
package com.ibm.team.rtc.common.scriptengine.internal.types;

import com.ibm.team.rtc.common.scriptengine.AbstractScriptable;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.NamedFunction;
import com.ibm.team.rtc.common.scriptengine.NamedProperty;

import java.util.EnumSet;
import java.util.Set;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Script object for the prototype of a standard class.
 */
public class ClassProptotype extends AbstractScriptable {

	private static final EnumSet<PropertyAttribute> PERMANENT_ATTRIBUTES= EnumSet.of(PropertyAttribute.PERMANENT);
	private static final EnumSet<PropertyAttribute> READONLY_ATTRIBUTES= EnumSet.of(PropertyAttribute.PERMANENT, PropertyAttribute.READONLY);
	/**
	 * Used for 'constructor' so that it stays out of enumeration and cannot be changed or removed.
	 */
	private static final EnumSet<PropertyAttribute> HIDDEN_ATTRIBUTES= EnumSet.of(PropertyAttribute.PERMANENT, PropertyAttribute.READONLY, PropertyAttribute.DONTENUM);
	
	public <T extends ITypeConstructorFunction & Function> ClassProptotype(T constructor, ITypeConstructorFunction superTypeConstructor) {
		defineProperty("constructor", constructor, HIDDEN_ATTRIBUTES); //$NON-NLS-1$
		defineProperty("declaredClass", constructor.getScriptTypeName(), READONLY_ATTRIBUTES); //$NON-NLS-1$
		// The Object prototype is looked up through the constructor's scope, so the constructor
		// must already be attached to a scope.
		setPrototype(superTypeConstructor != null ? superTypeConstructor.getClassPrototype() : ScriptableObject.getObjectPrototype((Scriptable)constructor));
		setParentScope((Scriptable)constructor);
	}
	
	@SuppressWarnings("nls")
	public void setSupportedInterfaces(Set<Class<?>> typeInterfaces, IScriptEnvironment scriptEnvironment) {
		// With no interfaces, no '$interfaces' property is defined. Otherwise it maps each
		// interface's fully qualified name to true, for example 'java.lang.Runnable' to true.
		if (typeInterfaces.size() > 0) {
			ScriptableObject interfaceList= new NativeObject();
			interfaceList.setParentScope(getParentScope());
			interfaceList.setPrototype(ScriptableObject.getObjectPrototype(getParentScope()));
			for (Class<?> typeInterface : typeInterfaces) {
				interfaceList.defineProperty(typeInterface.getName(), Boolean.TRUE, ScriptableObject.READONLY | ScriptableObject.PERMANENT);
			}
			defineProperty("$interfaces", interfaceList, READONLY_ATTRIBUTES);
		}
	}
	
	public void defineFunction(NamedFunction function) {
		// Functions and properties on the prototype are permanent but, unlike 'constructor', they
		// are writable and enumerable.
		defineProperty(function.getFunctionName(), function, PERMANENT_ATTRIBUTES);
	}
	
	public void defineProperty(NamedProperty property) {
		defineProperty(property.getPropertyName(), property, PERMANENT_ATTRIBUTES);
	}
	
	// ScriptableObject methods

	@Override
	public String getClassName() {
		return "Object";
	}

}
