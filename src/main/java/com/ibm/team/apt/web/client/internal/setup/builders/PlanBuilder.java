/*
 * Gathers plan settings from chained setters into keyed builder values, then builds a plan record
 * from them and saves it together with its child work item builders. doSave queues its steps on
 * one SyncRunner. The first step builds the plan and saves it through the item store. Each child
 * builder then gets a step that reads the saved plan and passes the plan's owner and iteration
 * into a copy of the context before saving the child. A last step hands the plan to the caller.
 * owner and projectArea fill each other in when only one is given.
 */
package com.ibm.team.apt.web.client.internal.setup.builders;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dojox.uuid;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.internal.PlanConfigurationData;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IPlanType;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningItemStore;
import com.ibm.team.apt.web.client.ServiceClient;
import com.ibm.team.apt.web.client.internal.dto.IterationPlanDTO;
import com.ibm.team.apt.web.client.internal.dto.PlanTypeDTO;
import com.ibm.team.apt.web.client.internal.items.planning.PlanRecord;
import com.ibm.team.apt.web.client.internal.items.planning.PlanType;
import com.ibm.team.calm.foundation.web.client.ProcessClient;
import com.ibm.team.workitem.web.internal.setup.builders.AbstractArtifactBuilder;
import com.ibm.team.workitem.web.internal.setup.builders.BuildContext;
import com.ibm.team.workitem.web.internal.setup.builders.IArtifactBuilder;
import com.ibm.team.workitem.web.internal.setup.builders.IArtifactBuilderContext;
import com.ibm.team.workitem.web.internal.setup.builders.ValueKey;
import com.ibm.team.workitem.web.internal.setup.workitem.builders.WorkItemBuilder;
import com.ibm.team.workitem.web.util.async.AsyncCallback;
import com.ibm.team.workitem.web.util.async.CallArguments;
import com.ibm.team.workitem.web.util.async.IAsyncCall;
import com.ibm.team.workitem.web.util.async.IAsyncCallback;
import com.ibm.team.workitem.web.util.async.SyncRunner;

/**
 * Helper for creating plan records.
 */
public class PlanBuilder extends AbstractArtifactBuilder<IPlanRecord> {
	
	/**
	 * Each key name is prefixed with this class's name. The setters below write values under these
	 * keys, and doBuild reads them back.
	 */
	private static final ValueKey<String> NAME = new ValueKey<String>(PlanBuilder.class.getName() + ".name"); //$NON-NLS-1$
	private static final ValueKey<Boolean> ALWAYS_LOAD_EXECUTION_ITEMS = new ValueKey<Boolean>(PlanBuilder.class.getName() + ".alwaysLoadAllExecutionItems"); //$NON-NLS-1$
	private static final ValueKey<IPlanType> TYPE = new ValueKey<IPlanType>(PlanBuilder.class.getName() + ".type"); //$NON-NLS-1$
	private static final ValueKey<IIteration> ITERATION = new ValueKey<IIteration>(PlanBuilder.class.getName() + ".iteration"); //$NON-NLS-1$
	private static final ValueKey<IProjectArea> PROJECT_AREA = new ValueKey<IProjectArea>(PlanBuilder.class.getName() + ".projectArea"); //$NON-NLS-1$
	private static final ValueKey<IProcessArea> OWNER = new ValueKey<IProcessArea>(PlanBuilder.class.getName() + ".ownerProjectArea"); //$NON-NLS-1$
	private static final ValueKey<String> RANKING_MODE = new ValueKey<String>(PlanBuilder.class.getName() + ".rankingMode"); //$NON-NLS-1$
	
	public PlanBuilder(IArtifactBuilderContext context) {
		super(context);
	}
	
	/**
	 * Sets the name
	 * @param name Name of the plan
	 * @return This instance for cascading
	 */
	public PlanBuilder name(String name) {
		setBuilderValue(NAME, name);
		return this;
	}
	
	/**
	 * Sets the type. Default is Project Release.
	 * @param type IPlanType of the plan
	 * @return This instance for cascading
	 */
	public PlanBuilder type(IPlanType type) {
		setBuilderValue(TYPE, type);
		return this;
	}
	
	/**
	 * Sets the owner. Default is the project area.
	 * @param owner Process area owning the plan
	 * @return This instance for cascading
	 */
	public PlanBuilder owner(IProcessArea owner) {
		setBuilderValue(OWNER, owner);
		// A team-area owner leaves the project area unset, so projectArea must then be called on
		// its own. OWNER is already set at this point, so the call into projectArea does not come
		// back here. For example, owner(pa) sets OWNER, then calls projectArea(pa), which sets
		// PROJECT_AREA, sees OWNER set and returns.
		if (!isBuilderValueSet(PROJECT_AREA) && owner.getItemType() == ItemType.ProjectArea) {
			projectArea((IProjectArea) owner);
		}		
		return this;
	}
	
	
	/**
	 * Sets the iteration
	 * @param iteration Iteration to be planned
	 * @return This instance for cascading
	 */
	public PlanBuilder iteration(IIteration iteration) {
		setBuilderValue(ITERATION, iteration);
		return this;
	}
	
	/**
	 * Sets the project area
	 * @param projectArea Project area
	 * @return This instance for cascading
	 */
	public PlanBuilder projectArea(IProjectArea projectArea) {
		setBuilderValue(PROJECT_AREA, projectArea);
		// PROJECT_AREA is set first, so owner(projectArea) finds it already set and does not call
		// back into this method.
		if (!isBuilderValueSet(OWNER)) {
			owner(projectArea);
		}
		return this;
	}
	
	/**
	 * Sets the always load flag
	 * @param alwaysLoadExecutionItems Indicates if all items need to be loaded for execution
	 * @return This instance for cascading
	 */
	public PlanBuilder alwaysLoadExecutionItems(boolean alwaysLoadExecutionItems) {
		setBuilderValue(ALWAYS_LOAD_EXECUTION_ITEMS, alwaysLoadExecutionItems);
		return this;
	}

	/**
	 * Sets the ranking mode
	 * @param rankingMode Ranking mode
	 * @return This instance for cascading
	 */
	public PlanBuilder rankingMode(String rankingMode) {
		setBuilderValue(RANKING_MODE, rankingMode);
		return this;
	}
	
	/**
	 * Sets the work items to be planned
	 * @param workItemBuilders Work items to be added to this plan
	 * @return This instance for cascading
	 */
	public PlanBuilder workItems(WorkItemBuilder... workItemBuilders) {
		// Each builder becomes a child of this one. An empty array adds nothing.
		for (WorkItemBuilder workItemBuilder : workItemBuilders) {
			workItem(workItemBuilder);
		}
		return this;
	}	
	
	/**
	 * Sets the work item to be planned
	 * @param workItemBuilder Work item to be added to this plan
	 * @return This instance for cascading
	 */
	public PlanBuilder workItem(WorkItemBuilder workItemBuilder) {
		// Children are saved only after the plan in doSave, each with the saved plan's owner and
		// iteration in its context.
		addChildBuilder(workItemBuilder);
		return this;
	}
	
	@Override
	protected void doSave(final BuildContext saveContext, final IAsyncCallback<IPlanRecord> saveCallback) throws JavaScriptException {
		// doSave needs all three values, even though doBuild checks only the project area.
		if (!isBuilderValueSet(PROJECT_AREA) || !isBuilderValueSet(OWNER) || !isBuilderValueSet(ITERATION)) {
			throw new JavaScriptException("Cannot build plan without specifying the project area, the iteration, and the owner"); //$NON-NLS-1$
		}
		
		// Steps are registered in order: save the plan, one step per child, then return the plan.
		// Nothing runs until execute at the end of this method.
		final SyncRunner<IPlanRecord> syncRunner = new SyncRunner<IPlanRecord>();
		
		syncRunner.runAsync(new IAsyncCall<IPlanRecord>() {
			public void invoke(CallArguments args, IAsyncCallback<IPlanRecord> stepNext) {
				// doBuild creates a new random item id on every call, so each save creates a new
				// plan.
				IPlanRecord plan = PlanBuilder.this.doBuild(saveContext);
				
				ServiceClient serviceClient = new ServiceClient();
				PlanningItemStore itemStore = serviceClient.getItemStore_2();
				// The future routes the item store's success to stepNext's next method and its
				// failure to the fail method. The following step therefore gets either the saved
				// plan or the error.
				IFuture<IPlanRecord, Object> callFuture = Future.newInstance(
						AsyncCallback.nextMethod(stepNext),
						AsyncCallback.failMethod(stepNext),
						null);
						itemStore.saveItem(plan, callFuture);
			}
		});
		
		dojo.forEach(getChildBuilders(), new dojo.Iterator<IArtifactBuilder<?>>() {
			public void apply(final IArtifactBuilder<?> childBuilder, int index, IArtifactBuilder<?>[] array) {
				syncRunner.runAsync(new IAsyncCall<Object>() {
					public void invoke(CallArguments args, IAsyncCallback stepNext) throws Exception {
						// If an earlier step failed, such as the plan save, this stops here and no
						// child is saved.
						args.terminateIfError();
						
						// A copy is used so the properties set below do not change saveContext or
						// the context of another child.
						BuildContext childContext = BuildContext.copy(saveContext);
						// Keeps the incoming result under the key "plan", which the final step
						// reads with getStored.
						IPlanRecord planRecord = args.storeResult("plan"); //$NON-NLS-1$
						ItemType ownerItemType = planRecord.getOwner().getType();
						// The owner's type decides which context property is filled. A project
						// area fills PROJECT_AREA, a team area fills TEAM_AREA, and any other type
						// fills neither.
						if (ownerItemType == ItemType.ProjectArea) {
							ProcessClient.ProjectAreaDTO projectAreaDto = new ProcessClient.ProjectAreaDTO();
							projectAreaDto.itemId = planRecord.getOwner().getItemId();
							childContext.setProperty(BuildContext.PROJECT_AREA,
									projectAreaDto);
						} else if (ownerItemType == ItemType.TeamArea) {
							ProcessClient.TeamAreaDTO teamAreaDto = new ProcessClient.TeamAreaDTO();
							teamAreaDto.itemId = planRecord.getOwner().getItemId();
							childContext.setProperty(BuildContext.TEAM_AREA,
									teamAreaDto);							
						}
						
						// The iteration is always passed on, whatever the owner type.
						ProcessClient.IterationDTO iterationDto = new ProcessClient.IterationDTO();
						iterationDto.itemId = planRecord.getIteration().getItemId();
						childContext.setProperty(BuildContext.ITERATION, iterationDto);
						
						((AbstractArtifactBuilder) childBuilder).save2(stepNext, childContext);
					}
				});							
			}
		});
		
		// The stored plan is returned instead of a child's result, so saveCallback always receives
		// the plan record.
		syncRunner.runAsync(new IAsyncCall<IPlanRecord>() {
			public void invoke(CallArguments args, IAsyncCallback<IPlanRecord> stepNext) throws Exception {
				args.terminateIfError();
				IPlanRecord plan = (IPlanRecord) args.getStored("plan"); //$NON-NLS-1$
				stepNext.next(plan);
			}
		});
		
		// Starts the queued steps. saveCallback receives the final plan, or the error from a
		// failed step.
		syncRunner.execute(saveCallback);
	}

	@Override
	protected IPlanRecord doBuild(BuildContext context) {
		// Only the project area is mandatory here. The owner and iteration may be missing, and
		// their fields then stay null.
		if (!isBuilderValueSet(PROJECT_AREA)) {
			throw new JavaScriptException("Cannot build plan without specifying the project area"); //$NON-NLS-1$
		}
		
		IterationPlanDTO planDto = new IterationPlanDTO();
		IPlanRecord plan = new PlanRecord(planDto);
		// A fresh random UUID is created on each build.
		planDto.itemId = uuid.generateRandomUuid();
		planDto.itemType = ItemType.PlanRecord.getQualifiedName();
		planDto.label = getBuilderValue(NAME);
		planDto.projectArea = getHandle(PROJECT_AREA).getHandleValue();
		// The ranking mode defaults to "explicit" when it was never set.
		planDto.rankingMode = getBuilderValue2(RANKING_MODE, "explicit"); //$NON-NLS-1$
		IUIItemHandle<IProcessArea> owner = getHandle(OWNER);
		// The teamArea field holds the owner's handle whether the owner is a project area or a
		// team area.
		planDto.teamArea = owner != null ? owner.getHandleValue() : null;
		IUIItemHandle<IIteration> iteration = getHandle(ITERATION);
		planDto.iteration = iteration != null ? iteration.getHandleValue() : null;		
		planDto.alwaysLoadAllExecutionItems = getBuilderValue2(ALWAYS_LOAD_EXECUTION_ITEMS, false);
		// The plan type id is combined from the project area's item id and the type id. When no
		// type is set, the project release type from _getDefaultPlanType is used.
		IUIItemHandle<IPlanType> planTypeHandle = UIItemHandle.itemHandleFrom(ItemType.PlanTypeDesc, 
				CombinedIdentifier.of(getHandle(PROJECT_AREA).getItemId(), 
						getBuilderValue2(TYPE, _getDefaultPlanType()).getId()));
		planDto.planType = planTypeHandle.getHandleValue();		

		return plan;
	}

	/**
	 * Returns null for a key that was never set, so callers can leave the matching field empty.
	 */
	private <T extends IUIItem> IUIItemHandle<T> getHandle(ValueKey<T> key) {
		T value = getBuilderValue(key);
		return value != null ? UIItemHandle.itemHandleFor(value) : null;
	}
	
	/**
	 * Only the id and item type are filled, which is all that doBuild reads through getId.
	 */
	private IPlanType _getDefaultPlanType() {
		PlanTypeDTO planTypeDto = new PlanTypeDTO();
		planTypeDto.id = PlanConfigurationData.projectReleaseType.getId();
		planTypeDto.itemType = ItemType.PlanTypeDesc.getQualifiedName();
		return new PlanType(planTypeDto);
	}
}
