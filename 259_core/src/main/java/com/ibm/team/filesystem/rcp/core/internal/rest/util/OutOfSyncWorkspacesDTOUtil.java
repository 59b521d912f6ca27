/*
 * Reports, per workspace and component, how many shares the out-of-sync cache holds, and pushes a
 * refresh event whenever that cache changes. The report walks the component sync model's
 * workspaces and components, asks OutOfSyncCache for each pair, and keeps only workspaces that
 * have at least one component with out-of-sync shares.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.restproxy.notification.IServerNotificationChannel;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncFactory;
import com.ibm.team.filesystem.common.internal.rest.client.sync.OutOfSyncComponentDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.OutOfSyncWorkspaceDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.OutOfSyncWorkspacesDTO;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.outofsync.OutOfSyncCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.outofsync.OutOfSyncCacheManager;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

@SuppressWarnings("restriction")
public class OutOfSyncWorkspacesDTOUtil {
	
	public static void startOutOfSyncWorkspacesRefreshNotification(final IServerNotificationChannel notifier) {
		// The cache manager is initialised before the listener is attached so the cache is
		// populated and publishing by the time clients react to events.
		OutOfSyncCacheManager.init();
		IListener listener = new IListener() {
			public void handleEvents(List events) {
				notifier.queueNotification("OutOfSyncWorkspacesDTORefreshNotification", IFilesystemRestClient.OutOfSyncWorkspacesDTORefreshEvent.TYPE, new IFilesystemRestClient.OutOfSyncWorkspacesDTORefreshEvent()); //$NON-NLS-1$
			}
		};
		// Each event batch on the "out_of_sync" topic queues one payload-free refresh event.
		OutOfSyncCache.get().addGenericListener("out_of_sync", listener); //$NON-NLS-1$
	}
	
	/**
	 * Builds the DTO from cached data only, so the progress monitor is not used.
	 */
	public static OutOfSyncWorkspacesDTO getOutOfSyncWorkspaces(@SuppressWarnings("unused") IProgressMonitor progress) {
		OutOfSyncWorkspacesDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createOutOfSyncWorkspacesDTO();
		OutOfSyncCache cache = OutOfSyncCache.get();
		
		for (IWorkspaceSyncContext wsc : FileSystemResourcesPlugin.getComponentSyncModel().getWorkspaceSyncContexts()) {
			IWorkspaceHandle workspace = wsc.getLocal().getResolvedWorkspace();
			// The workspace DTO is created lazily; for example, components A with 2 shares and B
			// with none yield one workspace DTO holding only A with a count of 2, and a workspace
			// with no out-of-sync components is omitted.
			OutOfSyncWorkspaceDTO ooswDTO = null;
			for (IComponentSyncContext csc : wsc.getComponentSyncContexts()) {
				IComponentHandle component = csc.getComponent();
				Collection<IShare> shares = cache.getOutOfSync(workspace, component);
				if (!shares.isEmpty()) {
					if (ooswDTO == null) {
						ooswDTO = FilesystemRestClientDTOsyncFactory.eINSTANCE.createOutOfSyncWorkspaceDTO();
						ooswDTO.setRepositoryUrl(wsc.teamRepository().getRepositoryURI());
						ooswDTO.setWorkspaceItemId(workspace.getItemId().getUuidValue());
					}
					OutOfSyncComponentDTO ooscDTO = FilesystemRestClientDTOsyncFactory.eINSTANCE.createOutOfSyncComponentDTO();
					ooscDTO.setComponentItemId(component.getItemId().getUuidValue());
					// Only the number of shares is reported, not the shares themselves.
					ooscDTO.setOutOfSyncSharesCount(shares.size());
					ooswDTO.getComponents().add(ooscDTO);
				}
			}
			if (ooswDTO != null && !ooswDTO.getComponents().isEmpty()) {
				result.getWorkspaces().add(ooswDTO);
			}
		}
		return result;
	}
}
