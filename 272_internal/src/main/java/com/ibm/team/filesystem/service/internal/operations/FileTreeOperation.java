/*
 * Builds a LoadTree that lists the files, folders and symbolic links to load from one component of
 * a workspace or baseline, starting from the given versionables. run first fixes the configuration
 * state and sync times in initConfigState. internalGetChildrenUpdates then fetches the starting
 * items, walks their folders breadth first down to the requested depth, and appends one
 * FileAreaUpdate per item to the tree's update list through the createUpdate overloads. Items that
 * come back null or deleted are recorded in hiddenItems and, when the client supports versionable
 * permissions, reported as Inaccessible. The support flags must be set before run, and
 * getFileAreaUpdates works only after run.
 */
package com.ibm.team.filesystem.service.internal.operations;

import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ISymbolicLinkHandle;
import com.ibm.team.filesystem.common.internal.FileContent;
import com.ibm.team.filesystem.common.internal.FileItem;
import com.ibm.team.filesystem.common.internal.SymbolicLink;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdate;
import com.ibm.team.filesystem.common.internal.dto.FilesystemDTOFactory;
import com.ibm.team.filesystem.common.internal.dto.Inaccessible;
import com.ibm.team.filesystem.common.internal.dto.LoadTree;
import com.ibm.team.filesystem.service.internal.Messages;
import com.ibm.team.filesystem.service.internal.ServiceHelper;
import com.ibm.team.filesystem.service.internal.util.ScmServiceIteratorFactory;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IComponentStateSummary;
import com.ibm.team.scm.common.dto.ISyncTime;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.internal.ConfigurationHandle;
import com.ibm.team.scm.common.internal.dto.FolderEntryReport;
import com.ibm.team.scm.service.IScmItemService;
import com.ibm.team.scm.service.internal.LogMessageUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class FileTreeOperation
{
    private ConfigurationHandle configHandle;
    private IComponentHandle component;
    /**
     * Number of child levels to fetch below the starting items: 0 fetches none, and a negative
     * value walks the whole tree because only positive values are counted down.
     */
    private int depth;
    /**
     * When true, children are fetched as full items so updates carry properties, file content and
     * link targets; when false, child updates are built from handles alone.
     */
    private boolean includeDetails;
    /**
     * Created by initConfigState and null until run, which getFileAreaUpdates checks.
     */
    private LoadTree loadTree;
    private ServiceHelper services;
    private IContextHandle connectionHandle;
    private IVersionableHandle[] fsItems;
    /**
     * Sync times passed to every retrieval; for a workspace, initConfigState replaces them with a
     * copy that also holds the component's current configuration time.
     */
    private ISynchronizationTimes[] syncTimes;
    /**
     * Item ids of versionables found null or deleted, or folders that came back without a children
     * report; used to drop them from the detail fetch.
     */
    private Set<UUID> hiddenItems;
    /**
     * Capability flags of the calling client, false unless a support setter is called before run;
     * several unsupported features met in the tree make the operation throw rather than send data
     * the client cannot represent.
     */
    private boolean clientSupportsSymbolicLinks;
    private boolean clientSupportsVersionableProperties;
    private boolean clientSupportsSymbolicLinkTypes;
    private boolean clientSupportsVersionablePermissions;

    /**
     * Only stores its arguments and makes no service call until run; requestedConfigStates becomes
     * the starting sync times and may be null.
     */
    public FileTreeOperation(ServiceHelper services, ConfigurationHandle configHandle, IContextHandle connectionHandle,
        IComponentHandle component, IVersionableHandle[] fsItemHandles, int depth, boolean includeFileContents,
        ISynchronizationTimes[] requestedConfigStates) throws TeamRepositoryException
    {
        super();
        this.fsItems = fsItemHandles;
        this.services = services;
        this.configHandle = configHandle;
        this.connectionHandle = connectionHandle;
        this.component = component;
        this.depth = depth;
        this.includeDetails = includeFileContents;
        this.syncTimes = requestedConfigStates;
        this.clientSupportsSymbolicLinks = false;
        this.clientSupportsVersionableProperties = false;
        this.clientSupportsVersionablePermissions = false;
        this.hiddenItems = new HashSet<UUID>();
    }

    /**
     * Loads children for set of parents
     * 
     * @param monitor
     * @throws TeamRepositoryException
     */
    public void run(IRepositoryProgressMonitor monitor) throws TeamRepositoryException
    {
        // Must run first because it creates loadTree, whose update list is filled below, and it
        // may extend syncTimes, which every fetch uses.
        initConfigState();
        Inaccessible inaccessible = internalGetChildrenUpdates(loadTree.getFileAreaUpdates(), depth, monitor);
        // A null result means the client lacks versionable permission support, so no Inaccessible
        // is attached even when items were hidden.
        if (inaccessible != null)
        {
            loadTree.setInaccessible(inaccessible);
        }
    }

    /**
     * Returns the tree built by run; if called earlier it logs and throws IllegalStateException
     * instead of returning null.
     */
    public LoadTree getFileAreaUpdates()
    {
        if (loadTree == null)
        {
            IllegalStateException ise = new IllegalStateException(LogMessageUtil.getISEMessage());
            services.getLog().error(ise);
            throw ise;
        }
        return loadTree;
    }

    /**
     * Appends updates for fsItems and their descendants to updates and returns the hidden starting
     * items as an Inaccessible, or null without permission support. The depth parameter shadows
     * the field and is counted down locally, once per folder level.
     */
    private Inaccessible internalGetChildrenUpdates(List<FileAreaUpdate> updates, int depth,
        IRepositoryProgressMonitor monitor) throws TeamRepositoryException
    {
        /*
         * counts down the folder rounds until the next cancellation check.
         */
        int checkCancelled = 0;

        Inaccessible result = FilesystemDTOFactory.eINSTANCE.createInaccessible();
        // Retrieves the starting items in the configuration; the loop relies on results arriving
        // in the order of fsItems, since j maps each result back to its handle.
        IItemServiceIterator iItems = ScmServiceIteratorFactory.INSTANCE.createRetrieveItemsFromConfigIterator(
            services.getScmFsService(), configHandle, fsItems, IScmService.COMPLETE, syncTimes); // items in a
        // configuration
        List<IFolderHandle> toFetch = new ArrayList<IFolderHandle>(fsItems.length); // folders in
        // updates to
        // be fetched
        IItem item;
        int j = 0;
        while (iItems.hasNext())
        {
            item = iItems.next();
            // A null item, or one whose state id is the deleted marker, is treated as
            // inaccessible: its handle is recorded and returned in the result's requests.
            if (item == null || item.getStateId().equals(ItemUtil.DELETED_UUID))
            {
                // an inaccessible item
                handleHiddenItem(fsItems[j]);
                result.getRequests().add(fsItems[j]);
            }
            else if (item instanceof FileItem)
            {
                updates.add(createUpdate(component, (FileItem)item));
            }
            else if (item instanceof IFolder)
            {
                updates.add(createUpdate(component, (IFolder)item));
                // Only folders among the starting items seed the breadth-first walk.
                toFetch.add((IFolderHandle)item);
            }
            else if (item instanceof SymbolicLink)
            {
                // A client without symbolic link support cannot represent the item, so the whole
                // operation fails.
                if (!clientSupportsSymbolicLinks)
                {
                    throw new TeamRepositoryException(Messages.getString("FileTreeOperation.2")); //$NON-NLS-1$
                }
                updates.add(createUpdate(component, (SymbolicLink)item));
            }
            j++;
        }

        // With includeDetails, child handles are gathered here for one bulk state fetch after the
        // walk.
        ArrayList<IVersionableHandle> childHandles = new ArrayList<IVersionableHandle>();
        // Each round fetches the children of one level of folders. Example: depth 2 with one
        // starting folder fetches its children, then its grandchildren, and stops; depth -1 never
        // reaches 0 and runs until no folders remain.
        while (!toFetch.isEmpty() && depth != 0)
        {
            // Cancellation is checked in the first round and then once every 128 rounds, because
            // the counter is reset to 128 and decremented each round.
            if (checkCancelled == 0)
            {
                services.checkCancelled(monitor);
                checkCancelled = 128;
            }
            checkCancelled--;
            if (depth > 0)
            {
                depth--;
            }

            // One report comes back per requested folder, in the order of toFetch, which is why i
            // walks both in step.
            FolderEntryReport[] rp = services.getScmFsService().retrieveChildrenOfItemsFromConfig(configHandle,
                    toFetch.toArray(new IFolderHandle[toFetch.size()]), syncTimes);

            List<IFolderHandle> newFoldersToFetch = new ArrayList<IFolderHandle>();

            int i = 0;
            for (IFolderHandle parent: toFetch)
            {
                FolderEntryReport folderEntryReport = rp[i];
                if (folderEntryReport != null)
                {
                    for (Map.Entry<String, IVersionableHandle> child: folderEntryReport.getEntries().entrySet())
                    {
                        IVersionableHandle childHandle = child.getValue();
                        // Child folders are queued for the next level whether or not details are
                        // requested; files and links are leaves.
                        if (childHandle instanceof IFolderHandle)
                        {
                            if (includeDetails)
                            {
                                childHandles.add(childHandle);
                            }
                            else
                            {
                                // Without details the update is built from the handle, using the
                                // folder being listed as parent and the entry key as the name.
                                updates.add(createUpdate(component, childHandle, parent, child.getKey()));
                            }
                            // add to toFetch list
                            newFoldersToFetch.add((IFolderHandle)childHandle);
                        }
                        else if (childHandle instanceof IFileItemHandle)
                        {
                            if (includeDetails)
                            {
                                childHandles.add(childHandle);
                            }
                            else
                            {
                                updates.add(createUpdate(component, childHandle, parent, child.getKey()));
                            }
                        }
                        else if (childHandle instanceof ISymbolicLinkHandle)
                        {
                            if (!clientSupportsSymbolicLinks)
                            {
                                throw new TeamRepositoryException(Messages.getString("FileTreeOperation.2")); //$NON-NLS-1$
                            }
                            if (includeDetails)
                            {
                                childHandles.add(childHandle);
                            }
                            else
                            {
                                updates.add(createUpdate(component, childHandle, parent, child.getKey()));
                            }
                        }
                    }
                }
                else
                {
                    // A missing report marks the folder hidden; unlike a starting item, it is not
                    // added to the Inaccessible requests.
                    handleHiddenItem(parent);
                }
                i++;
            }
            toFetch = newFoldersToFetch; // for next round
        }
        
        // Remove child handles whose items were found to be hidden.
        j = 0;
        // Hidden ids are removed before the state fetch so the fetch skips them; childHandles and
        // the fetch results then share one order, which j relies on below.
        if (!childHandles.isEmpty() && !hiddenItems.isEmpty())
        {
            Iterator<IVersionableHandle> iChildHandles = childHandles.iterator();
            while (iChildHandles.hasNext())
            {
                IVersionableHandle h = iChildHandles.next();
                if (hiddenItems.contains(h.getItemId()))
                {
                    iChildHandles.remove();
                }
            }
        }
        
        if (!childHandles.isEmpty())
        {
            // if we are done running through the tree and we have handles that 
            // we need full details about, then go out and fetch the details now.
            IItemServiceIterator iStates = ScmServiceIteratorFactory.INSTANCE.createFetchStatesIterator(
                services.getScmItemService(), childHandles.toArray(new IVersionableHandle[childHandles.size()]), IScmItemService.COMPLETE);
            // Results follow the order of childHandles, so j, reset to 0 above, maps a null or
            // deleted result back to its handle.
            while (iStates.hasNext())
            {
                item = iStates.next();
                if (item == null || item.getStateId().equals(ItemUtil.DELETED_UUID))
                {
                    // an inaccessible item
                    handleHiddenItem(childHandles.get(j));
                }
                else if (item instanceof IFolder)
                {
                    updates.add(createUpdate(component, (IFolder)item));
                }
                else if (item instanceof FileItem)
                {
                    updates.add(createUpdate(component, (FileItem)item));
                }
                else
                {
                    // Anything that is neither a folder nor a file item is handled as a symbolic
                    // link; link support was already checked when its handle was listed.
                    updates.add(createUpdate(component, (SymbolicLink)item));
                }
                j++;
            }
        }
        // Without permission support the caller gets null and sets no Inaccessible; otherwise
        // result is returned even when its request list is empty.
        if (!clientSupportsVersionablePermissions)
        {
            return null;
        }
        return result;
    }

    /**
     * Builds the update from the full folder state and copies its user properties; folders are
     * always marked executable.
     */
    @SuppressWarnings("unchecked")
    private FileAreaUpdate createUpdate(IComponentHandle component, IFolder folderItem) throws TeamRepositoryException
    {
        FileAreaUpdate update = createUpdate(component, folderItem, folderItem.getParent(), folderItem.getName());
        setProperties(update, folderItem);
        update.setExecutable(true);
        return update;
    }

    /**
     * File updates also carry content type, timestamp and executable bit; with details, EcoreUtil
     * deep-copies the content object so the update does not share the EMF object contained in the
     * item.
     */
    @SuppressWarnings("unchecked")
    private FileAreaUpdate createUpdate(IComponentHandle component, FileItem fileItem) throws TeamRepositoryException
    {
        FileAreaUpdate update = createUpdate(component, fileItem, fileItem.getParent(), fileItem.getName());

        setProperties(update, fileItem);
        update.setContentType(fileItem.getContentType());
        update.setFileTimestamp(fileItem.getFileTimestamp());
        update.setExecutable(fileItem.isExecutable());
        if (includeDetails)
        {
            FileContent fileContent = (FileContent)EcoreUtil.copy((EObject)fileItem.getContent());
            update.setOptionalContent(fileContent);
        }

        return update;
    }

    /**
     * Properties, the link target and the directory flag are added only when details are
     * requested; otherwise the update carries just location and state. A directory link fails the
     * operation if the client lacks link type support.
     */
    @SuppressWarnings("unchecked")
    private FileAreaUpdate createUpdate(IComponentHandle component, SymbolicLink symbolicLink)
        throws TeamRepositoryException
    {
        FileAreaUpdate update = createUpdate(component, symbolicLink, symbolicLink.getParent(), symbolicLink.getName());

        if (includeDetails)
        {
            Map<String, String> updateProperties = update.getProperties();
            setProperties(update, symbolicLink);
            updateProperties.put("scm.SymbolicLinkTarget", symbolicLink.getTarget()); //$NON-NLS-1$
            
            if (symbolicLink.isDirectoryLink())
            {
                if (!clientSupportsSymbolicLinkTypes)
                {
                    throw new TeamRepositoryException(Messages.getString("FileTreeOperation.4")); //$NON-NLS-1$
                }
                updateProperties.put("scm.SymbolicLinkIsDirectory", "true");  //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        return update;
    }

    /**
     * Shared base for all updates: change type 1, a fresh handle with the item id and a null state
     * id, the state id set as the after state, and the given name and destination parent.
     */
    private FileAreaUpdate createUpdate(IComponentHandle component, IVersionableHandle fsState, IFolderHandle parent,
        String name)
    {
        FileAreaUpdate update = FilesystemDTOFactory.eINSTANCE.createFileAreaUpdate();
        update.setChangeType(1);
        // copy the item handle
        IVersionableHandle handle = (IVersionableHandle)fsState.getItemType().createItemHandle(fsState.getItemId(),
            null);
        update.setItem(handle);
        update.setAfter(fsState.getStateId());
        update.setName(name);
        update.setDestinationParent(parent);
        update.setComponent(component);
        return update;
    }

    /**
     * Copies the versionable's user properties into the update; an item with at least one property
     * fails the operation when the client lacks property support, while items with none pass
     * regardless of the flag.
     */
    @SuppressWarnings("unchecked")
    private void setProperties(FileAreaUpdate update, IVersionable versionable) throws TeamRepositoryException
    {
        Map<String, String> updateProperties = update.getProperties();
        Map<String, String> properties = versionable.getUserProperties();

        if (!clientSupportsVersionableProperties && properties.size() > 0)
        {
             throw new TeamRepositoryException(NLS.bind(Messages
                     .getString("FileTreeOperation.3"), versionable.getName())); //$NON-NLS-1$
        }
        for (Map.Entry<String, String> entry: properties.entrySet())
        {
            updateProperties.put(entry.getKey(), entry.getValue());
        }

    }

    /**
     * Fixes the point in time the tree is read at; a baseline connection uses the baseline's
     * configuration time and leaves syncTimes unchanged, and any other connection is cast to a
     * workspace handle.
     */
    private void initConfigState() throws TeamRepositoryException
    {
        loadTree = FilesystemDTOFactory.eINSTANCE.createLoadTree();
        if (connectionHandle instanceof IBaselineHandle)
        {
            loadTree.setConfigurationState(ISyncTime.FACTORY.getConfigTimeFor((IBaselineHandle)connectionHandle, null)
                .toSynchronizationTime());
        }
        else
        {
            services.getScmFsService().validateSyncTimes(syncTimes);
            IComponentStateSummary summary = services.getScmService().getWorkspaceComponentStateSummary(
                (IWorkspaceHandle)connectionHandle, component, null);
            // A null summary means the workspace gave no state for this component; the error names
            // the component id.
            if (summary == null)
            {
                throw new TeamRepositoryException(NLS.bind(Messages.getString("FileTreeOperation.1"), //$NON-NLS-1$
                    component.getItemId().toString()));
            }
            loadTree.setConfigurationState(summary.getConfigurationTime().toSynchronizationTime());
            ISynchronizationInfo updatedSyncTimes;
            if (syncTimes == null)
            {
                updatedSyncTimes = ISynchronizationInfo.FACTORY.newInstance();
            }
            else
            {
                updatedSyncTimes = ISynchronizationInfo.FACTORY.newInstance(syncTimes);
            }

            // Adds the component's current configuration time to the sync times, so later
            // retrievals in this run read the same state that the tree records.
            updatedSyncTimes.addConfigurationTime((IWorkspaceHandle)connectionHandle, component,
                summary.getConfigurationTime());
            syncTimes = updatedSyncTimes.getSyncTimes();
        }
    }

    /**
     * Records a hidden item id and returns true only the first time that id is seen.
     */
    private boolean handleHiddenItem(IVersionableHandle handle) throws TeamRepositoryException
    {
        if (hiddenItems == null)
        {
            if (!clientSupportsVersionablePermissions)
            {
                throw new TeamRepositoryException(Messages.getString("FileTreeOperation.0")); //$NON-NLS-1$
            }
            hiddenItems = new HashSet<UUID>();
        }
        return hiddenItems.add(handle.getItemId());
    }

    /**
     * These setters take effect only before run, since run reads the flags during the walk.
     */
    public void supportSymbolicLinks(boolean support) 
    {
        this.clientSupportsSymbolicLinks = support;
    }

    public void supportsVersionableProperties(boolean support) 
    {
        this.clientSupportsVersionableProperties = support;
    }
    
    public void supportsSymbolicLinkTypes(boolean support) 
    {
        this.clientSupportsSymbolicLinkTypes = support;
    }
    
    public void supportsVersionablePermissions(boolean support)
    {
        this.clientSupportsVersionablePermissions = support;
    }
}
