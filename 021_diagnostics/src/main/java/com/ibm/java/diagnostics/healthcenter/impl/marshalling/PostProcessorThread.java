/*
 * Queues a PostProcessingJob on the marshaller's job queue, but only when post-processing has been
 * requested since the last job was queued. requestPostProcessing only raises a flag. queueWork
 * (also reachable through triggerPostProcess) checks and clears that flag. The flag starts true,
 * so the first queueWork call always queues a job.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import com.ibm.java.diagnostics.common.datamodel.impl.data.RootDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;

import java.util.logging.Logger;

public class PostProcessorThread extends HealthCenterThread {

	/**
	 * Milliseconds, returned as this thread's default timing interval.
	 */
	private static final int TIMING_INTERVAL = 10000; // Wait 10 seconds between run attempts
	
	private final String className = this.getClass().getName();
	private static final String QUEUE_POSTPROCESSORS_METHOD = "queuePostProcessors"; //$NON-NLS-1$
	private static final Logger TRACE = LogFactory.getTrace(PostProcessorThread.class);
	
	private final RootDataImpl data;
	/**
	 * Volatile so that a request made on another thread is seen by queueWork; true so the first
	 * call queues work.
	 */
	private volatile boolean hasChanged = true;
	private OutputProperties outputProperties;
	
	public PostProcessorThread(Marshaller marshaller, RootDataImpl data, OutputProperties outputProperties) {
		super(Messages.getString("PostProcessorThread.thread.name"), marshaller); //$NON-NLS-1$
		this.data = data;
		this.outputProperties = outputProperties;
	}

	@Override
	protected void queueWork() {
		TRACE.entering(className, QUEUE_POSTPROCESSORS_METHOD);
		if (hasChanged) {
			PostProcessingJob postProcessingJob = new PostProcessingJob(data, outputProperties, marshaller);
			// The marshaller's queue lock is held while adding, so this job goes in under the same
			// lock as other queue changes.
			synchronized (marshaller.getQueueLock()) {
				marshaller.addJobToQueue(postProcessingJob);
			}
			// Cleared only after the job is queued; further calls do nothing until
			// requestPostProcessing is called again.
			hasChanged = false;
		}
		TRACE.exiting(className, QUEUE_POSTPROCESSORS_METHOD);
	}
	
	public void requestPostProcessing() {
		hasChanged = true;
	}
	
	/**
	 * Does not force a job: if no request is pending, this returns without queuing anything.
	 */
	public void triggerPostProcess() {
		queueWork();
	}
	
	@Override
	protected int getDefaultTimingInterval() {
		return TIMING_INTERVAL;
	}
	
	public void terminate() {
		super.terminate();
		outputProperties = null;
	}
	
}
