/*
 * Base migration participant that sends the four-argument migrate call to migrate(String), which
 * returns FAILED_MIGRATION_STATUS unless a subclass overrides it.
 */
package com.ibm.team.repository.migration.finalize;

import com.ibm.team.repository.service.AbstractService;

public abstract class AbstractMigrationParticipant extends AbstractService implements IMigrationParticipant {

	private String name;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void migrate(String targetServerURL, String targetAdminUserId,
			String targetAdminPassword, IMigrationReport report)
			throws Exception {
		// Without an override, the report gets status 3 and progress 100. A subclass that
		// overrides only migrate(String) has its returned status recorded instead.
		int status = migrate(targetServerURL);
		report.setStatus(status);
		report.setProgress(100);
	}

	@Override
	public int migrate(String targetServerURL) throws Exception {
		return IMigrationParticipant.FAILED_MIGRATION_STATUS;
	}

	@Override
	public void setName(String name) {

		this.name = name;
		
	}

}
