/*
 * Wraps another value provider so that each value it returns passes through a ScriptValueResolver,
 * together with the value set fixed at construction, before it reaches the caller.
 */
package com.ibm.team.workitem.web.client.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojox.util.IList;
import com.ibm.team.workitem.api.common.providers.IContext;
import com.ibm.team.workitem.api.common.providers.IValueProvider;

/**
 * A value provider that applies a {@link ScriptValueResolver} to a given raw
 * value provider.
 * 
 * @param <T>
 *            The target type.
 */
public class SafeValueProvider<T> extends DojoObject implements IValueProvider<T> {

	private final IValueProvider<?> _valueProvider;
	private final ScriptValueResolver<T> _valueResolver;
	private final IList<T> _valueSet;
	
	public SafeValueProvider(IValueProvider<?> valueProvider, ScriptValueResolver<T> valueResolver, IList<T> valueSet) {
		_valueProvider= valueProvider;
		_valueResolver=valueResolver;
		_valueSet=valueSet;
	}
	
	@Override
	public T getValue(String attributeId, com.ibm.team.workitem.api.common.WorkItem workItem, IContext context) throws Exception {
		// A null raw value becomes the resolver's null value. An unsupported value makes resolve
		// throw IllegalArgumentException, which propagates out of getValue, as does any exception
		// from the wrapped provider.
		return _valueResolver.resolve(_valueProvider.getValue(attributeId, workItem, context), _valueSet);
	}

	
}
