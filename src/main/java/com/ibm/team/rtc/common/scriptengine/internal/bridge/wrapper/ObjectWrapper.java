/*
 * Wraps a non-null Java object as a script object whose prototype and class name come from a type
 * constructor function. Scripts compare wrappers through the exposed equals function, which
 * unwraps the other side before comparing. Java code compares wrappers through equals and
 * hashCode, and both depend only on the wrapped object.
 */
package com.ibm.team.rtc.common.scriptengine.internal.bridge.wrapper;

import com.ibm.team.rtc.common.scriptengine.AbstractScriptable;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.internal.types.ITypeConstructorFunction;

import org.eclipse.core.runtime.Assert;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.UniqueTag;
import org.mozilla.javascript.Wrapper;

public class ObjectWrapper extends AbstractScriptable implements Wrapper {

	private final Object fWrapped;
	private final ITypeConstructorFunction fTypeCtorFunction;

	public ObjectWrapper(Context cx, Scriptable scope, Object wrapped, ITypeConstructorFunction ctorFunction, IScriptEnvironment scriptEnvironment) {
		// A null subject is rejected here, so every later use of fWrapped has a value.
		Assert.isLegal(wrapped != null);
		fWrapped = wrapped;
		fTypeCtorFunction = ctorFunction;
		setParentScope(scope);

		// Members not set on this wrapper are looked up on the type's class prototype.
		setPrototype(fTypeCtorFunction.getClassPrototype());
	}

	@Function("equals")
	public Object equivalentValues(Object value) {
		if (this == value)
			return true;

		// Script null, undefined and Rhino's null tag never equal a wrapped object.
		if (value == null || value == Undefined.instance || value == UniqueTag.NULL_VALUE)
			return false;

		// Unwrapping lets a script compare this wrapper with another wrapper or with a raw Java
		// value in the same way.
		Object other = (value instanceof Wrapper) ? ((Wrapper) value).unwrap() : value;
		if (fWrapped == null && other != null)
			return false;

		return fWrapped.equals(other);
	}

	public Object unwrap() {
		return fWrapped;
	}

	protected Object getSubject() {
		return fWrapped;
	}

	public Object get(String name, Scriptable start) {
		return super.get(name, start);
	}

	public void put(String name, Scriptable start, Object value) {
		super.put(name, start, value);
	}

	@Override
	public String getClassName() {
		return fTypeCtorFunction.getScriptTypeName();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fWrapped == null) ? 0 : fWrapped.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The classes must match exactly, so a subclass wrapper never equals an ObjectWrapper
		// holding the same object.
		if (getClass() != obj.getClass())
			return false;
		ObjectWrapper other = (ObjectWrapper) obj;
		if (fWrapped == null) {
			if (other.fWrapped != null)
				return false;
		} else if (!fWrapped.equals(other.fWrapped))
			return false;
		return true;
	}
}
