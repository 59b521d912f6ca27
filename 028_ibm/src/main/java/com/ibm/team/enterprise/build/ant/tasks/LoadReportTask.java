/*
 * Publishes the load log written for the current build label to a build result as a plain-text
 * UTF-8 log, then deletes the local file. doExecute finds the file and publish configures and runs
 * a LogPublisherTask bound to this task.
 */
package com.ibm.team.enterprise.build.ant.tasks;

import com.ibm.team.build.ant.task.AbstractPublisherTask;
import com.ibm.team.build.ant.task.AbstractTeamBuildTask;
import com.ibm.team.build.ant.task.LogPublisherTask;
import com.ibm.team.enterprise.build.ant.internal.messages.Messages;
import com.ibm.team.enterprise.build.ant.internal.utils.AuthenticationUtilities;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.util.List;

/**
 * Load report publisher task.
 * <code>LoadReportTask</code> publishes the load log file as an RTC build log.
 */
public class LoadReportTask extends AbstractTeamBuildTask {

	private static final String UTF_8 = "UTF-8";
	private static final String PLAIN_TEXT = "plain/text";

	/**
	 * CTOR
	 */
	public LoadReportTask() {
	}

	private String loadDir;
	private String buildResultUUID;

	/**
	 * No Ant attributes are added by this task.
	 */
	@Override
	protected void collectAntAttributes(List attrList) {
		// Do nothing
	}

	@Override
	protected void doExecute() throws Exception {
		// With loadDir "/tmp/b" and buildLabel "L1", this names "/tmp/b/load-L1.log"; an unset
		// buildLabel gives "load-null.log".
		File outfile = new File(getLoadDir() + "/load-" + getProject().getProperty("buildLabel") + ".log");

		// A missing file is skipped silently, with no error.
		if (outfile.exists()) {
			publish(outfile);
			// Deletion happens only after publish returns; if publish throws, the file stays. The
			// boolean result of delete is ignored.
			outfile.delete();
		}
	}

	public String getLoadDir() {
		return loadDir;
	}

	public void setLoadDir(String loadDir) {
		this.loadDir = loadDir;
	}

	public String getBuildResultUUID() {
		return buildResultUUID;
	}

	public void setBuildResultUUID(String buildResultUUID) {
		this.buildResultUUID = buildResultUUID;
	}

	private void publish(File filePath) throws TeamRepositoryException {
		LogPublisherTask logPublisherTask = new LogPublisherTask();
		logPublisherTask.setProject(getProject());
		logPublisherTask.setFilePath(filePath);

		// Binds the publisher to this task before its attributes are set and it runs.
		logPublisherTask.bindToOwner(this);

		logPublisherTask.setLabel(Messages.LOAD_REPORT);
		logPublisherTask.setCharacterEncoding(UTF_8);
		logPublisherTask.setContentType(PLAIN_TEXT);
		logPublisherTask.setRepositoryAddress(getRepositoryAddress());
		logPublisherTask.setBuildResultUUID(buildResultUUID);
		// The description repeats the label set above.
		logPublisherTask.setDescription(logPublisherTask.getLabel());

		// Repository, user and password file come from this task's inherited getters.
		AuthenticationUtilities.setAuthenticationAttributes(logPublisherTask, getRepositoryAddress(), getUserId(),
				getPasswordFile());

		// The published log is always marked with status OK.
		logPublisherTask.setStatus((AbstractPublisherTask.BuildStatusAttribute) AbstractPublisherTask.BuildStatusAttribute
				.getInstance(AbstractPublisherTask.BuildStatusAttribute.class, "OK"));

		logPublisherTask.perform();
	}
}
