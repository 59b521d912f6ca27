/*
 * Exposes a planning attribute whose value lives wherever the supplied getter and setter functions
 * put it, not in the attribute itself. Reads go straight to the getter. Writes first record the
 * old and new value in the owning plan's delta builder, then call the setter. Which receivers it
 * applies to is decided by the receiver class given at construction, and its value set is always
 * empty.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public class SyntheticAttribute<R, V> extends AbstractPlanningAttribute<R, V> {
	public static interface SyntheticGetter<R, V> extends IJSFunction {
		public V getValue(Object instance);

	}

	public static interface SyntheticSetter<R, V> extends IJSFunction {
		public void setValue(R instance, V value);
	}

	private final SyntheticGetter<R, V> fGetter;
	private final SyntheticSetter<R, V> fSetter;
	private final IPlanningAttributeValueSet<V> fValueSet;
	private final Class<R> fReceiverType;

	public SyntheticAttribute(Class<R> receiverType, IAttributeDefinitionDescriptor descriptor, SyntheticGetter<R, V> getter, SyntheticSetter<R, V> setter) {
		super(descriptor);
		fValueSet = new IPlanningAttributeValueSet.EmptyValueSet<V>();
		fReceiverType = receiverType;
		fGetter = getter;
		fSetter = setter;
	}

	@Override
	public void initialize(PlanElement planElement, IProgressMonitor monitor) throws TeamRepositoryException {
		// nothing to do
	}

	public IPlanningAttributeValueSet<V> getValueSet() {
		return fValueSet;
	}

	/**
	 * Throws UnsupportedOperationException when the attribute was built without a getter, so
	 * read-only checks happen at call time, not construction.
	 */
	public V getValue(R receiver) {
		if (fGetter == null)
			throw new UnsupportedOperationException();
		return fGetter.getValue(receiver);
	}

	public void setValue(R receiver, V value) {
		if (fSetter == null)
			throw new UnsupportedOperationException();
		// The receiver is cast to PlanItem because the delta is recorded against a plan item; any
		// other receiver fails here with ClassCastException before anything changes.
		PlanItem planItem = (PlanItem) receiver;
		ResolvedPlan plan = planItem.getPlan();
		PlanDeltaBuilder deltaBuilder = plan.connectDeltaBuilder();
		try {
			// The old value must be read before the setter runs, otherwise the delta would record
			// the new value twice; disconnect in finally keeps connect/disconnect paired even if
			// the setter throws.
			deltaBuilder.changed(planItem, this, getValue(receiver), value);
			fSetter.setValue(receiver, value);
		} finally {
			plan.disconnectDeltaBuilder();
		}
	}

	public boolean isSupported(Class<?> elementClass) {
		// True for the receiver class itself and any subclass of it, false for supertypes or
		// unrelated classes.
		return fReceiverType.isAssignableFrom(elementClass);
	}

	public boolean isDefined(R instance) {
		return true;
	}

}
