package com.ibm.team.process.internal.common;

import java.util.List;

import com.ibm.team.process.common.IIteration;

/**
 * The iteration item as the process component itself sees it.
 */
public interface Iteration extends IIteration {

	public void setArchived(boolean archived);

	/**
	 * @return the handles of the child iterations (a live list)
	 */
	public List getInternalChildren();
}
