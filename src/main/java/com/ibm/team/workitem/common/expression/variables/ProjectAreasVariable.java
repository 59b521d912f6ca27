package com.ibm.team.workitem.common.expression.variables;

import java.util.List;

import com.ibm.team.process.common.IProjectAreaHandle;

/**
 * Stands, in a condition on the project area of work items, for a set of project areas that is
 * known only when the query runs: the project areas of the user (MY_PROJECTS) or all project areas
 * (ALL_PROJECTS). There are only these two instances, so they are compared by identity.
 */
public final class ProjectAreasVariable implements IAttributeVariable<List<IProjectAreaHandle>> {

	/** The project areas the user of the query is a member of. */
	public static final ProjectAreasVariable MY_PROJECTS = new ProjectAreasVariable("MY_PROJECTS"); //$NON-NLS-1$

	/** All project areas. */
	public static final ProjectAreasVariable ALL_PROJECTS = new ProjectAreasVariable("ALL_PROJECTS"); //$NON-NLS-1$

	private final String fName;

	private ProjectAreasVariable(String name) {
		fName = name;
	}

	public String getName() {
		return fName;
	}
}
