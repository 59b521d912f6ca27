/*
 * Wraps any value together with a caller-supplied function that computes its identifier, so values
 * without an id of their own can act as IMappable.
 */
package com.ibm.team.apt.web.ui.internal.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.IMappable;

public class MappableObject<T> extends DojoObject implements IMappable {

	private final IMapping<T> fMapping;
	public final T value;
	
	public interface IMapping<E> extends IJSFunction {
		public String getIdentifier(E obj);
	}
	
	public MappableObject(IMapping<T> mapping, T value) {
		assert(mapping != null);
		this.fMapping = mapping;
		this.value = value;
	}
	
	/**
	 * The identifier is recomputed from value on each call, not stored.
	 */
	@Override
	public String getIdentifier() {
		return fMapping.getIdentifier(this.value);
	}

}
