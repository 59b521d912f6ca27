/*
 * A background thread that, each interval (one day by default), wraps the marshaller's current
 * data model in a new DataSeedingJob. It adds the job to the marshaller's queue while holding the
 * queue lock. Nothing is queued when the marshaller returns no data.
 */
package com.ibm.java.diagnostics.healthcenter.impl.datatruncation;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.HealthCenterThread;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;

public class DataSeedingThread extends HealthCenterThread {

	private static final String THREAD_NAME = Messages.getString("DataSeedingThread.thread.name"); //$NON-NLS-1$

	private OutputProperties properties;

	public DataSeedingThread(Marshaller marshaller, OutputProperties properties) {
		super(THREAD_NAME, marshaller);
		this.properties = properties;
	}

	@Override
	protected int getDefaultTimingInterval() {
		// Queuing rate = 1 day
		return 24 * 60 * 60 * 1000;
	}

	@Override
	protected void queueWork() {

		DataSeedingJob truncJob = null;

		Data data = marshaller.getData(null);
		if (data != null) {
			// The cast needs the returned Data to also be a DataBuilder, or it throws
			// ClassCastException.
			truncJob = new DataSeedingJob((DataBuilder) data, properties);
			synchronized (marshaller.getQueueLock()) {
				marshaller.addJobToQueue(truncJob);
			}
		}
	}

	@Override
	public void terminate() {
		super.terminate();
		properties = null;
	}

}
