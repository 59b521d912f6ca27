package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.filesystem.client.internal.rest.IValidatingParameterWrapper;
import com.ibm.team.filesystem.client.internal.rest.ParmValidation;

public class ParmsAcceptChangeSets implements IValidatingParameterWrapper {

	public String[] changeSetItemIds;
	public ParmsChangeSet[] changeSets;
	public ParmsWorkspace workspace;

	public ParmsAcceptChangeSets() {
	}

	/**
	 * The target workspace is required, and the change sets to accept: by item id
	 * (changeSetItemIds) or with their repositories (changeSets). No entry of a given array may be
	 * null.
	 */
	public void validate(String requestName, Object... path) {
		ParmValidation.requiredValue(workspace, requestName, path, "workspace"); //$NON-NLS-1$
		workspace.validate(requestName, path, "workspace"); //$NON-NLS-1$
		if (changeSets == null) {
			ParmValidation.requiredValue(changeSetItemIds, requestName, path, "changeSetItemIds"); //$NON-NLS-1$
		} else {
			for (int i = 0; i < changeSets.length; ++i) {
				ParmValidation.requiredValue(changeSets[i], requestName, path, "changeSets", i); //$NON-NLS-1$
				changeSets[i].validate(requestName, path, "changeSets", i); //$NON-NLS-1$
			}
		}
		if (changeSetItemIds != null) {
			for (int i = 0; i < changeSetItemIds.length; ++i) {
				ParmValidation.requiredValue(changeSetItemIds[i], requestName, path, "changeSetItemIds", i); //$NON-NLS-1$
			}
		}
	}
}
