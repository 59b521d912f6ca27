package com.ibm.team.workitem.common.model;

import java.util.List;

import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;

/**
 * The references (links) of a work item that is being edited, grouped by their end point.
 * Additions and removals are kept until the work item is saved.
 */
public interface IWorkItemReferences {

	/**
	 * @return the end points for which this work item has references
	 */
	List<IEndPointDescriptor> getTypes();

	/**
	 * @param endPoint an end point
	 * @return the current references at that end point
	 */
	List<IReference> getReferences(IEndPointDescriptor endPoint);

	/**
	 * @param endPoint an end point
	 * @return whether there is at least one reference at that end point
	 */
	boolean hasReferences(IEndPointDescriptor endPoint);

	/**
	 * Adds a reference at the given end point.
	 *
	 * @param endPoint the end point
	 * @param reference the reference to add
	 */
	void add(IEndPointDescriptor endPoint, IReference reference);

	/**
	 * Replaces the references at the given end point with the one given.
	 *
	 * @param endPoint the end point
	 * @param reference the reference that the end point is to hold
	 */
	void set(IEndPointDescriptor endPoint, IReference reference);

	/**
	 * Removes a reference.
	 *
	 * @param reference the reference to remove
	 */
	void remove(IReference reference);

	/**
	 * @param endPoint an end point
	 * @return the references at that end point that were added since the work item was loaded
	 */
	List<IReference> getCreatedReferences(IEndPointDescriptor endPoint);

	/**
	 * @param endPoint an end point
	 * @return the references at that end point that were removed since the work item was loaded
	 */
	List<IReference> getDeletedReferences(IEndPointDescriptor endPoint);
}
