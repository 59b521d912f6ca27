/*
 * Predefined stream artifact, looked up among workspace connections and matched by the name
 * "JUnit".
 */
package com.ibm.team.filesystem.setup.junit.constants;

import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.scm.client.IWorkspaceConnection;

public enum JUnitStreams implements IPredefinedArtifact<IWorkspaceConnection> {
	JUnit ("JUnit"); //$NON-NLS-1$
	
	private final String fName;
	
	private JUnitStreams(String name) {
		fName= name;
	}

	public String getName() {
		return fName;
	}

	public Class<IWorkspaceConnection> getResolvedType() {
		return IWorkspaceConnection.class;
	}
	
	/**
	 * Uses the same name as JUnitWorkspaces.Markus, so a connection named "JUnit" passes both
	 * checks.
	 */
	public boolean isInstance(IWorkspaceConnection item) {
		return item.getName().equals(fName);
	}
}
