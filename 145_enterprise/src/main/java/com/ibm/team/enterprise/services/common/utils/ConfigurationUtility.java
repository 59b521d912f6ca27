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

public class ConfigurationUtility implements IConfigurationUtility {

    /*-----------------------------------------------------------------------------------------------------
     * Attributes 
     *-----------------------------------------------------------------------------------------------------*/

    // SCM
    private IComponentHandle                  fComponentHandle;
    private boolean                           isNewlyAddedComponent;
	private IScmService                       fSCMService;
	private IServerSideVersionedContentService fServerSideVersionedContentService;
	private IWorkspace                        fWorkspace;
	private IBaselineHandle                   fBaselineHandle;
	private ServiceConfigurationProvider      fSCP;
	private ServiceHistoryProvider            fSHP;

	// Get State Handles
	private IRepositoryItemService   fRepositoryItemService;

	/**
	 * This is the only constructor that sets the repository item service. getStateHandles,
	 * getCurrentState and isDeletedVersionable use it to fetch change sets. isNewlyAddedComponent
	 * stays false here.
	 */
	public ConfigurationUtility(IComponentHandle componentHandle, IScmService scmService, IServerSideVersionedContentService serverSideVersionedContentService, IWorkspace workspace, IRepositoryItemService repositoryItemService) {
		this.fComponentHandle                    = componentHandle;
		this.fSCMService                         = scmService;
		this.fServerSideVersionedContentService  = serverSideVersionedContentService;
		this.fWorkspace                          = workspace;
		this.fBaselineHandle                       = null;
		this.fRepositoryItemService               = repositoryItemService;
		init();
	}

	public ConfigurationUtility(IComponentHandle componentHandle, IScmService scmService, IServerSideVersionedContentService serverSideVersionedContentService, IWorkspace workspace) {
		this(componentHandle, scmService, serverSideVersionedContentService, workspace, false);
	}

	public ConfigurationUtility(IComponentHandle componentHandle, IScmService scmService, IServerSideVersionedContentService serverSideVersionedContentService, IWorkspace workspace, boolean isNewlyAddedComponent) {
		this.fComponentHandle                    = componentHandle;
		this.fSCMService                         = scmService;
		this.fServerSideVersionedContentService  = serverSideVersionedContentService;
		this.fWorkspace                          = workspace;
		this.fBaselineHandle                       = null;
		this.isNewlyAddedComponent = isNewlyAddedComponent;
		init();
	}

	/**
	 * A baseline-based instance has no workspace, component or history provider. The history
	 * methods use the history provider, which only workspace-based instances get.
	 */
	public ConfigurationUtility(IBaselineHandle baselineHandle, IScmService scmService, IServerSideVersionedContentService serverSideVersionedContentService) {
		this.fBaselineHandle                     = baselineHandle;
		this.fSCMService                         = scmService;
		this.fServerSideVersionedContentService  = serverSideVersionedContentService;
		this.fWorkspace                          = null;
		this.fComponentHandle                    = null;
		init();
	}

	/**
	 * With a workspace, both providers are scoped to the workspace and component. Otherwise only
	 * the configuration provider is built, from the baseline.
	 */
	private void init(){
		if(fWorkspace != null){
			this.fSCP = ServiceConfigurationProvider.FACTORY.create(fWorkspace, fComponentHandle);
			this.fSHP = ServiceHistoryProvider.FACTORY.create(fWorkspace, fComponentHandle);
		} else
			this.fSCP = ServiceConfigurationProvider.FACTORY.create(fBaselineHandle);
	}

	/*-----------------------------------------------------------------------------------------------------
	 * Implementation of IConfigurationUtility
	 *-----------------------------------------------------------------------------------------------------*/

	@Override
	public Map<String, IVersionableHandle> childEntries(IFolderHandle folderHandle) throws TeamRepositoryException {
		if(folderHandle == null) throw new IllegalArgumentException();
		// One folder is sent and the single report is read back.
		FolderEntryReport interimResult = fSCMService.configurationChildEntriesMultiple(fSCP, new IFolderHandle[]{folderHandle}, null, null)[0];
		if(interimResult == null)
		    throw new ItemNotFoundException(Messages.getCommonString("ConfigurationUtility_0"));
		// The caller gets a read-only view of the report's entries.
		return Collections.unmodifiableMap(interimResult.getEntries());
	}

	@Override
	public Map<String, IVersionableHandle> childEntriesForRoot() throws TeamRepositoryException {
		FolderEntryReport interimResult = fSCMService.configurationChildEntriesForRoot(fSCP, null, null);
		if(interimResult == null)
		    throw new ItemNotFoundException(Messages.getCommonString("ConfigurationUtility_0"));
		return Collections.unmodifiableMap(interimResult.getEntries());
	}

	/**
	 * Resolve a path from the root of this configuration
	 * @param path
	 * @return the corresponding Versionable
	 * @throws TeamRepositoryException
	 */
	public IVersionableHandle resolvePathFromRoot(String[] path) throws TeamRepositoryException {
	    /* Get the project (i.e. top level folder) corresponding to the first segment of the path */
        FolderEntryReport fer = fSCMService.configurationChildEntriesForRoot(fSCP, null, null);
        Map<String, IVersionableHandle> rootFolders = fer.getEntries();
        
        // path[0] must name a top-level folder, and an empty array fails with an index exception
        // before any lookup. Example: {"proj","src","a.java"} looks up "proj" in the root, then
        // resolves {"src","a.java"} from it.
        if (rootFolders.containsKey(path[0])) {
            IVersionableHandle projectFolder = rootFolders.get(path[0]);
            
            /* Resolve the rest of the path from the project directory */
            
            // Copy the rest of the path (without the first segment) 
            String[] newPath = new String[path.length - 1];
            System.arraycopy(path, 1, newPath, 0, path.length - 1);
            
            // The cast assumes the top-level entry is a folder.
            IVersionableHandle item = fSCMService.configurationResolvePath(fSCP, (IFolderHandle) projectFolder, newPath, null, null);
            
            // Check that we found the file
            if ( item == null)
                throw new ItemNotFoundException(Messages.getCommonString("ConfigurationUtility_0")); //$NON-NLS-1$
            else
                return item;
        }
        else
            throw new ItemNotFoundException(Messages.getCommonString("ConfigurationUtility_0")); //$NON-NLS-1$
	}


	@Override
	public IVersionable fetchCompleteItem(IVersionableHandle item) throws TeamRepositoryException {
		return fetchItem(item, null);
	}

	@Override
	public IVersionable fetchItem(IVersionableHandle item, String[] properties) throws TeamRepositoryException {
		if(item == null) throw new IllegalArgumentException();
		return fetch(item, properties);
	}

	@Override
	public List<IVersionable> fetchCompleteItems(List<? extends IVersionableHandle> versionableHandles) throws TeamRepositoryException {
		return fetch(versionableHandles);
	}

	/**
	 * Gets the input stream for a file
	 * @param fileItem IFileItem 
	 * @return the file as a byte array stream
	 */
	@Override
    public InputStream getFileInputStream(IFileItem fileItem) throws TeamRepositoryException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole content is buffered in memory before the stream is returned.
        fServerSideVersionedContentService.fetchContentTrusted(fileItem, fileItem.getContent().getHash(), out );
        InputStream in  = new  ByteArrayInputStream( out.toByteArray() );
        return in;
	}
    
    /**
     * Gets the data in a file as a ByteArrayOutputStream
     * @param fileItem IFileItem 
     * @return the file as a byte array stream
     */
    @Override
    public ByteArrayOutputStream getFileOutputStream(IFileItem fileItem) throws TeamRepositoryException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        fServerSideVersionedContentService.fetchContentTrusted(fileItem, fileItem.getContent().getHash(), out);
        return out;
    }
	
	@Override
	public IComponentHandle getComponentHandle(){
		return fComponentHandle;
		
	}

	@Override
	public IWorkspace getWorkspace(){
		return fWorkspace;
	}


	/*-----------------------------------------------------------------------------------------------------
	 * Private methods
	 *-----------------------------------------------------------------------------------------------------*/

	protected IVersionable fetch(IVersionableHandle item) throws TeamRepositoryException {
		return fetch(item, null);
	}

	protected IVersionable fetch(IVersionableHandle item, String[] properties) throws TeamRepositoryException {
		List result = Arrays.asList(fSCMService.configurationFetch(fSCP, new IVersionableHandle[] { item }, properties, null, null));
		IVersionable v = (IVersionable)result.get(0);
		if(v == null)
		    throw new ItemNotFoundException(Messages.getCommonString("ConfigurationUtility_0"));
		return v;
	}


	private List fetch(List versionableItems) throws TeamRepositoryException
	{
		if(versionableItems == null)
		    throw new IllegalArgumentException();
		// Every element is checked before the first server call, so one null or non-handle element
		// fails the whole request with nothing fetched.
		for(Object element : versionableItems){
			if(element == null)
			    throw new IllegalArgumentException();
			if(element instanceof IVersionableHandle){
				continue;
			}
			throw new IllegalArgumentException();
		}

		List<IVersionable> states = new ArrayList<IVersionable>(versionableItems.size());
		int left = versionableItems.size();
		int i = 0;
		// Fetches in slices of at most 2048 handles per server call, keeping input order. For
		// example, 5000 handles go out as 2048, 2048 and 904. An empty list makes no call and
		// yields an empty list.
		while( left > 0 )
		{
			// Fetch in batches of at most 2048 items
			int from = i * 2048;
			int size = Math.min(2048, left);
			List result = Arrays.asList(fSCMService.configurationFetch(fSCP, (IVersionableHandle[])versionableItems.subList(from, from+size).toArray(new IVersionableHandle[size]),
					null, null, null));
			states.addAll(result);
			left -= size;
			i++;
		}

		// The returned list is fixed-size. Fetched states are not null-checked here, unlike the
		// single-item fetch.
		IVersionable[] result = states.toArray(new IVersionable[states.size()]);
		return Arrays.asList(result);
	}

	public IFolderHandle getParent(IVersionableHandle versionableHandle) throws TeamRepositoryException
	{
		if(versionableHandle == null)
		    throw new IllegalArgumentException();
		IVersionable versionable = fetch(versionableHandle);
		IFolderHandle parent = versionable.getParent();
		return parent;
	}


	@Override
	public Object[] getProjectAndPath(IFileItem file) throws TeamRepositoryException {

		Object[] results = new Object[2];
		IFolderHandle parentHandle = file.getParent();
		ArrayList<String> pathSegments = new ArrayList<>();
		pathSegments.add(file.getName());
		IFolder parentFolder = null, oldParentFolder = null;
		// Walks up to the topmost folder. When the loop ends, parentFolder holds the topmost
		// folder and oldParentFolder the one just below it. If the file sits directly in the
		// topmost folder, or has no parent, the project slot stays null.
		while(parentHandle != null) {
			oldParentFolder = parentFolder;
			parentFolder = (IFolder) VersionableCacheUtility.getVersionableCacheUtility().fetchVersionable(this, parentHandle);
			parentHandle = parentFolder.getParent();
			pathSegments.add(parentFolder.getName());
		}
		// oldParentFolder should be our project, we just call him the parentFolder so far because we didn't know
		results[0] = oldParentFolder;

		StringBuffer path = new StringBuffer();
		// Segments were collected file first, so they are read back in reverse. Empty names are
		// skipped, and no separator follows the file name. Example: segments [a.java, src, proj,
		// ""] give "proj/src/a.java", with the project name included.
		for (int i=pathSegments.size()-1; i>=0; i--) {
		    if (!"".equals(pathSegments.get(i))) {
		        path.append(pathSegments.get(i));
		        if(i != 0) {
		            path.append("/"); //$NON-NLS-1$
		        }
		    }
		}
		results[1] = path.toString();
		return results;
	}

	/**
	 * Gets the relative path of a file item in a configuration, starting with 
	 * and project. No formatting.
	 * @param fileItem IFileItem, file  from repository
	 * @return String path of file, e.g. /DevOpsExamplePL/DevOpsExamplePL/bm/phplaunch.php
	 * 
	 */
	@Override
	public String getPathRaw(IFileItem fileItem) throws TeamRepositoryException {

	    // Starting at the file, iterate up the parents to build the path
	    StringBuffer buffer = new StringBuffer ("/".concat(fileItem.getName())); //$NON-NLS-1$
	    // Each folder with a non-empty name is prepended, so the result always starts with "/",
	    // e.g. "/proj/src/a.java". The walk stops early if the cache returns no folder.
	    IFolderHandle parentHandle = fileItem.getParent();
	    while (parentHandle != null) {
	        IFolder folder = (IFolder) VersionableCacheUtility.getVersionableCacheUtility().fetchVersionable(this, parentHandle);
	        if (folder != null) {
	            if (folder.getName().length() > 0)
	                buffer.insert(0, "/".concat(folder.getName())); //$NON-NLS-1$
	            parentHandle = folder.getParent();
	        }
	        else
	            parentHandle = null;
	    }

	    return buffer.toString();
	}

	@Override
	public Object[] getProjectAndPath(IScmService scmService, VersionableCacheUtility vcu, IFileItem file) throws TeamRepositoryException{
		// Builds a provider from the workspace and component instead of using fSCP.
		ServiceConfigurationProvider scp = ServiceConfigurationProvider.FACTORY.create(this.getWorkspace(), this.getComponentHandle());
		IAncestorReport[] reports = scmService.configurationLocateAncestors(scp, new IVersionableHandle[]{file}, null, null);

		return getProjectPathPair(reports[0], vcu);
	}

	@Override
	public List<Object[]> getProjectAndPath(IScmService scmService, VersionableCacheUtility vcu, List<IFileItem> files) throws TeamRepositoryException{
		List<Object[]> results = new ArrayList<>(files.size());

		ServiceConfigurationProvider scp = ServiceConfigurationProvider.FACTORY.create(this.getWorkspace(), this.getComponentHandle());
		// One ancestor lookup covers all files. Reports are read by index, so report i is taken to
		// belong to file i.
		IAncestorReport[] reports = scmService.configurationLocateAncestors(scp, files.toArray(new IVersionableHandle[files.size()]), null, null);
		for(int i = 0; i < files.size(); i++) {
			results.add(i, getProjectPathPair(reports[i], vcu));
		}

		return results;
	}

	/**
	 * 
	 * @param report - an IAncestorReport
	 * @param vcu - a VersionableCacheUtility
	 * @return the array containing the project IFolder (or it's name as a String if the cache misses) as the first element and the path as the second element
	 * @throws TeamRepositoryException
	 */
	private Object[] getProjectPathPair(IAncestorReport report, VersionableCacheUtility vcu) throws TeamRepositoryException{
		List<INameItemPair> pathnamePairs = report.getNameItemPairs();
		List<Object> pathPairs = new ArrayList<>();
		StringBuilder pathBuilder = new StringBuilder();

		// The first pair with a non-empty name is taken as the project and kept out of the path.
		// Empty-named pairs are skipped wherever they appear.
		for(INameItemPair pair : pathnamePairs){
			if(pair.getName() == null || pair.getName().isEmpty()){
				// skip and go on
				continue;
			} else {
				if(pathPairs.isEmpty()) {
					IVersionable versionable = vcu.fetchVersionable(this, pair.getItem()); // the project (maybe its name (if we can't find it in the cache))
					if(versionable instanceof IFolder) {
						pathPairs.add(versionable);
						continue; //don't add the projects name to the path
					} else {
						pathPairs.add(pair.getName());
						continue; //if everything fails, we will use just a String which is the name (this shouldn't occur normally)
					}
				}
			}
			pathBuilder.append(pair.getName()).append("/"); //$NON-NLS-1$
		}
		// Any appended name leaves at least two characters, so this holds whenever a name follows
		// the project. The array therefore has two elements, e.g. [proj folder, "src/a.java"]. It
		// has one element when only the project is named, and none when no pair is named.
		if(pathBuilder.length() > 1) {
			pathBuilder.deleteCharAt(pathBuilder.length()-1); //remove the last "/"
			pathPairs.add(pathBuilder.toString());
		}

		return pathPairs.toArray(new Object[pathPairs.size()]);
	}
	
	/**
	 * Get the path of the item represented by specified ancestor <code>report</code>.
	 * 
	 * @param report to take use of (the name item pairs contained in it)
	 * @return path as as relative path with '/' separators i.e. a/b/c.txt
	 * @throws TeamRepositoryException in case of a repo api failure
	 */
	public static final String getPath(IAncestorReport report) throws TeamRepositoryException {
		if (report == null) {
			return null;
		}
		// Construct the path
		List<INameItemPair> pathnamePairs = report.getNameItemPairs();
		// Returns null for a missing report or no pairs, but "" when every pair name is empty. The
		// project name is kept and there is no leading slash, e.g. "proj/src/a.java".
		if (pathnamePairs.isEmpty()) {
			return null;
		}
		StringBuilder buf = new StringBuilder(100);
		for(INameItemPair pair : pathnamePairs){
			if (pair.getName() == null || pair.getName().isEmpty()) {
				// skip and go on
			} else {
				if (buf.length() != 0) {
					buf.append('/'); 
				}				
				buf.append(pair.getName());
			}
		}
		return buf.toString();
	}

	// Get State Handles

	/**
	 * Gets a list of state handles, one for each change set which includes the specified item
	 * @param versionableHandle IVersionableHandle item to retrieve state handles for
	 * @return ArrayList of IVersionableHandle
	 */
	@Override
	public List<IVersionableHandle> getStateHandles (IVersionableHandle versionableHandle) throws TeamRepositoryException {

		// Asks for the whole history and makes one complete change set fetch per entry. Change
		// sets without an after-state for the item are dropped, so the list can be shorter than
		// the history.
		ChangeHistoryEntry[] chEntries = fSCMService.getHistoryForVersionable(fSHP,  versionableHandle, Integer.MAX_VALUE, true, null, null);				
		List<IVersionableHandle> stateHandles = new ArrayList<IVersionableHandle>(chEntries.length);
		IChangeSet changeSet;
		IVersionableHandle stateHandle;

		// Process each change set returned
		for (ChangeHistoryEntry chEntry : chEntries) {

			// Fetch the full change set
			changeSet = (IChangeSet) fRepositoryItemService.fetchItem(chEntry.getChangeSet(), IRepositoryItemService.COMPLETE);

			// If the file is changed in this changeset, add it to the list
			if ((stateHandle = getStateHandle(changeSet, versionableHandle)) != null)
				stateHandles.add(stateHandle);
		}
		return stateHandles;
	}


	/**
	 * Gets the state handle of the item in the first change set of its history.
	 * @param versionableHandle IVersionableHandle item to retrieve state handles for
	 * @return IVersionableHandle
	 */
	@Override
	public IVersionableHandle getCurrentState (IVersionableHandle versionableHandle) throws TeamRepositoryException {

		ChangeHistoryEntry[] chEntries = fSCMService.getHistoryForVersionable(fSHP,  versionableHandle, Integer.MAX_VALUE, true, null, null);				
		IChangeSet changeSet;

		// Entry 0 is treated as the current state, as in isDeletedVersionable. Returns null when
		// there is no history, or when that change set leaves no after-state for the item.
		if (chEntries != null && chEntries.length > 0) {

			// Fetch the full change set
			changeSet = (IChangeSet) fRepositoryItemService.fetchItem(chEntries[0].getChangeSet(), IRepositoryItemService.COMPLETE);

			// return the current handle
			return getStateHandle(changeSet, versionableHandle);
		}
		return null;
	}

	@Override
	public boolean isDeletedVersionable(IVersionableHandle versionableHandle) throws TeamRepositoryException {
		// Only one history entry is requested, since only entry 0 is inspected. No history counts
		// as not deleted.
		ChangeHistoryEntry[] chEntries = fSCMService.getHistoryForVersionable(fSHP,  versionableHandle, 1, true, null, null);
		IChangeSet changeSet;
		IVersionableHandle stateHandle;

		if (chEntries != null && chEntries.length > 0) {

			// Fetch the full change set
			changeSet = (IChangeSet) fRepositoryItemService.fetchItem(chEntries[0].getChangeSet(), IRepositoryItemService.COMPLETE);

			// If the state handle is null, the artifact has been deleted and no 'after' state exists. 
			stateHandle = getStateHandle(changeSet, versionableHandle);
			if (stateHandle == null) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public boolean hasHistory(IVersionableHandle versionableHandle) throws TeamRepositoryException {

		ChangeHistoryEntry[] chEntries = fSCMService.getHistoryForVersionable(fSHP,  versionableHandle, Integer.MAX_VALUE, true, null, null);				

		if (chEntries != null && chEntries.length > 0) 
			return true; 
		else
			return false;
	}

	/**
	 * Gets the state handle for a specific versionable, out of a changeset 
	 */
	private IVersionableHandle getStateHandle(IChangeSet changeSet, IVersionableHandle versionableHandle) throws TeamRepositoryException{

		// Get the list of changes
		Iterator iterator = changeSet.changes().iterator();

		IChange c;   
		// process the changes
		while (iterator.hasNext()) {
			// The first change for the item decides. A null after-state and an item absent from
			// the change set both give null.
			c = (IChange) iterator.next();
			// if the file matches, return the present state
			if (c.item().sameItemId(versionableHandle))  
				return c.afterState();
		}
		return null;
	}

    @Override
    public IVersionable getProject(IVersionable versionable) throws TeamRepositoryException {
   	ServiceConfigurationProvider scp = null;
        if(fWorkspace != null) {
   	    // A provider is built only when exactly one component of the workspace holds the
   	    // versionable. None or several components give null.
   	    IComponentHandle[] componentHandles = fSCMService.getComponentsContainingVersionable(fWorkspace, versionable, null, null);
   	    if(componentHandles.length == 1)
   	        scp = ServiceConfigurationProvider.FACTORY.create(fWorkspace, componentHandles[0]);
   	} else if(fBaselineHandle != null) {
   	    scp = ServiceConfigurationProvider.FACTORY.create(fBaselineHandle);
   	}

        if(scp == null) return null;
        IAncestorReport[] reports = fSCMService.configurationLocateAncestors(scp, new IVersionableHandle[]{versionable}, null, null);
        if(reports == null || reports.length == 0)
            return null;

        List<INameItemPair> pathnamePairs = reports[0].getNameItemPairs();
        // Pair 0 is taken as the root and pair 1 as the project. That needs at least a root, a
        // project and one item below it, so asking for a project folder itself yields null.
        if(pathnamePairs.size() < 3) return null;
        INameItemPair projectNameItemPair = pathnamePairs.get(1);
        IVersionable[] versionables = fSCMService.configurationFetch(scp, new IVersionableHandle[]{projectNameItemPair.getItem()}, IScmService.COMPLETE, null, null);
        return versionables[0];
    }

    @Override
    public boolean isNewlyAddedComponent() {
        return isNewlyAddedComponent;
    }
}
