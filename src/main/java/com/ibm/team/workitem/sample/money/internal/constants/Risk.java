/*
 * Lists the risk values of the sample as ILiteral identifiers keyed by fixed literal ids.
 * getIdentifier builds a new identifier on each call, and isInstance checks both the identifier's
 * type and its string id.
 */
package com.ibm.team.workitem.sample.money.internal.constants;

import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.sample.money.internal.builder.IPredefinedArtifact;

public enum Risk implements IPredefinedArtifact<Identifier<ILiteral>> {
    UNASSIGNED ("Risk.literal.l1"), //$NON-NLS-1$
    HIGH ("Risk.literal.l2"), //$NON-NLS-1$
    MEDIUM ("Risk.literal.l3"), //$NON-NLS-1$
    LOW ("Risk.literal.l4"), //$NON-NLS-1$
    ZERO ("Risk.literal.l5"); //$NON-NLS-1$

    private final String fId;

    private Risk(String id) {
        fId = id;
    }

    @Override
    public String getName() {
        return fId;
    }

    public String getId() {
        return fId;
    }

    public Identifier<ILiteral> getIdentifier() {
        return Identifier.create(ILiteral.class, fId);
    }

    @Override
    public boolean isInstance(Identifier<ILiteral> artifact) {
        // An identifier of any type other than ILiteral never matches, even when its id string is
        // equal.
        if (artifact.getType().equals(ILiteral.class) && artifact.getStringIdentifier().equals(fId))
            return true;
        return false;
    }
}
