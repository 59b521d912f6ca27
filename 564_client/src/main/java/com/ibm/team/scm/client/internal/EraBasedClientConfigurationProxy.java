/*
 * Answers folder, item, ancestor and path queries for one component's configuration, identified by
 * the change history handle given at construction, and sets permissions on versionables there.
 * Every service call gets the same ServiceConfigurationProvider, built once in the constructor
 * from that handle, and reaches the server through the workspace manager's configuration service.
 * Each method takes 100 ticks on the monitor from SCMClientUtil.getMonitor, calls checkMonitor
 * between steps, and calls done in a finally block. Fetched versionables go through the
 * versionable manager's applyItemStates before they are returned. Every overload without an
 * ISynchronizationInfo passes null for it, and Connection.getSyncTimes turns that into the sync
 * times sent to the service.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.VersionablePermissionDeniedException;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.IPermissionContextProvider;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.dto.IVersionablePermissionsReport;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.dto.FolderEntryReport;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class EraBasedClientConfigurationProxy extends ClientConfigurationProxy {

    
    private final ITeamRepository repository;
    /**
     * The change history this proxy reads; after construction it is used only to build provider.
     */
    private final ChangeHistoryHandle historyHandle;
    private final IComponentHandle component;
    /**
     * Created once from historyHandle and passed as the configuration argument to every service
     * call; getServiceConfigurationProvider also returns this same instance.
     */
    private final ServiceConfigurationProvider provider;

    /**
     * Package-private; each argument is checked for null before any field is set, so the provider
     * factory never receives a null history handle.
     */
    EraBasedClientConfigurationProxy(ChangeHistoryHandle era, ITeamRepository repo, IComponentHandle comp) {
        if (repo == null) {
            throw new IllegalArgumentException("repo must not be null"); //$NON-NLS-1$
        }
        if (era == null) {
            throw new IllegalArgumentException("era must not be null"); //$NON-NLS-1$
        }
        if (comp == null) {
            throw new IllegalArgumentException("component must not be null"); //$NON-NLS-1$
        }
        this.historyHandle = era;
        // historyHandle must be assigned first, because create reads the field rather than the
        // parameter.
        this.provider = ServiceConfigurationProvider.FACTORY.create(historyHandle);
        this.repository = repo;
        this.component = comp;
    }

    @Override
    public ITeamRepository teamRepository() {
        return repository;
    }

    @Override
    public boolean isLive() {
        // This proxy is never live, whatever the state of the repository.
        return false;
    }

    @Override
    public IComponentHandle component() {
        return component;
    }

    @Override
    public boolean isAvailable(IProgressMonitor monitor) {
        monitor = SCMClientUtil.getMonitor(monitor, 100);

        try {
            // Only the repository's logged-in state decides the result; no server call is made,
            // and checkMonitor runs on both branches before returning.
            if (!teamRepository().loggedIn()) {
                SCMClientUtil.checkMonitor(monitor);
                return false;
            } else {

                SCMClientUtil.checkMonitor(monitor);
                return true;
            }
        } finally {
            monitor.done();
        }
    }
    
    @Override
    public Map childEntries(IFolderHandle folderHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        // Passes null sync info to the three-argument overload.
        return childEntries(folderHandle, null, monitor);
    }

    public Map childEntries(IFolderHandle folderHandle, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);

        try {
            if (folderHandle == null) {
                throw new IllegalArgumentException();
            }

            SCMClientUtil.checkMonitor(monitor);
            IScmService service = workspaceManager().getServerConfigurationService();
            // The service takes an array of folders; only one is sent here, so element 0 is the
            // report for folderHandle.
            FolderEntryReport interimResult = service.configurationChildEntriesMultiple(provider, new IFolderHandle[] { folderHandle }, Connection.getSyncTimes(syncInfo), monitorFor(monitor))[0];
            // 99 of the 100 ticks are reported at once after the server call; done in the finally
            // block closes the rest.
            monitor.worked(99);
            SCMClientUtil.checkMonitor(monitor);
            // A null report has two possible causes: if the permission query returns exactly one
            // report and it says the folder is inaccessible, a permission-denied exception is
            // thrown; otherwise, including when the query returns zero or several reports, the
            // folder is treated as not found.
            if (interimResult == null) {
                IVersionablePermissionsReport[] permissions = service.getPermissions(new IVersionableHandle[] { folderHandle }, component(), monitorFor(monitor));
                if (permissions.length == 1 && permissions[0].isReportOfInaccessible()) {
                    throw VersionablePermissionDeniedException.exceptionFor(Messages.EraBasedClientConfigurationProxy_3, repository.getId(), null, component, folderHandle);
                }
                throw new ItemNotFoundException(Messages.EraBasedClientConfigurationProxy_0);
            }
            // Callers get a read-only view of the report's entry map.
            return Collections.unmodifiableMap(interimResult.getEntries());
        } finally {
            monitor.done();
        }
    }

    @Override
    public Map childEntriesForRoot(IProgressMonitor monitor) throws TeamRepositoryException {
        return childEntriesForRoot(null, monitor);
    }

    public Map childEntriesForRoot(ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);

        try {
            SCMClientUtil.checkMonitor(monitor);
            IScmService service = workspaceManager().getServerConfigurationService();
            FolderEntryReport interimResult = service.configurationChildEntriesForRoot(provider, Connection.getSyncTimes(syncInfo), monitorFor(monitor));
            monitor.worked(99);
            SCMClientUtil.checkMonitor(monitor);
            // Unlike the folder variant, a null root report goes straight to ItemNotFoundException
            // with no permission query.
            if (interimResult == null) {
                throw new ItemNotFoundException(Messages.EraBasedClientConfigurationProxy_1);
            }
            return Collections.unmodifiableMap(interimResult.getEntries());
        } finally {
            monitor.done();
        }
    }

    @Override
    public List childEntries(List folderHandles, IProgressMonitor monitor) throws TeamRepositoryException {
        return childEntries(folderHandles, null, monitor);
    }

    public List childEntries(List folderHandles, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);

        try {
            // preconditions
            if (folderHandles == null) {
                throw new IllegalArgumentException();
            }
            // Duplicate folders, compared by item id, are dropped before the server call, and
            // first-seen order is kept; the set is sized size/.75 so it holds every id without
            // rehashing at the default load factor.
            List<IFolderHandle> uniqueHandles = new ArrayList<IFolderHandle>(folderHandles.size());
            Set<UUID> inList = new HashSet<UUID>((int)(folderHandles.size()/.75));
            for (Object o : folderHandles) {
                // A null element also fails this instanceof test, so nulls are rejected along with
                // non-folder objects.
                if (o instanceof IFolderHandle == false)
                    throw new IllegalArgumentException();
                IFolderHandle folder = (IFolderHandle)o;
                if (inList.add(folder.getItemId())) {
                    uniqueHandles.add(folder);
                }
            }

            // do actual work
            SCMClientUtil.checkMonitor(monitor);
            IScmService service = workspaceManager().getServerConfigurationService();
            FolderEntryReport[] interimResult = service.configurationChildEntriesMultiple(provider, uniqueHandles.toArray(new IFolderHandle[uniqueHandles.size()]), Connection.getSyncTimes(syncInfo), monitorFor(monitor));
            monitor.worked(99);
            SCMClientUtil.checkMonitor(monitor);
            // The service's reports are matched to uniqueHandles by position, so the iterator
            // walks in step with the array; a report array longer than the handle list would make
            // it.next() throw.
            Iterator<IFolderHandle> it = uniqueHandles.iterator();
            Map<UUID, Map<String, IVersionableHandle>> resultMap = new HashMap<UUID, Map<String,IVersionableHandle>>();
            for (FolderEntryReport r : interimResult) {
                IFolderHandle parent = it.next();
                // A null report or a null entry map gives a null value for that folder instead of
                // an exception, unlike the single-folder overload.
                Map<String, IVersionableHandle> children = r == null ? null : r.getEntries();
                resultMap.put(parent.getItemId(), children == null ? null : Collections.unmodifiableMap(children));
            }
            
            // post processing 
            List<Map<String,IVersionableHandle>> result = new ArrayList<Map<String,IVersionableHandle>>(folderHandles.size());
            for (IFolderHandle f : ((List<IFolderHandle>)folderHandles)) {
                result.add(resultMap.get(f.getItemId()));
            }
            SCMClientUtil.checkMonitor(monitor);
            return Collections.unmodifiableList(result);
        } finally {
            monitor.done();
        }
    }

    /**
     * @param requiredProperties
     *            a Collection of String
     */
    private List fetch(List versionableItems, Collection requiredProperties, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        // Shared by every fetch overload that takes a list; null requiredProperties means complete
        // items, and a non-null collection means only those properties.
        monitor = SCMClientUtil.getMonitor(monitor, 100);

        try {
            if (versionableItems == null) {
                throw new IllegalArgumentException();
            }
            // Each element must be non-null and an IVersionableHandle before any server call is
            // made.
            for (Iterator it = versionableItems.iterator(); it.hasNext();) {
                Object element = it.next();
                if (element == null) {
                    throw new IllegalArgumentException();
                }
                if (!(element instanceof IVersionableHandle)) {
                    throw new IllegalArgumentException();
                }
            }

            SCMClientUtil.checkMonitor(monitor);
            IScmService service = workspaceManager().getServerConfigurationService();
            String[] properties = null;
            // A null collection stays a null array; any non-null collection, even an empty one,
            // becomes an array of its strings.
            if (requiredProperties != null) {
                properties = (String[]) requiredProperties.toArray(new String[requiredProperties.size()]);
            }
            List<IVersionable> states = new ArrayList<IVersionable>(versionableItems.size());
            int left = versionableItems.size();
            int i=0;
            ISynchronizationTimes[] synchronizationTimes = Connection.getSyncTimes(syncInfo);
            // Sends the handles in chunks of at most 2048 per service call, appending results in
            // order so index n of states matches index n of the input; for 5000 handles the chunks
            // start at 0, 2048 and 4096 with sizes 2048, 2048 and 904, and an empty list makes no
            // call.
            while (left > 0) {
            	int from = i*2048;
            	int size = Math.min(2048, left);
                List result = Arrays.asList(service.configurationFetch(provider, (IVersionableHandle[])versionableItems.subList(from, from+size).toArray(new IVersionableHandle[size]), properties, synchronizationTimes, monitorFor(monitor)));
                states.addAll(result);
                left -= size;
                i++;
            }
            // Progress is reported only once all chunks are done.
            monitor.worked(50);
            SCMClientUtil.checkMonitor(monitor);
            IVersionable[] result = states.toArray(new IVersionable[states.size()]);
            for (int i1 = 0; i1 < result.length; i1++) {
                // A state id equal to ItemUtil.DELETED_UUID becomes a null entry, so the list
                // keeps one slot per requested handle.
                if (ItemUtil.DELETED_UUID.equals(result[i1].getStateId())) {
                    result[i1] = null;
                }
            }
            SCMClientUtil.checkMonitor(monitor);
            // The whole list, nulls included, goes through applyItemStates.
            return share(Arrays.asList(result));
            
        } finally {
            monitor.done();
        }
    }
    
    /**
     * Fetches one item through the list fetch with half the ticks on a sub-monitor; a null result,
     * whether the item is absent or has the deleted state, goes through the same permission check
     * as the single-folder childEntries before the not-found exception.
     */
    private IVersionable fetch(IVersionableHandle item, Collection requiredProperties, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);

        try {
            if (item == null) {
                throw new IllegalArgumentException();
            }
            List results = fetch(Arrays.asList(new IVersionableHandle[] {item}), requiredProperties, syncInfo, new SubProgressMonitor(monitor, 50));
            SCMClientUtil.checkMonitor(monitor);
            // The list fetch was given one handle, so element 0 is its result.
            IVersionable v = (IVersionable) results.get(0);
            if (v == null) {
                IScmService service = workspaceManager().getServerConfigurationService();
                IVersionablePermissionsReport[] permissions = service.getPermissions(new IVersionableHandle[] { item }, component(), monitorFor(monitor));
                if (permissions.length == 1 && permissions[0].isReportOfInaccessible()) {
                    throw VersionablePermissionDeniedException.exceptionFor(Messages.EraBasedClientConfigurationProxy_3, repository.getId(), null, component, item);
                }
                throw new ItemNotFoundException(Messages.EraBasedClientConfigurationProxy_2);
            }
            SCMClientUtil.checkMonitor(monitor);
            return share(v);
        } finally {
            monitor.done();
        }
    }

    @Override
    public List locateAncestors(List versionableHandles, IProgressMonitor monitor) throws TeamRepositoryException {
        return locateAncestors(versionableHandles, null, monitor);
    }
    
    public List locateAncestors(List versionableHandles, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);

        try {
            if (versionableHandles == null) {
                throw new IllegalArgumentException();
            }
            // Same element checks as the list fetch: no nulls, only IVersionableHandle instances.
            for (Iterator it = versionableHandles.iterator(); it.hasNext();) {
                Object element = it.next();
                if (element == null) {
                    throw new IllegalArgumentException();
                }
                if (!(element instanceof IVersionableHandle)) {
                    throw new IllegalArgumentException();
                }
            }

            IScmService service = workspaceManager().getServerConfigurationService();
            IVersionableHandle[] versionables = (IVersionableHandle[])versionableHandles.toArray(new IVersionableHandle[versionableHandles.size()]);
            IAncestorReport[] result = service.configurationLocateAncestors(provider, versionables, Connection.getSyncTimes(syncInfo), monitorFor(monitor));
            SCMClientUtil.checkMonitor(monitor);
            monitor.worked(50);
            // The report array is wrapped as a read-only list in the order the service returned
            // it.
            List r = Collections.unmodifiableList(Arrays.asList(result));
            SCMClientUtil.checkMonitor(monitor);
            return r;
        } finally {
            monitor.done();
        }
    }

    @Override
    public IVersionableHandle resolvePath(IFolderHandle folderHandle, String[] nameSegments, IProgressMonitor monitor) throws TeamRepositoryException {
        return resolvePath(folderHandle, nameSegments, null, monitor);
    }
    
    public IVersionableHandle resolvePath(IFolderHandle folderHandle, String[] nameSegments, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);

        try {
            if (folderHandle == null) {
                throw new IllegalArgumentException();
            }
            if (nameSegments == null) {
                throw new IllegalArgumentException();
            }
            // Each segment must be non-null and 1 to 250 characters long; for {"src", "Main.java"}
            // both pass, while a zero-length array passes the loop and is sent to the server
            // unchanged.
            for (int i = 0; i < nameSegments.length; i++) {
                String s = nameSegments[i];
                if (s == null || s.length() < 1 || s.length() > 250) {
                    throw new IllegalArgumentException();
                }
            }

            SCMClientUtil.checkMonitor(monitor);
            IScmService service = workspaceManager().getServerConfigurationService();
            // The service's handle is returned as it comes, without going through share.
            IVersionableHandle resultHandle = service.configurationResolvePath(provider, folderHandle, nameSegments, Connection.getSyncTimes(syncInfo), monitorFor(monitor));
            SCMClientUtil.checkMonitor(monitor);
            monitor.worked(50);
            return resultHandle;
        } finally {
            monitor.done();
        }
    }

    /**
     * @param requiredProperties
     *            a Collection of String
     */
    private IFolder rootFolder(Collection requiredProperties, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        // Backs rootFolderHandle, completeRootFolder and partialRootFolder; requiredProperties
        // follows the same null-versus-collection rule as the list fetch.
        monitor = SCMClientUtil.getMonitor(monitor, 100);

        try {
            IScmService service = workspaceManager().getServerConfigurationService();
            String[] properties = null;
            if (requiredProperties != null) {
                properties = (String[]) requiredProperties.toArray(new String[requiredProperties.size()]);
            }

            // 90 ticks are reported after the call, and the folder goes through share before it is
            // returned.
            IFolder result = service.configurationRootFolder(provider, properties, Connection.getSyncTimes(syncInfo), monitorFor(monitor));
            monitor.worked(90);
            SCMClientUtil.checkMonitor(monitor);
            return (IFolder)share(result);
        } finally {
            monitor.done();
        }
    }

    @Override
    public IFolderHandle rootFolderHandle(IProgressMonitor monitor) throws TeamRepositoryException {
        // Passes an empty property list rather than null, so the service gets a zero-length array,
        // whereas completeRootFolder passes null.
        return rootFolder(Collections.EMPTY_LIST, null, monitor);
    }

    public IFolderHandle rootFolderHandle(ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        return rootFolder(Collections.EMPTY_LIST, syncInfo, monitor);
    }

    @Override
    public IFolder completeRootFolder(IProgressMonitor monitor) throws TeamRepositoryException {
        // Null requiredProperties asks for the complete folder.
        return rootFolder(null, null, monitor);
    }

    public IFolder completeRootFolder(ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        return rootFolder(null, syncInfo, monitor);
    }

    @Override
    public IVersionable fetchCompleteItem(IVersionableHandle versionableItem, IProgressMonitor monitor) throws TeamRepositoryException {
        // Null properties make this a complete fetch; the partial overloads below pass the
        // caller's collection instead.
        return fetch(versionableItem, null, null, monitor);
    }
    
    public IVersionable fetchCompleteItem(IVersionableHandle versionableItem, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        return fetch(versionableItem, null, syncInfo, monitor);
    }

    @Override
    public List fetchCompleteItems(List versionableItems, IProgressMonitor monitor) throws TeamRepositoryException {
        return fetch(versionableItems, null, null, monitor);
    }
    
    public List fetchCompleteItems(List versionableItems, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        return fetch(versionableItems, null, syncInfo, monitor);
    }

    @Override
    public IFolder partialRootFolder(Collection requiredProperties, IProgressMonitor monitor) throws TeamRepositoryException {
        return rootFolder(requiredProperties, null, monitor);
    }
    
    public IFolder partialRootFolder(Collection requiredProperties, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        return rootFolder(requiredProperties, syncInfo, monitor);
    }

    @Override
    public IVersionable fetchPartialItem(IVersionableHandle versionableItem, Collection requiredProperties, IProgressMonitor monitor) throws TeamRepositoryException {
        return fetch(versionableItem, requiredProperties, null, monitor);
    }
    
    public IVersionable fetchPartialItem(IVersionableHandle versionableItem, Collection requiredProperties, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        return fetch(versionableItem, requiredProperties, syncInfo, monitor);
    }

    @Override
    public List fetchPartialItems(List versionableItems, Collection requiredProperties, IProgressMonitor monitor) throws TeamRepositoryException {
        return fetch(versionableItems, requiredProperties, null, monitor);
    }
    
    public List fetchPartialItems(List versionableItems, Collection requiredProperties, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        return fetch(versionableItems, requiredProperties, syncInfo, monitor);
    }

    /**
     * @param exactVersionableName
     *            not null, not empty
     */
    @Override
    public List<IAncestorReport> fetchAncestorsByName(String exactVersionableName, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);

        try {
            // Rejects a null or empty name before any service or monitor call.
            if (exactVersionableName == null || exactVersionableName.equals("")) { //$NON-NLS-1$
                throw new IllegalArgumentException();
            }
            
            IScmService service = workspaceManager().getServerConfigurationService();
            SCMClientUtil.checkMonitor(monitor);
            // Null is passed to getSyncTimes whatever sync info other calls use, so this search
            // has no baseline context.
            IAncestorReport[] reports = service.configurationFindByName(provider, exactVersionableName, Connection.getSyncTimes(/*no baseline context*/null), monitorFor(monitor));
            // Returns a fixed-size list backed by the report array, not wrapped read-only as in
            // locateAncestors.
            return Arrays.asList(reports);
        } finally {
            monitor.done();
        }
    }

    /**
     * Wraps the single item in a one-element list so it can use the list form of applyItemStates,
     * then takes element 0.
     */
    private IVersionable share(IVersionable versionableItem) {
        // The cast assumes the workspace manager's versionable manager is a VersionableManager.
        return (IVersionable) ((VersionableManager) workspaceManager().versionableManager())
                .applyItemStates(Collections.singletonList(versionableItem)).get(0);
    }

    private List share(List versionableItems) {
        return ((VersionableManager) workspaceManager().versionableManager())
                .applyItemStates(versionableItems);
    }
    
    @Override
    protected WorkspaceManager workspaceManager() {
        // The workspace manager is looked up from the platform for this repository on every call
        // and is not cached.
        return (WorkspaceManager)SCMPlatform.getWorkspaceManager(repository);
    }

    @Override
    protected IRepositoryProgressMonitor monitorFor(IProgressMonitor monitor) {
        // Each service call gets a fresh repository progress monitor wrapping the given one.
        return IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor);
    }

    @Override
    public void setVersionablePermissions(IVersionableHandle[] versionables, IPermissionContextProvider contextProvider, IProgressMonitor monitor) throws TeamRepositoryException {
        // Rejects a null array or any null element; no progress is reported beyond done in the
        // finally block.
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try {
            if(versionables == null) {
                throw new IllegalArgumentException();
            }
            for(IVersionableHandle element: versionables) {
                if(element == null) {
                    throw new IllegalArgumentException();
                }    
            }
            SCMClientUtil.checkMonitor(monitor);
            IScmService service = workspaceManager().getServerConfigurationService();
            
            int left = versionables.length;
            int i=0;
            // Sends at most 2048 handles per call; for 3000 handles two calls are made, with
            // copies of positions 0 to 2047 and 2048 to 2999 (952 handles), while an array of 2048
            // or fewer is sent as is without copying, and an empty array makes no call.
            while (left > 0) {
            	int from = i*2048;
            	int size = Math.min(2048, left);
            	IVersionableHandle[] toSet;
            	if (versionables.length > 2048) {
            		toSet = new IVersionableHandle[size];
            		System.arraycopy(versionables, from, toSet, 0, size);
            		
            	} else {
            		toSet = versionables;
            	}
            	// Null is passed as the version selector.
            	service.configurationSetSubtreePermissions(provider, toSet, contextProvider, /*no version selector*/ null, monitorFor(monitor));
            	left -= size;
            	i++;
            }
        } finally {
            monitor.done();
        }
    }

	@Override
	protected ServiceConfigurationProvider getServiceConfigurationProvider() {
		// Returns the same provider that every service call in this proxy uses.
		return provider;
	}

}
