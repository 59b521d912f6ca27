/*
 * Computes a completion probability for each plan element once, when the attribute is first
 * initialized, and serves those stored values afterwards. The first initialize call wraps the plan
 * model in a PlanModelAdapter, which computes the probabilities for the whole model at once. The
 * results go into a map keyed by plan element, which getValue reads and setValue overwrites. Since
 * onChange does nothing, later model edits do not refresh the values.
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

public class CompletionProbabilityAttribute extends SharedPlanningAttribute<Double> implements IPlanningAttributeListener{
	
	/**
	 * Returned unchanged by getDependentAttributes. It covers item ordering, ownership, type,
	 * resolution and target, the three estimate bounds, and parent and child links, plus the
	 * model's agile worktime scheduler and reference time.
	 */
	private static final IPlanningAttributeIdentifier[] ATTRIBUTE_DEPENDENCIES = 
		new IPlanningAttributeIdentifier[] {
					IPlanItem.SEQUENCE_VALUE,
					IPlanItem.OWNER, 
					IPlanItem.ITEM_TYPE,
					IPlanItem.RESOLVED, 
					IPlanItem.TARGET,

					IPlanItem.MINIMAL_ESTIMATE,
					IPlanItem.ESTIMATE,
					IPlanItem.MAXIMAL_ESTIMATE,
					
					IPlanItem.PARENT,
					IPlanItem.CHILDREN,
					IPlanModel.AGILE_WORKTIME_SCHEDULER,
					IPlanModel.REFERENCE_TIME };

	private IPlanModel planModel;
	private TypedJSMap<IPlanElement,Double> planElementCompletionProbMap = new TypedJSMap<IPlanElement,Double>();
	private PlanModelAdapter planModelAdapter = null;

	public CompletionProbabilityAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext planContext) {
		super(description, planningClient, planContext);
	}
	
	@Override
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		return ATTRIBUTE_DEPENDENCIES;
	}

	@Override
	public Double getValue(IPlanElement receiver) {
		return planElementCompletionProbMap.get(receiver);
	}
	
	@Override
	public IPlanningAttributeValueSet getValueSet(IPlanElement planElement) {
		return null;
	}

	@Override
	public void setValue(IPlanElement receiver, Double value) {
		planElementCompletionProbMap.put(receiver, value);
	}

	@Override
	public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
		// planModel serves as the initialized flag. Only the first call builds the adapter and
		// computes; later calls, even with a different model, skip straight to completing the
		// future.
		if ( this.planModel == null ) {
			this.planModel = planModel;
			planModelAdapter = new PlanModelAdapter(planModel);
			planModelAdapter.initialize();
			computeCompletionProbabilities();
		}
		// The future is completed on both paths, so callers waiting on it always get the callback.
		future.callback(null);
	}

	@Override
	public void onChange(IPlanModelDeltaBuilder deltaBuilder,IPlanElementDelta delta) {
		//changes are ignored; probabilities are only computed on initialization
	}
	
	private void computeCompletionProbabilities() {
		// Replaces the whole map instance, so any values stored earlier through setValue are
		// discarded.
		planElementCompletionProbMap = planModelAdapter.computeCompletionProbabilities();
	}

	private void indicateChange(IPlanModelDeltaBuilder deltaBuilder, TypedJSMap<IPlanElement, Double> oldProbabilities) {
		// The map's keys come back as ID strings, so each is resolved through planModel to get the
		// element used for both lookups and the delta entry.
		for ( String planItemId : planElementCompletionProbMap.keys() ) {
			IPlanElement planItem = planModel.getPlanElement(planItemId);
			Double oldProbability = oldProbabilities.get(planItem);
			Double newProbability = planElementCompletionProbMap.get(planItem);
			deltaBuilder.changed(planItem, IPlanItem.COMPLETION_PROBABILITY, oldProbability, newProbability);
		}
	}
	
}
