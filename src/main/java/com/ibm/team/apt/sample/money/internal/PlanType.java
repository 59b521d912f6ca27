/*
 * Maps each plan kind to the string id of its plan type; IterationPlanBuilder.planType stores that
 * id on the plan it builds.
 */
package com.ibm.team.apt.sample.money.internal;

import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;

public enum PlanType implements IArtifactIdentifier {
	RELEASE_BACKLOG_PROJECT("com.ibm.team.apt.plantype.release.project"),

	RELEASE_BACKLOG_TEAM("com.ibm.team.apt.plantype.release"),
	
	PRODUCT_BACKLOG("com.ibm.team.apt.plantype.product.backlog"),
	
	SPRINT_BACKLOG("com.ibm.team.apt.plantype.default");
	;
	
	private String fId;
	
	private PlanType(String id) {
		fId = id;
	}
	
	public String getId() {
		return fId;
	}
}
