/*
 * Names the severity literals by string id as ISeverity identifiers. MoneySampleContext registers
 * each under its constant, and isInstance recognises one by matching type and id.
 */
package com.ibm.team.workitem.sample.money.legacy.internal.constants;

import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.sample.money.legacy.internal.builder.IPredefinedArtifact;

public enum Severity implements IPredefinedArtifact<Identifier<ISeverity>> {
	
	/**
	 * Declaration order does not follow the literal numbers: NORMAL is ordinal 0 but maps to l3,
	 * so neither ordinal nor values() order yields the literal id.
	 */
	NORMAL("severity.literal.l3"), //$NON-NLS-1$
	UNCLASSIFIED("severity.literal.l1"), //$NON-NLS-1$
	MINOR("severity.literal.l2"), //$NON-NLS-1$
	MAJOR("severity.literal.l4"), //$NON-NLS-1$
	CRITICAL("severity.literal.l5"), //$NON-NLS-1$
	BLOCKER("severity.literal.l6"); //$NON-NLS-1$

	private final String fId;

	private Severity(String id) {
		fId= id;
	}

	@Override
	public String getName() {
		return fId;
	}
	
	public String getId() {
		return fId;
	}

	public Identifier<ISeverity> getIdentifier() {
		return Identifier.create(ISeverity.class, fId);
	}

	@Override
	public boolean isInstance(Identifier<ISeverity> artifact) {
		if (artifact.getType().equals(ISeverity.class) && artifact.getStringIdentifier().equals(fId)) {
			return true;
		}
		return false;
	}
}
