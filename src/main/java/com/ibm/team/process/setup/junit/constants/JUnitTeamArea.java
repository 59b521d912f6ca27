/*
 * Defines the single team area constant, with its name and a variable name for it. A repository
 * team area matches only when its name equals the stored name exactly.
 */
package com.ibm.team.process.setup.junit.constants;

import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.process.common.ITeamArea;

public enum JUnitTeamArea implements IPredefinedArtifact<ITeamArea> {
	JUnit("JUnit Team", "teamAreaJUnit", null);	
    
    private final String fName;
    private final String fVariableName;

    private JUnitTeamArea(String name, String variableName, JUnitTeamArea parentTeamArea) {
    	fName = name;
        fVariableName = variableName;
    }
    
    public String getName() {
        return fName;
    }
    
    public Class<ITeamArea> getResolvedType() {
        return ITeamArea.class;
    }
    
    public boolean isInstance(ITeamArea item) {
        // Unlike the role and iteration constants, this matches on the name, not on the id.
        return item.getName().equals(fName);
    }
    
    public String getVariableName() {
        return fVariableName;
    }
}
