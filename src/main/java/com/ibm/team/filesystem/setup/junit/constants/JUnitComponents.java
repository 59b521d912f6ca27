/*
 * Predefined component artifact: its one constant names a component, and isInstance picks the
 * component whose name matches.
 */
package com.ibm.team.filesystem.setup.junit.constants;

import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.scm.common.IComponent;

public enum JUnitComponents implements IPredefinedArtifact<IComponent> {
	JUnit ("JUnit"); //$NON-NLS-1$
	
	private final String fName;
	
	private JUnitComponents(String name) {
		fName= name;
	}

	public String getName() {
		return fName;
	}

	public Class<IComponent> getResolvedType() {
		return IComponent.class;
	}
	
	/**
	 * Exact, case-sensitive comparison, so a component named "junit" would not match.
	 */
	public boolean isInstance(IComponent item) {
		return item.getName().equals(fName);
	}
}
