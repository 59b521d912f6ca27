package com.ibm.team.process.common;

import com.ibm.team.repository.common.IItemType;

import java.util.Date;

/**
 * A development line: a timeline of a project area, made of iterations.
 */
public interface IDevelopmentLine extends IProcessItem, IDevelopmentLineHandle {

	/**
	 * The item type of development lines.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("DevelopmentLine", ProcessCommon.NAMESPACE_URI); //$NON-NLS-1$

	String getId();

	void setId(String id);

	/**
	 * @return the text that shows this development line to a user
	 */
	String getLabel();

	/**
	 * @return the top-level iterations of this line
	 */
	IIterationHandle[] getIterations();

	void addIteration(IIterationHandle iteration);

	void removeIteration(IIterationHandle iteration);

	/**
	 * Adds a top-level iteration right after another one.
	 */
	void insertIterationAfter(IIterationHandle iteration, IIterationHandle anchor);

	IIterationHandle getCurrentIteration();

	void setCurrentIteration(IIterationHandle iteration);

	IProjectAreaHandle getProjectArea();

	void setProjectArea(IProjectAreaHandle projectArea);

	boolean isArchived();

	void setArchived(boolean archived);

	Date getStartDate();

	void setStartDate(Date startDate);

	Date getEndDate();

	void setEndDate(Date endDate);
}
