/*
 * Keeps the user's active SCM workspaces, and a set of them marked untracked, both in memory and
 * in the instance-scope preferences, and records which workspaces or baselines each active
 * workspace and its components collaborate with. A single instance is built lazily. It reads both
 * lists from preferences, listens for repositories being added or removed and for copy-file-area
 * changes, and queues every registered sandbox on a background job that activates the workspaces
 * its shares point at. Saved entries whose repository can't be resolved are kept as inactive
 * id/URI pairs and written back on each save. Changes run between acquire and release, save the
 * affected list and queue property-change events. Collaboration changes can first be written into
 * the workspace's flow table, and are then cached in a CollaborationWorkspaceManager.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ICopyFileAreaEvent;
import com.ibm.team.filesystem.client.ICopyFileAreaListener;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
import com.ibm.team.filesystem.client.internal.utils.FlowTableUtil;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.ConnectionException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.ConnectionDescriptor;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Serves as the repository-service listener and the copy-file-area listener for the single
 * instance, and as the event source that listeners of the active-workspace list subscribe to.
 */
@SuppressWarnings("restriction")
public class ActiveWorkspaceManager extends EventSource implements IActiveWorkspaceManager, ITeamRepositoryService.IRepositoryServiceListener, ICopyFileAreaListener {
    
    /**
     * Active workspaces keyed by workspace item id, so activating a second handle with the same id
     * is ignored. The map is synchronized per call only, so code that walks its values must hold
     * the map's monitor, as getActiveWorkspaces does.
     */
    private final Map<UUID, IWorkspaceHandle> activeWorkspaces = Collections.synchronizedMap(new HashMap<UUID, IWorkspaceHandle>());
    /**
     * Workspace item id to repository URI, for saved active entries whose repository could not be
     * resolved when read. Each saveActiveWorkspaces writes these back and empties the map, so they
     * stay in storage until their repository resolves.
     */
    private final Map<String, String> inactiveWorkspaces = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Workspaces marked untracked, keyed by item id. isWorkspaceTracked is false only for keys
     * here, validateWorkspaces skips them, and deactivate removes the workspace from here as well.
     */
    private final Map<UUID, IWorkspaceHandle> untrackedWorkspaces = Collections.synchronizedMap(new HashMap<UUID, IWorkspaceHandle>());
    /**
     * Cache of incoming and outgoing collaborations per workspace and component; every
     * collaboration getter and setter below delegates to it.
     */
    private final CollaborationWorkspaceManager cwm = new CollaborationWorkspaceManager();
    /**
     * Child node names under the plugin's instance-scope preference node; getWorkspaceItemIds, the
     * read methods and the save methods all rely on these two names.
     */
    static final String PREF_LOADEDWORKSPACES  = "loadedWorkspaces";
    static final String PREF_UNTRACKED_WORKSPACES  = "untrackedWorkspaces";
    
    /**
     * The shared instance: set by getInstance, cleared by restart under the same class lock.
     */
    static ActiveWorkspaceManager INSTANCE;
    
    /**
     * Set once by dispose and never cleared. A disposed instance is only dropped through restart,
     * after which getInstance builds a fresh one.
     */
    volatile boolean disposed;
    
    /**
     * Background job that turns queued sandboxes into activate calls.
     */
    private UpdateJob updateJob = new UpdateJob();
    
    /**
     * Creation, the preference read and listener registration happen once, inside the class lock.
     * checkSandboxes runs outside the lock on every call, so each call queues all registered
     * sandboxes again; queueUpdate drops any sandbox still pending.
     */
    public static ActiveWorkspaceManager getInstance() {
        synchronized (ActiveWorkspaceManager.class) {
            if (INSTANCE != null)
                return INSTANCE;
            INSTANCE = new ActiveWorkspaceManager();
            INSTANCE.readPreferences();
            TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(INSTANCE);  
            FileSystemCore.getSharingManager().addListener(INSTANCE);  
        }
        // Called after the lock is released, so a slow sharing-manager query doesn't hold up other
        // callers of getInstance or restart.
        INSTANCE.checkSandboxes();
        return INSTANCE;
    }

    /**
     * Queues every registered sandbox for workspace activation. The local synchronization update
     * is requested only when at least one sandbox exists; with none, nothing happens.
     */
    private void checkSandboxes() {
        Collection<ISandbox> sandboxes = FileSystemCore.getSharingManager().getRegisteredSandboxes();
        if (sandboxes.size() > 0) {
            for (ISandbox sandbox : sandboxes) {
                updateJob.queueUpdate(sandbox);
            }
            FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager().update();
        }
    }

    /**
     * Uses the same class monitor as getInstance. dispose unregisters both listeners, and clearing
     * INSTANCE makes the next getInstance build, read and register a new manager.
     */
    public static synchronized void restart() {
        if (INSTANCE != null) {
            INSTANCE.dispose();
            INSTANCE = null;
        }
    }
    
    /**
     * Reads active then untracked workspaces. If readActiveWorkspaces throws a
     * TeamRepositoryException, the untracked list is not read in that call and the error is only
     * logged.
     */
    private void readPreferences() {
        try {
            readActiveWorkspaces();
            readUntrackedWorkspaces();
        } catch (TeamRepositoryException e) {
            StatusUtil.log(this, e);
        }
    }

    // when a new repository is added we need to reload our list of active workspaces
    public void addedRepository(ITeamRepository repository) {
        if (ModelUtil.TRACE_ACTIVE_WORKSPACES) {
            ModelUtil.log("ActiveWorkspaceManager.addedRepository");
        }
        // Ignores repository notifications that reach an instance after dispose.
        if (disposed)
            return;
        
        // Re-reads the saved active list. Entries that were inactive now resolve against the new
        // repository and move into the active map. Every entry that resolves, including ones
        // already active, queues another PropertyAdd event because readActiveWorkspaces does not
        // check for duplicates.
        readPreferences();
        
        // Queues all sandboxes again, so shares bound to the new repository can now be activated
        // through getWorkspaces.
        checkSandboxes();
    }
    
    /**
     * Unlike addedRepository, this handler runs even after dispose.
     */
    public void removedRepository(ITeamRepository repository) {
        if (ModelUtil.TRACE_ACTIVE_WORKSPACES) {
            ModelUtil.log("ActiveWorkspaceManager.removedRepository");
        }
        removeWorkspacesFromDeletedRepository(repository);
     }
    
    /**
     * Returns early on a second call, so the listeners are removed only once. The in-memory maps
     * and the update job are left as they are.
     */
    public void dispose() {
        if (ModelUtil.TRACE_ACTIVE_WORKSPACES) {
            ModelUtil.log("ActiveWorkspaceManager.dispose ");
        }
        if (disposed) {
            return;
        }
        
        disposed = true;
        TeamPlatform.getTeamRepositoryService().removeRepositoryServiceListener(this);
        FileSystemCore.getSharingManager().removeListener(this);
    }
    
    /**
     * Drops the whole saved active list and clears the in-memory active map without queuing any
     * events. The inactive and untracked lists are untouched. If removeNode fails, the exception
     * is logged and the in-memory map keeps its entries.
     */
    public void clear() {
        try {
            Preferences loadWorkspacePrefs = getPrefsNodeActiveWorkspaces();
            loadWorkspacePrefs.removeNode();
            activeWorkspaces.clear();
        } catch (BackingStoreException e) {
            StatusUtil.log(this, "Unable to clear loaded workspace list", e);
        }
    }

    /**
     * Finds the workspaces saved with this repository's id, removes them from all three maps,
     * rewrites both saved lists, and queues one PropertyRemove event for each workspace that was
     * actually active.
     */
    void removeWorkspacesFromDeletedRepository(ITeamRepository repo) {
        try {
            acquire();
            
            // The ids come from storage rather than memory, so this lookup must run before
            // saveActiveWorkspaces rewrites the node. Entries saved without a repository id are
            // never matched here.
            Set<String> wks = getWorkspaceItemIds(repo.getId());
            for (String wk : wks) {
                inactiveWorkspaces.remove(wk);
            }
            List<IWorkspaceHandle> deactivated = new ArrayList<IWorkspaceHandle>();
            for (String workspaceItemId : wks) {
                // Only workspaces that were present in the active map produce an event later; ids
                // that were only inactive are dropped silently.
                IWorkspaceHandle workspace = activeWorkspaces.remove(UUID.valueOf(workspaceItemId));
                if (workspace != null) {
                    deactivated.add(workspace);
                }
                untrackedWorkspaces.remove(UUID.valueOf(workspaceItemId));
            }
            // Both lists are rewritten even when nothing matched. With an empty id set they simply
            // reproduce the current state.
            saveActiveWorkspaces();
            saveUntrackedWorkspaces();
            if (deactivated.size() > 0) {
                for (IWorkspaceHandle workspace : deactivated) {
                    queueEvent(new PropertyChangeEvent(
                            this, 
                            "com.ibm.team.repository.PropertyRemove", 
                            this,
                            "activeWorkspaces",
                            workspace,
                            null));
                }
            }
        } finally {
            release();
        }
    }

    /**
     * Scans the saved active-list children and returns the item ids of entries whose stored
     * repository id equals the given id. It returns an empty set for a null id, or on a
     * BackingStoreException after logging it. For example, children 0 and 1 stored with ids A and
     * B give {item id of 0} for repository A.
     */
    Set<String> getWorkspaceItemIds(UUID repoID) {
        Set<String> result = new HashSet<String>();
        // Preferences.node creates the child when it is missing, so an absent list yields zero
        // children rather than an error.
        Preferences serverPrefs = getPrefsNodeActiveWorkspaces();
        if (serverPrefs == null)
            return result;
        
        if (repoID == null)
            return result;
        try {
            acquire();
            String[] allLoadedPrefs = serverPrefs.childrenNames();
            for (int i=0; i<allLoadedPrefs.length; i++) {
                Preferences prefs = null;
                try {
                    // node() throws IllegalStateException once the parent has been removed, as
                    // clear and the save methods do; such an entry is skipped.
                    prefs = serverPrefs.node(allLoadedPrefs[i]);
                } catch (IllegalStateException e) {
                    continue;  // ignore this entry
                }
                String uuidValue = prefs.get("id", ""); // $NON-NLS-1$ //$NON-NLS-2$
                String itemid = prefs.get(IWorkspace.ITEM_ID_PROPERTY, null);

                // Entries without an "id" key read as the empty string and never equal a
                // repository's id value.
                if (repoID.getUuidValue().equals(uuidValue)) {
                       result.add(itemid);
                }
            }
        } catch (BackingStoreException e) {
            // not a serious problem. Log the error, and move in
            StatusUtil.log(this, "Unable to read persisted active workspaces list", e); //$NON-NLS-1$
        } finally {
            release();
        }
        return result;
    }
    /**
     * Rewrites the saved active list from scratch. Children are numbered 0, 1, 2 and so on: first
     * every active workspace with its item id, URI and, if known, the repository id; then every
     * inactive pair with only item id and URI. With two active and one inactive workspace,
     * children 0 and 1 are active, 2 is inactive, and the trace reports 2 and 1. Both this method
     * and saveUntrackedWorkspaces share this layout with the read methods.
     */
    void saveActiveWorkspaces() {
        if (ModelUtil.TRACE_ACTIVE_WORKSPACES) {
            ModelUtil.log("ActiveWorkspaceManager.saveActiveWorkspaces()");//$NON-NLS-1$
        }
        
        Preferences loadWorkspacePrefs = getPrefsNodeActiveWorkspaces();
        if (loadWorkspacePrefs == null)
            return;
        
        try {
            // Removing and recreating the node deletes children left over from a longer earlier
            // list; otherwise a stale child "5" could survive a save of three entries.
            loadWorkspacePrefs.removeNode();
            loadWorkspacePrefs = getPrefsNodeActiveWorkspaces(); // removeNode throws an exception when used again
            
            int i = 0;
            int inactiveWorkspaceCount = 0;
            for (IWorkspaceHandle workspace: getActiveWorkspaces()) {
                // Child names are just positions in the array snapshot, whose order follows the
                // HashMap and not the activation order.
                Preferences prefs = loadWorkspacePrefs.node("" + i); //$NON-NLS-1$
                prefs.put(IWorkspace.ITEM_ID_PROPERTY, workspace.getItemId().getUuidValue());
                // activate rejects handles without an origin, and readActiveWorkspaces and
                // getWorkspaces always set one, so this cast expects a repository origin.
                ITeamRepository repo = (ITeamRepository) workspace.getOrigin();
                // An id that is now active must not also be written again as an inactive entry in
                // the second loop.
                inactiveWorkspaces.remove(workspace.getItemId().getUuidValue());
                prefs.put("uri", repo.getRepositoryURI());  //$NON-NLS-1$
                // Without a repository id, readActiveWorkspaces resolves the entry by URI only and
                // getWorkspaceItemIds never matches it.
                if (repo.getId() != null)
                    prefs.put("id", repo.getId().getUuidValue()); //$NON-NLS-1$
                i++;
            }
            
            // Writes back the entries whose repository couldn't be resolved, so they aren't lost.
            // The map ends up empty; readActiveWorkspaces fills it again for entries that still
            // can't be resolved.
            Iterator<Map.Entry<String, String>> entries = inactiveWorkspaces.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, String> entry = entries.next();
                String workspaceId = entry.getKey();
                String repoURI = entry.getValue();
                // Each inactive pair is removed from memory as it is written, so a second save
                // without a fresh read writes none of them.
                entries.remove();
                inactiveWorkspaces.remove(workspaceId);
                Preferences prefs = loadWorkspacePrefs.node("" + i); //$NON-NLS-1$
                prefs.put(IWorkspace.ITEM_ID_PROPERTY, workspaceId);
                prefs.put("uri", repoURI);  //$NON-NLS-1$
                inactiveWorkspaceCount++;
                i++;
            }
            
            // Nothing above reaches the backing store until flush; a failure here is logged and
            // the in-memory maps are not restored.
            loadWorkspacePrefs.flush();
            if (ModelUtil.TRACE_ACTIVE_WORKSPACES) {
                ModelUtil.log("ActiveWorkspaceManager.saveActiveWorkspaces() - " + (i-inactiveWorkspaceCount) + " active workspaces saved, " + inactiveWorkspaceCount + " inactive workspaces saved");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            }
        } catch (BackingStoreException e) {
            // not a serious problem. Log the error, and move in
            StatusUtil.log(this, "Unable to save active workspaces list", e); //$NON-NLS-1$
        }
    }

    /**
     * Same rewrite-and-number layout as saveActiveWorkspaces, but only for untracked workspaces
     * and with no inactive fallback. readUntrackedWorkspaces drops entries whose repository can't
     * be resolved, so those entries disappear from storage at the next save.
     */
    private void saveUntrackedWorkspaces() {
        if (ModelUtil.TRACE_ACTIVE_WORKSPACES) {
            ModelUtil.log("ActiveWorkspaceManager.saveUntrackedWorkspaces()"); //$NON-NLS-1$
        }
        
        Preferences loadWorkspacePrefs = getPrefsNodeUntrackedWorkspaces();
        if (loadWorkspacePrefs == null)
            return;
        
        try {
            loadWorkspacePrefs.removeNode();
            loadWorkspacePrefs = getPrefsNodeUntrackedWorkspaces(); // removeNode throws an exception when used again
            
            int i = 0;
            for (IWorkspaceHandle workspace: getUntrackedWorkspaces()) {
                Preferences prefs = loadWorkspacePrefs.node("" + i); //$NON-NLS-1$
                prefs.put(IWorkspace.ITEM_ID_PROPERTY, workspace.getItemId().getUuidValue());
                ITeamRepository repo = (ITeamRepository) workspace.getOrigin();
                prefs.put("uri", repo.getRepositoryURI());  //$NON-NLS-1$
                if (repo.getId() != null)
                    prefs.put("id", repo.getId().getUuidValue()); //$NON-NLS-1$
                i++;
            }
            loadWorkspacePrefs.flush();
            if (ModelUtil.TRACE_ACTIVE_WORKSPACES) {
                ModelUtil.log("ActiveWorkspaceManager.saveUntrackedWorkspaces - " + i + " untracked workspaces saved "); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } catch (BackingStoreException e) {
            // not a serious problem. Log the error, and move in
            StatusUtil.log(this, "Unable to save untracked workspaces list", e); //$NON-NLS-1$
        }
    }

    /**
     * Both lists live under the same plugin instance-scope node, as siblings named by the two
     * PREF_ constants.
     */
    private Preferences getPrefsNodeActiveWorkspaces() {
        Preferences loadWorkspacePrefs = InstanceScope.INSTANCE.getNode("com.ibm.team.filesystem.rcp.core").node(PREF_LOADEDWORKSPACES);
        return loadWorkspacePrefs;
    }

    private Preferences getPrefsNodeUntrackedWorkspaces() {
        Preferences loadWorkspacePrefs = InstanceScope.INSTANCE.getNode("com.ibm.team.filesystem.rcp.core").node(PREF_UNTRACKED_WORKSPACES);
        return loadWorkspacePrefs;
    }
    
    /**
     * For each saved child, resolves the repository by URI (plus its id when one was stored). An
     * unresolved entry goes into the inactive map. A resolved one becomes a handle with that
     * repository as origin, is put in the active map, leaves the inactive map and queues a
     * PropertyAdd event. The trace count of entries read includes the inactive ones.
     */
    private void readActiveWorkspaces() throws TeamRepositoryException {
        if (ModelUtil.TRACE_ACTIVE_WORKSPACES) {
            ModelUtil.log("ActiveWorkspaceManager.readActiveWorkspaces() starts");
        }
        try {
            acquire();
            Preferences serverPrefs = getPrefsNodeActiveWorkspaces();
            if (serverPrefs == null)
                return;
            String[] allLoadedPrefs = serverPrefs.childrenNames();
            for (int i=0; i<allLoadedPrefs.length; i++) {
                Preferences prefs = null;
                try {
                    prefs = serverPrefs.node(allLoadedPrefs[i]);
                } catch (IllegalStateException e) {
                    continue;  // ignore this entry
                }
                String uuidValue = prefs.get("id", ""); // $NON-NLS-1$ //$NON-NLS-2$
                ITeamRepository repo;
                // An entry saved while its repository had no id has an empty "id", so only the URI
                // lookup is possible.
                if (uuidValue.length() == 0)
                    repo = RepositoryUtils.getTeamRepository(prefs.get("uri", ""), 4); // $NON-NLS-1$ //$NON-NLS-2$  
                else
                    repo = RepositoryUtils.getTeamRepository(prefs.get("uri", ""), 4, UUID.valueOf(uuidValue)); // $NON-NLS-1$ //$NON-NLS-2$
                String itemid = prefs.get(IWorkspace.ITEM_ID_PROPERTY, null);
                if (repo == null) {
                    // The URI is stored so saveActiveWorkspaces can write the entry back
                    // unchanged.
                    inactiveWorkspaces.put(itemid, prefs.get("uri", "")); //$NON-NLS-1$ //$NON-NLS-2$
                    if (ModelUtil.TRACE_ACTIVE_WORKSPACES) {
                        ModelUtil.log("ActiveWorkspaceManager.read - skipping workspace, no connection to repo: " + prefs.get("uri", "")); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    continue; // ignore this entry for now, user may connect to server in the future
                }
                // The handle has no state id; its origin is the resolved repository, which the
                // save methods cast back to ITeamRepository.
                IWorkspaceHandle workspace = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(itemid), null);
                activeWorkspaces.put(workspace.getItemId(), workspace);
                inactiveWorkspaces.remove(itemid);
                queueEvent(new PropertyChangeEvent(
                        this, 
                        "com.ibm.team.repository.PropertyAdd", 
                        this,
                        "activeWorkspaces",
                        null,
                        workspace));
            }
            if (ModelUtil.TRACE_ACTIVE_WORKSPACES) {
                ModelUtil.log("ActiveWorkspaceManager.readActiveWorkspaces() - " + allLoadedPrefs.length + " active workspaces read, " + activeWorkspaces.size() + " currently active workspaces");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        } catch (BackingStoreException e) {
            // not a serious problem. Log the error, and move in
            StatusUtil.log(this, "Unable to read persisted active workspaces list", e); //$NON-NLS-1$
        } finally {
            release();
        }
    }
    
    /**
     * Reads the saved untracked list into the untracked map using the same resolution rules as
     * readActiveWorkspaces, but queues no events and keeps nothing for entries it cannot resolve.
     */
    private void readUntrackedWorkspaces() throws TeamRepositoryException {
        if (ModelUtil.TRACE_ACTIVE_WORKSPACES) {
            ModelUtil.log("ActiveWorkspaceManager.readUntrackedWorkspaces() starts"); //$NON-NLS-1$
        }
        try {
            acquire();
            Preferences serverPrefs = getPrefsNodeUntrackedWorkspaces();
            if (serverPrefs == null)
                return;
            String[] allUntrackedPrefs = serverPrefs.childrenNames();
            for (int i=0; i<allUntrackedPrefs.length; i++) {
                Preferences prefs = null;
                try {
                    prefs = serverPrefs.node(allUntrackedPrefs[i]);
                } catch (IllegalStateException e) {
                    continue;  // ignore this entry
                }
                String uuidValue = prefs.get("id", ""); // $NON-NLS-1$ //$NON-NLS-2$
                ITeamRepository repo;
                if (uuidValue.length() == 0)
                    repo = RepositoryUtils.getTeamRepository(prefs.get("uri", ""), 4); // $NON-NLS-1$ //$NON-NLS-2$  
                else
                    repo = RepositoryUtils.getTeamRepository(prefs.get("uri", ""), 4, UUID.valueOf(uuidValue)); // $NON-NLS-1$ //$NON-NLS-2$
                String itemid = prefs.get(IWorkspace.ITEM_ID_PROPERTY, null);
                // Unlike the active list, an unresolved untracked entry is not remembered, so it
                // is lost at the next saveUntrackedWorkspaces.
                if (repo == null) {
                    if (ModelUtil.TRACE_ACTIVE_WORKSPACES) {
                        ModelUtil.log("ActiveWorkspaceManager.readUntrackedWorkspaces - skipping workspace, no connection to repo: " + prefs.get("uri", "")); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    continue; // ignore this entry for now, user may connect to server in the future
                }
                IWorkspaceHandle workspace = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(itemid), null);                        
                if (ModelUtil.TRACE_ACTIVE_WORKSPACES) {
                    ModelUtil.log("ActiveWorkspaceManager.readUntrackedWorkspaces - Adding workspace " + workspace.getItemId().getUuidValue() + " to untracked list."); //$NON-NLS-1$ //$NON-NLS-2$
                }
                // Only the untracked map is changed; the workspace is not added to the active map
                // here.
                untrackedWorkspaces.put(workspace.getItemId(), workspace);
            }
            
            if (ModelUtil.TRACE_ACTIVE_WORKSPACES) {
                ModelUtil.log("ActiveWorkspaceManager.readUntrackedWorkspaces() - " + allUntrackedPrefs.length + " untracked workspaces read, " + untrackedWorkspaces.size() + " currently untracked workspaces"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } catch (BackingStoreException e) {
            // not a serious problem. Log the error, and move in
            StatusUtil.log(this, "Unable to read persisted untracked workspaces list", e); //$NON-NLS-1$
        } finally {
            release();
        }
    }
    
    /**
     * Returns a snapshot array taken under the map's monitor, as a synchronizedMap requires when
     * walking its values. Callers may change the map while they iterate the copy.
     */
    public IWorkspaceHandle[] getActiveWorkspaces() {
        synchronized (activeWorkspaces) {
            return (IWorkspaceHandle[]) activeWorkspaces.values().toArray(
                new IWorkspaceHandle[activeWorkspaces.values().size()]);
        }
    }
    
    private IWorkspaceHandle[] getUntrackedWorkspaces() {
        synchronized (untrackedWorkspaces) {
            return (IWorkspaceHandle[]) untrackedWorkspaces.values().toArray(
                new IWorkspaceHandle[untrackedWorkspaces.values().size()]);
        }
    }
    
    /**
     * Adds the workspace to the active map, saves the active list and queues a PropertyAdd event.
     * A handle without an origin is rejected before the lock is taken, because saving needs the
     * repository URI. An id that is already active returns without saving or queuing an event.
     */
    public void activate(IWorkspaceHandle workspace) {
        if (ModelUtil.TRACE_ACTIVE_WORKSPACES) {
            ModelUtil.log("activate " + workspace);
        }
        if (workspace.getOrigin() == null)
            throw new IllegalArgumentException("Origin not set");
        try {
            acquire();
            if (activeWorkspaces.containsKey(workspace.getItemId()))
                return;
            activeWorkspaces.put(workspace.getItemId(), workspace);
            saveActiveWorkspaces();
            queueEvent(new PropertyChangeEvent(
                    this, 
                    "com.ibm.team.repository.PropertyAdd", 
                    this,
                    "activeWorkspaces",
                    null,
                    workspace));
        } finally {
            release();
        }
    }
    
    /**
     * Removes an active workspace, saves the list, also clears its untracked mark so that
     * activating it later starts out tracked, and queues a PropertyRemove event. A workspace that
     * isn't active is ignored.
     */
    public void deactivate(IWorkspaceHandle workspace) {
        if (ModelUtil.TRACE_ACTIVE_WORKSPACES) {
            ModelUtil.log("deactivate " + workspace);
        }
        try {
            acquire();
            if (!activeWorkspaces.containsKey(workspace.getItemId()))
                return;
            // Removing the workspace before saveActiveWorkspaces makes the saved list exclude it.
            activeWorkspaces.remove(workspace.getItemId());
            saveActiveWorkspaces();
            if (untrackedWorkspaces.containsKey(workspace.getItemId())) {
                untrackedWorkspaces.remove(workspace.getItemId());
                saveUntrackedWorkspaces();
            }
            queueEvent(new PropertyChangeEvent(
                    this, 
                    "com.ibm.team.repository.PropertyRemove", 
                    this,
                    "activeWorkspaces",
                    workspace,
                    null));
        } finally {
            release();
        }
    }
    
    /**
     * Checks every tracked active workspace against the repository. Workspaces that are gone or no
     * longer permitted are deactivated; login and connection failures are skipped. The cached
     * workspace collaboration is reloaded when it no longer matches the flow table's current one.
     * Otherwise each component's incoming and outgoing collaboration is reset to the workspace
     * itself when it is not a workspace or that workspace no longer exists.
     */
    public void validateWorkspaces(IProgressMonitor monitor) {
        final SubMonitor progress = SubMonitor.convert(monitor, 100);
        try {
            acquire();
            // The local snapshot hides the field of the same name, so deactivate can change the
            // map during the loop without disturbing it.
            final IWorkspaceHandle[] activeWorkspaces = getActiveWorkspaces();
            // Two units per workspace: one for opening its connection and one for either the
            // collaboration reload or the component pass. With three workspaces, six units in all.
            progress.setWorkRemaining(activeWorkspaces.length * 2);
            for (IWorkspaceHandle activeWorkspace : activeWorkspaces) {
                if (!isWorkspaceTracked(activeWorkspace)){
                    if (ModelUtil.TRACE_ACTIVE_WORKSPACES) {
                        ModelUtil.log("ActiveWorkspaceManager.validateWorkspaces(): Skipping untracked workspace - " + activeWorkspace.getItemId().getUuidValue()); //$NON-NLS-1$
                    }
                    continue;
                }
                IWorkspaceConnection wc = null;
                List<IComponentHandle> components = null;
                try {
                    // The workspace handle goes through the static getConnection, which opens a
                    // workspace connection on the handle's origin repository.
                    wc = (IWorkspaceConnection) ActiveWorkspaceManager.getConnection(activeWorkspace, progress.newChild(1));
                    components = ModelUtil.getComponents(wc);
                } catch (PermissionDeniedException e) {
                    // lost permission to active workspace.  Mark it inactive
                    deactivate(activeWorkspace);
                } catch (ItemNotFoundException e) {
                    // deleted workspace.  Remove from active list
                    deactivate(activeWorkspace);
                } catch (NotLoggedInException e) {
                    // user must not be logged in to this repository, continue.  We don't want to deactivate just because the user is not logged in
                } catch (ConnectionException e) {
                    // not a repository
                }
                // Both stay null when any of the four exceptions was caught. The second unit is
                // still consumed, so the progress total stays balanced.
                if (wc == null || components == null) {
                    progress.worked(1);
                    continue;
                }
                
                // Check for collaboration consistency
                boolean incomingOutOfSync = false;
                boolean outgoingOutOfSync = false;
                WorkspaceCollaboration cachedCollaboration = getCachedWorkspaceCollaboration(activeWorkspace);
                ConnectionDescriptor currentIncomingDesc = FlowTableUtil.getCurrentIncomingCollaborationDescriptor(wc);
                ConnectionDescriptor currentOutgoingDesc = FlowTableUtil.getCurrentOutgoingCollaborationDescriptor(wc);
                // Compares the cached descriptors with those currently in the flow table, one
                // direction at a time.
                if (cachedCollaboration != null) {
                    incomingOutOfSync = !cachedCollaboration.getIncomingCollaboration().sameDescriptor(currentIncomingDesc);
                    outgoingOutOfSync = !cachedCollaboration.getOutgoingCollaboration().sameDescriptor(currentOutgoingDesc);
                } else {
                    // With nothing cached, any current descriptor counts as out of sync. With
                    // neither, the workspace goes on to the component pass.
                    incomingOutOfSync = currentIncomingDesc != null;
                    outgoingOutOfSync = currentOutgoingDesc != null;
                }
                
                // The reload passes persist as false because the flow table already holds these
                // values; only the cache is updated and events are queued.
                if (incomingOutOfSync || outgoingOutOfSync) {
                    SubMonitor workspaceProgress = progress.newChild(1);
                    workspaceProgress.setWorkRemaining(3);
                    
                    WorkspaceCollaboration workspaceCollaboration = CollaborationWorkspaceManager.load(activeWorkspace, workspaceProgress.newChild(1));
                    
                    if (incomingOutOfSync)
                        setWorkspaceIncomingCollaboration(activeWorkspace, workspaceCollaboration.getIncomingCollaboration().getWorkspaceConnection(workspaceProgress.newChild(1)), false, workspaceProgress.newChild(1));
                    if (outgoingOutOfSync)
                        setWorkspaceOutgoingCollaboration(activeWorkspace, workspaceCollaboration.getOutgoingCollaboration().getWorkspaceConnection(workspaceProgress.newChild(1)), false, workspaceProgress.newChild(1));
                    // A workspace whose collaboration was just reloaded skips the component pass
                    // in this run.
                    continue;
                }
                
                SubMonitor componentProgress = progress.newChild(1);
                // Three units per component: one for loading its collaboration and up to two for
                // the incoming and outgoing checks.
                componentProgress.setWorkRemaining(components.size() * 3);                
                for (IComponentHandle component : components) {
                    WorkspaceCollaboration componentCollaboration = getComponentCollaboration(activeWorkspace, component, componentProgress.newChild(1));

                    IWorkspaceConnection privateCollaboration;
                    // A missing incoming collaboration gives a null context, which fails the
                    // instanceof test and so is reset to the workspace itself in the else branch.
                    IContextHandle context = componentCollaboration.getIncomingCollaboration() == null ? null : componentCollaboration.getIncomingCollaboration().getContextHandle();
                    if (context instanceof IWorkspaceHandle) {
                        try {
                            // The connection is opened only to prove the collaborating workspace
                            // still exists; ItemNotFoundException means it was deleted and
                            // triggers the reset.
                            componentCollaboration.getIncomingCollaboration().getConnection(progress.newChild(1));
                            progress.worked(1);
                        } catch (ItemNotFoundException e) {
                            privateCollaboration = (IWorkspaceConnection) ActiveWorkspaceManager.getConnection(activeWorkspace, progress.newChild(1));
                            setComponentIncomingCollaboration(activeWorkspace, Collections.singletonList(component), privateCollaboration, true, progress.newChild(1));
                        } catch (NotLoggedInException e) {
                            // user must not be logged in to this repository, continue.  We don't want to deactivate just because the user is not logged in
                        } catch (ConnectionException e) {
                            // not a repository
                        }
                    } else {
                        // A context that is not a workspace handle (for example a baseline or
                        // none) is replaced by the active workspace itself, and the change is
                        // written to the flow table.
                        privateCollaboration = (IWorkspaceConnection) ActiveWorkspaceManager.getConnection(activeWorkspace, progress.newChild(1));
                        setComponentIncomingCollaboration(activeWorkspace, Collections.singletonList(component), privateCollaboration, true, progress.newChild(1));
                    }
                    
                    // Same checks and reset as the incoming side, applied to the outgoing
                    // collaboration.
                    context = componentCollaboration.getOutgoingCollaboration() == null ? null : componentCollaboration.getOutgoingCollaboration().getContextHandle();
                    if (context instanceof IWorkspaceHandle) {
                        try {
                            componentCollaboration.getOutgoingCollaboration().getConnection(progress.newChild(1));
                            progress.worked(1);
                        } catch (ItemNotFoundException e) {
                            privateCollaboration = (IWorkspaceConnection) ActiveWorkspaceManager.getConnection(activeWorkspace, progress.newChild(1));
                            setComponentOutgoingCollaboration(activeWorkspace, Collections.singletonList(component), privateCollaboration, true, progress.newChild(1));
                        } catch (NotLoggedInException e) {
                            // user must not be logged in to this repository, continue.  We don't want to deactivate just because the user is not logged in
                        } catch (ConnectionException e) {
                            // not a repository
                        }
                    } else {
                        privateCollaboration = (IWorkspaceConnection) ActiveWorkspaceManager.getConnection(activeWorkspace, progress.newChild(1));
                        setComponentOutgoingCollaboration(activeWorkspace, Collections.singletonList(component), privateCollaboration, true, progress.newChild(1));
                    }
                }
            }
            
        } catch (TeamRepositoryException e) {
            // Any other TeamRepositoryException, including one from a reset or reload, ends the
            // whole pass; the remaining workspaces are not checked.
            StatusUtil.log(this, e);
        } finally {
            release();
            progress.done();
        }
    }
    
    /**
     * Membership is by item id only, so a different handle object for the same workspace also
     * counts as active.
     */
    public boolean isActive(IWorkspaceHandle workspace) {
        if (activeWorkspaces.get(workspace.getItemId()) != null)
            return true;
        return false;
    }
    
    /**
     * Cache lookup without a monitor or repository call. It can return null, which
     * validateWorkspaces treats as "nothing cached".
     */
    public WorkspaceCollaboration getCachedWorkspaceCollaboration(IWorkspaceHandle activeWorkspace) {
        return cwm.getCachedWorkspaceCollaborationContext(activeWorkspace);
    }
    
    /**
     * Like the cached lookup, but CollaborationWorkspaceManager may contact the repository using
     * the monitor.
     */
    public WorkspaceCollaboration getWorkspaceCollaboration(IWorkspaceHandle activeWorkspace, IProgressMonitor monitor) throws TeamRepositoryException {
        return cwm.getWorkspaceCollaborationContext(activeWorkspace, monitor);
    }
    
    /**
     * Returns the component's incoming and outgoing pair as held by CollaborationWorkspaceManager.
     */
    public WorkspaceCollaboration getComponentCollaboration(IWorkspaceHandle activeWorkspace, IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException {
        return cwm.getComponentCollaboration(activeWorkspace, component, monitor);
    }
    
    /**
     * Single-direction lookups, delegated the same way.
     */
    public ConnectionFacade getComponentIncomingCollaboration(IWorkspaceHandle activeWorkspace, IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException {
        return cwm.getComponentIncomingCollaboration(activeWorkspace, component, monitor);
    }
    public ConnectionFacade getComponentOutgoingCollaboration(IWorkspaceHandle activeWorkspace, IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException {
        return cwm.getComponentOutgoingCollaboration(activeWorkspace, component, monitor);
    }
    
    /**
     * With persist set, edits a working copy of the workspace's flow table. It adds the
     * collaboration entry when missing; if the current incoming collaboration differs, it sets the
     * new one and clears each component's current collaboration entry. It writes the flow table
     * back only if something changed. Whatever persist says, it then updates the cache and queues
     * a PropertySet event carrying the old and new values. A null collaboration clears the current
     * incoming one.
     */
    public void setWorkspaceIncomingCollaboration(IWorkspaceHandle activeWorkspace, IWorkspaceConnection collaboration, boolean persist, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor,3);
        if (persist) {
            IWorkspaceConnection local = (IWorkspaceConnection) ActiveWorkspaceManager.getConnection(activeWorkspace, progress.newChild(1));
            IFlowTable flowTable = local.getFlowTable().getWorkingCopy();
            boolean modified = false;
            
            if (collaboration != null && !FlowTableUtil.hasIncomingCollaboration(local, collaboration)) {
                FlowTableUtil.addIncomingCollaboration(flowTable, local, collaboration);
                modified = true;
            }
            ConnectionDescriptor currentCollaboration = FlowTableUtil.getCurrentIncomingCollaborationDescriptor(local);
            // Compares item ids: null against no current collaboration counts as the same, so
            // nothing is rewritten; a non-null collaboration is compared with the current
            // descriptor's connection handle, or with null when there is none.
            final boolean isSame = collaboration == null ? 
                    currentCollaboration == null
                  : collaboration.getContextHandle().sameItemId(currentCollaboration == null ? null : currentCollaboration.connectionHandle);
                  
            if (!isSame){
                FlowTableUtil.setCurrentIncomingCollaboration(flowTable, collaboration == null ? null : collaboration.getResolvedWorkspace());
                // Every component's own current collaboration entry in the flow table is set to
                // null alongside the workspace-level change.
                for (Iterator i = local.getComponents().iterator(); i.hasNext();) {
                    IComponentHandle component = (IComponentHandle) i.next();
                    FlowTableUtil.setCurrentCollaboration(flowTable, component, null);
                }
                modified = true;
            }
            
            // Skipping an unchanged table avoids a repository write; a newly added entry alone is
            // enough to force one.
            if (modified) {
                local.setFlowTable(flowTable, progress.newChild(1));
            }
        }
        try {
            acquire();
            // The cache is updated even when persist is false, and the previous value it returns
            // becomes the event's old value.
            IConnection old = (IConnection) cwm.setWorkspaceIncomingCollaboration(activeWorkspace, collaboration, progress.newChild(1));
            queueEvent(new PropertyChangeEvent(
                    this, 
                    "com.ibm.team.repository.PropertySet", 
                    activeWorkspace,
                    "workspaceCollaboration",
                    old,
                    collaboration));
        } finally {
            release();
            progress.done();
        }
    }
    
    /**
     * Mirror of setWorkspaceIncomingCollaboration for the outgoing direction. The event uses the
     * same property name, so the name alone doesn't tell listeners which direction changed.
     */
    public void setWorkspaceOutgoingCollaboration(IWorkspaceHandle activeWorkspace, IWorkspaceConnection collaboration, boolean persist, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor,3);
        if (persist) {
            IWorkspaceConnection local = (IWorkspaceConnection) ActiveWorkspaceManager.getConnection(activeWorkspace, progress.newChild(1));
            IFlowTable flowTable = local.getFlowTable().getWorkingCopy();
            boolean modified = false;
            
            if (collaboration != null && !FlowTableUtil.hasOutgoingCollaboration(local, collaboration)) {
                FlowTableUtil.addOutgoingCollaboration(flowTable, local, collaboration);
                modified = true;
            }
            ConnectionDescriptor currentCollaboration = FlowTableUtil.getCurrentOutgoingCollaborationDescriptor(local);
            final boolean isSame = collaboration == null ? 
                    currentCollaboration == null
                  : collaboration.getContextHandle().sameItemId(currentCollaboration == null ? null : currentCollaboration.connectionHandle);
                  
            if (!isSame){
                FlowTableUtil.setCurrentOutgoingCollaboration(flowTable, collaboration == null ? null : collaboration.getResolvedWorkspace());
                for (Iterator i = local.getComponents().iterator(); i.hasNext();) {
                    IComponentHandle component = (IComponentHandle) i.next();
                    FlowTableUtil.setCurrentCollaboration(flowTable, component, null);
                }
                modified = true;
            }
            
            if (modified) {
                local.setFlowTable(flowTable, progress.newChild(1));
            }
        }
        try {
            acquire();
            IConnection old = (IConnection) cwm.setWorkspaceOutgoingCollaboration(activeWorkspace, collaboration, progress.newChild(1));
            queueEvent(new PropertyChangeEvent(
                    this, 
                    "com.ibm.team.repository.PropertySet", 
                    activeWorkspace,
                    "workspaceCollaboration",
                    old,
                    collaboration));
        } finally {
            release();
            progress.done();
        }
    }
    
    /**
     * Uses one connection for both directions. Each half does its own flow-table write and queues
     * its own event, so listeners see two PropertySet events.
     */
    public void setWorkspaceCollaboration(IWorkspaceHandle activeWorkspace, IWorkspaceConnection collaboration, boolean persist, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor,2);
        setWorkspaceIncomingCollaboration(activeWorkspace, collaboration, persist, progress.newChild(1));
        setWorkspaceOutgoingCollaboration(activeWorkspace, collaboration, persist, progress.newChild(1));
    }
    
    /**
     * Baseline variant: only the cache is updated, never the flow table, whatever persist says.
     * Both directions are set and two PropertySet events are queued, inside a single
     * acquire/release.
     */
    public void setWorkspaceCollaboration(IWorkspaceHandle activeWorkspace, IBaselineConnection collaboration, boolean persist, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor,2);
        try {
            acquire();
            IConnection old = (IConnection) cwm.setWorkspaceIncomingCollaboration(activeWorkspace, collaboration, progress.newChild(1));
            queueEvent(new PropertyChangeEvent(
                    this, 
                    "com.ibm.team.repository.PropertySet", 
                    activeWorkspace,
                    "workspaceCollaboration",
                    old,
                    collaboration));
            old = (IConnection) cwm.setWorkspaceOutgoingCollaboration(activeWorkspace, collaboration, progress.newChild(1));
            queueEvent(new PropertyChangeEvent(
                    this, 
                    "com.ibm.team.repository.PropertySet", 
                    activeWorkspace,
                    "workspaceCollaboration",
                    old,
                    collaboration));
        } finally {
            release();
        }
    }
    
    /**
     * For the given components, with persist set, ensures the flow table knows the collaboration
     * and sets it as each component's current incoming one where the item id differs, writing only
     * if changed. Then it updates the cache and queues one ComponentCollaborationEvent per
     * component. The collaboration is dereferenced unconditionally, so it must not be null.
     */
    public void setComponentIncomingCollaboration(IWorkspaceHandle activeWorkspace, Collection<? extends IComponentHandle> components, IWorkspaceConnection collaboration, boolean persist, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor,3);
        if (persist) {
            IWorkspaceConnection local = (IWorkspaceConnection) ActiveWorkspaceManager.getConnection(activeWorkspace, progress.newChild(1));
            IFlowTable flowTable = local.getFlowTable().getWorkingCopy();
            boolean modified = false;
            
            // Unlike the workspace-level setters, this uses the direction-free
            // hasCollaboration/addCollaboration pair.
            if (!FlowTableUtil.hasCollaboration(local, collaboration)) {
                FlowTableUtil.addCollaboration(flowTable, local, collaboration);
                modified = true;
            }
            
            for (Iterator i = components.iterator(); i.hasNext();) {
                IComponentHandle component = (IComponentHandle) i.next();
                ConnectionDescriptor currentCollaboration = FlowTableUtil.getCurrentIncomingCollaborationDescriptor(local, component);
                if (!collaboration.getContextHandle().sameItemId(currentCollaboration == null ? null : currentCollaboration.connectionHandle)) {
                    FlowTableUtil.setCurrentIncomingCollaboration(flowTable, component, collaboration.getResolvedWorkspace());
                    modified = true;
                }
            }
            
            if (modified) {
                local.setFlowTable(flowTable, progress.newChild(1));
            }
        }
        try {
            acquire();
            cwm.setComponentIncomingCollaboration(activeWorkspace, components, collaboration, progress.newChild(1));
            for (IComponentHandle component : components) {
                queueEvent(new ComponentCollaborationEvent(this, activeWorkspace, component, collaboration));
            }
        } finally {
            release();
            progress.done();
        }
    }
    
    /**
     * Mirror of setComponentIncomingCollaboration for the outgoing direction, with the same rules
     * and one event per component.
     */
    public void setComponentOutgoingCollaboration(IWorkspaceHandle activeWorkspace, Collection<? extends IComponentHandle> components, IWorkspaceConnection collaboration, boolean persist, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor,3);
        if (persist) {
            IWorkspaceConnection local = (IWorkspaceConnection) ActiveWorkspaceManager.getConnection(activeWorkspace, progress.newChild(1));
            IFlowTable flowTable = local.getFlowTable().getWorkingCopy();
            boolean modified = false;

            if (!FlowTableUtil.hasCollaboration(local, collaboration)) {
                FlowTableUtil.addCollaboration(flowTable, local, collaboration);
                modified = true;
            }
            
            for (Iterator i = components.iterator(); i.hasNext();) {
                IComponentHandle component = (IComponentHandle) i.next();
                ConnectionDescriptor currentCollaboration = FlowTableUtil.getCurrentOutgoingCollaborationDescriptor(local, component);
                if (!collaboration.getContextHandle().sameItemId(currentCollaboration == null ? null : currentCollaboration.connectionHandle)) {
                    FlowTableUtil.setCurrentOutgoingCollaboration(flowTable, component, collaboration.getResolvedWorkspace());
                    modified = true;
                }
            }
            
            if (modified) {
                local.setFlowTable(flowTable, progress.newChild(1));
            }
        }
        try {
            acquire();
            cwm.setComponentOutgoingCollaboration(activeWorkspace, components, collaboration, progress.newChild(1));
            for (IComponentHandle component : components) {
                queueEvent(new ComponentCollaborationEvent(this, activeWorkspace, component, collaboration));
            }
        } finally {
            release();
            progress.done();
        }
    }
    
    /**
     * Wraps the one connection as both incoming and outgoing and applies both through the
     * WorkspaceCollaboration overload.
     */
    public void setComponentCollaboration(IWorkspaceHandle activeWorkspace, Collection<? extends IComponentHandle> components, IWorkspaceConnection collaboration, boolean persist, IProgressMonitor monitor) throws TeamRepositoryException {
        setComponentCollaboration(activeWorkspace, components, new WorkspaceCollaboration(collaboration, collaboration), persist, monitor);
    }
    
    /**
     * Resolves each non-null side to a workspace connection and applies it; a null side is left
     * untouched. Four units: one resolve and one set per direction.
     */
    public void setComponentCollaboration(IWorkspaceHandle activeWorkspace, Collection<? extends IComponentHandle> components, WorkspaceCollaboration collaboration, boolean persist, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor,4);
        if (collaboration.getIncomingCollaboration() != null) {
            IWorkspaceConnection collaborationConnection = collaboration.getIncomingCollaboration().getWorkspaceConnection(progress.newChild(1));
            setComponentIncomingCollaboration(activeWorkspace, components, collaborationConnection, persist, progress.newChild(1));
        }
        if (collaboration.getOutgoingCollaboration() != null) {
            IWorkspaceConnection collaborationConnection = collaboration.getOutgoingCollaboration().getWorkspaceConnection(progress.newChild(1));
            setComponentOutgoingCollaboration(activeWorkspace, components, collaborationConnection, persist, progress.newChild(1));
        }
    }

    /**
     * Baseline variant for a single component: only the cache changes and one event is queued;
     * persist has no effect here.
     */
    public void setComponentCollaboration(IWorkspaceHandle activeWorkspace, IComponentHandle component, IBaselineConnection collaboration, boolean persist, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor,1);
        try {
            acquire();
            cwm.setComponentCollaboration(activeWorkspace, component, collaboration, progress.newChild(1));
            queueEvent(new ComponentCollaborationEvent(this, activeWorkspace, component, collaboration));
        } finally {
            release();
            progress.done();
        }
    }
    
    /**
     * Opens a connection for a context handle, falling back to the handle's origin when no
     * repository is given. A workspace handle gives a workspace connection and a baseline handle a
     * baseline connection; any other handle type returns null. Callers in this class cast the
     * result to IWorkspaceConnection.
     */
    public static IConnection getConnection(IContextHandle connectionHandle, ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException {
        if (repo == null)
            repo = (ITeamRepository) connectionHandle.getOrigin();
        if (connectionHandle instanceof IWorkspaceHandle) {
            return SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection((IWorkspaceHandle)connectionHandle, monitor);            
        }
        if (connectionHandle instanceof IBaselineHandle) {
            return SCMPlatform.getWorkspaceManager(repo).getBaselineConnection((IBaselineHandle)connectionHandle, monitor);            
        }
        return null;
    }
    
    /**
     * Same lookup, always taking the repository from the handle's origin.
     */
    public static IConnection getConnection(IContextHandle connectionHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        return getConnection(connectionHandle, null, monitor);            
    }

    /**
     * Background queue of sandboxes. queueUpdate adds a sandbox unless it is already pending and
     * schedules the job; run removes sandboxes in first-in order until the queue is empty and
     * activates the workspaces of each.
     */
    private class UpdateJob extends Job {
        
        /**
         * Guarded by its own monitor, shared by run and queueUpdate.
         */
        private List<ISandbox> updates = new ArrayList<ISandbox>();
        
        public UpdateJob() {
            super(Messages.ActiveWorkspaceManager_UpdateJobName);
        }

        protected IStatus run(IProgressMonitor monitor) {
            // The queue is checked again under the lock on every pass, so sandboxes queued while
            // the job is running are handled in the same run before it returns OK.
            while (true) {
                ISandbox next;
                synchronized(updates) {
                    if (updates.isEmpty())
                        return Status.OK_STATUS;
                    // The sandbox leaves the queue before it is processed, so queueing it again
                    // during processing makes it run once more.
                    next = updates.remove(0);
                }
                try {
                    activateWorkspaces(next, monitor);
                } catch (FileSystemException e) {
                    // A failure for one sandbox is logged and the loop moves on to the next.
                    StatusUtil.log(this, e);
                }
            }
        }
        
        public void queueUpdate(ISandbox sandbox) {
            synchronized(updates) {
                if (updates.contains(sandbox))
                    return;
                updates.add(sandbox);
                // Each new entry schedules the job; if a run is already looping, its next
                // empty-check will pick the entry up.
                schedule();
            }
        }
        
        /**
         * Goes through activate, so already-active workspaces are ignored and each new one saves
         * the list and queues a PropertyAdd event.
         */
        private void activateWorkspaces(ISandbox sandbox, IProgressMonitor monitor) throws FileSystemException {
            Collection<IWorkspaceHandle> workspaces = getWorkspaces(sandbox, monitor);
            IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
            for (IWorkspaceHandle handle : workspaces) {
                manager.activate(handle);
            }
        }
        
        /**
         * Collects a workspace handle for each share that is associated with a workspace, whose
         * connection handle is a workspace handle, and whose repository id resolves to a known
         * repository. Keying by item id collapses several shares of one workspace into a single
         * handle.
         */
        private Collection<IWorkspaceHandle> getWorkspaces(ISandbox sandbox, IProgressMonitor monitor) throws FileSystemException {
            final IShare[] allShares = sandbox.allShares(monitor);
            Map<UUID, IWorkspaceHandle> toActivate = new HashMap<UUID, IWorkspaceHandle>();
            for (IShare share : allShares) {
                final ISharingDescriptor descriptor = share.getSharingDescriptor();
                // Shares not associated with a workspace, or bound to a baseline or another
                // context type, add nothing.
                if (descriptor.associatedWithWorkspace()) {
                    IContextHandle handle = descriptor.getConnectionHandle();
                    if (handle instanceof IWorkspaceHandle) {
                        // An unresolved repository skips the share; it can be picked up later when
                        // addedRepository queues all sandboxes again.
                        final ITeamRepository origin = RepositoryUtils.getTeamRepositoryById(descriptor.getRepositoryId());
                        if (origin != null) {
                            // The handle is rebuilt with the resolved repository as its origin,
                            // which activate requires.
                            ItemId<IItem> id = ItemId.create((IWorkspaceHandle)handle);
                            toActivate.put(handle.getItemId(), (IWorkspaceHandle)id.toHandle(origin));
                        }
                    }
                }
           }
            return toActivate.values();
        }
    }

    /**
     * Queues the sandbox at the root of each event whose reason code is 9. The local
     * synchronization update is requested after every batch, even when nothing was queued.
     */
    public void change(ICopyFileAreaEvent[] events) {
        for (ICopyFileAreaEvent event : events) {
            // Only this reason code is handled; events with any other code change nothing here.
            if (event.getReason() == 9) {
                ILocation copyFileAreaRoot = event.getCopyFileAreaRoot();
                // A null sandbox for the root is skipped.
                ISandbox sandbox = FileSystemCore.getSharingManager().getSandbox(copyFileAreaRoot, true);
                if (sandbox != null) {
                    updateJob.queueUpdate(sandbox);
                }
                
            } 
        }
        FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager().update();
    }

    /**
     * Tracked means "not in the untracked map", so any workspace never marked, active or not,
     * counts as tracked.
     */
    public boolean isWorkspaceTracked(IWorkspaceHandle workspace) {
        return !untrackedWorkspaces.containsKey(workspace.getItemId());
    }

    /**
     * Marks the given workspaces tracked or untracked, both in the untracked map and through the
     * repository's workspace manager. It then requests a local sync update and queues one event
     * whose new value is the whole collection. The untracked list is saved in finally, even on
     * failure.
     */
    public void setWorkspacesTracked(Collection<? extends IWorkspaceHandle> workspaces, boolean isTracked, IProgressMonitor monitor) throws TeamRepositoryException {
        acquire();
        try {
            if (isTracked) {
                for (IWorkspaceHandle workspace : workspaces) {
                    if (ModelUtil.TRACE_ACTIVE_WORKSPACES) {
                        ModelUtil.log("ActiveWorkspaceManager.setWorkspacesTracked() - " + workspace.getItemId().getUuidValue() + " - tracked"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    // The map change and the workspace-manager call are made together while
                    // holding the map's monitor.
                    synchronized(untrackedWorkspaces){
                        untrackedWorkspaces.remove(workspace.getItemId());
                        // An exception here stops the loop: workspaces already handled stay
                        // changed, no sync update or event follows, and finally still saves that
                        // partial state.
                        updateWorkspaceConnectionForTracking(workspace, isTracked, monitor);
                    }
                }
                FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager().update();
                queueEvent(new PropertyChangeEvent(
                        this, 
                        "com.ibm.team.repository.PropertyRemove", 
                        this,
                        "untrackedWorkspaces",
                        null,
                        workspaces));
            } else {
                for (IWorkspaceHandle workspace : workspaces) {
                    if (ModelUtil.TRACE_ACTIVE_WORKSPACES) {
                        ModelUtil.log("ActiveWorkspaceManager.setWorkspacesTracked() - " + workspace.getItemId().getUuidValue() + " - untracked"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    synchronized(untrackedWorkspaces){
                        untrackedWorkspaces.put(workspace.getItemId(), workspace);
                        updateWorkspaceConnectionForTracking(workspace, isTracked, monitor);
                    }
                }
                FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager().update();
                queueEvent(new PropertyChangeEvent(
                        this, 
                        "com.ibm.team.repository.PropertyAdd", 
                        this,
                        "untrackedWorkspaces",
                        null,
                        workspaces));
            }
        } finally {
            // Saving in finally keeps the stored list in step with the map whether the loop
            // finished or failed.
            saveUntrackedWorkspaces();
            release();
        }
    }

    /**
     * Asks the repository's workspace manager for a tracked or an untracked connection to the
     * workspace. The returned connection is discarded; the call is made only for its side effect.
     */
    private void updateWorkspaceConnectionForTracking(IWorkspaceHandle workspace, boolean isTracked, IProgressMonitor monitor) throws TeamRepositoryException {
        ITeamRepository repo = (ITeamRepository) workspace.getOrigin();
        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);
        if (ModelUtil.TRACE_ACTIVE_WORKSPACES) {
            ModelUtil.log("ActiveWorkspaceManager.updateWorkspaceConnectionForTracking() - " + workspace.getItemId().getUuidValue() + " - " + (isTracked ? "tracked" : "untracked"));  //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (isTracked)
            workspaceManager.getWorkspaceConnectionTracked(workspace, monitor);
        else
            workspaceManager.getWorkspaceConnectionUntracked(workspace, monitor);
        if (ModelUtil.TRACE_ACTIVE_WORKSPACES) {
            ModelUtil.log("ActiveWorkspaceManager.updateWorkspaceConnectionForTracking() - " + workspace.getItemId().getUuidValue() + " returns");  //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

}
