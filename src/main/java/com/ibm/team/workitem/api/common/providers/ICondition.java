/*
 * Decides whether a work item matches, given a context; it may throw any exception.
 */
package com.ibm.team.workitem.api.common.providers;

import com.ibm.team.workitem.api.common.WorkItem;

public interface ICondition {

	public abstract boolean matches(WorkItem workItem, IContext context) throws Exception;

}
