/*
 * Server-side API that creates, reads, deletes and checks buildable subsets, each stored through a
 * JFS client under a slug built from the subset name and the build definition's UUID. The create
 * methods validate their arguments and fill in a subset, either from explicit file descriptors or
 * by applying a work item rule through BuildSubsetRuleProcessorFactory, then store it via
 * internalSaveSubset. Saves and deletes run as advisable operations in the build definition's
 * process area. Each operation's run method hands the modified timestamp back through its report
 * data, which the caller reads after adviseAndExecute. Reads and existence checks go straight to
 * the JFS client.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRuleProcessor;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetService;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetServiceAPI;
import com.ibm.team.enterprise.buildablesubset.common.IWorkItemBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetFactory;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.enterprise.buildablesubset.common.dto.Visibility;
import com.ibm.team.enterprise.buildablesubset.common.impl.WorkItemBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.process.ProcessConstants;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubset2Parser;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.internal.buildablesubset.service.nls.Messages;
import com.ibm.team.enterprise.jfs.commons.sdk.JfsClientUtil;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.service.IServerSideVersionedContentService;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IWorkItemServer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class BuildableSubsetServiceAPI extends AbstractService implements IBuildableSubsetServiceAPI {

	/**
	 * Cached lookup of the internal subset service, filled lazily by getInternalService and
	 * cleared in deactivate; volatile so a value written by one thread is seen by others.
	 */
	private volatile IBuildableSubsetService internalService;

	
	@Override
	public IBuildableSubset2 createBuildableSubsetFromWorkItems(final String name, final IContributorHandle owner,
			Visibility visibility, final IBuildDefinitionHandle buildDefinitionHandle,
			IWorkItemHandle[] workItemHandles, boolean includeWorkItemChildren, boolean includeImpacts) throws TeamRepositoryException {
		// Each null check throws IllegalArgumentException naming the parameter; an empty
		// workItemHandles array passes and yields a rule with no work items.
		if (name == null)
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "name")); //$NON-NLS-1$
		if (buildDefinitionHandle == null)
			throw new IllegalArgumentException(
					NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "buildDefinitionHandle")); //$NON-NLS-1$
		if (workItemHandles == null)
			throw new IllegalArgumentException(
					NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "workItemHandles")); //$NON-NLS-1$
		
		// A private subset needs an owner; a null owner with null or public visibility is allowed
		// and produces a subset with no owner.
		if(owner == null && Visibility.PRIVATE_LITERAL.equals(visibility)) {
			throw new IllegalArgumentException(Messages.BuildableSubsetServiceAPI_ERROR_VISIBILITY_TEAMSUBSETS);
		}


		// The rule carries the work items and the children flag; includeImpacts is not stored in
		// it but passed to applyRule2 below.
		WorkItemBuildSubsetRule rule = new WorkItemBuildSubsetRule();
		for (IWorkItemHandle workItemHandle : workItemHandles) {
			((IWorkItemBuildSubsetRule) rule).addWorkItem(workItemHandle);
		}
		((IWorkItemBuildSubsetRule) rule).setIncludeChildren(includeWorkItemChildren);

		// The factory is built only on its first use anywhere, so the services fetched here matter
		// only then; later calls get the existing factory.
		BuildSubsetRuleProcessorFactory factory = BuildSubsetRuleProcessorFactory.getInstance(
				(IServerSideSystemDefinitionService) getService(IServerSideSystemDefinitionService.class),
				(IScmService) getService(IScmService.class),
				(IServerSideVersionedContentService) getService(IServerSideVersionedContentService.class),
				(IRepositoryItemService) getService(IRepositoryItemService.class),
				(ILinkService) getService(ILinkService.class),
				(IBuildMapService) getService(IBuildMapService.class),
				(IWorkItemServer) getService(IWorkItemServer.class));
				
		IBuildSubsetRuleProcessor processor = factory.getRuleProcessor((IBuildSubsetRule) rule);
		IBuildableSubset2 bset = processor.applyRule2((IBuildSubsetRule) rule, buildDefinitionHandle, includeImpacts);

		// These caller values overwrite whatever the processor set on the returned subset, and a
		// null visibility becomes public.
		bset.setBuildDefinition(buildDefinitionHandle);
		bset.setLabel(name);
		bset.setOwner(owner);
		bset.setVisibility(visibility == null ? Visibility.PUBLIC_LITERAL : visibility);
		
		// The save runs under the build definition's process area; the timestamp is null if the
		// save reported none.
		String modifiedTimestamp = internalSaveSubset(bset, getProcessArea(buildDefinitionHandle));
		
		bset.setModifiedTimestamp(modifiedTimestamp);
		
		return bset;
	}
	
	@Override
	public IBuildableSubset2 createBuildableSubset(final String name, final IContributorHandle owner, final Visibility visibility, final IBuildDefinitionHandle buildDefinitionHandle,
			final IBuildableFileDesc2[] buildableFileDescs) throws TeamRepositoryException {
		if (name == null)
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "name")); //$NON-NLS-1$
		if (buildDefinitionHandle == null)
			throw new IllegalArgumentException(
					NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "buildDefinitionHandle")); //$NON-NLS-1$
		
		// Unlike the work item path, an empty descriptor array is rejected here.
		if (buildableFileDescs == null || buildableFileDescs.length == 0) {
			throw new IllegalArgumentException(
					NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "buildableFileDescs")); //$NON-NLS-1$
		}
		
		if(owner == null && Visibility.PRIVATE_LITERAL.equals(visibility)) {
			throw new IllegalArgumentException(Messages.BuildableSubsetServiceAPI_ERROR_VISIBILITY_TEAMSUBSETS);
		}

		final IBuildableSubset2 bset = BuildablesubsetFactory.eINSTANCE.createBuildableSubset2();

		bset.setBuildDefinition(buildDefinitionHandle);
		bset.setLabel(name);
		bset.setOwner(owner);
		bset.setVisibility(visibility == null ? Visibility.PUBLIC_LITERAL : visibility);
		// Descriptors are appended in array order with no duplicate check.
		for (IBuildableFileDesc2 buildableFileDesc : buildableFileDescs) {
			bset.getBuildableFileDescs().add(buildableFileDesc);
		}
		
		String modifiedTimestamp = internalSaveSubset(bset, getProcessArea(buildDefinitionHandle));

		bset.setModifiedTimestamp(modifiedTimestamp);
		
		return bset;
	}

	@Override
	public IBuildableSubset2 getBuildableSubset(String name, IBuildDefinitionHandle buildDefinitionHandle)
			throws TeamRepositoryException {
		if (name == null)
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "name")); //$NON-NLS-1$
		if (buildDefinitionHandle == null)
			throw new IllegalArgumentException(
					NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "buildDefinitionHandle")); //$NON-NLS-1$

		try {
			// The slug combines the name with the build definition UUID, so the same name under
			// two definitions maps to two separate entries.
			String buildableSubsetSlug = BuildableSubsetUtil.getSlug(name,
					buildDefinitionHandle.getItemId().getUuidValue());
			JfsBuildableSubsetClient client = makeJfsClient();
			String content = client.retrieveBuildableSubsetContent(buildableSubsetSlug);
			// Null or empty content means not found and falls through to return null rather than
			// throwing.
			if (content != null && !"".equals(content)) { //$NON-NLS-1$
				BuildableSubset2Parser parser = new BuildableSubset2Parser();
				return parser.parse(content);
			}
		} catch (Exception e) {
			throw new TeamRepositoryException(
					NLS.bind(Messages.BuildableSubsetService_ERROR_RETRIEVE, e.getMessage()), e);
		}

		return null;
	}

	@Override
	public String deleteBuildableSubset(final String name, final IBuildDefinitionHandle buildDefinitionHandle)
			throws TeamRepositoryException {
		if (name == null)
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "name")); //$NON-NLS-1$
		if (buildDefinitionHandle == null)
			throw new IllegalArgumentException(
					NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "buildDefinitionHandle")); //$NON-NLS-1$

		// Computed before the operation so its final value can be used inside run.
		final String slug = BuildableSubsetUtil.getSlug(name, buildDefinitionHandle.getItemId().getUuidValue());
		
		IProcessArea processArea = getProcessArea(buildDefinitionHandle);

		IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
		IServerProcess serverProcess = processService.getServerProcess(processArea);
		
		
		// The operation id and getActions tie this delete to the process advice configured for it;
		// run executes only when adviseAndExecute lets the operation go ahead.
		AdvisableOperation op = new AdvisableOperation(
				"com.ibm.teamz.langdef.buildablesubset.deleteSubset", null, processArea) { //$NON-NLS-1$

			@Override
			public IOperationReport run(IBehaviorConfiguration config, IProgressMonitor monitor)
					throws TeamRepositoryException {
			    // A subset that has an owner may be deleted only by that owner; a subset with no
			    // owner, or no subset found, skips the check.
			    IBuildableSubset2 existing = BuildableSubsetServiceAPI.this.getBuildableSubset(name, buildDefinitionHandle);
			    if(existing != null && existing.getOwner() != null) {
			        if(!BuildableSubsetServiceAPI.this.getAuthenticatedContributor().sameItemId(existing.getOwner())) {
			            // Caller isn't the owner, throw an exception.
                        IRepositoryItemService repositoryItemService = (IRepositoryItemService) BuildableSubsetServiceAPI.this.getService(IRepositoryItemService.class);
                        // Fetches the full item of the authenticated contributor so the error
                        // message can show that caller's name.
                        IContributor owner =  (IContributor) repositoryItemService.fetchItem(BuildableSubsetServiceAPI.this.getAuthenticatedContributor(),IRepositoryItemService.COMPLETE);
                        throw new TeamRepositoryException(NLS.bind(Messages.BuildableSubsetServiceAPI_UPDATE_ERROR_INVALID_OWNER,owner.getName(), name));
			        }
			    }
				// The delete goes to the internal service directly; its process checks come from
				// the advice around this operation.
				String modifiedTimestamp = BuildableSubsetServiceAPI.this.getInternalService().deleteBuildableSubsetWithoutProcess(slug);
				// Report data is set only when a timestamp comes back, so the method returns null
				// both for a null timestamp and for no report.
				if(modifiedTimestamp != null) {
					setReportData(new String[] { modifiedTimestamp });
				}
				return null;
			}

			@Override
			public String[] getActions() throws TeamRepositoryException {
				return ProcessConstants.DELETE_BUILDABLE_SUBSET_OPERATION_DELETE_ACTION;
			}
			
		};
		
		serverProcess.adviseAndExecute(op);
		
		String[] reportData = op.getReportData();
		if (reportData == null || reportData.length == 0) {
			return null;
		}
		else {
			return reportData[0].toString();
		}
	}

	@Override
	public boolean exists(String name, IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException {
		if (name == null)
			throw new IllegalArgumentException(NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "name")); //$NON-NLS-1$
		if (buildDefinitionHandle == null)
			throw new IllegalArgumentException(
					NLS.bind(Messages.BuildableSubsetServiceAPI_ILLEGAL_ARGUMENT, "buildDefinitionHandle")); //$NON-NLS-1$

		// Built outside the try, so a failure while making the slug is not wrapped like the client
		// errors below.
		String buildableSubsetSlug = BuildableSubsetUtil.getSlug(name,
				buildDefinitionHandle.getItemId().getUuidValue());
		try {
			JfsBuildableSubsetClient client = makeJfsClient();
			return client.exists(buildableSubsetSlug);
		} catch (Exception e) {
			throw new TeamRepositoryException(
					NLS.bind(Messages.BuildableSubsetService_ERROR_EXISTS, e.getMessage()), e);
		}
	}

	
	/**
	 * Wraps the JFS save in an advisable save operation and returns the timestamp the save
	 * produced, or null if none was reported. The subset must be fully filled in before this call,
	 * since run sends it as it is.
	 */
	private String internalSaveSubset(final IBuildableSubset2 subset, IProcessArea processArea) throws TeamRepositoryException {

		IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
		IServerProcess serverProcess = processService.getServerProcess(processArea);
		
		AdvisableOperation op = new AdvisableOperation(
				"com.ibm.teamz.langdef.buildablesubset.saveBuildableSubset", null, processArea) { //$NON-NLS-1$

			@Override
			public IOperationReport run(IBehaviorConfiguration config, IProgressMonitor monitor)
					throws TeamRepositoryException {
				try {
					JfsBuildableSubsetClient client = makeJfsClient();
					String modifiedTimestamp = client.createNewBuildableSubset2(subset);
					if(modifiedTimestamp != null) {
						setReportData(new String[] { modifiedTimestamp });
					}
					return null;
				} catch (Exception e) {
					// Client and transport failures are rethrown from run as
					// TeamRepositoryException with the original cause attached.
					throw new TeamRepositoryException(
							NLS.bind(Messages.BuildableSubsetService_ERROR_DEFAULT, e.getMessage()), e);
				}
			}

			@Override
			public String[] getActions() throws TeamRepositoryException {
				return ProcessConstants.SAVE_BUILDABLE_SUBSET_OPERATION_CREATE_ACTION;
			}
		};
		
		serverProcess.adviseAndExecute(op);
		
		String[] reportData = op.getReportData();
		if (reportData == null || reportData.length == 0) {
			return null;
		}
		else {
			return reportData[0];
		}
	
	}

	@Override
	protected void deactivate() {
		internalService = null;
		super.deactivate();
	}

	protected IBuildableSubsetService getInternalService() {
		if (internalService == null) {
			internalService = (IBuildableSubsetService)getService(IBuildableSubsetService.class);
		}
		return internalService;
	} 

	/**
	 * Two fetches: first the build definition, then its process area, both complete items, done
	 * once per create or delete.
	 */
	private IProcessArea getProcessArea(IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException {
		IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IBuildDefinition def = (IBuildDefinition)repositoryItemService.fetchItem(buildDefinitionHandle, IRepositoryItemService.COMPLETE);
		IProcessAreaHandle processAreaHandle = def.getProcessArea();
		return (IProcessArea) repositoryItemService.fetchItem(processAreaHandle, IRepositoryItemService.COMPLETE);
	}
	
	/**
	 * A new client is made on each call, pointed at the public repository URL and using a default
	 * JFS client under the given id.
	 */
	private JfsBuildableSubsetClient makeJfsClient() throws Exception {
		return new JfsBuildableSubsetClient(getPublicRepositoryURL(),JfsClientUtil.makeDefaultClient(this, "com.ibm.teamz.buildablesubset")); //$NON-NLS-1$
	}

}
