package com.ibm.team.enterprise.service.sample.money.legacy.internal.core;

import com.ibm.team.calm.foundation.sample.money.constants.Project;
import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;

/**
 * An Identifier for ChangeSet Artifacts, based on a String Id
 *
 *
 * @param <T>
 */
class ChangeSetIdentifier<T> implements IArtifactIdentifier<T> {

	/**
	 * String identifier for the ChangeSet
	 */
	String fId;

	/**
	 * Construct a new ChangeSet artifact idenifier with the given string id.
	 *
	 * @param id
	 */
	ChangeSetIdentifier(String id) {
		// The given id is prefixed with the project id and ".cs.". For id "7", the result is the
		// project id followed by ".cs.7", and a null id ends in ".cs.null".
		fId = Project.RTC_JKE_BANKING.getId() + ".cs." + id;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier#getId()
	 */
	@Override
	public String getId() {
		return fId;
	}

}
