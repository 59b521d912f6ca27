/*
 * Predefined workspace projects, one constant per project name; callers test each project against
 * these names through isInstance.
 */
package com.ibm.team.filesystem.setup.junit.constants;

import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;

import org.eclipse.core.resources.IProject;

public enum JUnitProjects implements IPredefinedArtifact <IProject> {
	JUnit ("JUnit"),	 //$NON-NLS-1$
	/**
	 * The name contains a space, so only a project named exactly "JUnit Examples" matches.
	 */
	JUnitExamples ("JUnit Examples"), //$NON-NLS-1$
	RelEng ("releng"); //$NON-NLS-1$

	private final String fName;
	
	private JUnitProjects(String name) {
		fName= name;
	}

	public String getName() {
		return fName;
	}

	public Class<IProject> getResolvedType() {
		return IProject.class;
	}
	
	public boolean isInstance(IProject item) {
		return item.getName().equals(fName);
	}
}
