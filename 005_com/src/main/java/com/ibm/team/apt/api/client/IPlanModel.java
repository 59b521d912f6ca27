package com.ibm.team.apt.api.client;

import com.ibm.team.apt.api.client.internal.IExecutionEnvironment;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;

/**
 * A plan model holds plan elements, reachable by id or by URI, and planning attributes looked up
 * by identifier; plan listeners and creation listeners are registered separately.
 */
public interface IPlanModel extends IPlanElement {
	
	/**
	 * Unlike the other identifiers, this constant holds null, so any code reading it receives null
	 * rather than an identifier object.
	 */
	public static final IPlanningAttributeIdentifier RESOURCE_PLANNING = null;

	/**
	 * Each identifier wraps a fixed string key; keep the keys distinct so that no two constants
	 * name the same attribute.
	 */
	public static final IPlanningAttributeIdentifier PLAN_ITEM_TYPES = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.planItemTypes");
	

	public static final IPlanningAttributeIdentifier ESTIMATION_MODE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.estimationMode");

	public static final IPlanningAttributeIdentifier ITERATION_HIERARCHY = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.iterationHierarchy");
	
	public static final IPlanningAttributeIdentifier PROCESS_AREA_HIERARCHY = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.processAreaHierarchy");
	public static final IPlanningAttributeIdentifier PROCESS_AREA_MEMBERS = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.processAreaMembers");
	
	public static final IPlanningAttributeIdentifier PROCESS_AREA_2_CATEGORIES = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.processArea2Categories");
	public static final IPlanningAttributeIdentifier CATEGORY_2_PROCESS_AREA = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.category2ProcessArea");
	public static final IPlanningAttributeIdentifier ALL_CATEGORIES = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.allCategory");
	
	public static final IPlanningAttributeIdentifier WORK_ITEM_TYPES = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.workItemTypes");
	
	public static final IPlanningAttributeIdentifier TOP_LEVEL_WORK_ITEM_TYPES = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.topLevelWorkItemTypes");

	public static final IPlanningAttributeIdentifier REFERENCE_TIME = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.referenceTime");
	
	/**
	 * The worktime and scheduler keys sit outside the planmodel prefix; the agile and traditional
	 * variants extend them with a suffix.
	 */
	public static final IPlanningAttributeIdentifier WORKTIME_SCHEDULER = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.workTimeScheduler");
	public static final IPlanningAttributeIdentifier ROLL_UP_SCHEDULER = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.scheduler.rollUp");
	
	public static final IPlanningAttributeIdentifier AGILE_SCHEDULER = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.scheduler.agile");
	public static final IPlanningAttributeIdentifier AGILE_WORKTIME_SCHEDULER = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.workTimeScheduler.agile");
	
	public static final IPlanningAttributeIdentifier TRADITIONAL_SCHEDULER = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.scheduler.traditional");
	public static final IPlanningAttributeIdentifier TRADITIONAL_WORKTIME_SCHEDULER = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.workTimeScheduler.traditional");

	public static final IPlanningAttributeIdentifier RESOURCE_ALLOCATIONS = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.client.ResourceAllocationAttribute");

	public static final IPlanningAttributeIdentifier PARENTS_INCLUSION_ATTRIBUTE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.client.parentsInclusion");


	public static final IPlanningAttributeIdentifier LINK_STORE = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.linkStore");

	public static final IPlanningAttributeIdentifier WORKFLOW_INFOS = new PlanningAttributeIdentifierImpl("com.ibm.team.apt.attribute.planmodel.workflowInfos");

	/**
	 * Event ID for a {@link IPlanElement} being removed from the {@link IPlanModel}.
	 */
	public static final String PLAN_ELEMENT_REMOVED_FROM_MODEL_EVENT_ID = "rtc/plans/page/plan/item/removed";
	
	
	/**
	 * Decides whether a plan element counts as descoped, using a list of item UI ids and a filter.
	 */
	interface IDescopedElementMarker {
		
		boolean isPlanElementDescoped(IPlanElement planElement);

		/**
		 * setBlacklist takes the whole list of delayed item ids, while addToBlacklist takes
		 * further ids to include.
		 */
		void setBlacklist(String[] delayedItemUIdList);
		
		void addToBlacklist(String[] uIdlist);

		void setFilter(IDescopedFilter filter);

	}
	
	/**
	 * The model this filter works against is handed in through setPlanModel, not passed to each
	 * isFiltered call.
	 */
	interface IDescopedFilter {
	
		
		boolean isFiltered(IPlanElement planElement);
		
		
		void setPlanModel(IPlanModel planModel);

	}

	

	
	/**
	 * Initializes the model for the given elements and attributes, and reports completion through
	 * concludedCallback; flags is varargs, so callers may pass none.
	 */
	void initialize(IPlanningAttributeIdentifier[] withAttrs, IPlanElement[] elements, IFuture<Void,Object> concludedCallback, Flag ... flags);

	
	
	/**
	 * 
	 * @return true if this plan model has been disposed
	 */
	boolean isDisposed();
	
	/**
	 * Disposes this IPlanModel.
	 */
	void dispose();
	
	
	/**
	 * Looks an element up by its id; getPlanElementByUri is the lookup by URI.
	 */
	IPlanElement getPlanElement(String id);
	
	/**
	 * Retrieves the IPlanElement associated with the given URI.
	 * 
	 * @param uri
	 */
	IPlanElement getPlanElementByUri(String uri);
	
	/**
	 * Sets the total plan item number.
	 * 
	 * @param totalPlanItemNumber the total number of all known plan elements (even those that are currently hidden)
	 */
	void setTotalPlanItemNumber(int totalPlanItemNumber);
	
	/**
	 * Sets the handles of the delayed items.
	 * 
	 * @param itemHandles  the delayed item handles
	 */
	void setDelayedItemHandles(IUIItemHandle<IUIItem>[] itemHandles);
	
	/**
	 * Sets the handles of the descoped items.
	 * 
	 * @param itemHandles  the descoped item handles
	 */
	void setDescopedItemHandles(IUIItemHandle<IUIItem>[] itemHandles);
	
	/**
	 * Sets the descoped filter.
	 * @param filter the filter for descoped plan elements
	 */
	void setDescopedFilter(IDescopedFilter filter);
	
	void setViewModelUpdateWrapper(IViewModelUpdateWrapper wrapper);
	
	/**
	 * Takes and returns a callable of the same type, so the result can be used wherever the
	 * original callable was.
	 */
	IExecutionEnvironment.ICallable<Integer> wrapCallable(IExecutionEnvironment.ICallable<Integer> callable);
	
	/**
	 * Gets the handles of the delayed items.
	 * 
	 * @return  the delayed item handles
	 */
	IUIItemHandle<IUIItem>[] getDelayedItemHandles();
	
	/**
	 * Gets the marker for descoped plan elements.
	 */
	IDescopedElementMarker getDescopedElementMarker();
	
	
	/**
	 * Gets the total plan item number.
	 * 
	 * @return the total number of all known plan elements
	 */
	int getTotalPlanItemNumber();
	
	/**
	 * Gets all plan elements.
	 * 
	 * @return all plan elements
	 */
	IPlanElement[] getAllPlanElements();
	
	/**
	 * Find an IPlanningAttribute implementation by the given identifier.
	 * 
	 * @param identifier
	 */
	<T> IPlanningAttribute<T> findAttribute(IPlanningAttributeIdentifier identifier);
	
	IPlanningAttribute<?>[] getAllAttributes();
	
	/**
	 * Creation takes a future typed for the created elements, while removal takes the elements
	 * directly.
	 */
	void createPlanElements(IUIItem[] planItems, IPlanningAttributeIdentifier[] parentPlans, IFuture<IPlanElement[],Object> optInitializationFuture);
	
	void removePlanElements(IPlanElement[] planElements);
	
	
	<V,E extends Exception> V compoundChange(IPlanModificationRunnable<V, E> modification) throws E;
	
	/**
	 * Listener registration comes in add and remove pairs; remove a listener from the same model
	 * it was added to.
	 */
	void removeListener(IPlanModelListener listener);
	
	void addListener(IPlanModelListener listener);
	
	void addCreationListener(IPlanElementCreationListener listener);
	
	void removeCreationListener(IPlanElementCreationListener listener);
}
