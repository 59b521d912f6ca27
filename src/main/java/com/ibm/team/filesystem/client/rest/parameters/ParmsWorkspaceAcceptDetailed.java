package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.filesystem.client.internal.rest.IValidatingParameterWrapper;
import com.ibm.team.filesystem.client.internal.rest.ParmValidation;

public class ParmsWorkspaceAcceptDetailed implements IValidatingParameterWrapper {

	public String[] changeSetItemIds;
	public String[] componentItemIds;
	public ParmsWorkspace sourceWorkspace;
	public ParmsWorkspace workspace;
	public String[] baselineItemIds;

	public ParmsWorkspaceAcceptDetailed() {
	}

	/**
	 * The target and the source workspace are required. Each of the id arrays may be null or
	 * empty, but not all three, and no entry may be null.
	 */
	public void validate(String requestName, Object... path) {
		ParmValidation.requiredValue(workspace, requestName, path, "workspace"); //$NON-NLS-1$
		workspace.validate(requestName, path, "workspace"); //$NON-NLS-1$
		ParmValidation.requiredValue(sourceWorkspace, requestName, path, "sourceWorkspace"); //$NON-NLS-1$
		sourceWorkspace.validate(requestName, path, "sourceWorkspace"); //$NON-NLS-1$
		boolean changeSetItemIdsGiven = validateItemIds(changeSetItemIds, requestName, path, "changeSetItemIds"); //$NON-NLS-1$
		boolean baselineItemIdsGiven = validateItemIds(baselineItemIds, requestName, path, "baselineItemIds"); //$NON-NLS-1$
		boolean componentItemIdsGiven = validateItemIds(componentItemIds, requestName, path, "componentItemIds"); //$NON-NLS-1$
		if (!changeSetItemIdsGiven && !baselineItemIdsGiven && !componentItemIdsGiven) {
			throw new IllegalArgumentException(ParmValidation.getParameterName(path)
					+ ": at least one change set, baseline or component must be supplied"); //$NON-NLS-1$
		}
	}

	/**
	 * False when the array is null or empty; else each entry is required.
	 */
	private static boolean validateItemIds(String[] itemIds, String requestName, Object[] path, String field) {
		if (itemIds == null || itemIds.length == 0) {
			return false;
		}
		for (int i = 0; i < itemIds.length; ++i) {
			ParmValidation.requiredValue(itemIds[i], requestName, path, field, i);
		}
		return true;
	}
}
