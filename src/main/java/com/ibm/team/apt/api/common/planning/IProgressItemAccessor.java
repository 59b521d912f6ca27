package com.ibm.team.apt.api.common.planning;

/**
 * Generic accessor interface to access data of any plan item. Essentially this is a
 * way to generically hook up the progress calculation.
 * 
 * @param <P> the type of the plan item compatible with this accessor.
 */
public interface IProgressItemAccessor<P>{

	/**
	 * @return true if the element is a plan item otherwise false (example: false if the element is a plan item including all WI types ).
	 */
	public boolean isPlanItem(P element);

	/**
	 * @return true if the plan item is resolved.
	 */
	public boolean isResolved(P item);
	
	/**
	 * @param child the plan item that is checked if its parent is a top level plan item.
	 * @return true if the given plan item is a top level (i.e. has no parent plan item on the server)
	 */
	public boolean isTopLevelPlanItem(P child);
	
	/**
	 * @return true if the plan item is an  auxiliary plan item (example: Test execution record, Interface of the dependencies of the plan item ).
	 */
	public boolean isAuxiliaryPlanItem(P element);

	/**
	 * @return true if this item is a primary element
	 */
	public boolean isPrimaryElement(P element);

	/**
	 * @return complexity of the workitem.
	 */
	public long getComplexity(P item);

	/**
	 * @return planned duration of the workitem.
	 */
	public IPlanDuration getDuration(P item);

	/**
	 * @return a data-only instance representing the given work item.
	 */
	public IProgressInformation getProgressInformation(P item);
	
	/**
	 * @return true if the service reported "hasChildren"
	 */
	public boolean hasUnloadedChildren(P item);
	
	/**
	 * @return loaded children
	 */
	public P[] getChildren(P item);
}
