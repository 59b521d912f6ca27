package com.ibm.team.enterprise.services.common.utils;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.Workspace;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Utility class to find folders within the local workspace
 */
public class Utils {

	/**
	 * Locate an IFolder handle given the name of the desired folder and the parent
	 * folder.
	 * 
	 * @param child			Name of the desired folder
	 * @param parentFolder	Parent folder to search in the workspace
	 * @param config		The common configuration utility
	 * @return				Handle to the desired folder or null if it does not exist
	 * @throws TeamRepositoryException
	 */
	public static IFolderHandle getChildFolderHandle(String child, IFolderHandle parentFolder,
			IConfigurationUtility config) throws TeamRepositoryException {
		
		// Returns null when the parent has no entries, when no entry has that name, or when the
		// entry is not a folder.
		Map<String, IVersionableHandle> entries;
		IVersionableHandle folder;
		entries = config.childEntries(parentFolder);
    	if (entries == null)
    	{
    		return null;
    	}
		folder = entries.get(child);
		if (folder instanceof IFolderHandle)
			return (IFolderHandle) folder;
		else
			return null;
	}
	
	public static InputStream getFileInputStream(IFileItem fileItem,
			IConfigurationUtility configuration) throws TeamRepositoryException {
		return configuration.getFileInputStream(fileItem);
	}

	/**
	 * Lookup and return all the files contained in a directory
	 * 
	 * @param folder			The directory to lookup
	 * @param configuration		The common configuration utility
	 * @return					Files within a directory as a List<>
	 * @throws TeamRepositoryException
	 */
	public static List<IVersionable> getFiles(IFolderHandle folder, IConfigurationUtility configuration) throws TeamRepositoryException 
	{
		// Only direct children are examined; subfolders are neither returned nor searched.
		List<IVersionable> files = new ArrayList<IVersionable>();
		Map<String, IVersionableHandle> folderMap = configuration.childEntries(folder);
		List<IVersionable> children = configuration.fetchCompleteItems(new ArrayList<IVersionableHandle>(folderMap.values()));
		for(IVersionable child : children)
		{
			// Keeps file items and drops folders and any other versionable kind.
			if(child instanceof IFileItemHandle)
				files.add(child);
		}
		return files;
	}

	/**
	 * Get the workspace's stream to which all changes will be delivered
	 * against
	 * 
	 * @param workspaceHandle
	 *            The handle of a workspace to search
	 * @param repo
	 *            A complete IRepositoryItemService
	 * @return IWorkspace of the stream or null if the supplied workspace is a
	 *         pure workspace
	 * @throws TeamRepositoryException
	 */
	public static IWorkspace getWorkspaceStream(
			IWorkspaceHandle workspaceHandle, IRepositoryItemService repo)
			throws TeamRepositoryException {
		// A stream is returned unchanged. For a workspace, this uses the default accept flow, not
		// the current one. It returns null when there are no flows, no default, or when the target
		// is not a stream.
		IWorkspace workspace = (IWorkspace) repo.fetchItem(workspaceHandle, IRepositoryItemService.COMPLETE);
		if (workspace.isStream()) {
			return workspace; // Return the stream if this already is a stream
		}
		IWorkspace stream = null;
		Workspace ws = (Workspace)workspace;
		CurrentFlows flows = ws.getCurrentFlows();
		if (flows != null) {
			// get the default accept target of the workspace
			UUID defaultFlow = flows.getDefaultAcceptFlow();
			if (defaultFlow != null) {
				// locate the target workspace
				IWorkspaceHandle flowTargetHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(defaultFlow, null);				
				if (flowTargetHandle != null) {
					IWorkspace flowTarget = (IWorkspace) repo.fetchItem(flowTargetHandle, IRepositoryItemService.COMPLETE);
					// Confirm the flow target is a stream not just a workspace
					if (flowTarget.isStream()) {
						stream = flowTarget;
					}
				}
			}
		}
		return stream;
	}
	

	/**
	 * Lookup the correspond item data for a set of item handles.
	 * 
	 * @param itemService The repository.
	 * @param itemHandles The item handles to be resolved.
	 * @param properties Which properties should be resolved.
	 * @throws TeamRepositoryException
	 * @return the the corresponding item data for given handles
	 */
	public static IItem[] getItemsFromRepository(IRepositoryItemService itemService, IItemHandle[] itemHandles, String[] properties) throws TeamRepositoryException
	{
		// Null service or handles, or an empty array, give an empty array. Null entries from the
		// fetch are dropped, so the result can be shorter than the input and positions no longer
		// match the handles.
		IItem[] results = null;
		
		if (itemService == null || itemHandles == null || itemHandles.length == 0)
			return new Item[0];
				
		final int itemHandleCount = itemHandles.length;
		final int fetchChunkSize = 2048;
		List<IItemHandle> itemHandlesList = Arrays.asList(itemHandles);
		
		// Prepare to extract items
		List<IItem> resolved = new ArrayList<IItem>(itemHandleCount);
		
		// Items are fetched in chunks of at most fetchChunkSize handles
		List<IItemHandle> itemHandlesChunk;
        // The step is the size of the chunk just fetched. For example, 5000 handles are fetched as
        // 2048, 2048 and 904.
        for (int i = 0; i < itemHandleCount; i+=itemHandlesChunk.size()) {
			// Prepare a new subset of items to extract
        	itemHandlesChunk = itemHandlesList.subList(i,Math.min(i+fetchChunkSize,itemHandleCount));
        	
			// Extract the items
			IItem[] resolveditems = itemService.fetchItems(itemHandlesChunk.toArray(new IItemHandle[itemHandlesChunk.size()]), properties);
			// Copy non-null items to out list
			int stop = resolveditems.length;
			for (int j = 0; j < stop; j++) {
				if (resolveditems[j] != null) {
					resolved.add(resolveditems[j]);
				}
			}
		}
		// Prepare output
		results = resolved.toArray(new IItem[resolved.size()]);
		
		return results;
	}
}
