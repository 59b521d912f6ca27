/*
 * Copies the shared definition fields (archived, description, name, state, UUID and the build
 * flags) from one definition onto another, so afterwards "to" carries the same UUID and state id
 * as "from".
 */
package com.ibm.team.enterprise.smpe.common.util;

import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;

public class SystemDefinitionTools {

	public static void copyDefinition(ISystemDefinition from, ISystemDefinition to) {
		to.setArchived(from.isArchived());
		to.setDescription(from.getDescription());
		to.setIgnoredOnceForBuild(from.isIgnoredOnceForBuild());
		to.setIsNew(from.isNew());
		to.setMigrated(from.isMigrated());
		to.setName(from.getName());
		to.setNonImpacting(from.isNonImpacting());
		to.setProjectAreaUuid(from.getProjectAreaUuid());
		to.setStateId(from.getStateId());
		to.setUuid(from.getUuid());
	}

}
