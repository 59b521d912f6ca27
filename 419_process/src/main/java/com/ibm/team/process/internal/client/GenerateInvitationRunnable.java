/*
 * Process runnable that asks ProcessClientService to generate a team invitation for the given
 * recipients in a process area. It passes the subject, message and copies through unchanged and
 * returns the operation report from the response. Equality and hash code depend only on the
 * process area's item id.
 */
package com.ibm.team.process.internal.client;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public class GenerateInvitationRunnable extends ProcessRunnable {

	protected final IProcessAreaHandle fProcessArea;
	/**
	 * Kept exactly as given and forwarded on each run.
	 */
	private final IContributorHandle[] fRecipientHandles;

	private final ProcessClientService fProcessClient;
	private String fMessage;
	private String fSubject;
	private String fCopies;

	public GenerateInvitationRunnable(String subject, String message,
			String copies, IContributorHandle[] recipientHandles,
			IProcessAreaHandle processArea, ProcessClientService processClient) {
		fRecipientHandles = recipientHandles;
		fProcessArea = processArea;
		fProcessClient = processClient;
		fMessage = message;
		fSubject = subject;
		fCopies = copies;
	}

	public IOperationReport run(IProgressMonitor monitor)
			throws TeamRepositoryException {
		IObjectsResponse response = fProcessClient.doGenerateTeamInvitation(
				fSubject, fMessage, fCopies, fRecipientHandles, fProcessArea,
				monitor);
		return response.getOperationReport();
	}

	/**
	 * Two invitation runnables for the same process area are equal even when their subject,
	 * message, copies or recipients differ; hashCode uses the same id, so the two stay consistent.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof GenerateInvitationRunnable) {
			return ((GenerateInvitationRunnable) obj).fProcessArea
					.sameItemId(fProcessArea);
		} else {
			return false;
		}
	}

	public int hashCode() {
		return fProcessArea.getItemId().hashCode();
	}
}
