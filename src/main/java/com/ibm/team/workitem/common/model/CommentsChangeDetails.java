package com.ibm.team.workitem.common.model;

import org.eclipse.core.runtime.IAdaptable;

import com.ibm.team.repository.common.IContributorHandle;

/**
 * The details of a change of a work item's comments: the comment added or removed, its creator,
 * its position in the work item's list of comments, and whether it was added.
 */
public class CommentsChangeDetails implements IAdaptable {

	private final IComment fComment;

	private final IContributorHandle fCreator;

	private final int fIndex;

	private final boolean fAddition;

	/**
	 * @param comment the comment
	 * @param creator the creator of the comment
	 * @param index the position of the comment in the work item's comments
	 * @param addition true when the comment was added, false when it was removed
	 */
	public CommentsChangeDetails(IComment comment, IContributorHandle creator, int index, boolean addition) {
		fComment= comment;
		fCreator= creator;
		fIndex= index;
		fAddition= addition;
	}

	/**
	 * @return the comment added or removed
	 */
	public IComment getComment() {
		return fComment;
	}

	/**
	 * @return the creator of the comment
	 */
	public IContributorHandle getCreator() {
		return fCreator;
	}

	/**
	 * @return the position of the comment in the work item's comments
	 */
	public int getIndex() {
		return fIndex;
	}

	/**
	 * @return true when the comment was added, false when it was removed
	 */
	public boolean isAddition() {
		return fAddition;
	}

	/**
	 * @return these details when they are of the type asked for, else <code>null</code>
	 */
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		return adapter.isInstance(this) ? this : null;
	}
}
