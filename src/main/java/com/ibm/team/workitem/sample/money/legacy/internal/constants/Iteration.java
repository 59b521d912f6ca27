/*
 * Names the iterations of the sample's main timeline by id, each with a localized name.
 * MoneySampleContext walks the timeline's iteration tree and registers each repository iteration
 * under the first constant whose isInstance accepts it.
 */
package com.ibm.team.workitem.sample.money.legacy.internal.constants;

import com.ibm.team.process.common.IIteration;
import com.ibm.team.workitem.sample.money.internal.constants.Messages;
import com.ibm.team.workitem.sample.money.legacy.internal.builder.IPredefinedArtifact;

public enum Iteration implements IPredefinedArtifact<IIteration> {
	
	PRODUCT_BACKLOG("Product Backlog", Messages.Iteration_PRODUCT_BACKLOG_NAME), //$NON-NLS-1$
	RELEASE_1_0("Release 1.0", Messages.Iteration_RELEASE_1_NAME), //$NON-NLS-1$
	SPRINT_1("Sprint 1", Messages.Iteration_SPRINT_1_NAME), //$NON-NLS-1$
	SPRINT_2("Sprint 2", Messages.Iteration_SPRINT_2_NAME), //$NON-NLS-1$
	SPRINT_3("Sprint 3", Messages.Iteration_SPRINT_3_NAME); //$NON-NLS-1$

	private final String fId;
	private final String fName;
	
	Iteration(String id, String name) {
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
	public boolean isInstance(IIteration artifact) {
		// Matching uses only the iteration's own id, so Sprint 1 is found at whatever depth it
		// sits in the tree.
		return fId.equals(artifact.getId());
	}
}
