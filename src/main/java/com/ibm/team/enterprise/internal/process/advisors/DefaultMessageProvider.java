/*
 * Supplies the fixed localized summary and description for the required work item states problem,
 * returning the same message constants on every call.
 */
package com.ibm.team.enterprise.internal.process.advisors;

import com.ibm.team.enterprise.internal.process.common.IRequireWorkItemStatesMessageProvider;

public class DefaultMessageProvider implements IRequireWorkItemStatesMessageProvider {

	public String getDescription() {
		return Messages.RequireWorkItemStatesAdvisor_ERROR_DESCRIPTION;
	}

	public String getSummary() {
		return Messages.RequireWorkItemStatesAdvisor_ERROR_SUMMARY;
	}

}
