/*
 * A typed attribute that is itself an identifier. Its initialize method loads data asynchronously
 * for target elements of a plan model and reports through a future. Values are then read and
 * written per element, and the allowed values come from a per-element value set.
 */
package com.ibm.team.apt.api.client;

import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;

public interface IPlanningAttribute<T> extends IPlanningAttributeIdentifier {

	IPlanningAttributeDescription getDescription();
	
	/**
	 * Initializes the attribute to load asynchronous data.
	 * 
	 * @param planModel
	 * @param target
	 * @param future
	 * @param flags
	 */
	void initialize(IPlanModel planModel, IPlanElement[] target, IFuture<Void, Object> future, Flag... flags);
	
	/**
	 * Counterpart of initialize, for the same plan model and target elements.
	 */
	void unInitialize(IPlanModel planModel, IPlanElement[] target);
	
	void setValue(IPlanElement planElement, T value);
	
	T getValue(IPlanElement planElement);
	
	IPlanningAttributeValueSet getValueSet(IPlanElement planElement);
	
	<A> A getAdapter(Class<A> adapterType);

}
