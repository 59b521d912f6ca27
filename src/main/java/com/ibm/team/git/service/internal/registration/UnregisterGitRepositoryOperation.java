/*
 * Deletes a registered Git repository descriptor as an advisable process operation. The
 * constructor takes the service, the owning process area and the descriptor handle. run requires
 * all three to be non-null. Then, inside a transaction, it fetches the descriptor, takes a working
 * copy and clears that copy's ref descriptor list, then deletes the item through the original
 * handle. run returns null, and the class exposes no result.
 */
package com.ibm.team.git.service.internal.registration;

import com.ibm.team.git.common.model.IGitRepositoryDescriptor;
import com.ibm.team.git.common.model.IGitRepositoryDescriptorHandle;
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

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class UnregisterGitRepositoryOperation extends AdvisableOperation {

	private AbstractService baseService = null;
	private IProcessArea owner = null; // process area that owns the registered repository
	private IGitRepositoryDescriptorHandle hRepositoryDescriptor = null;

	/*
	 * Initialization constructor.
	 */
	public UnregisterGitRepositoryOperation(AbstractService service, IProcessArea owner, IGitRepositoryDescriptorHandle hRepositoryDescriptor,
			Object operationData) {
		// Uses the same operation id as the register and update operations; only the action id
		// below differs.
		super("com.ibm.team.scm.git.operation.registering_git_repository", operationData, owner);

		this.baseService = service;
		this.hRepositoryDescriptor = hRepositoryDescriptor;
		this.owner = owner;
	}

	@Override
	public String[] getActions() {
		// The single delete action reported for this operation, in contrast to the save action
		// used by register and update.
		return new String[] { "registering.git.repository.delete" };
	}

	public boolean shouldThrowPermissionDeniedException() {
		return true;
	}

	@Override
	public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {

		// A null service, owner or handle fails the check, with IllegalArgumentException given as
		// the exception type.
		GitServiceUtils.Assert(
				(null != this.baseService) && (null != this.hRepositoryDescriptor) && (null != this.owner), NLS.bind(
						Messages.getClientString("illegal.argument.method.message"), "UnregisterGitRepositoryOperation.run()"),
				IllegalArgumentException.class);

		// Looked up outside the transaction and captured as a final for the runnable.
		final IRepositoryItemService repoItemSvc = (IRepositoryItemService) GitServiceUtils.GetService(this.baseService, IRepositoryItemService.class);

		ITransactionRunnable<Object> runnable = new ITransactionRunnable<Object>() {
			@Override
			public Object run() throws TeamRepositoryException {

				// The descriptor is fetched through the handle inside the transaction, so the
				// working copy below is taken from the current stored state.
				IGitRepositoryDescriptor rd = (IGitRepositoryDescriptor) repoItemSvc.fetchItem(hRepositoryDescriptor, null);

				IGitRepositoryDescriptor rdCopy = (IGitRepositoryDescriptor) rd.getWorkingCopy();

				// clear reference descriptors registered in this repository
				List refDescriptors = rdCopy.getRefDescriptors();
				refDescriptors.clear();

				// The delete goes through the original handle, not through rdCopy.
				repoItemSvc.deleteItem(hRepositoryDescriptor);

				return null;
			}
		};

		// The transaction's return value is ignored, since the runnable always returns null.
		GitServiceUtils.RunInTransasction(false, this.baseService, runnable);

		return null;
	}
}
