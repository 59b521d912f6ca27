/*
 * Names the sample's two development lines with their ids and localized labels from Messages.
 * isInstance matches an IDevelopmentLine by its id, so a changed label does not affect matching.
 */
package com.ibm.team.workitem.sample.money.internal.constants;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.workitem.sample.money.internal.builder.IPredefinedArtifact;

public enum Timeline implements IPredefinedArtifact<IDevelopmentLine> {
	JKE_BANKING_MAIN_DEVELOPMENT("development", Messages.Timeline_MAIN_DEVELOPMENT_NAME),
	JKE_BANKING_MAINTENANCE("maintenance", Messages.Timeline_MAINTENANCE_NAME); //$NON-NLS-1$

	private final String fId;
	private final String fName;

	private Timeline(String id, String name) {
		fId = id;
		fName = name;
	}

	public String getId() {
		return fId;
	}

	@Override
	public String getName() {
		return fName;
	}

	@Override
	public boolean isInstance(IDevelopmentLine artifact) {
		return fId.equals(artifact.getId());
	}
}
