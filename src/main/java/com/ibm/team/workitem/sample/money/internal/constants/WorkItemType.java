/*
 * Maps the sample's work item kinds to their work item type id strings and exposes them through
 * getId. Some ids are short names and others are fully qualified, and each is used exactly as
 * written.
 */
package com.ibm.team.workitem.sample.money.internal.constants;

import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;

public enum WorkItemType implements IArtifactIdentifier {
	DEFECT("defect"), //$NON-NLS-1$
	TASK("task"), //$NON-NLS-1$
	STORY("com.ibm.team.apt.workItemType.story"), //$NON-NLS-1$
	EPIC("com.ibm.team.apt.workItemType.epic"), //$NON-NLS-1$
	TRACK_BUILD_ITEM("com.ibm.team.workItemType.buildtrackingitem"), //$NON-NLS-1$
	IMPEDIMENT("com.ibm.team.workitem.workItemType.impediment"), //$NON-NLS-1$
	ADOPTION_ITEM("com.ibm.team.workItemType.adoption"),//$NON-NLS-1$
	RETROSPECTIVE("com.ibm.team.workitem.workItemType.retrospective"); //$NON-NLS-1$
	
	private String fId;
	
	private WorkItemType(String id) {
		fId = id;
	}
	
	public String getId() {
		return fId;
	}
}
