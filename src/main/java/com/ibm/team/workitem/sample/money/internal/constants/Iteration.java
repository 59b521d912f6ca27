/*
 * Names the sample's iterations and pairs each id with a localized label from Messages. isInstance
 * recognizes an IIteration whose getId equals the constant's id, so matching uses the id and never
 * the label.
 */
package com.ibm.team.workitem.sample.money.internal.constants;

import com.ibm.team.process.common.IIteration;
import com.ibm.team.workitem.sample.money.internal.builder.IPredefinedArtifact;

public enum Iteration implements IPredefinedArtifact<IIteration> {
	PRODUCT_BACKLOG("Product Backlog", Messages.Iteration_PRODUCT_BACKLOG_NAME),
	RELEASE_1_0("Release 1.0", Messages.Iteration_RELEASE_1_NAME),
	SPRINT_1("Sprint 1", Messages.Iteration_SPRINT_1_NAME),
	SPRINT_2("Sprint 2", Messages.Iteration_SPRINT_2_NAME),
	SPRINT_3("Sprint 3", Messages.Iteration_SPRINT_3_NAME);

	private final String fId;
	private final String fName;

	private Iteration(String id, String name) {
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
	public boolean isInstance(IIteration artifact) {
		// The comparison is case-sensitive, and the artifact must not be null.
		return fId.equals(artifact.getId());
	}
}
