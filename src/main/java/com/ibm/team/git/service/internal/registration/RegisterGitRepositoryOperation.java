/*
 * Creates a new Git repository descriptor and saves it as an advisable process operation, so the
 * process framework can run its checks around the save. The constructor captures the service, URL,
 * name, description and owning process area. run checks these, then inside a transaction builds
 * the descriptor, gives it a random key and a stored default configuration, and saves it. The
 * saved item is kept in a field rather than returned, so callers must call run before getResult.
 * Before that, getResult yields null.
 */
package com.ibm.team.git.service.internal.registration;

import com.ibm.team.git.common.GitRepositoryDescriptorConfig;
import com.ibm.team.git.common.internal.model.GitRepositoryDescriptor;
import com.ibm.team.git.common.internal.util.JSONUtil;
import com.ibm.team.git.common.internal.util.StringUtils;
import com.ibm.team.git.common.model.IGitRepositoryDescriptor;
import com.ibm.team.git.service.internal.Messages;
import com.ibm.team.git.service.internal.util.GitServiceUtils;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;

import java.util.UUID;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class RegisterGitRepositoryOperation extends AdvisableOperation {

	private String repositoryUrl = null;
	private String name = null;
	private String description = null;
	private IProcessArea owner = null; // process area that owns the registered repository
	private AbstractService baseService = null;
	/**
	 * Holds the descriptor returned by saveItem inside the transaction. It stays null until run
	 * completes without an exception.
	 */
	private IGitRepositoryDescriptor result = null;

	/*
	 * Initialization constructor.
	 */
	public RegisterGitRepositoryOperation(AbstractService service, String repositoryUrl, String name, String description, IProcessArea owner,
			Object operationData) {
		// The owner is passed to the superclass as the operation's process area. The operation id
		// is the same one the unregister and update operations use.
		super("com.ibm.team.scm.git.operation.registering_git_repository", operationData, owner);

		this.baseService = service;
		this.repositoryUrl = repositoryUrl;
		this.name = name;
		this.description = description;
		this.owner = owner;
	}

	@Override
	public String[] getActions() {
		// The single action id reported for this operation. The update operation reports the same
		// save action, while unregister reports a delete action.
		return new String[] { "registering.git.repository.save" };
	}

	/**
	 * Returns the same constant as the unregister and update operations.
	 */
	public boolean shouldThrowPermissionDeniedException() {
		return true;
	}

	@Override
	public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {

		// Only the description may be null or empty. A null service or owner, or an empty URL or
		// name, fails the check, and IllegalArgumentException is the exception type given for that
		// failure.
		GitServiceUtils.Assert(
				(null != this.baseService) && !StringUtils.IsNullOrEmpty(this.repositoryUrl) && !StringUtils.IsNullOrEmpty(this.name) && (null != this.owner),
				NLS.bind(Messages.getClientString("illegal.argument.method.message"), "RegisterGitRepositoryOperation.run()"),
				IllegalArgumentException.class);

		// Both services are looked up before the transaction starts and captured as finals,
		// because the anonymous runnable can only read effectively final locals.
		final IRepositoryItemService repoItemSvc = (IRepositoryItemService) GitServiceUtils.GetService(this.baseService, IRepositoryItemService.class);
		final IContentService contentSvc = (IContentService) GitServiceUtils.GetService(this.baseService, IContentService.class);

		ITransactionRunnable<IGitRepositoryDescriptor> runnable = new ITransactionRunnable<IGitRepositoryDescriptor>() {
			@Override
			public IGitRepositoryDescriptor run() throws TeamRepositoryException {

				// The created item is checked twice: once for null and once for the concrete
				// GitRepositoryDescriptor class. The cast to that class below is needed to call
				// setKey.
				IGitRepositoryDescriptor rd = (IGitRepositoryDescriptor) IGitRepositoryDescriptor.ITEM_TYPE.createItem();

				GitServiceUtils.Assert(null != rd,
						NLS.bind(Messages.getClientString("internal.error.message"), "Could not create IGitRepositoryDescriptor instance"));
				GitServiceUtils.Assert(rd instanceof GitRepositoryDescriptor,
						NLS.bind(Messages.getClientString("internal.error.message"), "Item created is not instance of GitRepositoryDescriptor!!!"));

				rd.setName(RegisterGitRepositoryOperation.this.name);
				rd.setDescription(RegisterGitRepositoryOperation.this.description);
				rd.setUrl(RegisterGitRepositoryOperation.this.repositoryUrl);
				// The owner handle and the context id both come from the same process area
				// captured in the constructor.
				rd.setOwner((IProcessAreaHandle) RegisterGitRepositoryOperation.this.owner.getItemHandle());
				rd.setContextId(RegisterGitRepositoryOperation.this.owner.getContextId());

				// set repo key
				String repoUuid = UUID.randomUUID().toString().replaceAll("-", "");
				((GitRepositoryDescriptor) rd).setKey(repoUuid);

				// Serializes a default-constructed configuration object, so every new descriptor
				// starts with default settings.
				String configDataStr = JSONUtil.serializeRepositoryDescriptorConfig(new GitRepositoryDescriptorConfig());

				// The fallback runs only when serialization yields null or an empty string. If
				// createPreferenceJson also returns null, configDataStr keeps that null or empty
				// value and is still stored.
				if (StringUtils.IsNullOrEmpty(configDataStr)) {
					// fall back to a preference JSON built from defaults
					JSONObject configDataJson = JSONUtil.createPreferenceJson(true, "");
					if (null != configDataJson) {
						configDataStr = configDataJson.toString();
					}
				}

				// The configuration text is stored as separate content, and the descriptor holds
				// only a reference to it.
				IContent configContentData = contentSvc.storeText("text/plain", configDataStr, null);
				rd.setConfigurationData(configContentData);

				// Returns the object saveItem gives back rather than rd, so the result reflects
				// the saved state.
				IGitRepositoryDescriptor result = (IGitRepositoryDescriptor) repoItemSvc.saveItem(rd);

				return result;
			}
		};

		// The runnable's return value is cast back to the descriptor type and kept for getResult.
		result = (IGitRepositoryDescriptor) GitServiceUtils.RunInTransasction(false, this.baseService, runnable);

		// No operation report is produced. The saved descriptor is reachable only through
		// getResult.
		return null;
	}

	public IGitRepositoryDescriptor getResult() {
		return this.result;
	}
}
