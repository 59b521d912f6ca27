/*
 * Gives server-side read access to the versioned items of one SCM component, seen either through a
 * workspace or through a baseline. Every constructor stores the services and then calls init,
 * which builds the configuration provider passed to most queries on the SCM service; in workspace
 * mode init also builds the history provider. The rest of the code lists folder children, resolves
 * paths, fetches item states one at a time or in batches, buffers file content in memory, reads
 * change history, and derives a project folder and relative path. It derives them either by
 * walking parent handles through VersionableCacheUtility or by reading ancestor reports.
 */
package com.ibm.team.enterprise.services.common.utils;

import com.ibm.team.enterprise.services.common.nls.Messages;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.scm.common.internal.ChangeHistoryEntry;
import com.ibm.team.scm.common.internal.dto.FolderEntryReport;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;
import com.ibm.team.scm.common.internal.dto.ServiceHistoryProvider;
import com.ibm.team.scm.service.IServerSideVersionedContentService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Service-level configuration for versioned content access to an SCM component
 */
@SuppressWarnings("restriction")
public class ConfigurationUtility implements IConfigurationUtility {

    /**
     * Null in baseline mode; together with fWorkspace it selects the workspace-scoped providers in
     * init.
     */
    private IComponentHandle                    fComponentHandle;
    /**
     * Set only by the constructor taking a boolean; every other constructor leaves it false.
     */
    private boolean                             isNewlyAddedComponent;

    private IScmService                         fSCMService;
    private IServerSideVersionedContentService  fServerSideVersionedContentService;
    /**
     * A non-null workspace selects workspace mode in init and getProject; the baseline constructor
     * sets it to null.
     */
    private IWorkspace                          fWorkspace;
    private IBaselineHandle                     fBaselineHandle;
    /**
     * Configuration scope, workspace plus component or else a baseline, passed to every fetch,
     * child listing and path resolution below.
     */
    private ServiceConfigurationProvider        fSCP;
    /**
     * History scope, created only in workspace mode, so it stays unset when the instance is built
     * from a baseline.
     */
    private ServiceHistoryProvider              fSHP;
    /**
     * Used by getCurrentState, getStateHandles and isDeletedVersionable to load change sets; only
     * the five-argument constructor taking this service sets it.
     */
    private IRepositoryItemService              fRepositoryItemService;

    /**
     * Creates a workspace-scoped instance through the four-argument constructor, so
     * isNewlyAddedComponent is false and no repository item service is set.
     */
    public static final ConfigurationUtility checkAndCreateConfiguration(IComponentHandle componentHandle,
        IScmService scmService, IServerSideVersionedContentService serverSideVersionedContentService, 
        IWorkspace workspace) throws TeamRepositoryException {
        // REVISIT check if the component is actually in the workspace
        // else throw ComponentNotFound exception
        scmService.getComponentEntry(workspace, componentHandle, null);
 
        return new ConfigurationUtility(componentHandle, scmService, serverSideVersionedContentService, workspace);
    }

    public ConfigurationUtility(final IComponentHandle componentHandle,
        final IScmService scmService, final IServerSideVersionedContentService serverSideVersionedContentService, 
        final IWorkspace workspace, final IRepositoryItemService repositoryItemService) {
        fComponentHandle = componentHandle;
        fSCMService = scmService;
        fServerSideVersionedContentService = serverSideVersionedContentService;
        fWorkspace = workspace;
        fBaselineHandle = null;
        fRepositoryItemService = repositoryItemService;
        // Must run after the fields are assigned, because init reads fWorkspace, fComponentHandle
        // and fBaselineHandle to choose the providers.
        init();
    }
    
    public ConfigurationUtility(IComponentHandle componentHandle, IScmService scmService, 
        IServerSideVersionedContentService serverSideVersionedContentService, IWorkspace workspace) {
        this(componentHandle, scmService, serverSideVersionedContentService, workspace, false);
    }

    public ConfigurationUtility(final IComponentHandle componentHandle,
        final IScmService scmService, final IServerSideVersionedContentService serverSideVersionedContentService, 
        final IWorkspace workspace, final boolean isNewlyAddedComponent) {
        fComponentHandle = componentHandle;
        fSCMService = scmService;
        fServerSideVersionedContentService = serverSideVersionedContentService;
        fWorkspace = workspace;
        fBaselineHandle = null;
        this.isNewlyAddedComponent = isNewlyAddedComponent;
        init();
    }

    /**
     * constructor for the config utility
     * @param baselineHandle The handle that uniquely identifies it.
     * @param scmService scm service
     * @param serverSideVersionedContentService vc access service
     */
    public ConfigurationUtility(final IBaselineHandle baselineHandle, final IScmService scmService,
        final IServerSideVersionedContentService serverSideVersionedContentService) {
        // Baseline mode: workspace and component are null, so init builds only the baseline
        // configuration provider and no history provider.
        fBaselineHandle = baselineHandle;
        fSCMService = scmService;
        fServerSideVersionedContentService = serverSideVersionedContentService;
        fWorkspace = null;
        fComponentHandle = null;
        init();
    }
    
    /**
     * Chooses the scope once per instance; every later query reuses these providers and does not
     * rebuild them.
     */
    private void init() {
        if (fWorkspace != null) {
            fSCP = ServiceConfigurationProvider.FACTORY.create(fWorkspace, fComponentHandle);
            fSHP = ServiceHistoryProvider.FACTORY.create(fWorkspace, fComponentHandle);
        }
        else {
            fSCP = ServiceConfigurationProvider.FACTORY.create(fBaselineHandle);
        }
    }
   
    @SuppressWarnings("unchecked")
    @Override
    public Map <String, IVersionableHandle> childEntries(IFolderHandle folderHandle) throws TeamRepositoryException {
        // Rejects null before the service call, because the handle is wrapped in a one-element
        // array.
        if (folderHandle == null) {
            throw new IllegalArgumentException();
        }
        // The multiple-folder query is called with a single folder, so element 0 of the returned
        // reports belongs to folderHandle.
        FolderEntryReport interimResult = fSCMService.configurationChildEntriesMultiple(fSCP,
            new IFolderHandle[] { folderHandle }, null, null)[0];
        if (interimResult == null) {
            throw new ItemNotFoundException(Messages.getCommonString("ConfigurationUtility_0")); //$NON-NLS-1$
        } else {
            // Wraps the report's map read-only so callers cannot alter it; keys are child names
            // and values the child handles.
            return Collections.unmodifiableMap(interimResult.getEntries());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map <String, IVersionableHandle> childEntriesForRoot() throws TeamRepositoryException {
        // Lists the top-level entries of the component root within the configured scope.
        FolderEntryReport interimResult = fSCMService.configurationChildEntriesForRoot(fSCP, null, null);
        if (interimResult == null) {
            throw new ItemNotFoundException(Messages.getCommonString("ConfigurationUtility_0")); //$NON-NLS-1$
        } else {
            return Collections.unmodifiableMap(interimResult.getEntries());
        }
    }

    @Override
    public IVersionableHandle resolvePathFromRoot(String[] path) throws TeamRepositoryException {
        // Example: resolve the first path segment relative to root and the
        // remaining path segments relative to that handle
        FolderEntryReport fer = fSCMService.configurationChildEntriesForRoot(fSCP, null, null);
        Map <String, IVersionableHandle> rootFolders = fer.getEntries();
        // The first segment must name a direct child of the root; otherwise ItemNotFoundException
        // is thrown.
        if (rootFolders.containsKey(path[0])) {
            IVersionableHandle projectFolder = rootFolders.get(path[0]);
            // Drops the first segment, e.g. {"proj","src","a.c"} becomes {"src","a.c"}, which is
            // then resolved relative to the proj folder.
            String[] newPath = new String[path.length - 1];
            System.arraycopy(path, 1, newPath, 0, path.length - 1);
            // Assumes the root entry named by path[0] is a folder, since the cast is made before
            // resolving.
            IVersionableHandle item = fSCMService.configurationResolvePath(fSCP, (IFolderHandle) projectFolder,
                newPath, null, null);
            if (item == null) {
                throw new ItemNotFoundException(Messages.getCommonString("ConfigurationUtility_0")); //$NON-NLS-1$
            } else {
                return item;
            }
        } else {
            throw new ItemNotFoundException(Messages.getCommonString("ConfigurationUtility_0")); //$NON-NLS-1$
        }
    }

    public IVersionable fetchCompleteItem(final IVersionableHandle item) throws TeamRepositoryException {
        return fetchItem(item, null);
    }

    /**
     * properties selects which attributes are loaded; null requests the full state, as
     * fetchCompleteItem does.
     */
    public IVersionable fetchItem(final IVersionableHandle item, final String[] properties)
        throws TeamRepositoryException {

        if (item == null) {
            throw new IllegalArgumentException();
        } else {
            return (IVersionable) fetch(item, properties);
        }

    }

    @SuppressWarnings("unchecked")
    public List <IVersionable> fetchCompleteItems(final List <? extends IVersionableHandle> versionableHandles)
        throws TeamRepositoryException {
        return fetch(versionableHandles);
    }

    /**
     * Reads the whole file content into memory for the content hash of the given file item, then
     * wraps the bytes in a new stream positioned at the start.
     */
    public InputStream getFileInputStream(IFileItem fileItem) throws TeamRepositoryException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        fServerSideVersionedContentService.fetchContentTrusted(fileItem, fileItem.getContent().getHash(), out);
        InputStream in = new ByteArrayInputStream( out.toByteArray());
        return in ;
    }

    /**
     * Same content fetch as getFileInputStream, but hands back the filled buffer itself.
     */
    public ByteArrayOutputStream getFileOutputStream(final IFileItem fileItem) throws TeamRepositoryException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        fServerSideVersionedContentService.fetchContentTrusted(fileItem, fileItem.getContent().getHash(), out);
        return out;
    }

    /**
     * @return the initialized component handle
     */
    public IComponentHandle getComponentHandle() {
        return fComponentHandle;
    }

    public IWorkspace getWorkspace() {
        return fWorkspace;
    }

    /**
     * fetch a single version stored in the repository
     * 
     * @param item
     *            a versionable handle to fetch
     * @return the fetched versionable
     * @throws TeamRepositoryException
     *             thrown if an error occurs executing the service request
     */
    protected IVersionable fetch(IVersionableHandle item) throws TeamRepositoryException {
        return fetch(item, null);
    }

    /**
     * fetch a single versionable stored in the repository with selected properties filtered in
     * 
     * @param item
     *            the versionable to fetch
     * @param properties
     *            a list of properties to fetch or null if the full state should be retrieved
     * @return the fetched versionable
     * @throws TeamRepositoryException
     *             when an error occurs while executing the service request
     */
    protected IVersionable fetch(IVersionableHandle item, String[] properties) throws TeamRepositoryException {

        // Issues a one-element batch fetch and unwraps element 0; a null element means the item is
        // absent from the configured scope.
        List <IVersionable> result = Arrays.asList(
            fSCMService.configurationFetch(fSCP, new IVersionableHandle[] { item }, properties, null, null));

        IVersionable v = result.get(0);
        if (v == null)
            throw new ItemNotFoundException(Messages.getCommonString("ConfigurationUtility_0")); //$NON-NLS-1$
        return v;
    }

    @SuppressWarnings("unchecked")
    private List fetch(List versionableItems) throws TeamRepositoryException {
        if (versionableItems == null) {
            throw new IllegalArgumentException();
        }

        for (Iterator it = versionableItems.iterator(); it.hasNext();) {
            Object element = it.next();
            if (element == null) {
                throw new IllegalArgumentException();
            }
            if (!(element instanceof IVersionableHandle))
                throw new IllegalArgumentException();
        }

        // Presized to the input length; states receives results in the same order as the input
        // handles.
        List <IVersionable> states = new ArrayList <IVersionable>(versionableItems.size());
        // fetch in batches of at most 2048 items
        int left = versionableItems.size();

        // Batch i covers indices from i*2048 to from+size, e.g. 5000 handles give batches 0..2047,
        // 2048..4095 and 4096..4999 of sizes 2048, 2048 and 904. An empty list makes no service
        // call.
        for (int i = 0; left > 0; i++) {

            int from = i * 2048;
            int size = Math.min(2048, left);

            // Unlike the single-item fetch, null elements in a batch result are not checked here
            // and are added as they come.
            List result = Arrays.asList(fSCMService.configurationFetch(fSCP, (IVersionableHandle[]) versionableItems
                    .subList(from, from + size).toArray(new IVersionableHandle[size]), null, null, null));
            states.addAll(result);
            left -= size;
        }

        IVersionable[] result = states.toArray(new IVersionable[states.size()]);

        // The returned list is fixed-size: it can be read and its elements replaced, but not added
        // to or removed from.
        return Arrays.asList(result);
    }

    /**
     * Returns the parent folder of the specified entry in the current workspace version.
     * 
     * @param versionableHandle
     *            versionable handle
     * @return parent folder
     */
    public IFolderHandle getParent(final IVersionableHandle versionableHandle)
        throws TeamRepositoryException {
        if (versionableHandle == null) {
            throw new IllegalArgumentException();
        }
        // Fetches the full state of the item in the configured scope and reads its parent from
        // that state.
        IVersionable versionable = fetch(versionableHandle, null);

        return versionable.getParent();
    }

    /**
     * Returns the project associated with the given file item plus the path under the project.
     * 
     * @param file
     *            the input file item
     * @return Object[] containing the project associated with the specified item, and the path under this project
     * @throws TeamRepositoryException
     */
    @Override
    public Object[] getProjectAndPath (IFileItem file) throws TeamRepositoryException {
        // results[0] holds the folder directly below the topmost ancestor, results[1] the
        // slash-joined path.
        Object[] results = new Object[2];
                
        IFolderHandle parentHandle = file.getParent();

        ArrayList <String> pathSegments = new ArrayList <String> ();
        pathSegments.add (file.getName());
       
        // The two variables move up the tree together, so when the walk ends parentFolder is the
        // topmost folder and oldParentFolder the one just below it.
        IFolder parentFolder = null, oldParentFolder = null;
        
        // Fetches each ancestor through the shared cache and records its name until a folder with
        // no parent is reached.
        while (parentHandle != null) {
            oldParentFolder = parentFolder;
            parentFolder = (IFolder) VersionableCacheUtility.getVersionableCacheUtility().fetchVersionable(this, parentHandle);
            parentHandle = parentFolder.getParent();
            pathSegments.add (parentFolder.getName());
        }
               
        // For a file directly in the top folder the loop runs once, oldParentFolder stays null,
        // and results[0] is null.
        results[0] = oldParentFolder;
        
        StringBuffer path = new StringBuffer (); 
        
        // Walks the segments from top to bottom, skipping empty names. For segments [a.c, src,
        // proj, ""] the result is "proj/src/a.c", with no slash after the file name at index 0.
        for (int i=pathSegments.size()-1; i>=0; i--) {
            if (!"".equals(pathSegments.get(i))) {                  
                path.append (pathSegments.get(i));
                if (i != 0) 
                    path.append ("/"); //$NON-NLS-1$
            }
        }
        
        results[1] = path.toString();
        
        return results;
    }
    
    
    /**
     * Returns the full file path + name of the supplied file item
     * @param fileItem
     * @return
     * @throws TeamRepositoryException
     */
    public String getPathRaw(IFileItem fileItem) throws TeamRepositoryException {
        // Starts from "/name" and prepends "/folder" for each named ancestor, e.g. "/a.c" then
        // "/src/a.c" then "/proj/src/a.c".
        StringBuffer buffer = new StringBuffer(new StringBuilder("/").append(fileItem.getName()).toString()); //$NON-NLS-1$ 
        IFolderHandle parentHandle = fileItem.getParent(); 
        while (parentHandle != null) {
            IFolder folder = (IFolder) VersionableCacheUtility.getVersionableCacheUtility().fetchVersionable(this, parentHandle);
            // A null fetch ends the walk early, keeping whatever prefix has been built so far.
            if (folder != null) {
                // Folders with an empty name add no segment, so the result never contains a "//"
                // from them.
                if (folder.getName().length() > 0) {
                    buffer.insert(0, new StringBuilder("/").append(folder.getName()).toString()); //$NON-NLS-1$ 
                }
                parentHandle = folder.getParent();
            } else {
                parentHandle = null;
            }
        }
        return buffer.toString();
    }

    @Override
    public IVersionableHandle getCurrentState(final IVersionableHandle versionableHandle) throws TeamRepositoryException {
        // Requests the full history but uses only entry 0; it then loads that change set and takes
        // this item's after-state from it.
        ChangeHistoryEntry[] chEntries = fSCMService.getHistoryForVersionable(fSHP,
            versionableHandle, Integer.MAX_VALUE,
            true, null, null);
        
        if (chEntries != null && chEntries.length > 0) {
            // Get the corresponding state in the last change set
            IChangeSet changeSet = (IChangeSet) fRepositoryItemService.fetchItem(chEntries[0].getChangeSet(), IRepositoryItemService.COMPLETE);
            return getStateHandle(changeSet, versionableHandle);
        }
        else {
            // Returns null when the item has no history entries, and also when getStateHandle
            // finds no after-state for it.
            return null;
        }
    }

    @Override
    public List <IVersionableHandle> getStateHandles(final IVersionableHandle versionableHandle) throws TeamRepositoryException {
        // Produces one state per history entry, in the order the service returns the entries.
        ChangeHistoryEntry[] chEntries = fSCMService.getHistoryForVersionable(fSHP,
            versionableHandle, Integer.MAX_VALUE,
            true, null, null);
        // Unlike getCurrentState, a null history array here fails on its length.
        List <IVersionableHandle> stateHandles = new ArrayList <IVersionableHandle>(chEntries.length);
        for (ChangeHistoryEntry chEntry : chEntries) {
            IChangeSet changeSet = (IChangeSet) fRepositoryItemService.fetchItem(chEntry.getChangeSet(), IRepositoryItemService.COMPLETE);
            IVersionableHandle stateHandle = getStateHandle(changeSet, versionableHandle);
            // Entries whose change set yields no after-state for the item are left out, so the
            // list can be shorter than the history.
            if (stateHandle != null) {
                stateHandles.add(stateHandle);
            }
        }
        return stateHandles;
    }

    @Override
    public boolean isDeletedVersionable(final IVersionableHandle versionableHandle) throws TeamRepositoryException {
        // Asks for only one history entry, since only the newest change decides the answer.
        ChangeHistoryEntry[] chEntries = fSCMService.getHistoryForVersionable(fSHP,
            versionableHandle, 1, true, null, null);
         
        if (chEntries != null && chEntries.length > 0) {
            // Get the corresponding state in the last change set to find 
            // if this version is actually deleted 
            IChangeSet changeSet = (IChangeSet) fRepositoryItemService.fetchItem(chEntries[0].getChangeSet(), IRepositoryItemService.COMPLETE);
            IVersionableHandle stateHandle = getStateHandle(changeSet, versionableHandle);
            // getStateHandle gives null when the matching change has no after-state, which is read
            // as a deletion; an item with no history counts as not deleted.
            if (stateHandle == null) {
                return true;
            }
            else {
                return false;
            }
        }
        
        return false; 
    }

    public boolean hasHistory(final IVersionableHandle versionableHandle) throws TeamRepositoryException {
        // Requests the whole history though only its emptiness is tested.
        ChangeHistoryEntry[] chEntries = fSCMService.getHistoryForVersionable(fSHP,
            versionableHandle, Integer.MAX_VALUE,
            true, null, null);
         
        if (chEntries!=null && chEntries.length > 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the after-state of the first change whose item has the same item id. Null means the
     * change set holds no change for the item, or that change has no after-state.
     */
    private IVersionableHandle getStateHandle(IChangeSet changeSet, IVersionableHandle versionableHandle) throws TeamRepositoryException {
        for (Iterator iterator = changeSet.changes().iterator(); iterator.hasNext();) {
            IChange change = (IChange) iterator.next();
            if (change.item().sameItemId(versionableHandle))
                return change.afterState();
        }
        return null;
    }
    
    /**
     * Returns the project associated with the given IVersionable object. Note that there should be a single 
     * project for the versionable
     * 
     * @param versionable
     * @return the versionable corresponding to the project associated with the specified versionable
     * @throws TeamRepositoryException
     */
    @Override
    public IVersionable getProject(IVersionable versionable) throws TeamRepositoryException {
        // Builds its own provider for the component that actually holds the versionable, not fSCP.
        ServiceConfigurationProvider scp = null;
        if (fWorkspace != null) {
            IComponentHandle[] componentHandles = fSCMService.getComponentsContainingVersionable(fWorkspace, versionable, null, null);
            // Zero or several containing components give null, because the project would be
            // unknown or ambiguous.
            if (componentHandles.length != 1) {
                // the versionable is not in exactly one component
                return null;
            }
            else {
                scp = ServiceConfigurationProvider.FACTORY.create(fWorkspace, componentHandles[0]);
            }
        }
        else if (fBaselineHandle != null) {
            scp = ServiceConfigurationProvider.FACTORY.create(fBaselineHandle);
        }
        if (scp == null)
            return null;
        IAncestorReport[] reports = null;
        // The ancestor chain runs from the component root down to the versionable itself.
        reports = fSCMService.configurationLocateAncestors(scp, new IVersionableHandle[] { versionable }, null, null);
        if (reports == null || reports.length == 0)
            return null;
        List <INameItemPair> pathnamePairs = reports[0].getNameItemPairs();
        // Needs root, project and at least one more level, so an item directly under the root gets
        // null. For [root, proj, src, a.c], index 1 selects proj.
        if (pathnamePairs.size() <  3) {
            return null;
        }
        INameItemPair projectNameItemPair = pathnamePairs.get(1);
        // Fetches the complete state of the project folder through the same provider used to
        // locate the ancestors.
        IVersionable[] versionables = fSCMService.configurationFetch(scp, new IVersionableHandle[] { projectNameItemPair.getItem() }, IScmService.COMPLETE, null, null);
        return versionables[0];
    }

    @Override
    public boolean isNewlyAddedComponent() {
        return isNewlyAddedComponent;
    }

    public Object[] getProjectAndPath(IScmService scmService, VersionableCacheUtility vcu, IFileItem file)
        throws TeamRepositoryException {

        // Uses the scmService argument rather than the field, with a provider freshly built from
        // this instance's workspace and component.
        ServiceConfigurationProvider scp = ServiceConfigurationProvider.FACTORY.create(getWorkspace(), getComponentHandle());

        IAncestorReport[] reports = scmService.configurationLocateAncestors(scp,
            new IVersionableHandle[] { file }, null, null);

        return getProjectPathPair(reports[0], vcu);
    }

    public List <Object[]> getProjectAndPath (IScmService scmService, VersionableCacheUtility vcu, List <IFileItem> files)
        throws TeamRepositoryException {

        List <Object[]> results = new ArrayList <Object[]>(files.size());
        ServiceConfigurationProvider scp = ServiceConfigurationProvider.FACTORY.create(getWorkspace(), getComponentHandle());
        // Locates the ancestors of all files in one service call; report i is taken to belong to
        // file i.
        IAncestorReport[] reports = scmService.configurationLocateAncestors(scp,
            files.toArray(new IVersionableHandle[files.size()]), null, null);

        for (int i = 0; i < files.size(); ++i) {
            results.add(i, getProjectPathPair(reports[i], vcu));
        }
        return results;
    }

    private Object[] getProjectPathPair(IAncestorReport report, VersionableCacheUtility vcu)
        throws TeamRepositoryException {
        // Result has at most two elements: the first named ancestor (its IFolder state, or its
        // name if not a folder), then the remaining names joined by "/".
        List <INameItemPair> pathnamePairs = report.getNameItemPairs();

        List <Object> pathPairs = new ArrayList <Object>();
        StringBuilder pathBuilder = new StringBuilder();
        for (INameItemPair pair : pathnamePairs) {
            // Nameless pairs, such as the component root, are skipped and never count as the
            // project.
            if (pair.getName() == null || pair.getName().isEmpty())
                // the component folder is not the element we're looking for
                continue;

            // For [""/root, proj, src, a.c] this yields [proj folder, "src/a.c"]; if the file sits
            // directly under the root, only its name is returned.
            if (pathPairs.isEmpty()) {
                // add the project parent folder
                IVersionable versionable = vcu.fetchVersionable(this, pair.getItem());
                if (versionable instanceof IFolder)
                    pathPairs.add(versionable);
                else
                    pathPairs.add(pair.getName());
            } else {
                pathBuilder.append(pair.getName()).append("/"); //$NON-NLS-1$
            }
        }
        // if we found a project folder, remove last "/" and add pathBuilder (path from project folder to the file)
        if (pathBuilder.length() > 1) {
            pathBuilder.deleteCharAt(pathBuilder.length() - 1);
            pathPairs.add(pathBuilder.toString());
        }
        return pathPairs.toArray(new Object[pathPairs.size()]);
    }

    /**
     * Compute the path for the versionable item identified by the given ancestor report.
     * 
     * @param report
     * @return
     * @throws TeamRepositoryException
     */
    public final static String getPath(IAncestorReport report) throws TeamRepositoryException {
        // Returns null for a missing report or an empty ancestor chain.
        if (report == null)
            return null;

        List <INameItemPair> pathnamePairs = report.getNameItemPairs();
        if (pathnamePairs.isEmpty())
            return null;

        StringBuilder buf = new StringBuilder(100);

        // Joins the named ancestors with '/' and no leading slash, e.g. [root "", proj, src, a.c]
        // gives "proj/src/a.c"; a chain of only nameless pairs gives "".
        for (INameItemPair pair : pathnamePairs) {
            if (pair.getName() == null || pair.getName().isEmpty())
                // skip nameless component root, only used for workspace
                continue;

            if (buf.length() != 0)
                buf.append('/');
            buf.append(pair.getName());
        }

        return buf.toString();
    }
}
