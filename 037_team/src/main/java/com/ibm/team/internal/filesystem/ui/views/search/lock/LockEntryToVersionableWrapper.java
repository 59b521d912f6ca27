/*
 * Resolves lock entries into file system item wrappers that identify and name the locked
 * versionable. doFetch2 sorts entries into nested batches (repository, then stream, then
 * component). That lets it open a repository's workspace connections in one call, fetch each
 * stream's versionables in one call, and locate ancestors only for stale entries. Each wrapper is
 * built from the current or deleted state and a chosen name, returned in the map and pushed back
 * into its entry on the entry's realm. A stale listener on every domain element hands entries that
 * turn stale to markDirty.
 */
package com.ibm.team.internal.filesystem.ui.views.search.lock;

import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.SlowFunction;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.scm.common.internal.dto.NameItemPair;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.observable.IStaleListener;
import org.eclipse.core.databinding.observable.StaleEvent;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;

/**
 * Maps {@link LockEntry} to a wrapper for its versionable.
 */
public class LockEntryToVersionableWrapper extends SlowFunction<LockEntry, AbstractFileSystemItemWrapper> {

	public LockEntryToVersionableWrapper(final ISetWithListeners<LockEntry> domain, IOperationRunner runner, Display display, boolean isLazy) {
		super(domain, runner, display, isLazy);
	}

	/**
	 * Converts repository errors from doFetch2 into OperationFailedException; doFetch2 itself is
	 * public static and needs no function instance.
	 */
	protected Map<LockEntry, AbstractFileSystemItemWrapper> doFetch(final Collection<LockEntry> toFetch, final IProgressMonitor reporter) throws OperationFailedException {
		try {
			return doFetch2(toFetch, reporter);
		} catch (TeamRepositoryException e) {
			throw new OperationFailedException(StatusUtil.newStatus(this, e));
		}
	}

    /**
     * @param toFetch Collection of {@link LockEntry}
     */
	public static Map<LockEntry, AbstractFileSystemItemWrapper> doFetch2(final Collection<LockEntry> toFetch, final IProgressMonitor reporter) throws TeamRepositoryException {
		// Nesting is repository, then stream item ID to {stream handle, map of component item ID
		// to three lists}. Keying by UUID puts different handle objects for the same stream or
		// component into one batch.
		Map<ITeamRepository, Map<UUID, Object[]>> repoBatch = new HashMap<ITeamRepository, Map<UUID, Object[]>>();
		for (LockEntry lockRecord : toFetch) {
			Map<UUID, Object[]> streamBatch = repoBatch.get(lockRecord.getRepository());
			if (streamBatch == null) {
				streamBatch = new HashMap<UUID, Object[]>();
				repoBatch.put(lockRecord.getRepository(), streamBatch);
			}
			UUID streamId = lockRecord.getStream().getItemId();
			Object[] handleAndComponents = streamBatch.get(streamId);
			if (handleAndComponents == null) {
				// Slot 0 keeps the first handle seen for this stream and is later used to open its
				// connection; slot 1 holds the component map.
				handleAndComponents = new Object[2];
				handleAndComponents[0] = lockRecord.getStream();
				handleAndComponents[1] = new HashMap<UUID, List[]>();
				streamBatch.put(streamId, handleAndComponents);
			}
			@SuppressWarnings("unchecked")
			Map<UUID, List[]> componentBatch = (Map) handleAndComponents[1];
			UUID componentId = lockRecord.getComponent().getItemId();
			List[] lists = componentBatch.get(componentId);
			if (lists == null) {
				// lists[0] and lists[1] are appended together and stay index-aligned; lists[2]
				// holds only stale entries' versionables and is not aligned with them.
				lists = new List[3];
				lists[0] = new ArrayList(); // list of LockEntry
				lists[1] = new ArrayList(); // list of IVersionableHandle
				lists[2] = new ArrayList(); // list of stale IVersionableHandle
				componentBatch.put(componentId, lists);
			}
			@SuppressWarnings("unchecked")
			List<LockEntry> lockList = lists[0];
			lockList.add(lockRecord);
			@SuppressWarnings("unchecked")
			List<IVersionableHandle> versionableList = lists[1];
			versionableList.add(lockRecord.getVersionable());
			// Only stale entries get an ancestor lookup below, and that lookup's path then becomes
			// the wrapper's name.
			if (lockRecord.isStale()) {
				@SuppressWarnings("unchecked")
				List<IVersionableHandle> stalev = lists[2];
				stalev.add(lockRecord.getVersionable());
			}
		}

		SubMonitor sub = SubMonitor.convert(reporter, repoBatch.size());

		Map<LockEntry, AbstractFileSystemItemWrapper> map = new HashMap<LockEntry, AbstractFileSystemItemWrapper>();
		for (Map.Entry<ITeamRepository, Map<UUID, Object[]>> entry2 : repoBatch.entrySet()) {
			List<IWorkspaceHandle> workspaceHandles = new ArrayList<IWorkspaceHandle>();
			// Stream batches are copied into a list so that connection i from the bulk call can be
			// matched to batch i.
			List<Object[]> allHandlesAndComponents = new ArrayList<Object[]>(entry2.getValue().values());
			for (int i = 0; i < allHandlesAndComponents.size(); ++i) {
				Object[] handleAndComponents = allHandlesAndComponents.get(i);
				IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) handleAndComponents[0];
				workspaceHandles.add(workspaceHandle);
			}
			List<? extends IWorkspaceConnection> workspaceConnections = SCMPlatform.getWorkspaceManager(entry2.getKey()).getWorkspaceConnections(workspaceHandles, sub.newChild(1));

		    for (int i = 0; i < allHandlesAndComponents.size(); ++i) {
		    	Object[] handleAndComponents = allHandlesAndComponents.get(i);
		    	@SuppressWarnings("unchecked")
				Map<UUID, List[]> componentBatch = (Map) handleAndComponents[1];
		    	@SuppressWarnings("unchecked")
		        Collection<List[]> listsCollection = componentBatch.values();
	    		// Pairing by index assumes connections come back in the order of workspaceHandles.
	    		IWorkspaceConnection connection = workspaceConnections.get(i);

	    		List<IComponentHandle> componentHandles = new ArrayList<IComponentHandle>();
	    		List<List<? extends IVersionableHandle>> versionableItemsByComponent = new ArrayList<List<? extends IVersionableHandle>>();
	    		// Component handles and versionable lists are added in the same iteration order,
	    		// so list k belongs to component k in the fetch.
	    		for (List[] lists : listsCollection) {
	    			@SuppressWarnings("unchecked")
					List<LockEntry> lockEntries = lists[0];
	    			// A lists array is created only when an entry is added to it, so element 0
	    			// always exists and supplies the component handle.
	    			LockEntry lockRecord = lockEntries.get(0);
	    			componentHandles.add(lockRecord.getComponent());
					@SuppressWarnings("unchecked")
					List<IVersionableHandle> idLists = lists[1];
					versionableItemsByComponent.add(idLists);
	    		}

	    		// Results are keyed by component ID, then versionable ID; a versionable absent
	    		// from the inner map is treated below as deleted.
	    		Map<UUID, Map<UUID, ? extends IVersionable>> versionables = connection.configuration().fetchCompleteItems(componentHandles, versionableItemsByComponent, sub.newChild(1));

	    		Map<UUID, Map<UUID, IAncestorReport>> versionablesWithAncestor = new HashMap<UUID, Map<UUID, IAncestorReport>>();
	    		for (List[] lists : listsCollection) {
	    			@SuppressWarnings("unchecked")
					List<LockEntry> lockEntries = lists[0];
	    			LockEntry lockRecord = lockEntries.get(0);
	    			IComponentHandle componentHandle = lockRecord.getComponent();
	    			@SuppressWarnings("unchecked")
					List<IVersionableHandle> ancestorsToFetch = lists[2];
	    			// When no entry of this component is stale, no server call is made and the
	    			// loop below leaves ancestorMap empty.
	    			List<IAncestorReport> ancestorReports = Collections.EMPTY_LIST;
	    			if (!ancestorsToFetch.isEmpty()) {
	    				ancestorReports = connection.configuration(componentHandle).locateAncestors(ancestorsToFetch, sub.newChild(1));
	    			}

	    			Map<UUID, IAncestorReport> ancestorMap = new HashMap<UUID, IAncestorReport>();
	    			// Every component gets a map, even an empty one, so the lookup for a stale
	    			// entry below always finds its component.
	    			versionablesWithAncestor.put(componentHandle.getItemId(), ancestorMap);
	    			for (int j = 0; j < ancestorsToFetch.size(); ++j) {
	    				// Report j belongs to stale versionable j; results are paired by position.
	    				ancestorMap.put(ancestorsToFetch.get(j).getItemId(), ancestorReports.get(j));
	    			}
	    		}

		    	for (List[] lists : listsCollection) {
					for (LockEntry lockEntry : (List<LockEntry>) lists[0]) {
			    		WorkspaceNamespace workspaceNamespace = WorkspaceNamespace.create(connection, lockEntry.getComponent());
			    		IVersionableHandle handle = lockEntry.getVersionable();
			    		UUID itemId = handle.getItemId();
			    		UUID componentUUID = lockEntry.getComponent().getItemId();
			    		IVersionable versionable = null;
			    		StateId stateId = null;
			    		String name = null;
			    		// Name priority: the ancestor path for a stale entry with a non-empty
			    		// report, else LockSearchView_6 for a missing item, else the existing
			    		// wrapper's full name, else the versionable's own name.
			    		if (lockEntry.isStale()) {
				    		IAncestorReport ancestorReport =
				    			versionablesWithAncestor.get(componentUUID).get(itemId);
				    		List<NameItemPair> nameItemPairs = ancestorReport.getNameItemPairs(); // [old workspace root, ..., (hopefully absent) old parent, item]
				    		if (!nameItemPairs.isEmpty()) {
				    			name = toString(ancestorReport);
				    		}
			    		}
		    			// Looked up for stale and non-stale entries alike; null means the fetch
		    			// returned nothing for this ID, so a deleted state is built from the item
		    			// type and ID.
		    			versionable = versionables.get(componentUUID).get(itemId);
		    			if (versionable == null) {
		    				stateId = StateId.getDeletedState(handle.getItemType(), itemId);
		    				if (name == null) {
		    					name = Messages.LockSearchView_6;
		    				}
		    			} else {
		    				stateId = StateId.forItem(versionable);
		    				if (name == null) {
		    					// Keeps the full name from a wrapper set earlier instead of
		    					// dropping to the versionable's short name.
		    					if (lockEntry.getFileSystemItemWrapper() != null) {
		    						name = lockEntry.getFileSystemItemWrapper().getFQName();
		    					} else {
		    						name = versionable.getName();
		    					}
		    				}
		    			}
		    			final AbstractFileSystemItemWrapper wrapper = AbstractFileSystemItemWrapper.newWrapper(stateId, name, workspaceNamespace);
		    			// The entry is updated through its realm because setFileSystemItemWrapper
		    			// can call setStale, which checks the realm.
		    			lockEntry.getRealm().asyncExec(new Runnable() {
		    				public void run() {
		    					lockEntry.setFileSystemItemWrapper(wrapper);
		    				}
		    			});
		    			// The result map gets the wrapper at once, possibly before the realm has
		    			// run the update above.
		    			map.put(lockEntry, wrapper);
		        	}
		    	}
		    }
		}

		return map;
	}

	@Override
	protected AbstractFileSystemItemWrapper getDefaultValue() {
		return null;
	}

	protected String getOperationName() {
		return Messages.LockSearchView_2;
	}

	/**
	 * One listener is shared by every domain element and marks an entry dirty only if it is stale
	 * when the event arrives.
	 */
	private IStaleListener listener =
		new IStaleListener() {
			public void handleStale(StaleEvent staleEvent) {
				if (staleEvent.getObservable().isStale()) {
					markDirty(staleEvent.getObservable());
				}
			}
		};

	@SuppressWarnings("unchecked")
	@Override
    protected void elementAdded(final LockEntry element) {
    	// Attached after the base class registers the element; elementRemoved detaches it before
    	// the base class drops the element, in mirrored order.
    	super.elementAdded(element);
    	element.addStaleListener(listener);
    }

	@SuppressWarnings("unchecked")
	@Override
    protected void elementRemoved(final LockEntry element) {
    	element.removeStaleListener(listener);
    	super.elementRemoved(element);
    }

    @Override
    protected void deallocate() {
    	// Detaches from every element still in the domain, so entries that turn stale later no
    	// longer reach this deallocated function.
    	for (LockEntry lockEntry : getDomain()) {
    		lockEntry.removeStaleListener(listener);
    	}
    	super.deallocate();
    }

    public static String toString(IAncestorReport report) {
        StringBuilder builder = new StringBuilder();
        List<INameItemPair> pairs = report.getNameItemPairs();
        // Index 0, the workspace root, is skipped. Example: pairs [root, "src", "Foo.java"] give
        // "src/Foo.java"; a report holding only the root gives "".
        for (int i = 1 /* skip workspace root */; i < pairs.size(); i++) {
            INameItemPair pair = pairs.get(i);
            String name = pair.getName();
            if (i > 1)
                builder.append('/');
            builder.append(name);
        }
        String path = builder.toString();
        return path;
    }

}
