/*
 * Names one change set by item id and repository URL; ParmsAcceptChangeSets validates each entry
 * of its changeSets array through this class.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.filesystem.client.internal.rest.IValidatingParameterWrapper;
import com.ibm.team.filesystem.client.internal.rest.ParmValidation;

public class ParmsChangeSet implements IValidatingParameterWrapper {

	public String changeSetItemId;
	public String repositoryUrl;

	public ParmsChangeSet() {
	}

	/**
	 * The change set's item id and its repository are required.
	 */
	public void validate(String requestName, Object... path) {
		// ParmsAcceptChangeSets passes its own path followed by "changeSets" and the entry's
		// index, so the path locates which entry is being checked.
		ParmValidation.requiredValue(changeSetItemId, requestName, path, "changeSetItemId"); //$NON-NLS-1$
		ParmValidation.requiredValue(repositoryUrl, requestName, path, "repositoryUrl"); //$NON-NLS-1$
	}
}
