/*
 * Names the roles that setup expects in the project's process. A repository role matches when its
 * id equals the stored string exactly, and getName returns that id.
 */
package com.ibm.team.process.setup.junit.constants;

import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.process.common.IRole;

public enum JUnitRole implements IPredefinedArtifact<IRole> {
    Default("default"),
    ProductOwner("Product Owner"),
    ScrumMaster("ScrumMaster"),
    TeamMember("Team Member"),
    Stakeholder("Stakeholder");
    
	private final String fId;
    
    private JUnitRole(String id) {
    	fId = id;
    }

    public String getName() {
    	return fId;
    }

    public Class<IRole> getResolvedType() {
        return IRole.class;
    }

    public boolean isInstance(IRole item) {
        return item.getId().equals(fId);
    }
    
}
