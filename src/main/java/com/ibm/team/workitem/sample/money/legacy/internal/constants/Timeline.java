/*
 * Names the sample project's two development timelines by id, each with a localized name.
 * isInstance matches a repository development line whose id equals the constant's id.
 */
package com.ibm.team.workitem.sample.money.legacy.internal.constants;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.workitem.sample.money.internal.constants.Messages;
import com.ibm.team.workitem.sample.money.legacy.internal.builder.IPredefinedArtifact;

public enum Timeline implements IPredefinedArtifact<IDevelopmentLine> {
	
	JKE_BANKING_MAIN_DEVELOPMENT("development", Messages.Timeline_MAIN_DEVELOPMENT_NAME), //$NON-NLS-1$
	JKE_BANKING_MAINTENANCE("maintenance", Messages.Timeline_MAINTENANCE_NAME); //$NON-NLS-1$

	private final String fId;
	private final String fName;
	
	Timeline(String id, String name) {
		this.fId= id;
		this.fName= name;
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
		// MoneySampleContext fills these constants by comparing against the project development
		// line, not through this check.
		return fId.equals(artifact.getId());
	}
}
