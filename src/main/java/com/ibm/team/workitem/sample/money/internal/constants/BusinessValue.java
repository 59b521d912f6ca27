/*
 * Lists the business value literals of the sample, each bound to a fixed literal id. For any
 * constant, getIdentifier builds an ILiteral identifier and isInstance tests whether a given
 * identifier matches it. The constants carry no display label, so getName returns the same id as
 * getId.
 */
package com.ibm.team.workitem.sample.money.internal.constants;

import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.sample.money.internal.builder.IPredefinedArtifact;

public enum BusinessValue implements IPredefinedArtifact<Identifier<ILiteral>> {
	UNASSIGNED ("businessValue.literal.l1"), //$NON-NLS-1$
	$ ("businessValue.literal.l2"), //$NON-NLS-1$
	$$ ("businessValue.literal.l3"), //$NON-NLS-1$
	$$$ ("businessValue.literal.l4"), //$NON-NLS-1$
	$$$$ ("businessValue.literal.l5"), //$NON-NLS-1$
	$$$$$ ("businessValue.literal.l6"); //$NON-NLS-1$
	
	private final String fId;

	private BusinessValue(String id) {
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
		// Both the identifier's type and its string id must match, and artifact must not be null.
		if (artifact.getType().equals(ILiteral.class) && artifact.getStringIdentifier().equals(fId))
			return true;
		return false;
	}
}
