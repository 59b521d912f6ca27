/*
 * Stops raw x-axis values from drifting too far past the x-axis seed. A run first checks the
 * largest x value against the seed. If the gap passes about two thirds of Integer.MAX_VALUE, it
 * drops data older than the seed plus a third of that range. It then moves the seed up to that
 * cut-off and shifts the remaining x values by the same amount.
 */
package com.ibm.java.diagnostics.healthcenter.impl.datatruncation;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.healthcenter.marshaller.HealthCenterJob;

public class DataSeedingJob implements HealthCenterJob {

	private static final String SEEDING_OF_DATA_JOB = Messages.getString("DataSeedingJob.job.name"); //$NON-NLS-1$
	private DataBuilder data;
	private String name;
	private OutputProperties properties;

	private int MAX_VALUE = Integer.MAX_VALUE;

	public DataSeedingJob(DataBuilder data, OutputProperties properties) {
		this.name = SEEDING_OF_DATA_JOB;
		this.data = data;
		this.properties = properties;
	}

	@Override
	public String getName() {
		return name;
	}

	private boolean xValuesRequireReseed() {
		double seed = (double) AxisUtil.prepareXAxis(properties).getSeed();
		DataPointBuilder largestOverallXAxisValue = data.getLargestOverallXAxisValue();
		if (largestOverallXAxisValue != null) {
			double maxElement = largestOverallXAxisValue.getRawX() - seed;
			// Example: with seed 0 and a largest raw x of 1,500,000,000, the gap passes
			// 1,417,339,207.02, so a reseed is needed.
			if (maxElement > MAX_VALUE * 0.66) {
				return true;
			}
		}
		return false;
	}

	@Override
	public long run() {
		if (xValuesRequireReseed()) {
			long seed = AxisUtil.prepareXAxis(properties).getSeed();
			// 0.33 of 2147483647 is 708669603.51, and the long cast drops the fraction, so with
			// seed 0 the cut-off is 708669603.
			long cutOffTime = (long) (seed + (MAX_VALUE * 0.33));
			data.removeOldDataBeforeTime(cutOffTime, UnitLabels.MILLISECONDS_SINCE_EPOCH);
			AxisUtil.prepareXAxis(properties).setSeed(cutOffTime);
			// The offset is worked out from the seed read before the reseed, which equals the
			// distance the seed just moved.
			data.updateXValues(cutOffTime - seed);
		}
		return 0;
	}
}
