/*
 * Enum of identifiers for mortgage streams, workspaces, snapshots, build engines, build
 * definitions, build results and promotion, package and deploy definitions. Stream, workspace and
 * snapshot constants use their string as both id and name. The rest are prefixed with the RTC JKE
 * Banking project id and keep the unprefixed string as their name. byId maps a full id string back
 * to its constant.
 */
package com.ibm.team.calm.foundation.sample.money.constants;

import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;

public enum EnterpriseExtensions implements IArtifactIdentifier {
	/**
	 * One-argument form: id and name are both stream.mortgage.dev, with no project prefix.
	 */
	STREAM_MORTGAGE_DEV(	"stream.mortgage.dev"),
	STREAM_MORTGAGE_TEST(	"stream.mortgage.test"),
	STREAM_MORTGAGE_QA(		"stream.mortgage.qa"),
	STREAM_MORTGAGE_PROD(	"stream.mortgage.prod"),
	WORKSPACE_DAVE_MORTGAGE_DEV("workspace.dave.mortgage.dev"),
	WORKSPACE_BUILD_MORTGAGE_DEV("workspace.build.mortgage.dev"),
	WORKSPACE_BUILD_MORTGAGE_TEST("workspace.build.mortgage.test"),
	WORKSPACE_BUILD_MORTGAGE_QA("workspace.build.mortgage.qa"),
	WORKSPACE_BUILD_MORTGAGE_PROD("workspace.build.mortgage.prod"),
	SNAPSHOT_MORTGAGE_PROD_FIRST("snapshot.mortgage.prod.first"),
	SNAPSHOT_MORTGAGE_DEV_SECOND("snapshot.mortgage.dev.second"),
	/**
	 * Two-argument form: id becomes rtc.project.jkebanking.jke.rba.engine.dev, while name stays
	 * jke.rba.engine.dev.
	 */
	ENGINE_RATIONAL_BUILD_AGENT_DEV(Project.RTC_JKE_BANKING,"jke.rba.engine.dev"),
	ENGINE_RATIONAL_BUILD_AGENT_TEST(Project.RTC_JKE_BANKING,"jke.rba.engine.test"),
	DEFINITION_MORTGAGE_DEV(Project.RTC_JKE_BANKING,"mortgage.dev"),
	DEFINITION_MORTGAGE_TEST(Project.RTC_JKE_BANKING,"mortgage.test"),
	DEFINITION_MORTGAGE_QA(Project.RTC_JKE_BANKING,"mortgage.qa"),
	DEFINITION_MORTGAGE_PROD(Project.RTC_JKE_BANKING,"mortgage.prod"),
	
	/**
	 * Result ids embed the promotion source in the suffix, for example
	 * mortgage.qa.result.promotefromprod, and that suffix is part of the id matched by byId.
	 */
	RESULT_MORTGAGE_PROD_FIRST(Project.RTC_JKE_BANKING,"mortgage.prod.result.first"),
	RESULT_MORTGAGE_QA_FIRST(Project.RTC_JKE_BANKING,"mortgage.qa.result.promotefromprod"),
	RESULT_MORTGAGE_TEST_FIRST(Project.RTC_JKE_BANKING,"mortgage.test.result.promotefromqa"),
	RESULT_MORTGAGE_DEV_FIRST(Project.RTC_JKE_BANKING,"mortgage.dev.result.promotefromtest"),
	RESULT_MORTGAGE_DEV_SECOND(Project.RTC_JKE_BANKING,"mortgage.dev.result.buildcopybook"),
	RESULT_PROMO_PROD_QA(Project.RTC_JKE_BANKING,"promote.mortgage.comp.prodtoqa"),
	RESULT_PROMO_QA_TEST(Project.RTC_JKE_BANKING,"promote.mortgage.comp.qatotest"),
	RESULT_PROMO_TEST_DEV(Project.RTC_JKE_BANKING,"promote.mortgage.comp.testtodev"),
	RESULT_PROMO_DEV_TEST(Project.RTC_JKE_BANKING,"promote.mortgage.wi.result.devtotest"),
	
	DEFINITION_PROMOTION_MORTGAGE_DEV_TO_TEST(Project.RTC_JKE_BANKING,"promote.mortgage.devtotest"),
	DEFINITION_PROMOTION_MORTGAGE_TEST_TO_QA(Project.RTC_JKE_BANKING,"promote.mortgage.testtoqa"),
	DEFINITION_PROMOTION_MORTGAGE_QA_TO_PROD(Project.RTC_JKE_BANKING,"promote.mortgage.qatoprod"),
	DEFINITION_PROMOTION_MORTGAGE_PRIMER(Project.RTC_JKE_BANKING,"promote.mortgage.primer"),
	DEFINITION_PROMOTION_MORTGAGE_PROD_TO_QA(Project.RTC_JKE_BANKING,"promote.mortgage.prodtoqa"),
	DEFINITION_PROMOTION_MORTGAGE_QA_TO_TEST(Project.RTC_JKE_BANKING,"promote.mortgage.qatotest"),
	DEFINITION_PROMOTION_MORTGAGE_TEST_TO_DEV(Project.RTC_JKE_BANKING,"promote.mortgage.testtodev"),
	DEFINITION_PACKAGE_MORTGAGE_DEV(Project.RTC_JKE_BANKING,"package.mortgage.dev"),
	DEFINITION_PACKAGE_MORTGAGE_TEST(Project.RTC_JKE_BANKING,"package.mortgage.test"),
	DEFINITION_DEPLOY_MORTGAGE_TEST(Project.RTC_JKE_BANKING,"deploy.mortgage.test")
;
	private String id;
	private String name;
	/**
	 * Joins the project id, a dot and the name; the String on the left makes + '.' append a
	 * character rather than add numbers.
	 */
	private EnterpriseExtensions(Project p,String name) {
		//add prefix
		this.id = p.getId() +'.'+ name;
		this.name = name;
	}

	/**
	 * Used by the stream, workspace and snapshot constants, which therefore have identical id and
	 * name.
	 */
	private EnterpriseExtensions(String id) {
		//id is used as is, without a project prefix
		this.id = id;
		this.name = id;
	}
	
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	/**
	 * 
	 * @param id
	 * @return the constant with the specified id or null otherwise
	 */
	public static EnterpriseExtensions byId(String id) {

		// Linear scan in declaration order that returns the first constant whose full id equals
		// the argument. A short name such as mortgage.dev does not match DEFINITION_MORTGAGE_DEV,
		// whose id carries the project prefix.
		for (EnterpriseExtensions artifact : EnterpriseExtensions.values()) {
			if (artifact.getId().equals(id))
				return artifact;
		}

		// Reached when nothing matches. Because the constant's id is the receiver of equals, a
		// null argument also ends up here instead of throwing, so callers must handle a null
		// result.
		return null;
	}

}
