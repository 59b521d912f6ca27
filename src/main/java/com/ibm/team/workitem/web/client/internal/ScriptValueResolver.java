/*
 * Maps a raw value onto the target type. A null goes to an overridable null value, anything else
 * goes to the subclass's _resolve, and a null result from _resolve throws IllegalArgumentException
 * naming the value.
 */
package com.ibm.team.workitem.web.client.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojox.util.IList;

public abstract class ScriptValueResolver<T> extends DojoObject {
	
	public T resolve(Object value, IList<T> values) {
		if (value == null)
			return _getNullValue();
		
		T resolvedValue= _resolve(value, values);
		if (resolvedValue != null)
			return resolvedValue;
		
		throw new com.ibm.jdojox.util.IllegalArgumentException("Unsupported value - "+value);
	}

	protected T _getNullValue() {
		return null;
	}
	
	protected abstract T _resolve(Object value, IList<T> values);
}
