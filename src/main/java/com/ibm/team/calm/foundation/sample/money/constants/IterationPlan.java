/*
 * Enumerates iteration plan artifacts, each pairing a fixed dotted identifier with a display name
 * taken from Messages; callers read them through getId and getName.
 */
package com.ibm.team.calm.foundation.sample.money.constants;

import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;
import com.ibm.team.repository.common.util.NLS;

public enum IterationPlan implements IArtifactIdentifier<Object>{

	// Constants:
	PRODUCT_BACKLOG									("rtc.jke.backlog", 			Messages.IterationPlan_name_3), //$NON-NLS-1$
	RELEASE_1_0_BACKLOG								("rtc.jke.release1.backlog", 			Messages.IterationPlan_name_0), //$NON-NLS-1$
	BRM_RELEASE_1_0_SPRINT_1						("rtc.jke.brm.release1.sprint1.plan",			Messages.IterationPlan_name_1), //$NON-NLS-1$
	BRM_RELEASE_1_0_SPRINT_2 						("rtc.jke.brm.release1.sprint2.plan",			Messages.IterationPlan_name_2), //$NON-NLS-1$

	;

	// Members:
	private String fId;
	private String fName;
	
	
	
	// Constructors:
	private IterationPlan(String id, String name) {
		fId = id;
		fName = name;
	}
	
	
	/**
	 * Prefixes the identifier with the project's id and a dot, so a project id "p" and id "plan"
	 * give "p.plan", then delegates to the two-argument constructor.
	 */
	private IterationPlan(Project project, String id, String name) {
		this(NLS.bind("{0}.{1}", project.getId(), id), name); //$NON-NLS-1$
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier#getId()
	 */
	@Override
	public String getId() {
		// Returns the identifier exactly as set at construction.
		return fId;
	}


	public String getName() {
		return fName;
	}


}
