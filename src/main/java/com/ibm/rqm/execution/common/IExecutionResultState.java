package com.ibm.rqm.execution.common;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

/**
 * A state that results of runs can take (passed, failed, blocked and the states a project adds),
 * with how severe it is and whether it is offered.
 */
public interface IExecutionResultState extends IExecutionResultStateHandle, IAuditable {

	/**
	 * The item type of result states, in the execution model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("ExecutionResultState", //$NON-NLS-1$
			"com.ibm.rqm.execution"); //$NON-NLS-1$

	/**
	 * @return the id of the state
	 */
	public String getId();

	public String getName();

	/**
	 * @return the severity of the state; a negative severity marks a state that stands for no
	 *         verdict
	 */
	public int getSeverity();

	/**
	 * @return <code>true</code> if the state is offered to users
	 */
	public boolean isVisible();

	/**
	 * @return the scope of the state: the kinds of results it applies to
	 */
	public int getScope();
}
