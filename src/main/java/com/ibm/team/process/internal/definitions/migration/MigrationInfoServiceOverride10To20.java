/*
 * Answers migration version queries by namespace. getCurrentModelVersion and
 * getExportedModelVersion each compare the namespace against four fixed component namespaces and
 * return the paired version string, falling back to a default for any other namespace. The phase
 * and namespace-renaming queries return null. All values are constants, so results do not depend
 * on call order.
 */
package com.ibm.team.process.internal.definitions.migration;

import com.ibm.team.repository.migration.IMigrationInfoService;
import com.ibm.team.repository.migration.IMigrationPhase;

/**
 * Migration info service providing the exported and current model versions of the components.
 */
public class MigrationInfoServiceOverride10To20 implements IMigrationInfoService {

	protected static final String SCM_PACKAGE_ENS_URI = "com.ibm.team.scm";
	protected static final String SCM_SCHEMA_VER_28 = "0.28";
	protected static final String SCM_SCHEMA_VER_33 = "0.33";
	
	protected static final String MODEL_PACKAGE_ENS_URI = "com.ibm.team.workitem";
	protected static final String WORK_ITEM_RTC_2_0_M3D1 = "11";
	protected static final String WORK_ITEM_RTC_1_0_GA = "7";
	
	protected static final String DASHBOARD_PACKAGE_ENS_URI = "com.ibm.team.dashboard";
	protected static final String MIGRATION_HANDLER_VER_1_0_M3 = "1.7";
	protected static final String MIGRATION_HANDLER_VERSION_0_6 = "1.2";
	
	protected static final String BUILD_PACKAGE_ENS_URI = "com.ibm.team.build";
	protected static final String BUILD_RTC_2_0_M3 = "8";
	protected static final String BUILD_RTC_1_0_GA = "5";
			
	/**
	 * For example, "com.ibm.team.scm" yields "0.33" and "com.ibm.team.build" yields "8"; a
	 * namespace matching none of the four yields "11".
	 */
	@Override
	public String getCurrentModelVersion(String namespace) {
		// default version for components that haven't changed their schemas
		String version = "11";

		// Calling equals on the constant means a null namespace matches nothing and gets the
		// default instead of throwing.
		if (SCM_PACKAGE_ENS_URI.equals(namespace)) {
			version = SCM_SCHEMA_VER_33;
		} else if (MODEL_PACKAGE_ENS_URI.equals(namespace)) {
			version = WORK_ITEM_RTC_2_0_M3D1;
		} else if (DASHBOARD_PACKAGE_ENS_URI.equals(namespace)) {
			version = MIGRATION_HANDLER_VER_1_0_M3;
		} else if (BUILD_PACKAGE_ENS_URI.equals(namespace)) {
			version = BUILD_RTC_2_0_M3;
		}
		
		return version;
	}

	/**
	 * Mirrors getCurrentModelVersion over the same four namespaces: "com.ibm.team.workitem" yields
	 * "7" here versus "11" there, and unmatched namespaces yield "6".
	 */
	@Override
	public String getExportedModelVersion(String namespace) {
		// default version for components that haven't changed their schemas
		String version = "6";

		if (SCM_PACKAGE_ENS_URI.equals(namespace)) {
			version = SCM_SCHEMA_VER_28;
		} else if (MODEL_PACKAGE_ENS_URI.equals(namespace)) {
			version = WORK_ITEM_RTC_1_0_GA;
		} else if (DASHBOARD_PACKAGE_ENS_URI.equals(namespace)) {
			version = MIGRATION_HANDLER_VERSION_0_6;
		} else if (BUILD_PACKAGE_ENS_URI.equals(namespace)) {
			version = BUILD_RTC_1_0_GA;
		}
		
		return version;
	}

	@Override
	public IMigrationPhase getPhase() {
		return null;
	}

	/**
	 * Returns null for any namespace, including null.
	 */
	@Override
	public String getNewNamespaceURI(String oldNamespaceURI) {
		return null;
	}
}
