/*
 * Implements a planning attribute whose value is read and written by invoking methods on the
 * receiver, resolved through reflection. At construction, the getter and setter kinds each resolve
 * an accessor from the attribute name, receiver type and value type. A null accessor makes the
 * matching operation throw UnsupportedOperationException. Reflection failures are logged and then
 * end in a failed assertion. An AttributeNotAvailableException thrown inside the getter reaches
 * the caller unwrapped.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

public class ReflectiveAttribute<R,V> extends AbstractPlanningAttribute<R, V> {

	private final Class<R> fReceiverType;
	private final Method fGetter;
	private final Method fSetter;
	private final IPlanningAttributeValueSet<V> fValueSet;
	
	public ReflectiveAttribute(IAttributeDefinitionDescriptor attributeDescriptor, String name, Class<R> receiverType, Class<V> valueType, IPlanningAttributeValueSet<V> valueSet) {
		// Defaults to GetterKind.GET and SetterKind.SET accessors.
		this(attributeDescriptor, name, receiverType, valueType, GetterKind.GET, SetterKind.SET, valueSet);
	}
	
	public ReflectiveAttribute(IAttributeDefinitionDescriptor attributeDescriptor, String name, Class<R> receiverType, Class<V> valueType, GetterKind getter, SetterKind setter, IPlanningAttributeValueSet<V> valueSet) {
		super(attributeDescriptor);
		fReceiverType = receiverType;
		fGetter = getter.resolveAccessor(fReceiverType, name, valueType);
		fSetter = setter.resolveAccessor(fReceiverType, name, valueType);
		// A null value set becomes an empty one, so getValueSet never returns null.
		fValueSet = valueSet != null ? valueSet : new IPlanningAttributeValueSet.EmptyValueSet<V>();
	}

	/**
	 * Nothing to preload, since values come straight from the receiver's methods.
	 */
	public void initialize(PlanElement planElement, IProgressMonitor monitor) throws TeamRepositoryException {
	}
	
	public IPlanningAttributeValueSet<V> getValueSet() {
		return fValueSet;
	}

	public V getValue(R receiver) {
		if (fGetter == null) {
			throw new UnsupportedOperationException();
		}
		try {
			return (V)fGetter.invoke(receiver);
		} catch (IllegalArgumentException e) {
			PlanningClientPlugin.log(e);
		} catch (IllegalAccessException e) {
			PlanningClientPlugin.log(e);
		} catch (InvocationTargetException e) {
			// Unwraps this exception so callers see it as if the getter had thrown it directly.
			// Any other exception from the getter is only logged.
			if (e.getTargetException() instanceof AttributeNotAvailableException) {
				throw (AttributeNotAvailableException)e.getTargetException();
			} else {
				PlanningClientPlugin.log(e);
			}
		}
		// Assert.isTrue(false) throws, so after a logged failure the caller gets an assertion
		// failure and the null return is not reached.
		Assert.isTrue(false, "Should never happen"); //$NON-NLS-1$
		return null;
	}

	public void setValue(R receiver, V value) {
		if (fSetter == null) {
			throw new UnsupportedOperationException();
		}
		try {
			fSetter.invoke(receiver, value);
			return;
		} catch (IllegalArgumentException e) {
			PlanningClientPlugin.log(e);
		} catch (IllegalAccessException e) {
			PlanningClientPlugin.log(e);
		} catch (InvocationTargetException e) {
			PlanningClientPlugin.log(e);
		}
		// Reached only after a logged failure. Unlike getValue, every exception from the setter,
		// AttributeNotAvailableException included, is logged here.
		Assert.isTrue(false, "Should never happen"); //$NON-NLS-1$
	}
	
	@Override
	public String toString() {
		return getId();
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is decided by super.equals alone. The checks below only assert that two equal
		// reflective attributes also share receiver type and accessors, failing loudly if they do
		// not.
		if (!super.equals(obj)) {
			return false;
		}
		if (obj instanceof ReflectiveAttribute<?,?>) {
			@SuppressWarnings("unchecked")
			ReflectiveAttribute<R,V> other = (ReflectiveAttribute<R,V>)obj;
			Assert.isTrue(fReceiverType.equals(other.fReceiverType));
			Assert.isTrue(fGetter == null ? other.fGetter == null : fGetter.equals(other.fGetter));
			Assert.isTrue(fSetter == null ? other.fSetter == null : fSetter.equals(other.fSetter));
		}
		return true; 
	}

	/**
	 * Returns whether this attribute supports receivers of the given type.
	 * 
	 * @param receiverType a non-null receiver class
	 * @return whether this attribute supports the given receiver type
	 */
	public boolean isSupported(Class<?> receiverType) {
		return fReceiverType.isAssignableFrom(receiverType);
	}

	// always returns <code>true</code>
	public boolean isDefined(R receiver) {
		return true;
	}
}
