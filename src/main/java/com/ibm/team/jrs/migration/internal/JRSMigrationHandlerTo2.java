package com.ibm.team.jrs.migration.internal;

import com.ibm.team.repository.migration.AbstractMigrationHandler;

/**
 * This class maps from 1 to 2 to support renaming owningTeamArea -> contextUri and owningTeamAreaItemId
 * to contextId.
 */
public class JRSMigrationHandlerTo2 extends AbstractMigrationHandler {

	private static final String RESOURCE_CLASS_NAME = "Resource";
	private static final String OWNING_TEAM = "owningTeamArea"; //$NON-NLS-1$
	private static final String CONTEXT_URI = "contextUri"; //$NON-NLS-1$
	private static final String OWNING_TEAM_ID = "owningTeamAreaItemId"; //$NON-NLS-1$
	private static final String CONTEXT_ID = "contextId"; //$NON-NLS-1$

	protected void initializeMapping() {
		if ((getVersionOfExportedData() != null) && getVersionOfExportedData().equals("1") && getCurrentVersion().equals("2")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			addPropertyMapping(RESOURCE_CLASS_NAME, OWNING_TEAM, CONTEXT_URI);
			addPropertyMapping(RESOURCE_CLASS_NAME, OWNING_TEAM_ID, CONTEXT_ID);
		}
	}
}
