package com.ibm.team.repotools.commands.upgrade;

import java.io.File;
import java.util.Map;

/**
 * Wraps an {@link IUpgradeExecutionContext} so that results can be recorded, and saved to a file
 * at the end of execution.
 *
 */
public class RecordingUpgradeExecutionContext implements IUpgradeExecutionContext {

	/**
	 * The underlying upgrade execution context
	 */
	private final IUpgradeExecutionContext realContext;
	
	/**
	 * Smart monitor for recording execution results
	 */
	private IUpgradeProgressMonitor recordingMonitor = null;
	
	/**
	 * The file to associate with the recording monitor. Results are saved here
	 * at the end of the plan.
	 */
	private final File resultsFile;
	
	/**
	 * Create a new  {@link RecordingUpgradeExecutionContext} for the given real context
	 * @param realContext the context to wrap and record information for.
	 * @param resultsFile the file the recorded results are saved to
	 */
	public RecordingUpgradeExecutionContext(IUpgradeExecutionContext realContext, File resultsFile) {
		this.realContext = realContext;
		this.resultsFile = resultsFile;
	}
	
	/**
	 * {@inheritDoc}
	 * @see com.ibm.team.repotools.commands.upgrade.IUpgradeExecutionContext#getProgressMonitor()
	 */
	@Override
	public IUpgradeProgressMonitor getProgressMonitor() {
		// Created lazily and then reused, so initialize and tearDown act on the same recorder, and
		// the real monitor is fetched only once.
		if (recordingMonitor == null) {
			recordingMonitor = new RecordingProgressMonitor(realContext.getProgressMonitor(), resultsFile);
		}
		return recordingMonitor;
	}

	@Override
	public void addProperty(String name, String value) {
		realContext.addProperty(name, value);
	}

	@Override
	public String getProperty(String name) {
		return realContext.getProperty(name);
	}

	@Override
	public String removeProperty(String name) {
		return realContext.removeProperty(name);
	}

	@Override
	public String resolve(String value) {
		return realContext.resolve(value);
	}

	@Override
	public boolean propertyExists(String name) {
		return realContext.propertyExists(name);
	}

	@Override
	public void initialize() throws UpgradeException {
		// The cast holds because getProgressMonitor only ever creates a RecordingProgressMonitor.
		// Recording starts before the real context initializes.
		RecordingProgressMonitor recorder = (RecordingProgressMonitor) getProgressMonitor();
		recorder.startRecording();
		realContext.initialize();
	}

	@Override
	public Map<String, String> getCommandLineArguments() {
		return realContext.getCommandLineArguments();
	}

	@Override
	public void tearDown() {
		RecordingProgressMonitor recorder = (RecordingProgressMonitor) getProgressMonitor();
		// Results are saved before the real context is torn down.
		recorder.stopRecording();
		realContext.tearDown();
	}
	

}
