package com.ibm.team.process.common;

import com.ibm.team.repository.common.IItemType;

import java.util.Date;

/**
 * An iteration: a span of time of a development line, which may hold child iterations.
 */
public interface IIteration extends IProcessItem, IIterationHandle {

	/**
	 * The item type of iterations.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("Iteration", ProcessCommon.NAMESPACE_URI); //$NON-NLS-1$

	String getId();

	void setId(String id);

	/**
	 * @return the text that shows this iteration to a user
	 */
	String getLabel();

	IIterationHandle[] getChildren();

	void setChildren(IIterationHandle[] children);

	void addChild(IIterationHandle child);

	void removeChild(IIterationHandle child);

	/**
	 * Adds a child right after another child.
	 */
	void insertChildAfter(IIterationHandle child, IIterationHandle anchor);

	IIterationHandle getParent();

	void setParent(IIterationHandle parent);

	IDevelopmentLineHandle getDevelopmentLine();

	void setDevelopmentLine(IDevelopmentLineHandle developmentLine);

	boolean isArchived();

	Date getStartDate();

	void setStartDate(Date startDate);

	Date getEndDate();

	void setEndDate(Date endDate);

	boolean hasDeliverable();

	void setHasDeliverable(boolean hasDeliverable);

	IIterationTypeHandle getIterationType();

	void setIterationType(IIterationTypeHandle iterationType);
}
