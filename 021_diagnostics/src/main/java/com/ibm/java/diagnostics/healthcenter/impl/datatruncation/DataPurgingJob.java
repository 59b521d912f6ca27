/*
 * A queued job that, when run, asks the shared data builder to drop every data point earlier than
 * the cut-off passed in, read in the given units, and always returns 0.
 */
package com.ibm.java.diagnostics.healthcenter.impl.datatruncation;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.healthcenter.marshaller.HealthCenterJob;

public class DataPurgingJob implements HealthCenterJob {

	private static final String JOB_TEXT = Messages
			.getString("DataPurgingJob.job.name"); //$NON-NLS-1$
	private double cutOffTime;
	private String units;
	protected DataBuilder data;
	private String name = JOB_TEXT;

	public DataPurgingJob(DataBuilder data, double cutOffTime, String units) {
		this.data = data;
		this.cutOffTime = cutOffTime;
		this.units = units;
	}

	@Override
	public long run() {
		// The cut-off and its units go through unchanged, so the caller chooses what scale the
		// time is measured in.
		data.removeOldDataBeforeTime(cutOffTime, units);
		return 0;

	}

	@Override
	public String getName() {
		return name;
	}
}
