package com.ibm.rqm.execution.common;

import com.ibm.rqm.planning.common.IAttachmentHandle;
import com.ibm.rqm.planning.common.IPropertyEntry;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;

import java.util.Date;
import java.util.List;

/**
 * The result of one step of a test script in a run: the step's description and expected result
 * as they were, the actual result, comments and attachments.
 */
public interface IExecutionElementResult extends IExecutionElementResultHandle, IAuditable {

	/**
	 * The item type of step results, in the execution model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("ExecutionElementResult", //$NON-NLS-1$
			"com.ibm.rqm.execution"); //$NON-NLS-1$

	/**
	 * The name of the property that holds the verdict of the step.
	 */
	public static final String RESULT_PROPERTY = "result"; //$NON-NLS-1$

	/**
	 * The name of the property that holds the kind of keyword the step ran.
	 */
	public static final String KEYWORDTYPE_PROPERTY = "keywordType"; //$NON-NLS-1$

	/**
	 * @return the description of the step at the time of the run (rich text), or
	 *         <code>null</code>
	 */
	public IContent getDescription();

	/**
	 * @return the expected result of the step at the time of the run (rich text), or
	 *         <code>null</code>
	 */
	public IContent getExpectedResult();

	/**
	 * @return what the step did (rich text), or <code>null</code>
	 */
	public IContent getActualResult();

	public String getComment();

	/**
	 * @return the comment of the step in its later form, or <code>null</code>
	 */
	public String getComment2();

	/**
	 * @return the row of the datapool the step ran with, or <code>null</code>
	 */
	public Integer getDatapoolRowNumber();

	/**
	 * @return the contributor who ran the step, or <code>null</code>
	 */
	public IContributorHandle getTestedBy();

	/**
	 * @return the start of the step, in milliseconds since the epoch
	 */
	public long getStartTime();

	/**
	 * @return the end of the step, in milliseconds since the epoch
	 */
	public long getEndTime();

	public Date getModified();

	public List<IPropertyEntry> getProperties();

	/**
	 * @return the attachments added to the step's result
	 */
	public List<IAttachmentHandle> getAttachments();

	/**
	 * @return the attachments of the step itself
	 */
	public List<IAttachmentHandle> getStepAttachments();

	/**
	 * @return the id of the verdict of the step (a result state)
	 */
	public String getResult();
}
