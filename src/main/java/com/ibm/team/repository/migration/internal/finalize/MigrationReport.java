package com.ibm.team.repository.migration.internal.finalize;

import com.ibm.team.repository.migration.finalize.IMigrationReport;

/**
 * What a participant reports of its finalize migration run: its status (0 successful, 1 not yet
 * migrated, 2 running, 3 failed), its progress, why it failed, and a summary. A participant writes
 * it on the migration thread while the service reads it to answer status requests.
 */
public class MigrationReport implements IMigrationReport {

	volatile int status;

	volatile double progress;

	volatile String failureReason;

	volatile String summary;

	@Override
	public void setFailureReason(String reason) {
		this.failureReason = reason;
	}

	@Override
	public void setProgress(double progress) {
		this.progress = progress;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public void setSummary(String summary) {
		this.summary = summary;
	}
}
