/*
 * Saves changes to an existing Git repository descriptor as an advisable process operation. The
 * caller supplies an edited working copy and its owning process area. The area is kept only by the
 * superclass and read back with getProcessArea in run. run checks the inputs and requires the area
 * to be the same item as the working copy's owner. Inside a transaction it then copies the area's
 * context id onto the working copy and saves it. The saved descriptor is available from getResult
 * after run.
 */
package com.ibm.team.git.service.internal.registration;

import com.ibm.team.git.common.model.IGitRepositoryDescriptor;
import com.ibm.team.git.service.internal.Messages;
import com.ibm.team.git.service.internal.util.GitServiceUtils;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class UpdateRegisteredGitRepositoryOperation extends AdvisableOperation {

	private AbstractService baseService = null;
	/**
	 * The caller's working copy. run changes its context id in place before saving it.
	 */
	private IGitRepositoryDescriptor workingCopy = null;
	private IGitRepositoryDescriptor result = null;

	/*
	 * Initialization constructor.
	 */
	public UpdateRegisteredGitRepositoryOperation(AbstractService service, IGitRepositoryDescriptor workingCopy, IProcessArea owner, Object operationData) {
		super("com.ibm.team.scm.git.operation.registering_git_repository", operationData, owner);

		this.baseService = service;
		this.workingCopy = workingCopy;
	}

	@Override
	public String[] getActions() {
		return new String[] { "registering.git.repository.save" };
	}

	public boolean shouldThrowPermissionDeniedException() {
		return true;
	}

	@Override
	public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {

		GitServiceUtils.Assert(
				(null != this.baseService) && (null != this.workingCopy), NLS.bind(
						Messages.getClientString("illegal.argument.method.message"), "UpdateRegisteredGitRepositoryOperation.run()"),
				IllegalArgumentException.class);

		// The constructor stores no owner field, so the area passed to the superclass is read back
		// here. The check compares item ids, so an area that does not own the descriptor fails it
		// with the internal error message. No exception type is given, unlike the argument check
		// above.
		final IProcessArea owner = getProcessArea();
		GitServiceUtils.Assert(
				owner.sameItemId(workingCopy.getOwner()), NLS.bind(Messages.getClientString("internal.error.message"), "UpdateRegisteredGitRepositoryOperation.run()"));

		final IRepositoryItemService repoItemSvc = (IRepositoryItemService) GitServiceUtils.GetService(this.baseService, IRepositoryItemService.class);

		ITransactionRunnable<IGitRepositoryDescriptor> runnable = new ITransactionRunnable<IGitRepositoryDescriptor>() {
			@Override
			public IGitRepositoryDescriptor run() throws TeamRepositoryException {
				
				// The context id is overwritten from the owning area on every save, so it always
				// follows that area whatever value the working copy carried.
				workingCopy.setContextId(owner.getContextId());

				// Returns saveItem's result rather than workingCopy, so getResult reflects the
				// stored state.
				IGitRepositoryDescriptor result = (IGitRepositoryDescriptor) repoItemSvc.saveItem(workingCopy);

				return result;
			}
		};

		// The runnable's result is kept in the field; run itself returns no report.
		result = (IGitRepositoryDescriptor) GitServiceUtils.RunInTransasction(false, this.baseService, runnable);

		return null;
	}

	public IGitRepositoryDescriptor getResult() {
		return this.result;
	}
}
