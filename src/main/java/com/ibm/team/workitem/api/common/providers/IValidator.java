/*
 * Checks a work item attribute in a context and reports the outcome as a foundation status.
 */
package com.ibm.team.workitem.api.common.providers;

import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.workitem.api.common.WorkItem;

public interface IValidator {
	
	public IStatus validate(String attributeId, WorkItem workItem, IContext context) throws Exception;
}
