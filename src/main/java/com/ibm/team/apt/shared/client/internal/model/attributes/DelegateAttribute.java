/*
 * Exposes another planning attribute under this attribute's own description. Reads and writes are
 * forwarded to that attribute, and its changes are re-reported as changes of this one. The
 * constructor takes the target's identifier from the description's 'attribute' parameter, and
 * initialize resolves it through the plan model. getValue, setValue and getValueSet have a
 * delegate to call only after that succeeds.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeDelta;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;

public class DelegateAttribute<T> extends SharedPlanningAttribute<T> implements IPlanningAttributeListener {
	
	private static final String ATTRIBUTE = "attribute";
	private static final IPlanningAttributeIdentifier[] EMPTY = JSArrays.<IPlanningAttributeIdentifier>create();
	
    protected PlanningAttributeIdentifierImpl fDelegateId;
	protected IPlanningAttribute<T> fDelegate;
	
	public DelegateAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext context) {
		super(description, planningClient, context);
		// Search for the optional 'attribute' parameter.
		String parameter = description.getParameter(ATTRIBUTE);
		if (parameter != null) {
			fDelegateId = new PlanningAttributeIdentifierImpl(parameter);
		}
	}

	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		// Declares the delegate as the only dependency, or none when no parameter was given.
		return fDelegateId != null ? new IPlanningAttributeIdentifier[] { fDelegateId } : EMPTY;
	}

	public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> resultDeferred, Flag... flags) {
		// Fails the deferred instead of throwing when the parameter is missing or names no
		// attribute in the model.
		if (fDelegateId == null) {
			resultDeferred.errback("Missing delegate identifier.");
		} else {
			fDelegate = planModel.findAttribute(fDelegateId);
			if (fDelegate == null) {
				resultDeferred.errback("Can not find attribute with identifier: " + fDescription.getParameter(ATTRIBUTE));
			} else {
				resultDeferred.callback(null);
			}
		}
	}
	
	@Override
	public void onChange(IPlanModelDeltaBuilder deltaBuilder, IPlanElementDelta delta) {
		// Null when this element delta holds no change to the delegate, and then nothing is
		// recorded. Otherwise the delegate's old and new values are recorded as a change of this
		// attribute.
		IPlanningAttributeDelta attributeDelta = delta.getAttributeDelta(fDelegate);
		if (attributeDelta != null) {
			deltaBuilder.changed(delta.getPlanElement(), this, attributeDelta.getOldValue(), attributeDelta.getNewValue());
		}
	}

	public void setValue(IPlanElement planElement, T value) {
		fDelegate.setValue(planElement, value);
	}

	public T getValue(IPlanElement planElement) {
		return fDelegate.getValue(planElement);
	}

	@Override
	public IPlanningAttributeValueSet getValueSet(final IPlanElement planElement) {
		return fDelegate.getValueSet(null);
	}
	
	public <A> A getAdapter(Class<A> interfaceType) {
		// Returns null until initialize has resolved the delegate; after that, adapter lookups are
		// answered by the delegate.
		return fDelegate != null ? (A) this.fDelegate.getAdapter(interfaceType) : null;
	}
}
