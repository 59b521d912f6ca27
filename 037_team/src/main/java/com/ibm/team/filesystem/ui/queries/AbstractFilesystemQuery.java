/*
 * Lists the children of one parent in a versionable tree as UI wrapper objects. Optionally each
 * child also gets a permission scope label and a version id or number. fetchResult first gets the
 * item context lazily through getContext. It reads the subclass's name-to-item map and the state
 * of each child. If the permission scope is enabled, it also asks for permission reports and
 * fetches their read contexts. The item context, and the history listener that calls update(), are
 * guarded by this object's lock. attachListeners and detachListeners register or drop the listener
 * and record whether it should be registered.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.filesystem.client.internal.namespace.IConfigurationWrapper;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper.VersionDisplayOption;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.internal.filesystem.ui.util.ItemPermissionUtil;
import com.ibm.team.process.client.IAccessGroupClientService;
import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.common.IAccessGroupHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.Messages;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IVersionableIdentifier;
import com.ibm.team.scm.common.dto.IVersionablePermissionsReport;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public abstract class AbstractFilesystemQuery extends RepositoryQuery {

	/**
	 * Holds the version display choice. It may be handed in by the caller, so a changed value
	 * shows on the next fetch.
	 */
	public static class VersionDisplayMode {
		private VersionDisplayOption versionDisplayOpt = VersionDisplayOption.DO_NOT_SHOW_VERSION_INFO;

		public VersionDisplayOption getVersionDisplayOpt() {
			return versionDisplayOpt;
		}

		public void setVersionDisplayOpt(VersionDisplayOption versionDisplayOpt) {
			this.versionDisplayOpt = versionDisplayOpt;
		}
	}

	private final ItemNamespace workspace;
	private IItemContext context;
	/**
	 * True between attachListeners and detachListeners. getContext adds the listener at creation
	 * if this is already true.
	 */
	private boolean allocated = false;
	private boolean permissionScope;

	private final VersionDisplayMode versionDisplayMode;

	/**
	 * Refreshes the query when the context reports a history change; other properties are ignored.
	 */
	private IChangeListener listener = new IChangeListener() {
		public void changed(Object source, Object property) {
			if (property == IItemContext.PROP_HISTORY) {
				update();
			}
		}
	};

	private boolean foldersOnly;

	protected AbstractFilesystemQuery(Realm theDisplay, ItemNamespace workspace, VersionDisplayMode versionDisplayMode, IOperationRunner runner) {
		super(theDisplay, workspace.getRepository(), runner);
		// A null mode gets a default that shows no version info.
		this.versionDisplayMode = versionDisplayMode == null ? new VersionDisplayMode() : versionDisplayMode;
		this.workspace = workspace;
		permissionScope = false;
	}

	public AbstractFilesystemQuery(Realm theDisplay, ItemNamespace workspace, IOperationRunner runner) {
		this(theDisplay, workspace, null, runner);
	}

	protected void attachListeners() {
		synchronized (this) {
			// The context may not exist yet; getContext adds the listener later if allocated is
			// set.
			if (context != null) {
				context.addHistoryListener(listener);
			}
			allocated = true;
		}
	}

	protected void detachListeners() {
		synchronized (this) {
			if (context != null) {
				context.removeHistoryListener(listener);
			}
			allocated = false;
		}
	}

	protected final IConfigurationWrapper getSnapshotProvider(IProgressMonitor monitor) throws TeamRepositoryException {
		return getContext(monitor).getVersionableTree();
	}

	private final IItemContext getContext(IProgressMonitor monitor) throws TeamRepositoryException {
		synchronized (this) {
			if (context != null) {
				return context;
			}
		}
		// The lock is not held during this remote call. The listener is added only after the
		// context is stored, depending on allocated at that point.
		IItemContext c = workspace.getContext(monitor);
		synchronized (this) {
			context = c;
			if (allocated) {
				c.addHistoryListener(listener);
			}
		}
		return c;
	}

	protected abstract Map<String, ItemId<IVersionable>> fetchChildren(IProgressMonitor monitor) throws TeamRepositoryException;

	protected final Map<String, ItemId<IVersionable>> computeChildren(IConfigurationWrapper configuration, boolean shouldRefresh, IProgressMonitor mon) throws TeamRepositoryException {
		try {
			return fetchChildren(mon);
		} catch (ItemNotFoundException e) {
			// A missing parent gives an empty map and so an empty result list.
			return NewCollection.hashMap();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery#fetchResult(boolean,
	 * org.eclipse .core.runtime.IProgressMonitor)
	 */
	public final List fetchResult(boolean shouldRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository login = getRepository();
		// 110 ticks: 10 snapshot, 30 children, 30 states, then 10 each for permissions, read
		// contexts and access groups. The rest goes to version ids.
		SubMonitor progress = SubMonitor.convert(monitor, 110);
		// Not logged in, or no repository: empty list without any remote call.
		if ((login == null) || (!login.loggedIn()))
			return Collections.EMPTY_LIST;

		// Also sets the context field that the wrapper loop relies on, so it must run before that
		// loop.
		IConfigurationWrapper configuration = getSnapshotProvider(progress.newChild(10));

		String parentPath = getParentName();

		// Fetch the child names mapped to their item ids.
		Map<String, ItemId<IVersionable>> mapNamesToItemIds = computeChildren(configuration, shouldRefresh, progress.newChild(30));

		// Fetch the versionable states for the given versionable item ids.
		List<ItemId<IVersionable>> handles = new ArrayList<ItemId<IVersionable>>();
		handles.addAll(mapNamesToItemIds.values());
		// Maps each child item id to its state in this configuration; children with no state map
		// to null.
		Map<ItemId<IVersionable>, StateId<IVersionable>> mapItemIdsToStates = configuration.getContext().getStates(handles, shouldRefresh, progress.newChild(30));

		Map<UUID, IAuditableHandle> mapItemToPermission = null;
		Map<UUID, IAuditable> mapToFetchedAuditables = null;

		if (permissionScope) {
			IVersionableHandle[] versionables = new IVersionableHandle[handles.size()];

			mapItemToPermission = new HashMap<UUID, IAuditableHandle>();
			for (int i = 0; i < handles.size(); i++) {
				ItemId<IVersionable> itemId = handles.get(i);
				versionables[i] = (IVersionableHandle) itemId.toHandle();
			}

			IConfiguration snapshotConfiguration = configuration.getConfiguration();
			if (versionables.length > 0 && snapshotConfiguration != null) {

				// One call returns reports, each holding a read context and the item ids it
				// covers.
				IVersionablePermissionsReport[] permissions = SCMPlatform.getWorkspaceManager(getRepository()).getPermissions(versionables, snapshotConfiguration.component(),
						progress.newChild(10));

				// Left null when there are no reports; the loop below then does not run, so the
				// nulls are never used.
				List<IAuditableHandle> auditableHandles = (permissions.length == 0) ? null : new ArrayList<IAuditableHandle>();
				List<IAccessGroupHandle> accessGroupHandles = (permissions.length == 0) ? null : new ArrayList<IAccessGroupHandle>();

				for (int i = 0; i < permissions.length; i++) {
					IVersionablePermissionsReport report = permissions[i];
					if (null != report.getContext()) {
						IAuditableHandle scopeHandle = report.getContext().getReadContext();
						// Access groups are fetched through their own service below; other read
						// contexts are fetched as items in one batch.
						if (scopeHandle instanceof IAccessGroupHandle) {
							accessGroupHandles.add((IAccessGroupHandle) scopeHandle);
						} else if (scopeHandle != null) {
							auditableHandles.add(scopeHandle);
						}
						for (Object itemId : report.getItemsIds()) {
							UUID id = (UUID) itemId;
							// Each covered item maps to its scope handle, even when that handle is
							// null.
							mapItemToPermission.put(id, scopeHandle);
						}
					}
				}
				if (auditableHandles != null && !auditableHandles.isEmpty()) {
					List fetchedAuditables = getRepository().itemManager().fetchCompleteItems(auditableHandles, 0, progress.newChild(10));
					if (fetchedAuditables != null && !fetchedAuditables.isEmpty()) {
						mapToFetchedAuditables = new HashMap<UUID, IAuditable>(fetchedAuditables.size());
						for (Object o : fetchedAuditables) {
							// Only IAuditable results are kept, keyed by item id, so they can be
							// looked up from a scope handle.
							if (o != null && o instanceof IAuditable) {
								IAuditable auditable = (IAuditable) o;
								mapToFetchedAuditables.put(auditable.getItemId(), auditable);
							}
						}
					}
				}
				if (accessGroupHandles != null && !accessGroupHandles.isEmpty()) {
					if (mapToFetchedAuditables == null) {
						mapToFetchedAuditables = new HashMap<UUID, IAuditable>(accessGroupHandles.size());
					}
					IAccessGroupClientService accessGroupService = (IAccessGroupClientService) getRepository().getClientLibrary(IAccessGroupClientService.class);
					// Access groups are fetched one at a time, each taking an equal share of the
					// 10 ticks.
					SubMonitor loopProgress = progress.newChild(10).setWorkRemaining(accessGroupHandles.size());
					for (IAccessGroupHandle accessGroupHandle : accessGroupHandles) {
						IAccessGroup accessGroup = accessGroupService.getAccessGroupForGroupContextId(accessGroupHandle.getItemId(), loopProgress.newChild(1));
						if (accessGroup != null) {
							// Access groups share the map with the fetched auditables
							((Map) mapToFetchedAuditables).put(accessGroupHandle.getItemId(), accessGroup);
						}
					}
				}
			}
		}

		VersionDisplayOption option = versionDisplayMode.getVersionDisplayOpt();

		// Fetch the version identifiers of the child states, keyed by state id,
		// when version information is to be shown.

		progress.setWorkRemaining(10);
		IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(login);

		ArrayList result = new ArrayList();
		Map<UUID, IVersionableIdentifier> map = new HashMap<UUID, IVersionableIdentifier>();
		if (!option.equals(VersionDisplayOption.DO_NOT_SHOW_VERSION_INFO)) {
			// States are copied in map order. identifiers[i] then belongs to versionableStates[i]
			// by position.
			IVersionableHandle[] versionableStates = new IVersionableHandle[mapItemIdsToStates.size()];
			int idx = 0;
			for (StateId<IVersionable> state : mapItemIdsToStates.values()) {
				versionableStates[idx] = (IVersionableHandle) state.toHandle();
				idx++;
			}
			IVersionableIdentifier[] identifiers = workspaceManager.getVersionableIdentifiers(versionableStates, progress.newChild(10));
			for (int i = 0; i < versionableStates.length; i++) {
				if (identifiers[i] != null) {
					// Keyed by state UUID, so the wrapper loop can find a child's identifier from
					// its state.
					map.put(versionableStates[i].getStateId(), identifiers[i]);
				}
			}
		}

		Iterator iter = mapNamesToItemIds.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String name = (String) entry.getKey();
			ItemId child = (ItemId) entry.getValue();
			StateId childState = (StateId) mapItemIdsToStates.get(child);
			IAuditableHandle scope = null;
			String scopeDescription = null;
			String itemPath = PathUtils.appendPath(parentPath, name);

			// With foldersOnly set, files and other non-folder children are skipped.
			if (foldersOnly && child.getItemType() != IFolder.ITEM_TYPE) {
				continue;
			}

			// Scope labels need the fetched map. If no read context was fetched, every child keeps
			// a null description.
			if (permissionScope && mapToFetchedAuditables != null) {
				scope = mapItemToPermission.get(child.getItemUUID());

				if (scope != null) {
					IAuditable auditable = mapToFetchedAuditables.get(scope.getItemId());
					if (auditable != null) {
						// Example: a child whose read context was fetched shows that context's
						// name. A known handle that failed to fetch shows the Visibility_3
						// message.
						scopeDescription = ItemPermissionUtil.getPermissionContextName(auditable);
					} else {
						scopeDescription = Messages.Visibility_3;
					}
				}
			}

			// Reads the context field directly, relying on getSnapshotProvider having set it
			// earlier in this call.
			Object wrapper = createWrapper(configuration.getContext().getNamespace(), childState, itemPath, (IComponentHandle) context.getComponent().toHandle(), scopeDescription);

			// Version info is applied only to non-folder file system wrappers; folders and other
			// wrapper types are left as created.
			if (wrapper instanceof AbstractFileSystemItemWrapper && !(wrapper instanceof FolderItemWrapper))

			{
				AbstractFileSystemItemWrapper itemWrapper = (AbstractFileSystemItemWrapper) wrapper;
				if (option.equals(VersionDisplayOption.DO_NOT_SHOW_VERSION_INFO)) {
					itemWrapper.setDisplayOption(VersionDisplayOption.DO_NOT_SHOW_VERSION_INFO);
				} else {
					IVersionableIdentifier identifier = map.get(childState.getStateUUID());
					// With no identifier for the state, the wrapper's display option is not set
					// here.
					if (identifier != null) {
						if (option.equals(VersionDisplayOption.SHOW_VERSION_ID)) {
							itemWrapper.setVersionId(identifier.getLongVersionId());
							itemWrapper.setDisplayOption(VersionDisplayOption.SHOW_VERSION_ID);
						} else if (option.equals(VersionDisplayOption.SHOW_VERSION_NUMBER)) {
							itemWrapper.setVersionNumber(identifier.getShortVersionId());
							itemWrapper.setDisplayOption(VersionDisplayOption.SHOW_VERSION_NUMBER);
						}
					}
				}
			}
			Assert.isNotNull(wrapper);
			if (wrapper != null) {
				// Children are added in the iteration order of the subclass's map.
				result.add(wrapper);
			}
		}
		return result;
	}

	protected Object createWrapper(ItemNamespace namespace, StateId state, String itemName, IComponentHandle component) {
		return AbstractFileSystemItemWrapper.newWrapper(state, itemName, namespace);
	}

	protected Object createWrapper(ItemNamespace namespace, StateId state, String itemName, IComponentHandle component, String scope) {
		return AbstractFileSystemItemWrapper.newWrapper(state, itemName, namespace, scope);
	}

	protected abstract String getParentName();

	public void setFoldersOnly(boolean foldersOnly) {
		this.foldersOnly = foldersOnly;
	}

	/**
	 * Takes effect on the next fetchResult and adds the permission report and read context
	 * fetches.
	 */
	public void showPermissionScope(boolean showPermissionScope) {
		this.permissionScope = showPermissionScope;
	}

}
