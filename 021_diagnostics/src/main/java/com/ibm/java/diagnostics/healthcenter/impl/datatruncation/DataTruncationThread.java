/*
 * A background thread that queues a DataTruncationJob for the marshaller's data model each
 * interval. The interval is read in seconds from a stored preference, which defaults to 15, and is
 * returned in milliseconds. The preferences are loaded once, in the constructor, and reused for
 * each interval lookup.
 */
package com.ibm.java.diagnostics.healthcenter.impl.datatruncation;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.HealthCenterThread;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;

import java.text.MessageFormat;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

/**
 * Runs the Truncation Job at a regular interval
 */
public class DataTruncationThread extends HealthCenterThread {

	private static final String THREAD_NAME = Messages.getString("DataIndependentThread.thread.name"); //$NON-NLS-1$

	private static final Logger TRACE = LogFactory.getTrace(DataTruncationThread.class);
	private Preferences preferences;

	public DataTruncationThread(Marshaller marshaller) {
		super(THREAD_NAME, marshaller);
		preferences = new DataStoragePreferenceHelper().getPreferences();
	}

	@Override
	protected int getDefaultTimingInterval() {
		// Run interval in seconds, read from the preferences
		int defaultValue = 15;
		int userValue = preferences.getInt("DataStoragePreferenceHelper.classTruncationJobRunInterval", defaultValue); //$NON-NLS-1$
		// A zero or negative stored value is logged as a warning and replaced with 10 seconds, not
		// the 15-second default; for example -3 becomes 10000 ms.
		if (userValue <= 0) {
			String msg = MessageFormat.format(Messages.getString("DataIndependentThread.invalid.preference"), //$NON-NLS-1$
					"DataStoragePreferenceHelper.classTruncationJobRunInterval", userValue); //$NON-NLS-1$
			TRACE.warning(msg);
			userValue = 10;
		}
		// Converts seconds to milliseconds, so the default 15 gives 15000.
		return userValue * 1000;
	}

	@Override
	protected void queueWork() {

		DataTruncationJob truncJob = null;

		Data data = marshaller.getData(null);
		if (data != null) {
			// The cast needs the marshaller's data to be a DataBuilder, or it throws
			// ClassCastException.
			truncJob = new DataTruncationJob((DataBuilder) data);
			// The job is added while holding the marshaller's queue lock, the same way the seeding
			// thread does it.
			synchronized (marshaller.getQueueLock()) {
				marshaller.addJobToQueue(truncJob);
			}
		}
	}

}
