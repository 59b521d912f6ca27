package com.ibm.team.enterprise.service.sample.money.legacy.internal.core;

import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;

/**
 * An Identifier for Stream Artifacts, based on a String Id
 *
 *
 * @param <T>
 */
class StringId<T> implements IArtifactIdentifier<T> {

	/**
	 * String identifier
	 */
	String fId;
	
	/**
	 * Construct a new Stream artifact idenifier with the given string id.
	 * 
	 * @param id
	 */
	StringId(String id) {
		// The id is stored unchanged, with no project prefix, unlike ChangeSetIdentifier.
		fId = id;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier#getId()
	 */
	public String getId() {
		return fId;
	}

}
