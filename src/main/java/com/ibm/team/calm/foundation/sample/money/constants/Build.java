/*
 * Enum of build engine, build definition and build result identifiers, all scoped to the RTC JKE
 * Banking project. Each constant passes a project and a short name. The constructor prefixes that
 * name with the project id, so getId returns the qualified id while getName returns the short name
 * as given.
 */
package com.ibm.team.calm.foundation.sample.money.constants;

import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;

public enum Build implements IArtifactIdentifier {
	ENGINE_PRODUCTION(Project.RTC_JKE_BANKING, "jke.production.engine"),	//$NON-NLS-N$
	ENGINE_DEV(Project.RTC_JKE_BANKING, "jke.dev.engine"),	//$NON-NLS-N$
	ENGINE_DEV_ANDROID(Project.RTC_JKE_BANKING, "jke.dev.android.engine"),	//$NON-NLS-N$
	DEFINITION_QA_MAINTENANCE(Project.RTC_JKE_BANKING, "jke.qa.maintenance"),	//$NON-NLS-N$
	DEFINITION_PRODUCTION(Project.RTC_JKE_BANKING, "jke.production"),	//$NON-NLS-N$
	DEFINITION_DEV(Project.RTC_JKE_BANKING, "jke.dev"),	//$NON-NLS-N$
	DEFINITION_DEV_ANDROID(Project.RTC_JKE_BANKING, "jke.dev.android"),	//$NON-NLS-N$
	DEFINITION_QA(Project.RTC_JKE_BANKING, "jke.qa"),	//$NON-NLS-N$
	DEFINITION_BRM_CONTINUOUS(Project.RTC_JKE_BANKING, "brm.continuous"),	//$NON-NLS-N$ $NON-NLS-N$
	DEFINITION_EEM_CONTINUOUS(Project.RTC_JKE_BANKING, "eem.continuous"),	//$NON-NLS-N$ $NON-NLS-N$
	DEFINITION_QA_MAINTENANCE_VS(Project.RTC_JKE_BANKING, "jke.qa.maintenance.vs"),	//$NON-NLS-N$
	DEFINITION_PRODUCTION_VS(Project.RTC_JKE_BANKING, "jke.production.vs"),	//$NON-NLS-N$
	DEFINITION_DEV_VS(Project.RTC_JKE_BANKING, "jke.dev.vs"),	//$NON-NLS-N$
	DEFINITION_QA_VS(Project.RTC_JKE_BANKING, "jke.qa.vs"),	//$NON-NLS-N$
	DEFINITION_BRM_CONTINUOUS_VS(Project.RTC_JKE_BANKING, "brm.continuous.vs"),	//$NON-NLS-N$ $NON-NLS-N$
	/**
	 * The result suffix (first, second, third) is part of the id, so renaming it changes what
	 * getId returns for that constant.
	 */
	RESULT_BRM_FIRST(Project.RTC_JKE_BANKING, "jke.brm.result.first"),	//$NON-NLS-N$
	RESULT_BRM_SECOND(Project.RTC_JKE_BANKING, "jke.brm.result.second"),	//$NON-NLS-N$
	RESULT_BRM_THIRD(Project.RTC_JKE_BANKING, "jke.brm.result.third"), 	//$NON-NLS-N$
	RESULT_INTEGRATION_FIRST(Project.RTC_JKE_BANKING, "jke.integration.result.first"),	//$NON-NLS-N$
	RESULT_INTEGRATION_SECOND(Project.RTC_JKE_BANKING, "jke.integration.result.second"),	//$NON-NLS-N$
	RESULT_QA_FIRST(Project.RTC_JKE_BANKING, "jke.qa.result.first"),	//$NON-NLS-N$
	RESULT_QA_MAINTENANCE_FIRST(Project.RTC_JKE_BANKING, "jke.qa.maintenance.result.first"),	//$NON-NLS-N$
	RESULT_QA_MAINTENANCE_SECOND_FAILED(Project.RTC_JKE_BANKING, "jke.qa.maintenance.result.second.failed"),	//$NON-NLS-N$
	RESULT_PRODUCTION_FIRST(Project.RTC_JKE_BANKING, "jke.production.result.first"),	//$NON-NLS-N$
	RESULT_BRM_VS_FIRST(Project.RTC_JKE_BANKING, "jke.brm.vs.result.first"),	//$NON-NLS-N$
	RESULT_INTEGRATION_VS_FIRST(Project.RTC_JKE_BANKING, "jke.integration.vs.result.first"),	//$NON-NLS-N$
	RESULT_QA_VS_FIRST(Project.RTC_JKE_BANKING, "jke.qa.vs.result.first"),	//$NON-NLS-N$
	RESULT_QA_MAINTENANCE_VS_FIRST(Project.RTC_JKE_BANKING, "jke.qa.maintenance.vs.result.first"),	//$NON-NLS-N$
	RESULT_PRODUCTION_VS_FIRST(Project.RTC_JKE_BANKING, "jke.production.vs.result.first"),	//$NON-NLS-N$
;
	/**
	 * Fully qualified id; for example, ENGINE_DEV gives rtc.project.jkebanking.jke.dev.engine.
	 */
	private String id;
	/**
	 * The unprefixed name exactly as passed in; for example, jke.dev.engine for ENGINE_DEV.
	 */
	private String name;
	
	/**
	 * p.getId() is a String, so adding the char '.' appends a dot character rather than adding
	 * numbers. p must be non-null, or initializing the enum fails with a NullPointerException.
	 */
	private Build(Project p,String name) {
		//add prefix
		this.id = p.getId() + '.'+ name;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
