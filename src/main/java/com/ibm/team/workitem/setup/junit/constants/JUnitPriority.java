/*
 * Maps priority names to literal ids and wraps those ids as Identifier values of the priority
 * type. An Identifier matches a constant only when its type is IPriority and its string id equals
 * the literal exactly.
 */
package com.ibm.team.workitem.setup.junit.constants;

import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.common.model.Identifier;

public enum JUnitPriority implements IPredefinedArtifact<Identifier<IPriority>> {
	Unassigned("priority.literal.l01"),
	Low("priority.literal.l02"),
	Medium("priority.literal.l07"),
	High("priority.literal.l11");

    private final String fId;
    
    private JUnitPriority(String id) {
    	fId = id;
    }

    public String getName() {
		return fId;
	}
    
    public Identifier<IPriority> getIdentifier() {
        return Identifier.create(IPriority.class, fId);
    }
    
    /**
     * The runtime class is taken from a throwaway Identifier built with a dummy id, because a
     * class literal with generic arguments cannot be written. The cast is unchecked because of
     * type erasure.
     */
    @SuppressWarnings("unchecked")
	public Class<Identifier<IPriority>> getResolvedType() {
		return (Class<Identifier<IPriority>>) Identifier.create(IPriority.class, "x").getClass();
	}

	public boolean isInstance(Identifier<IPriority> item) {
		if (item.getType().equals(IPriority.class) && item.getStringIdentifier().equals(fId))
			return true;
		return false;
	}

}
