/*
 * Names a baseline by repository URL and item id, as the baseline field of ParmsChangeSetsBaseline
 * does; validate requires both, checking repositoryUrl first.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.filesystem.client.internal.rest.IValidatingParameterWrapper;
import com.ibm.team.filesystem.client.internal.rest.ParmValidation;

public class ParmsBaseline implements IValidatingParameterWrapper {

	public String repositoryUrl;
	public String baselineItemId;

	public ParmsBaseline() {
	}

	/**
	 * The repository and the baseline's item id are required.
	 */
	public void validate(String requestName, Object... path) {
		ParmValidation.requiredValue(repositoryUrl, requestName, path, "repositoryUrl"); //$NON-NLS-1$
		ParmValidation.requiredValue(baselineItemId, requestName, path, "baselineItemId"); //$NON-NLS-1$
	}
}
