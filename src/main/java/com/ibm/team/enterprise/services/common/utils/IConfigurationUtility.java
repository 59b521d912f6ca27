/*
 * Declares read operations on one source-control configuration: listing folder children, fetching
 * versionable states, reading file content, building project paths and walking an item's change
 * history. In ConfigurationUtility the history methods need the workspace constructor form, since
 * only that form builds a history provider.
 */
package com.ibm.team.enterprise.services.common.utils;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface IConfigurationUtility {


	// child entries
	public Map<String, IVersionableHandle> childEntriesForRoot() throws TeamRepositoryException;
	/**
	 * A null folder throws IllegalArgumentException; an unresolved folder throws
	 * ItemNotFoundException.
	 */
	public Map<String, IVersionableHandle> childEntries(IFolderHandle folderHandle) throws TeamRepositoryException;

	// fetch
	public List<IVersionable> fetchCompleteItems(List<? extends IVersionableHandle> versionableHandles) throws TeamRepositoryException;
	public IVersionable fetchCompleteItem(IVersionableHandle item) throws TeamRepositoryException;
	/**
	 * A null properties array fetches the complete item.
	 */
	public IVersionable fetchItem(IVersionableHandle item, String[] properties) throws TeamRepositoryException;

	// artifact content
	public InputStream getFileInputStream(IFileItem fileItem) throws TeamRepositoryException;
	/**
	 * Both content methods buffer the whole file in memory before returning.
	 */
	public ByteArrayOutputStream getFileOutputStream(IFileItem fileItem) throws TeamRepositoryException;

	// component and workspace
	public IComponentHandle getComponentHandle();
	public boolean isNewlyAddedComponent();
	public IWorkspace getWorkspace();
	
	// file path
	public Object[] getProjectAndPath(IFileItem file) throws TeamRepositoryException;
    /**
     * Builds a slash-led path upward from the file, e.g. /proj/src/a.c; parents with empty names
     * add no segment.
     */
    public String getPathRaw(IFileItem fileItem) throws TeamRepositoryException;
    
    public Object[] getProjectAndPath(IScmService scmService, VersionableCacheUtility vcu, IFileItem file) throws TeamRepositoryException;
	/**
	 * Ancestors are located in one call for all files, and results keep input order.
	 */
	public List<Object[]> getProjectAndPath(IScmService scmService, VersionableCacheUtility vcu, List<IFileItem> files) throws TeamRepositoryException;

    // state handles
    public List<IVersionableHandle>     getStateHandles(IVersionableHandle versionableHandle) throws TeamRepositoryException;
    /**
     * Only the first history entry is read; null means no history or no change to the item there.
     */
    public IVersionableHandle           getCurrentState(IVersionableHandle versionableHandle) throws TeamRepositoryException;

    // containing projects
    public IVersionable getProject(IVersionable versionable) throws TeamRepositoryException;

    // deleted and history
    public boolean isDeletedVersionable(IVersionableHandle versionableHandle) throws TeamRepositoryException;
    public boolean hasHistory(IVersionableHandle versionableHandle) throws TeamRepositoryException;
}
