package com.ibm.team.enterprise.scd.client;

import com.ibm.team.enterprise.scd.common.api.IScanResultAPI;
import com.ibm.team.enterprise.scd.common.api.IScdPropertyFactory;
import com.ibm.team.enterprise.scd.common.api.IScdPropertyFile;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This is the public client SCD API. The API includes methods required to manipulate SCD property files and source files. 
 *  
* <p>Users must have read permission on the component to which the stream containing the source files belongs to 
 * manipulate SCD property files using this API. Users must have 'Manage SCD' permission on the component to which the 
 * stream containing the source files belongs to manipulate source code without SCD property files using this API.</p>
 *
 */
public interface IScdClientAPI {
	
	/**
	 * Creates or updates a set of SCD property files. If an SCD property file already exists, it is updated to have the
	 * properties set in the specified SCD property file, leaving all other properties untouched. If an associated 
	 * file item does not exist, an exception is thrown.
	 * 
	 * @param workspaceHandle {@link IWorkspaceHandle} - The workspace handle to link to each SCD property file.
	 * @param scdPropertyFiles {@link IScdPropertyFile []} - The SCD property files to set.
	 * @param flags int - The types of property set operations to perform. Multiple flags maybe specified using |.
	 * @param progressMonitor {@link IProgressMonitor} - The progress monitor to use.
	 * @throws TeamRepositoryException
	 */
	public void setSourceCodeData(final IWorkspaceHandle workspaceHandle, final IScdPropertyFile[] scdPropertyFiles, 
			final int flags, final IProgressMonitor progressMonitor) throws TeamRepositoryException;
	
	/**
	 * Returns the SCD properties for the specified set of source files.
	 * @param workspaceHandle {@link IWorkspaceHandle} - The workspace handle to fetch properties from.
	 * @param fileItemHandles {@link IFileItemHandle []} - The file item handles to fetch SCD properties for.
	 * @param progressMonitor{@link IProgressMonitor} - The progress monitor to use.
	 * @return {@link IScdPropertyFile []} - The SCD properties for the file item handles. 
	 * The same length as the input array of file items. Some of the values may be null.
	 * @throws TeamRepositoryException
	 */
	public IScdPropertyFile[] getSourceCodeData(final IWorkspaceHandle workspaceHandle, 
			final IFileItemHandle[] fileItemHandles, final IProgressMonitor progressMonitor) 
					throws TeamRepositoryException;
	
	/**
	 * Deletes the source code data associated with the specified file item handles in the specified stream handle.
	 * As part of the delete operation users can control 
	 * what properties to keep and also delete the SCD property file if the property set is empty after the delete.
	 * @param workspaceHandle {@link IWorkspaceHandle} - The workspace handle to change the source code data.
	 * @param fileItemHandles {@link IFileItemHandle []} - The file item handles to delete SCD data from.
	 * @param keepAudit boolean - If set, keep the audit information (last analyzed date, etc.). 
	 * Use this parameter to make sure we keep a record of the file having been analyzed, even if the results were deleted.
	 * @param flags int - The types of property set operations to perform. Multiple flags maybe specified using |.
	 * @param progressMonitor {@link IProgressMonitor} - The progress monitor to use.
	 * @throws TeamRepositoryException
	 */
	public void deleteSourceCodeData(final IWorkspaceHandle workspaceHandle, 
			final IFileItemHandle[] fileItemHandles, final boolean keepAudit, final int flags,
			final IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * This API call adds a set of SCD property files to the specified stream. If separate data is being added, the API call appends
	 * the data to existing SCD property files that have the same name, the optional owner also matching if used. If an
	 * SCD property file with the same name and the optional owner does not exists, one is created. If an associated file
	 * item does not exist, an exception is thrown.
	 * 
	 * @param workspaceHandle {@link IWorkspaceHandle} - The workspace handle to link to each SCD property file.
	 * @param scdPropertyFiles {@link IScdPropertyFile []} - The SCD property files to write or append to.
	 * @param flags int - The types of property set operations to perform. Multiple flags maybe specified using |.
	 * @param append boolean - If set, append separate data to SCD property files shared by its name and owner, if the owner was included in the search.
	 * @param progressMonitor {@link IProgressMonitor} - The progress monitor to use.
	 * @throws TeamRepositoryException
	 */
	public void appendSourceCodeData(final IWorkspaceHandle workspaceHandle, final IScdPropertyFile[] scdPropertyFiles, 
			final int flags, final boolean append, final IProgressMonitor progressMonitor) 
					throws TeamRepositoryException;

	/**
	 * This API call replaces a set of SCD property files in the specified stream. If separate data is being replaced, the API call replaces
	 * the data from existing SCD property files that have the same name, the optional owner also matching if used. If an
	 * SCD property file with the same name and the optional owner does not exists, one is created. If an associated file
	 * item does not exist, an exception is thrown.
	 * 
	 * @param workspaceHandle {@link IWorkspaceHandle} - The workspace handle to link to each SCD property file.
	 * @param scdPropertyFiles {@link IScdPropertyFile []} - The SCD property files to write or replace to.
	 * @param flags int - The types of property set operations to perform. Multiple flags maybe specified using |.
	 * @param replace boolean - If set, replace separate data from SCD property files shared by its name and owner, if the owner was included in the search.
	 * @param progressMonitor {@link IProgressMonitor} - The progress monitor to use.
	 * @throws TeamRepositoryException
	 */
	public void replaceSourceCodeData(final IWorkspaceHandle workspaceHandle, final IScdPropertyFile[] scdPropertyFiles, 
			final int flags, final boolean replace, final IProgressMonitor progressMonitor) 
					throws TeamRepositoryException;

	/**
	 * Scans a set of file versionables in the context of the specified workspace.
	 * @param versionableHandles the versionables to scan
	 * @param workspaceHandle the workspace the versionables belong to
	 * @param addScanResult whether a scan result should be added
	 * @return the result of the scan
	 * @throws TeamRepositoryException on error
	 */
	public IScanResultAPI scanFiles(final IVersionableHandle[] versionableHandles, 
											final IWorkspaceHandle workspaceHandle, 
											final boolean addScanResult)
			throws TeamRepositoryException;
	
	/**
	 * Creates a factory to simplify the creation of a set of SCD property files.
	 * @return {@link IScdPropertyFactory} - The SCD property factory to use.
	 */
	public IScdPropertyFactory createScdPropertyFactory();
}
