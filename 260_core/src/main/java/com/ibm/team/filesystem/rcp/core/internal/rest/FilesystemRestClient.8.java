/*
 * Serves filesystem client requests inside the local process: it finds local shareables for remote
 * versionables, adds and removes OSLC change-request links on change sets, lists link-picker info
 * for project areas, and hands magic and sandbox load-rule calls to utility classes. Methods that
 * do their own work first validate their parms object, turn repository URLs and item ids into item
 * handles, split a SubMonitor into a fixed number of ticks, and fill result DTOs built by the
 * factory singletons. The only state is the handler field, which countMySandboxes reads to reach
 * the running daemon's registry, port and key.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest;

import com.ibm.team.calm.foundation.common.ServiceProvider;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.daemon.JSONHandler;
import com.ibm.team.filesystem.client.daemon.JSONReceiver;
import com.ibm.team.filesystem.client.internal.calm.OslcLinkUtil;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.internal.rest.MagicUtil;
import com.ibm.team.filesystem.client.internal.rest.util.CoreUtil;
import com.ibm.team.filesystem.client.internal.rest.util.LoadUtil;
import com.ibm.team.filesystem.client.internal.utils.IDaemonRegistry;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.exceptions.SandboxRegistrationException;
import com.ibm.team.filesystem.client.rest.parameters.ParmsAssociateChangeRequestInfo;
import com.ibm.team.filesystem.client.rest.parameters.ParmsFindShareablesList;
import com.ibm.team.filesystem.client.rest.parameters.ParmsMagicList;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPostAddChangeRequest;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPostRemoveChangeRequest;
import com.ibm.team.filesystem.client.rest.parameters.ParmsProjectPickerInfo;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSandboxLoadRules;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.AddChangeRequestDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.AssociateChangeRequestInfoDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetFactory;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.RemoveChangeRequestDTO;
import com.ibm.team.filesystem.common.internal.rest.client.load.SandboxLoadRulesResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourceFactory;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FindShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FindShareablesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.MagicDTO;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.oslc.OslcLinkPickerUtil;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.RestUtils;
import com.ibm.team.scm.common.links.ChangeSetLinks;
import com.ibm.team.scm.common.providers.ProviderFactory;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class FilesystemRestClient extends JSONReceiver implements IFilesystemRestClient {

	/**
	 * Gives access to the daemon whose registry, port and key countMySandboxes compares sandbox
	 * owners against; it starts null and is dereferenced on every pass through that method.
	 */
	private JSONHandler handler = null;

	/**
	 * Asks the daemon registry for the owners of each sandbox path and counts the registry entries
	 * that match this daemon by both port and key. Any owner with another port, or the same port
	 * but another key, stops the count with a SandboxRegistrationException. So a returned count
	 * means every owner found was this daemon. For example, two paths each registered once by this
	 * daemon give 2, and a path with no owners adds 0. A registry FileSystemException is rethrown
	 * as TeamRepositoryException.
	 */
	private int countMySandboxes(List<File> sandboxPaths, IProgressMonitor progress) throws TeamRepositoryException {
		List<List<IDaemonRegistry.IRegistryEntry>> entries;
		try {
			entries = handler.getFSDaemon().getDaemonRegistry().findSandboxOwners(sandboxPaths, progress);
		} catch (FileSystemException e) {
			throw new TeamRepositoryException(Messages.FilesystemRestClient_JUST_ONE_OWNER_VERIFICATION__FAILED, e);
		}
		int mine = 0;
		// An index loop is used because entries.get(i) is read as the owner list of
		// sandboxPaths.get(i), and that path is needed for the error message.
		for (int i = 0; i < entries.size(); i++) {
			List<IDaemonRegistry.IRegistryEntry> owners = entries.get(i);
			for (IDaemonRegistry.IRegistryEntry owner : owners) {
				// The port is compared first, and the key only when the ports agree. Both
				// mismatches raise the same exception, carrying the owner's port.
				if (owner.getPort() != handler.getFSDaemon().getPort()) {
					// sandbox belongs to another daemon
					SandboxRegistrationException e = new SandboxRegistrationException(NLS.bind(Messages.FilesystemRestClient_SANDBOX_ALREADY_OWNED,
						sandboxPaths.get(i).getAbsolutePath(), Integer.valueOf(owner.getPort())));
					// The absolute sandbox path is attached as data so a caller can tell which
					// sandbox is claimed elsewhere without parsing the message.
					e.setData(sandboxPaths.get(i).getAbsolutePath());
					throw e;
				} else {
					if (owner.getKey().equals(handler.getFSDaemon().getKey())) {
						mine++;
					} else {
						// sandbox belongs to another daemon
						SandboxRegistrationException e = new SandboxRegistrationException(NLS.bind(Messages.FilesystemRestClient_SANDBOX_ALREADY_OWNED,
							sandboxPaths.get(i).getAbsolutePath(), Integer.valueOf(owner.getPort())));
						e.setData(sandboxPaths.get(i).getAbsolutePath());
						throw e;
					}
				}
			}
		}

		return mine;

	}

	@Override
	public MagicDTO[] getMagic(IProgressMonitor monitor) throws TeamRepositoryException {
		return MagicUtil.getMagic(monitor);
	}

	@Override
	public void postMagic(ParmsMagicList parms, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			// The IOException is wrapped so that the method throws only TeamRepositoryException,
			// like the rest of the interface.
			MagicUtil.postMagic(parms, monitor);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	@Override
	public String getDefaultFileEncoding() {
		// Reports the JVM's default encoding property; System.getProperty returns null if that
		// property is not set.
		return System.getProperty("file.encoding"); //$NON-NLS-1$
	}

	@Override
	public FindShareablesDTO getFindShareables(ParmsFindShareablesList parms, IProgressMonitor monitor) throws TeamRepositoryException {
		// The GET and POST variants share one implementation, so they behave the same.
		return getFindShareablesInternal(parms, monitor);
	}

	@Override
	public FindShareablesDTO postGetFindShareables(ParmsFindShareablesList parms, IProgressMonitor monitor) throws TeamRepositoryException {
		return getFindShareablesInternal(parms, monitor);
	}

	/**
	 * Builds one FindShareableDTO per request entry and adds it to the result before the lookup.
	 * The result therefore keeps one entry per request, in order, even when a lookup fails and the
	 * entry stays empty. The monitor gets one tick per entry.
	 */
	private FindShareablesDTO getFindShareablesInternal(ParmsFindShareablesList parms, IProgressMonitor monitor) throws TeamRepositoryException {
		parms.validate("getFindShareables"); //$NON-NLS-1$
		final SubMonitor progress = SubMonitor.convert(monitor, parms.entries.length);
		FindShareablesDTO result = FilesystemRestClientDTOresourceFactory.eINSTANCE.createFindShareablesDTO();
		for (ParmsFindShareablesList.ParmsFindShareable pfs : parms.entries) {
			FindShareableDTO fsDTO = FilesystemRestClientDTOresourceFactory.eINSTANCE.createFindShareableDTO();
			result.getResults().add(fsDTO);
			IItemType itemType;
			// Any item type other than "file" or "folder", including null, is treated as a
			// symbolic link.
			if ("file".equals(pfs.versionableItemType)) { //$NON-NLS-1$
				itemType = IFileItem.ITEM_TYPE;
			} else if ("folder".equals(pfs.versionableItemType)) { //$NON-NLS-1$
				itemType = IFolder.ITEM_TYPE;
			} else {
				itemType = ISymbolicLink.ITEM_TYPE;
			}
			// The repository URL comes from the workspace if given, else from the baseline, else
			// from the entry's own repositoryURL. The same order picks the context below.
			String repositoryUrl = null;
			if (pfs.workspace != null) {
				repositoryUrl = pfs.workspace.repositoryUrl;
			} else if (pfs.baseline != null) {
				repositoryUrl = pfs.baseline.repositoryUrl;
			} else {
				repositoryUrl = pfs.repositoryURL;
			}
			// Only one id is passed, so element 0 is the versionable handle for this entry.
			IVersionableHandle versionable = (IVersionableHandle) CommonUtil.createHandles(itemType, repositoryUrl, new String[] { pfs.versionableItemId }).get(0);
			try {
				IContextHandle contextHandle = null;
				IComponentHandle componentHandle = null;
				// Workspace and baseline contexts take the component handle from the context's
				// repository. With neither, contextHandle stays null and the lookup runs without a
				// context.
				if (pfs.workspace != null) {
					contextHandle = pfs.workspace.getWorkspaceHandle();
					ITeamRepository repo = (ITeamRepository) contextHandle.getOrigin();
					componentHandle = CommonUtil.createComponentHandle(repo, pfs.componentItemId);
				} else if (pfs.baseline != null) {
					contextHandle = pfs.baseline.getBaselineHandle();
					ITeamRepository repo = (ITeamRepository) contextHandle.getOrigin();
					componentHandle = CommonUtil.createComponentHandle(repo, pfs.componentItemId);
				}
				// Covers the no-context case, building the component handle from the repository
				// URL chosen above.
				if (componentHandle == null) {
					componentHandle = (IComponentHandle) CommonUtil.createHandles(IComponent.ITEM_TYPE, repositoryUrl, new String[] { pfs.componentItemId }).get(0);
				}
				Collection<IShareable> shareables = CoreShareablesUtil.findShareables(contextHandle, componentHandle, versionable, progress.newChild(1));
				for (IShareable shareable : shareables) {
					fsDTO.getShareables().add(CoreUtil.translateShareable(shareable));
				}
			} catch (FileSystemException e) {
				StatusUtil.log("com.ibm.team.filesystem.client", e); //$NON-NLS-1$
			}
		}
		return result;
	}

	/**
	 * Parses the target URI before any repository work, so a malformed URI fails at once. It then
	 * tries to add a backlink in the target repository and adds the forward link on the change set
	 * only if the backlink succeeded or force is set. The result records both outcomes separately.
	 */
	@Override
	public AddChangeRequestDTO postAddChangeRequest(ParmsPostAddChangeRequest parms, IProgressMonitor monitor) throws TeamRepositoryException {
		parms.validate("postAddOslcLink"); //$NON-NLS-1$
		URI uri = null;
		try {
			uri = new URI(parms.targetOslcResourceUri);
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException(e);
		}
		final SubMonitor progress = SubMonitor.convert(monitor, 4);
		AddChangeRequestDTO result = FilesystemRestClientDTOchangesetFactory.eINSTANCE.createAddChangeRequestDTO();
		// A null state id makes the handles below refer to the items without naming a particular
		// state.
		UUID NULL_STATE = null;
		ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
		IWorkspace workspace = null;
		IChangeSetHandle changeSetHandle = (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(parms.changeSetId), NULL_STATE);
		// A workspace is resolved only when a workspace id is set. Otherwise workspace stays null
		// for the link calls and the tick is consumed by hand.
		if (RestUtils.isSet(parms.workspaceId)) {
			IWorkspaceHandle wsHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(parms.workspaceId), NULL_STATE);
			IWorkspaceConnection connection = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(wsHandle, progress.newChild(1));
			workspace = connection.getResolvedWorkspace();
		} else {
			progress.worked(1);
		}
		ITeamRepository targetRepo = OslcLinkUtil.findTeamRepository(uri);
		// When no team repository is found for the target URI, no backlink is attempted and only
		// force can lead to link creation.
		if (targetRepo != null) {
			try {
				OslcLinkUtil.createOslcCMBacklink(repo, changeSetHandle, workspace, targetRepo, uri, progress.newChild(1));
				result.setBackLinkAdded(true);
			} catch (TeamRepositoryException e) {
				result.setBackLinkAdded(false);
			}
		} else {
			progress.worked(1);
		}
		if (result.isBackLinkAdded() || parms.force) {
			OslcLinkUtil.ResourceURIInfo info = new OslcLinkUtil.ResourceURIInfo();
			info.label = parms.targetLabel;
			info.repo = targetRepo;
			OslcLinkUtil.OslcRepositoryInfo repoInfo = new OslcLinkUtil.OslcRepositoryInfo();
			repoInfo.repositoryURI = parms.targetRepositoryURI;
			repoInfo.repoId = parms.targetRepoId;
			info.uri = uri;
			// The forward link gets the parsed URI, the caller's label and the target repository,
			// which may be null when none was found.
			OslcLinkUtil.createScmOslcLinks(repo, changeSetHandle, workspace, Collections.singletonList(info), progress.newChild(1));
			result.setLinkAdded(true);
		}

		return result;
	}

	@Override
	public RemoveChangeRequestDTO postRemoveChangeRequest(ParmsPostRemoveChangeRequest parms, IProgressMonitor monitor) throws TeamRepositoryException {
		parms.validate("postRemoveOslcLink"); //$NON-NLS-1$
		URI uri = null;
		try {
			uri = new URI(parms.targetOslcResourceUri);
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException(e);
		}
		final SubMonitor progress = SubMonitor.convert(monitor, 5);
		RemoveChangeRequestDTO result = FilesystemRestClientDTOchangesetFactory.eINSTANCE.createRemoveChangeRequestDTO();
		ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
		IChangeSetHandle changeSetHandle = (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(parms.changeSetId), null);
		ITeamRepository targetRepo = null;
		// Looking up the target repository and removing the backlink share one try, so a failure
		// in either gives backLinkRemoved false. Without a targetRepositoryUrl, null is passed as
		// the target repository.
		try {
			if (parms.targetRepositoryUrl != null) {
				targetRepo = TeamPlatform.getTeamRepositoryService().getTeamRepository(parms.targetRepositoryUrl);
			}
			OslcLinkUtil.removeOslcCMBacklink(repo, changeSetHandle, targetRepo, uri, progress.newChild(1));
			result.setBackLinkRemoved(true);
		} catch (TeamRepositoryException e) {
			result.setBackLinkRemoved(false);
		}
		if (result.isBackLinkRemoved() || parms.force) {
			ProviderFactory providerFactory = (ProviderFactory) repo.getClientLibrary(ProviderFactory.class);

			// Only links in the change-request/change-set role are fetched, so links of other
			// roles on the change set are never candidates.
			List<ILink> links = ChangeSetLinks.findLinks(
				providerFactory, changeSetHandle,
				new String[] { "com.ibm.team.filesystem.oslc_cm.change_request.change_set" },/* roles */ //$NON-NLS-1$
				progress.newChild(1));
			ILink linkToRemove = null;
			for (ILink link : links) {
				// Links whose target is not a URI reference cannot match an OSLC resource URI and
				// are skipped.
				if (!link.getTargetRef().isURIReference()) {
					continue;
				}
				IURIReference targetRef = (IURIReference) link.getTargetRef();
				// The match is an exact comparison of the URI string forms. The loop stops at the
				// first match, so only one link is deleted per call.
				if (parms.targetOslcResourceUri.equals(targetRef.getURI().toString())) {
					linkToRemove = link;
					break;
				}
			}
			// When no link matches, nothing is deleted and linkRemoved is never set to true.
			if (linkToRemove != null) { // Remove the link
				OslcLinkUtil.deleteScmOslcLinks(repo, Collections.singletonList(linkToRemove), progress.newChild(1));
				result.setLinkRemoved(true);
			}
		}

		return result;
	}

	@Override
	public AssociateChangeRequestInfoDTO[] getProjectPickerInfo(ParmsProjectPickerInfo parms, IProgressMonitor monitor) throws TeamRepositoryException {
		parms.validate("AssociateChangeRequestInfoDTO"); //$NON-NLS-1$
		final SubMonitor progress = SubMonitor.convert(monitor, 1);
		ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
		String projectAreaItemId = parms.projectAreaItemId;
		IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(projectAreaItemId), null);
		List<AssociateChangeRequestInfoDTO> dtos = NewCollection.arrayList();
		Collection<ServiceProvider> providers = OslcLinkPickerUtil.getServiceProviders(repo, projectAreaHandle, parms.linkTypeID, progress.newChild(1));
		for (ServiceProvider sp : providers) {
			AssociateChangeRequestInfoDTO csDto = FilesystemRestClientDTOchangesetFactory.eINSTANCE.createAssociateChangeRequestInfoDTO();
			csDto.setProjectLinkLabel(sp.getProjectLink().getLabel());
			csDto.setProjectLinkTargetServiceUrl(sp.getProviderServiceUrl());
			csDto.setProjectLinkType(sp.getProjectLink().getLinkType());
			dtos.add(csDto);
		}
		return dtos.toArray(new AssociateChangeRequestInfoDTO[dtos.size()]);
	}

	@Override
	public AssociateChangeRequestInfoDTO[] getAllAssociateChangeRequestInfo(ParmsAssociateChangeRequestInfo parms, IProgressMonitor monitor) throws TeamRepositoryException {
		parms.validate("getAssociateChangeRequestInfoDTO"); //$NON-NLS-1$
		final SubMonitor progress = SubMonitor.convert(monitor, 2);
		ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
		List<IProjectAreaHandle> projectAreaHandles = new ArrayList<IProjectAreaHandle>();
		for (String projectAreaItemId : parms.projectAreaItemIds) {
			IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(projectAreaItemId), null);
			projectAreaHandles.add(projectAreaHandle);
		}
		List<OslcLinkPickerUtil.PickerEntry> entries = OslcLinkPickerUtil.getSelectedPickerEntries(repo, projectAreaHandles, false, null, progress.newChild(1));
		AssociateChangeRequestInfoDTO[] result = new AssociateChangeRequestInfoDTO[entries.size()];
		int i = 0;
		for (OslcLinkPickerUtil.PickerEntry entry : entries) {
			AssociateChangeRequestInfoDTO dto = FilesystemRestClientDTOchangesetFactory.eINSTANCE.createAssociateChangeRequestInfoDTO();
			dto.setProjectLinkLabel(entry.label);
			dto.setProjectLinkType(entry.type);
			dto.setProjectLinkTargetServiceUrl(entry.targetServiceUrl);
			result[i] = dto;
			i++;
		}

		return result;
	}

	@Override
	public AssociateChangeRequestInfoDTO[] getAssociateChangeRequestInfo(ParmsAssociateChangeRequestInfo parms, IProgressMonitor monitor) throws TeamRepositoryException {
		// The GET and POST variants share one implementation.
		return getAssociateChangeRequestInfoInternal(parms, monitor);
	}

	@Override
	public AssociateChangeRequestInfoDTO[] postGetAssociateChangeRequestInfo(ParmsAssociateChangeRequestInfo parms, IProgressMonitor monitor) throws TeamRepositoryException {
		return getAssociateChangeRequestInfoInternal(parms, monitor);
	}

	/**
	 * Same as getAllAssociateChangeRequestInfo except that it calls getPickerEntries, not
	 * getSelectedPickerEntries. One DTO is made per entry, in order.
	 */
	private AssociateChangeRequestInfoDTO[] getAssociateChangeRequestInfoInternal(ParmsAssociateChangeRequestInfo parms, IProgressMonitor monitor) throws TeamRepositoryException {
		parms.validate("getAssociateChangeRequestInfoDTO"); //$NON-NLS-1$
		final SubMonitor progress = SubMonitor.convert(monitor, 2);
		ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
		List<IProjectAreaHandle> projectAreaHandles = new ArrayList<IProjectAreaHandle>();
		for (String projectAreaItemId : parms.projectAreaItemIds) {
			IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(projectAreaItemId), null);
			projectAreaHandles.add(projectAreaHandle);
		}
		List<OslcLinkPickerUtil.PickerEntry> entries = OslcLinkPickerUtil.getPickerEntries(repo, projectAreaHandles, false, progress.newChild(1));
		AssociateChangeRequestInfoDTO[] result = new AssociateChangeRequestInfoDTO[entries.size()];
		int i = 0;
		for (OslcLinkPickerUtil.PickerEntry entry : entries) {
			AssociateChangeRequestInfoDTO dto = FilesystemRestClientDTOchangesetFactory.eINSTANCE.createAssociateChangeRequestInfoDTO();
			dto.setProjectLinkLabel(entry.label);
			dto.setProjectLinkType(entry.type);
			dto.setProjectLinkTargetServiceUrl(entry.targetServiceUrl);
			result[i] = dto;
			i++;
		}
		return result;
	}

	@Override
	public SandboxLoadRulesResultDTO getSandboxLoadRules(final ParmsSandboxLoadRules parms, IProgressMonitor monitor) throws TeamRepositoryException {
		// Delegates entirely to LoadUtil with the caller's monitor.
		return LoadUtil.getSandboxLoadRules(parms, monitor);
	}
}
