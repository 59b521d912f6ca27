/*
 * Stamps the current time into the install profile as data under two backup-timestamp keys, one
 * for the server and one for the connector. evaluate finds the agent job through the context's
 * adapters, takes its profile and calls setTimestamp once per key, and it returns OK on every
 * path, so it never blocks selection.
 */
package com.ibm.team.teamconcert.install.prereq.backup;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.ISelectionExpression;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CreateBackupTimestampPrereq implements ISelectionExpression {
	/**
	 * The pattern gives a four-digit year, month and day, then hour and minute, then seconds,
	 * joined by dashes.
	 */
	private final SimpleDateFormat fDateFormat = new SimpleDateFormat("yyyyMMdd-HHmm-ss"); //$NON-NLS-1$

	private static final String USER_CQ_BACKUP_CONFIG_TIMESTAMP_PROPERTY = "user.ClearQuestConnector.backupConfigTimestamp"; //$NON-NLS-1$
	private static final String USER_SERVER_BACKUP_CONFIG_TIMESTAMP_PROPERTY = "user.JazzTeamServer.backupConfigTimestamp"; //$NON-NLS-1$

	public CreateBackupTimestampPrereq() {
	}

	@Override
	public IStatus evaluate(EvaluationContext context) {
		// A context that is not adaptable, or that has no job or profile, returns OK without
		// writing any data.
		if (!(context instanceof IAdaptable)) {
			return Status.OK_STATUS;
		}
		IAdaptable adaptable = (IAdaptable) context;

		IAgentJob agentJob = (IAgentJob) adaptable.getAdapter(IAgentJob.class);
		if (agentJob == null) {
			return Status.OK_STATUS;
		}
		// Timestamps are only recorded while the agent is checking prerequisites
		IAgent agent = (IAgent) adaptable.getAdapter(IAgent.class);
		// A null agent does not skip the write; only an agent that reports it is not checking
		// prerequisites does.
		if (agent != null && !agent.isCheckingPrerequisites()) {
			return Status.OK_STATUS;
		}

		IProfile profile = agentJob.getAssociatedProfile();
		if (profile == null) {
			return Status.OK_STATUS;
		}

		// Each call makes its own new Date, so the two stored values can differ by a second if the
		// clock ticks between them.
		setTimestamp(profile, USER_SERVER_BACKUP_CONFIG_TIMESTAMP_PROPERTY);
		setTimestamp(profile, USER_CQ_BACKUP_CONFIG_TIMESTAMP_PROPERTY);

		return Status.OK_STATUS;
	}

	private void setTimestamp(IProfile profile, String key) {
		String timestamp = fDateFormat.format(new Date());
		profile.setData(key, timestamp);
	}

}
