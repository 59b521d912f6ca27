/*
 * Enum holding a single requirements collection identifier whose id is used as given and returned
 * by getId.
 */
package com.ibm.team.calm.foundation.sample.money.constants;

import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;
import com.ibm.team.repository.common.util.NLS;

public enum RequirementsCollection implements IArtifactIdentifier{

	// Constants:
	RELEASE_1("req.collection.release1"),  //$NON-NLS-1$
	;
	
	// Members:
	private String fId;
	
	// Constructors:
	private RequirementsCollection(String id){
		fId = id;
	}
	
	private RequirementsCollection(Project project, String id){
		// Builds the id directly with the {0}.{1} pattern instead of delegating, so it assigns fId
		// itself.
		fId = NLS.bind("{0}.{1}", project.getId(), id); //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier#getId()
	 */
	@Override
	public String getId() {
		return fId;
	}
}
