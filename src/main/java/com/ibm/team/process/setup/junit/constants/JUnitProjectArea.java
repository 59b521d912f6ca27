/*
 * Defines the single project area constant used by setup and by the check for an existing project.
 * Its name is fixed when the enum class initializes: if the system property JUNITPROJECT_AREA_NAME
 * is set, its value replaces the default, and setting the property after initialization has no
 * effect.
 */
package com.ibm.team.process.setup.junit.constants;

import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.process.common.IProjectArea;

public enum JUnitProjectArea implements IPredefinedArtifact<IProjectArea> {
    JUnit("JUnit Project", "projectAreaJUnit", null);

	private static final String PROJECT_NAME_PROP = "JUNITPROJECT_AREA_NAME";
    
    private final String fName;
    private final String fVariableName;

    private JUnitProjectArea(String name, String variableName, JUnitProjectArea parentTeamArea) {
    	String overrideProjectName = System.getProperty(PROJECT_NAME_PROP);
		if (overrideProjectName != null) {
			fName = overrideProjectName;
		} else {
			fName = name;
		}
        fVariableName = variableName;
    }
    
    public String getName() {
        return fName;
    }
    
    public Class<IProjectArea> getResolvedType() {
        return IProjectArea.class;
    }
    
    public boolean isInstance(IProjectArea item) {
        // Matches by exact name, so it follows any override taken when the class initialized.
        return item.getName().equals(fName);
    }
    
    public String getVariableName() {
        return fVariableName;
    }
}
