package com.ibm.team.calm.foundation.sample.money.constants;

import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;
import com.ibm.team.process.common.IProjectArea;

/**
 * Project areas whose ids also serve as the prefix for Build and EnterpriseExtensions ids.
 */
public enum Project implements IArtifactIdentifier<IProjectArea> {
	/** RTC JKE Banking project area */
	RTC_JKE_BANKING		("rtc.project.jkebanking"), //$NON-NLS-N$
	/** DOORS Requirements Project JKE Banking */
	DOORS_RP_JKE_BANKING("rdrp.project.jkebanking"), //$NON-NLS-N$
	/** RQM JKE Banking Project Area */
	RQM_JKE_BANKING		("rqm.project.jkebanking"), //$NON-NLS-N$
	;
	
	private final String fId;

	private Project(String id) {
		fId = id;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier#getId()
	 */
	@Override
	public String getId() {
		return fId;
	}
	
	/**
	 * 
	 * @param id
	 * @return the Project with the specified id or null otherwise
	 */
	public static Project byId(String id) {

		// This is an exact, case-sensitive match on the id. An unknown id or null falls through to
		// null.
		for (Project artifact : Project.values()) {
			if (artifact.getId().equals(id))
				return artifact;
		}

		return null;
	}
}
