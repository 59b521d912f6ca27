/*
 * Names the priority literals by string id. getIdentifier turns a constant into an IPriority
 * identifier, which MoneySampleContext registers under that constant, and isInstance requires
 * matching type and id.
 */
package com.ibm.team.workitem.sample.money.legacy.internal.constants;

import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.sample.money.legacy.internal.builder.IPredefinedArtifact;

public enum Priority implements IPredefinedArtifact<Identifier<IPriority>> {
	
	/**
	 * The ids are not consecutive, so the literal id cannot be derived from the ordinal: MEDIUM is
	 * ordinal 2 but uses l07.
	 */
	UNASSIGNED("priority.literal.l01"), //$NON-NLS-1$
	LOW("priority.literal.l02"), //$NON-NLS-1$
	MEDIUM("priority.literal.l07"), //$NON-NLS-1$
	HIGH("priority.literal.l11"); //$NON-NLS-1$

	private final String fId;

	Priority(String id) {
		fId= id;
	}

	@Override
	public String getName() {
		return fId;
	}
	
	public String getId() {
		return fId;
	}

	public Identifier<IPriority> getIdentifier() {
		return Identifier.create(IPriority.class, fId);
	}

	@Override
	public boolean isInstance(Identifier<IPriority> artifact) {
		if (artifact.getType().equals(IPriority.class) && artifact.getStringIdentifier().equals(fId)) {
			return true;
		}
		return false;
	}
}
