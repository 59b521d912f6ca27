package com.ibm.java.diagnostics.healthcenter.impl.datatruncation;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionData;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.marshaller.HealthCenterJob;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Removes data from a model. The model is probably connected to a continuously running JVM such as a jmx running JVM.
 */
public class DataTruncationJob implements HealthCenterJob {

	private static final Logger TRACE = LogFactory.getTrace(DataTruncationJob.class);

	private static final String TRUNCATION_OF_DATA_JOB = Messages.getString("DataTruncationJob.job.name"); //$NON-NLS-1$
	private static final int MILLISECONDS_PER_SECOND = 1000;
	private static final int SECONDS_PER_MINUTE = 60;
	protected DataBuilder data;
	private DataStoragePreferenceHelper helper;
	private String name = TRUNCATION_OF_DATA_JOB;

	// Estimated baseline memory overhead (40 MB) added to the measured data point memory use
	private final static long BASELINE_HC = 40 * 1024 * 1024;

	public DataTruncationJob(DataBuilder data) {
		this.data = data;
		this.helper = new DataStoragePreferenceHelper();
	}

	@Override
	public String getName() {
		return name;
	}

	/*
	 * Decides whether the data model must be truncated, using the measured data point memory use plus the fixed baseline estimate.
	 */
	private boolean dataModelIsTooLarge() {

		long hcDataUsage = data.getDataPointMemoryUse() + BASELINE_HC;

		// For example, 60 MB of data plus the 40 MB baseline against a 1,000 MB maxMemory gives
		// 10%.
		double percentageMemoryUse = ((double) hcDataUsage / Runtime.getRuntime().maxMemory()) * 100.0;
		// Either limit triggers: the absolute byte cap only when it is enabled, the percentage
		// always.
		if ((helper.useMaxMemoryLimit() && (hcDataUsage > helper.getMaxMemoryUse())) || (percentageMemoryUse > helper.getMaxMemoryPercentage())) {
			// Collect garbage and measure again before deciding to truncate
			System.gc();

			long hcDataUsageAfterGC = data.getDataPointMemoryUse() + BASELINE_HC;
			long maxRuntimeSize = Runtime.getRuntime().maxMemory();
			double percentageMemoryUseAfterGC = ((double) hcDataUsageAfterGC / maxRuntimeSize) * 100.0;

			if ((helper.useMaxMemoryLimit() && (hcDataUsageAfterGC > helper.getMaxMemoryUse())) || (percentageMemoryUseAfterGC > helper.getMaxMemoryPercentage())) {
				// If we are still too big after a GC then do a truncate
				String msg = MessageFormat.format(Messages.getString("DataTruncationJob.memory.use"), //$NON-NLS-1$
						hcDataUsageAfterGC, maxRuntimeSize,percentageMemoryUseAfterGC );
				TRACE.log(Level.WARNING, msg);
				return true;
			}
		}

		return false;
	}

	@Override
	public long run() {
		boolean isSlidingWindow = helper.getUseSlidingWindowTruncation();
		int runCount = 1;
		// At most five halving passes per run, for runCount 1 to 5. The size is re-checked before
		// each pass.
		while (dataModelIsTooLarge() && runCount < 6) {
			// Remove the older half of the data
			DataPointBuilder oldest = data.getEarliestOverallXAxisValue();
			DataPointBuilder youngest = data.getLargestOverallXAxisValue();

			// If data exists then keep removing the older values
			if (oldest != null && youngest != null) {
				double oldest_ms = oldest.getX(UnitLabels.MILLISECONDS);
				double youngest_ms = youngest.getX(UnitLabels.MILLISECONDS);
				// Keeps the newer half of the span. For example, oldest 0 ms and youngest 1000 ms
				// gives a cut-off at 500 ms.
				double cutOffTime = youngest_ms - ((youngest_ms - oldest_ms) / 2);
				data.removeOldDataBeforeTime(cutOffTime, UnitLabels.MILLISECONDS);
			}
			runCount++;
		}
		// The sliding window applies when the connection is JMX, and also when no ConnectionData
		// is stored.
		if (isSlidingWindow && isConnectionLive()) {
			// The long cast makes the multiplication use long arithmetic. For example, 60 minutes
			// gives 3,600,000 ms.
			long millisToKeep = helper.getMinutesToKeep() * (long) SECONDS_PER_MINUTE * MILLISECONDS_PER_SECOND;
			long lastRefreshTime = getLastUpdateTimeFromConnection();
			// A result of 0 means no ConnectionData was found, so the window step is skipped.
			if (lastRefreshTime>0){
				data.removeOldDataBeforeTime(lastRefreshTime-millisToKeep, UnitLabels.MILLISECONDS_SINCE_EPOCH);
			}
		}

		return 0;
	}

	/**
	 * Returns true for a JMX connection and also when the stored connection data is not
	 * ConnectionData.
	 */
	private boolean isConnectionLive() {
		DataBuilder jmxData = this.data.getData(JVMLabels.CONNECTION);
		if (jmxData instanceof ConnectionData) {
			ConnectionData cData = (ConnectionData) jmxData;
			return cData.getConnectionType() == ConnectionType.JMX;
		}
		return true;
	}

	private long getLastUpdateTimeFromConnection() {
		DataBuilder jmxData = this.data.getData(JVMLabels.CONNECTION);
		if (jmxData instanceof ConnectionData) {
			ConnectionData cData = (ConnectionData) jmxData;
			return cData.getLastUpdated().getTime();
		}
		return 0;
	}
}
