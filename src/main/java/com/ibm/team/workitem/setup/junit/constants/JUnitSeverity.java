/*
 * Uses the same scheme as the priorities, applied to severity literals. The constants are not
 * declared in the order of their numeric suffixes: Normal comes first although its literal ends in
 * l3.
 */
package com.ibm.team.workitem.setup.junit.constants;

import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.Identifier;

public enum JUnitSeverity implements IPredefinedArtifact<Identifier<ISeverity>> {
	Normal("severity.literal.l3"),
	Unclassified("severity.literal.l1"),
	Minor("severity.literal.l2"),
	Major("severity.literal.l4"),
	Critical("severity.literal.l5"),
	Blocker("severity.literal.l6");

    private final String fId;
    
    private JUnitSeverity(String id) {
    	fId = id;
    }

    public String getName() {
		return fId;
	}
    
    public Identifier<ISeverity> getIdentifier() {
        return Identifier.create(ISeverity.class, fId);
    }
    
    /**
     * Builds a sample Identifier only to read its runtime class; the id passed to it is never
     * compared.
     */
    @SuppressWarnings("unchecked")
	public Class<Identifier<ISeverity>> getResolvedType() {
		return (Class<Identifier<ISeverity>>) Identifier.create(ISeverity.class, "x").getClass();
	}

	/**
	 * Both checks must pass, so an Identifier of another type with the same string id does not
	 * match.
	 */
	public boolean isInstance(Identifier<ISeverity> item) {
		if (item.getType().equals(ISeverity.class) && item.getStringIdentifier().equals(fId))
			return true;
		return false;
	}

}
