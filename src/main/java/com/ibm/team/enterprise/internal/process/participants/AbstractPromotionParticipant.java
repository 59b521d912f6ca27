/*
 * Base for promotion follow-up participants. run takes the IAdditionalProcessDataParameter from
 * the operation data and stops when it is absent or when it says follow-ups may not run; otherwise
 * it calls the subclass's execute. When the parameter names an authenticated contributor, execute
 * runs inside the impersonation service as that contributor; otherwise it runs directly under the
 * current identity.
 */
package com.ibm.team.enterprise.internal.process.participants;

import com.ibm.team.enterprise.common.common.process.IAdditionalProcessDataParameter;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.runtime.IOperationParticipant;
import com.ibm.team.process.common.advice.runtime.IParticipantInfoCollector;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IImpersonationService;

import java.util.concurrent.ExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractPromotionParticipant extends AbstractService implements IOperationParticipant {

	/**
	 * Final, so every subclass passes the same guards and identity handling before execute is
	 * reached.
	 */
	public final void run(final AdvisableOperation operation, final IProcessConfigurationElement participantConfig,
			final IParticipantInfoCollector collector, final IProgressMonitor monitor) throws TeamRepositoryException {
		final IAdditionalProcessDataParameter param = (IAdditionalProcessDataParameter) operation.getOperationData();

		if (param == null) {
			return;
		}

		// When follow-ups are disabled on the parameter, the participant does nothing and reports
		// nothing to the collector.
		if (param.canRunFollowUps() == false) {
			return;
		}

		final IContributorHandle c = param.getAuthenticatedContributor();
		if (null == c) {
			execute(operation, participantConfig, collector, param, monitor);
		} else {
			// run the participant as the authenticated contributor of the operation
			IImpersonationService srv = (IImpersonationService) getService(IImpersonationService.class);
			try {
				srv.runAs(c, new IImpersonationService.ImpersonationRunnable() {
					public void run() throws Exception {
						execute(operation, participantConfig, collector, param, monitor);
					}
				});
			} catch (ExecutionException e) {
				// Failures that runAs surfaces as ExecutionException are rethrown wrapped, so
				// callers of run only deal with TeamRepositoryException.
				throw new TeamRepositoryException(e);
			}
		}
	}

	/**
	 * Called at most once per run, and only after both guards pass, so param is never null here.
	 */
	protected abstract void execute(final AdvisableOperation operation, final IProcessConfigurationElement participantConfig,
			final IParticipantInfoCollector collector, final IAdditionalProcessDataParameter param,
			final IProgressMonitor monitor) throws TeamRepositoryException;
}
