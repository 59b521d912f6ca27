package com.ibm.team.reports.client;

import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.common.IFolderDescriptorHandle;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.common.IReportDescriptorHandle;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.common.IReportQueryDescriptorHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.TeamContent;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IReportManager {
	
	/**
	 * Each non-zero flag is a distinct power of two (1, 4, 8, 16, 32), so flags can be OR'd
	 * together without colliding, e.g. SHARED | SYSTEM = 9; ALL is zero and adds nothing to such a
	 * mask. A new flag needs a bit no other constant uses.
	 */
	public static final int ALL = 0;
	public static final int SHARED = 1;
	public static final int PRIVATE = 4;
	public static final int SYSTEM = 8;
	/**
	 * Exclude micro reports
	 * 
	 */
	public static final int EXCLUDE_MICRO = 16;
	/**
	 * Only display micro reports
	 */
	public static final int ONLY_MICRO = 32;

    /**
     * All remote calls below work against the repository this returns.
     */
    public ITeamRepository teamRepository();
    
    /**
     * The delete methods take only a handle, while the save methods below take the full
     * descriptor.
     */
    public void deleteFolderDescriptor(IFolderDescriptorHandle folderDescriptor, IProgressMonitor monitor)
    		throws TeamRepositoryException;
    
    public void deleteQueryDescriptor(IReportQueryDescriptorHandle reportQueryDescriptor, IProgressMonitor monitor)
    		throws TeamRepositoryException;

    public void deleteReportDescriptor(IReportDescriptorHandle reportDescriptor, IProgressMonitor monitor)
    		throws TeamRepositoryException;
    
    /**
     * Tests to see if a report descriptor with the specified name and context exists on the server
     * 
     * @param context the context (project area)
     * @param name the name of the report
     * @param monitor progress monitor
     * @return <code>true</code> if a report with that name and context already exists, and
     * <code>false</code> if it does not.
     * @throws TeamRepositoryException
     */
    public boolean doesReportDescriptorExist(IProjectAreaHandle context, String name, IProgressMonitor monitor)
			throws TeamRepositoryException;

    /**
     * @param monitor
     * 			  A monitor
     * @return List of Snapshotnames
     * @throws TeamRepositoryException
     */
    public List<String> fetchAllSnapshotNames(IProgressMonitor monitor) 
    	throws TeamRepositoryException;
    
    /**
     * @param contributor
     *            The contributor
     * @param context
     *            The context
     * @param allowedItemAreas
     *            The allowed process areas
     * @param parentFolder
     *            The parent folder
     * @param queryType
     * 			  Query Type
     * @param monitor
     * 			  A monitor
     * @return A List of folder descriptors
     * @throws TeamRepositoryException
     */
    public List<IFolderDescriptor> fetchFolderDescriptors(IContributorHandle contributor, IProjectAreaHandle context, 
    		List<IProcessAreaHandle> allowedItemAreas, IFolderDescriptorHandle parentFolder,
    		int queryType, IProgressMonitor monitor)
    		throws TeamRepositoryException;

    /**
     * @param contributor
     *            The contributor
     * @param context
     *            The context.
     * @param allowedItemAreas
     *            The allowed process areas
     * @param report
     * 			  The parent report
     * @param parentFolder
     * 			  The parent folder
     * @param queryType
     * 			  Query Type
     * @param monitor
     * 			  A monitor
     * @return List of query descriptors
     * @throws TeamRepositoryException
     */
    public List<IReportQueryDescriptor> fetchQueryDescriptors(IContributorHandle contributor, IProjectAreaHandle context,
    		List<IProcessAreaHandle> allowedItemAreas, IReportDescriptorHandle report,
    		IFolderDescriptorHandle parentFolder, int queryType, IProgressMonitor monitor)
    		throws TeamRepositoryException;

    /**
     * Fetch a report descriptor by name and id
     * 
     * @param name
     * 			  Name of the report
     * @param id
     * 			  Id of the report
     * @param monitor
     * 			  IProgressMonitor
     * @return Report Descriptor
     * @throws TeamRepositoryException
     */
    public IReportDescriptor fetchReportDescriptor(String name, String id, IProgressMonitor monitor)
    		throws TeamRepositoryException;

    /**
     * Fetch a list of report descriptors
     * 
     * @param contributor
     * 			  Contributor
     * @param context
     * 			  Context (project area)
     * @param allowedItemAreas
     * 			  The allowed process areas
     * @param excludeTitles
     * 			  Titles to exclude
     * @param queryType
     * 			  Query Type
     * @param monitor
     * 			  IProgressMonitor
     * @return List of Report Descriptors
     * @throws TeamRepositoryException
     */
    public List<IReportDescriptor> fetchReportDescriptors(IContributorHandle contributor, IProjectAreaHandle context,
    		List<IProcessAreaHandle> allowedItemAreas, List<String> excludeTitles, int queryType, IProgressMonitor monitor)
    		throws TeamRepositoryException;
    
    /**
     * Unlike the other fetches, this one is scoped by a process area rather than a contributor and
     * project area.
     */
    public List<IReportDescriptor> fetchMissingSharedReportDescriptors(IProcessAreaHandle doaConfiguration, IProgressMonitor monitor)
			throws TeamRepositoryException;

    /**
     * Fetches Root Folder Descriptors
     * 
     * @param contributor
     * 			  The contributor
     * @param context
     * 			  The context (project area)
     * @param allowedItemAreas
     * 			  The allowed process areas
     * @param queryType
     * 			  Query Type
     * @param monitor
     * 			  IProgressMonitor
     * @return List of Root Folder Descriptors
     * @throws TeamRepositoryException
     */
    public List<IFolderDescriptor> fetchRootFolderDescriptors(IContributorHandle contributor, IProjectAreaHandle context,
    		List<IProcessAreaHandle> allowedItemAreas, int queryType, IProgressMonitor monitor)
    		throws TeamRepositoryException;

    /**
     * Fetch the Snapshot Descriptor by name
     * 
     * @param name
     * 			  Name of the snapshot
     * @param monitor
     * 			  IProgressMonitor
     * @return Snapshot Descriptor
     * @throws TeamRepositoryException
     */
    public ISnapshotDescriptor fetchSnapshotDescriptorByName(String name, IProgressMonitor monitor)
    		throws TeamRepositoryException;
    
    /**
     * The default getters return handles, not full descriptors, so callers must resolve them
     * before reading any fields.
     */
    public IReportQueryDescriptorHandle getDefaultQueryDescriptor(IProjectAreaHandle context, IProgressMonitor monitor)
    		throws TeamRepositoryException;

    public IReportDescriptorHandle getDefaultReportDescriptor(IProjectAreaHandle context, IProgressMonitor monitor)
    		throws TeamRepositoryException;
    
    /**
     * The result depends on the contributor as well as the project area, so two users may get
     * different defaults for the same context.
     */
    public IProcessAreaHandle getDefaultProcessArea(IProjectAreaHandle context, IContributorHandle contributor, IProgressMonitor monitor)
    		throws TeamRepositoryException;
    
    /**
     * Declared to throw, so obtaining the service can itself fail.
     */
    public IQueryService getQueryService() throws TeamRepositoryException;
    
    public void saveFolderDescriptor(IFolderDescriptor folderDescriptor, IProgressMonitor monitor)
    		throws TeamRepositoryException;
    
    /**
     * copyAttachments is the only save option; folder and report saves take no such flag.
     */
    public void saveQueryDescriptor(IReportQueryDescriptor reportQueryDescriptor, boolean copyAttachments, IProgressMonitor monitor)
    		throws TeamRepositoryException;

    public void saveReportDescriptor(IReportDescriptor reportDescriptor, IProgressMonitor monitor)
    		throws TeamRepositoryException;
    
    /**
     * Takes a full descriptor, not a handle like the deletes.
     */
    public void resetReportDescriptor(IReportDescriptor reportDescriptor, IProgressMonitor monitor)
    		throws TeamRepositoryException;
    
    public void clearReportQueryParameters(IReportQueryDescriptor reportQueryDescriptor, IProgressMonitor monitor)
    		throws TeamRepositoryException;
    
    /**
     * Two overloads: this one takes no process area, the next one scopes the default to the given
     * process area.
     */
    public void setDefaultQueryDescriptor(IReportQueryDescriptorHandle reportQueryDescriptor, IProgressMonitor monitor)
    		throws TeamRepositoryException;

    /**
     * The default query descriptor can be set per process area here, but the getter takes only a
     * project area.
     */
    public void setDefaultQueryDescriptor(IProcessAreaHandle doa, IReportQueryDescriptorHandle reportQueryDescriptor, IProgressMonitor monitor)
    		throws TeamRepositoryException;

    /**
     * The default report descriptor is set per project area, matching its getter.
     */
    public void setDefaultReportDescriptor(IProjectAreaHandle context, IReportDescriptorHandle reportDescriptor, IProgressMonitor monitor)
    		throws TeamRepositoryException;

    /**
     * Fetch an image attached to a report
     * 
     * @param reportItemId
     * 			  Item ID of the report
     * @param imageName
     * 			  Image Name
     * @param parameters
     * 			  Parameters
     * @param monitor
     * 			  IProgressMonitor
     * @return TeamContent with the image content
     * @throws TeamRepositoryException
     */
    public TeamContent getReportImage(IReportDescriptorHandle reportItemId, String imageName, Map<String, String> parameters , IProgressMonitor monitor)
    		throws TeamRepositoryException;
    
    /**
     * Looks up a report by header text inside one project area, unlike fetchReportDescriptor,
     * which uses name and id.
     */
    public IReportDescriptor getReportDescriptor(String headerText, IProjectAreaHandle context, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * The inputs are passed as an array and the resolved values come back as an array; type
     * selects how they are resolved.
     */
    public String[] resolveVariables(IProjectAreaHandle context, int type, String[] inputs, IProgressMonitor monitor) throws TeamRepositoryException;
		
    /**
     * Resolves a group of team area identifiers to item ids.
     * 
     * @param namesOrEmails - Array of identifiers
     * @param matchSubstring - Array of values indicating search parameters for matching
     * @param monitor - progress monitor
     * @return the resolved item ids
     * @throws TeamRepositoryException
     */
    public UUID[] getTeamAreaItemIds(String[] namesOrEmails, String[] matchSubstring, IProgressMonitor monitor) throws TeamRepositoryException;
    
    /**
     * Returns all of the file extensions supported by report engines.
     * 
     * @param monitor
     * 			  IProgressMonitor
     * @return List of file extensions
     * @throws TeamRepositoryException
     */
    public List<String> fetchAllSupportedFileExtensions(IProgressMonitor monitor)
			throws TeamRepositoryException;
}
