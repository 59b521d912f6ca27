/*
 * Predefined workspace artifacts: each constant carries a workspace name, and callers test
 * candidate workspace connections against it through isInstance.
 */
package com.ibm.team.filesystem.setup.junit.constants;

import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.repository.setup.junit.constants.JUnitUser;
import com.ibm.team.scm.client.IWorkspaceConnection;

public enum JUnitWorkspaces implements IPredefinedArtifact<IWorkspaceConnection> {
	Markus ("JUnit", JUnitUser.Markus),  //$NON-NLS-1$
	Build ("JUnitBuild", JUnitUser.Build);  //$NON-NLS-1$
	
	private final String fName;
	
	private JUnitWorkspaces(String name, JUnitUser owner) {
		fName= name;
	}

	public String getName() {
		return fName;
	}

	public Class<IWorkspaceConnection> getResolvedType() {
		return IWorkspaceConnection.class;
	}
	
	/**
	 * Matches by exact, case-sensitive name equality, so Markus accepts only a connection named
	 * "JUnit"; a null item throws.
	 */
	public boolean isInstance(IWorkspaceConnection item) {
		return item.getName().equals(fName);
	}
}
