/*
 * Names the two development lines that setup expects to find. A repository development line
 * matches a constant when its id equals the constant's string exactly, case included, and getName
 * returns that same id.
 */
package com.ibm.team.process.setup.junit.constants;

import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.process.common.IDevelopmentLine;

public enum JUnitDevelopmentLine implements IPredefinedArtifact<IDevelopmentLine> {
    Development("development"),
    Maintenance("maintenance");
    private final String fName;

    private JUnitDevelopmentLine(String id) {
        fName = id;
    }
        
    public String getName() {
        return fName;
    }
    
    public Class<IDevelopmentLine> getResolvedType() {
        return IDevelopmentLine.class;
    }
    
    public boolean isInstance(IDevelopmentLine item) {
        return item.getId().equals(fName);
    }
}
