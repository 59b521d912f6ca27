/*
 * Supplies a Double completion probability for each plan element as a planning attribute. The
 * first call to initialize wraps the plan model in a PlanModelAdapter, which groups unresolved
 * items by owner and builds the simulation graph. It then runs the adapter's Monte Carlo
 * simulation and keeps the resulting element-to-probability map. getValue and setValue then read
 * and write that map. onChange does nothing, so the values stay as computed at initialization.
 */
package com.ibm.team.tempo.shared.client;

import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.shared.client.internal.model.attributes.SharedPlanningAttribute;

public class ProbabilityAttribute extends SharedPlanningAttribute<Double> implements IPlanningAttributeListener {

	/**
	 * Every attribute the adapter reads while grouping, ordering, estimating and scheduling items,
	 * including the model-level scheduler and reference time used to compute deadlines.
	 */
	private static final IPlanningAttributeIdentifier[] ATTRIBUTE_DEPENDENCIES= new IPlanningAttributeIdentifier[] {
		IPlanItem.SEQUENCE_VALUE,               // required for ordering the work items by sequence value.
		IPlanItem.OWNER,
		IPlanItem.ITEM_TYPE,
		IPlanItem.RESOLVED,
		IPlanItem.TARGET,
		IPlanItem.MINIMAL_ESTIMATE,
		IPlanItem.ESTIMATE,
		IPlanItem.MAXIMAL_ESTIMATE,
		IPlanItem.PARENT,
		IPlanItem.CHILDREN,
		IPlanModel.AGILE_WORKTIME_SCHEDULER,	// required for accessing the work time range
		IPlanModel.REFERENCE_TIME, // required to access reference time in the plan model (a time after which work can be scheduled)
	};
	
	/** Plan model this plan attribute operates on */
	private IPlanModel planModel;
	/** Map of plan elements to their corresponding completion probabilities */
	private TypedJSMap<IPlanElement, Double> planElementCompletionProbMap;
	/** Adapter around the plan model */
	private PlanModelAdapter planModelAdapter;



	public ProbabilityAttribute(
			IPlanningAttributeDescription description,
			IPlanningClient planningClient, 
			IPlanContext planContext) {
		super(description, planningClient, planContext);
		this.planElementCompletionProbMap =  new TypedJSMap<IPlanElement, Double>();
		this.planModelAdapter = null;
	}

	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		return ATTRIBUTE_DEPENDENCIES;
	}

	@Override
	public Double getValue(IPlanElement receiver) {
		// Reads only the cached map, so elements the adapter skipped, such as resolved items, get
		// no computed entry.
		return this.planElementCompletionProbMap.get(receiver);
	}

	public IPlanningAttributeValueSet getValueSet(IPlanElement planElement) {
		return null;
	}

	@Override
	public void setValue(IPlanElement receiver, Double value) {
		// The entry is replaced if computeCompletionProbabilities runs again, because that swaps
		// in a whole new map.
		this.planElementCompletionProbMap.put(receiver, value);
	}

	public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
		// Only the first call builds the adapter and runs the simulation. Later calls ignore their
		// planModel argument.
		if (this.planModel == null) {
			this.planModel = planModel;
			this.planModelAdapter = new PlanModelAdapter(planModel);
			this.planModelAdapter.initialize();
			
			computeCompletionProbabilities();
		}
		
		// Called on both paths, so a caller waiting on the future is released even when no
		// computation ran.
		future.callback(null);
	}

	
	public void onChange(IPlanModelDeltaBuilder deltaBuilder,
			IPlanElementDelta delta) {
	}
	
	
	private void computeCompletionProbabilities() {
		this.planElementCompletionProbMap = this.planModelAdapter.computeCompletionProbabilities();
	}


	/**
	 * For each key of the new map, looks up the old and new probability of the same element and
	 * records the pair as a change to COMPLETION_PROBABILITY.
	 */
	private void indicateChange(IPlanModelDeltaBuilder deltaBuilder, TypedJSMap<IPlanElement, Double> oldProbabilities) {
		String[] keys = this.planElementCompletionProbMap.keys();
		for (int i = 0; i < keys.length; i++) {
			String planItemId = keys[i];
			IPlanElement planItem = this.planModel.getPlanElement(planItemId);
			
			Double oldProbability = oldProbabilities.get(planItem);
			Double newProbability = this.planElementCompletionProbMap.get(planItem);
			
			deltaBuilder.changed(planItem, IPlanItem.COMPLETION_PROBABILITY, oldProbability, newProbability);
		}		
	}

}
