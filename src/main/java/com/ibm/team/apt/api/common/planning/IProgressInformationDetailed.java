package com.ibm.team.apt.api.common.planning;

/**
 * A bit detailed aggregated representation of various progress information and metrics for a an execution item or
 * a composite of execution items.
 */
public interface IProgressInformationDetailed extends IProgressInformation {
	/**
	 * @return the Ids of all descendants items of this aggregation (prerequisite is telling the accumulator the item id w/ each item see below)
	 */
	public String [] getDescendantsItemIds();
	
	/**
	 * Tell me the item id (of the item describing with the progress information being added) so I can store in the accumulator (that extends this interface)
	 * @param itemIdOfTheProgressItemBeingAddedToTheAccumulator
	 */
	public void addDescendantItemId(String itemIdOfTheProgressItemBeingAddedToTheAccumulator);
}
