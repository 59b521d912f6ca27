package com.ibm.team.reports.common.service;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.reports.common.ICoreDescriptorHandle;
import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.common.IFolderDescriptorHandle;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.common.IReportDescriptorHandle;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.common.IReportQueryDescriptorHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * The report descriptor service.
 * 
 */
public interface IReportService {

	/**
	 * All report type.
	 */
	public static final int ALL = 0;

	/**
	 * Shared reports type.
	 */
	public static final int SHARED = 1;

	/**
	 * Private reports type.
	 */
	public static final int PRIVATE = 4;

	/**
	 * System reports type.
	 */
	public static final int SYSTEM = 8;

	/**
	 * Exclude micro reports type.
	 */
	public static final int EXCLUDE_MICRO = 16;

	/**
	 * Only micro reports.
	 */
	public static final int ONLY_MICRO = 32;

	/**
	 * Fetch report descriptors matching the specified criteria.
	 * 
	 * @param owner
	 *            the owner of the report or null
	 * @param projectArea
	 *            the parent project area to match or null
	 * @param processAreas
	 *            the parent process areas to match or null
	 * @param idMatch
	 *            the id to match (possibly including a single * wildcard) or null
	 * @param titleMatches
	 *            wildcard matches for the titles
	 * @param reportType
	 *            as defined in ALL, SHARED, EXCLUDE_MICRO, etc.
	 * @return the report descriptors
	 * @throws TeamRepositoryException
	 */
	public IReportDescriptor[] fetchReportDescriptors(IContributorHandle owner, IProjectAreaHandle projectArea, IProcessAreaHandle[] processAreas, String idMatch, String[] titleMatches,
			int reportType) throws TeamRepositoryException;

	/**
	 * Fetch missing shared report descriptors.
	 * 
	 * @param processArea the process area to check
	 * @return the reports
	 * @throws TeamRepositoryException
	 */
	public IReportDescriptor[] fetchMissingSharedReportDescriptors(IProcessAreaHandle processArea) throws TeamRepositoryException;

	/**
	 * Fetch missing report descriptors.
	 * 
	 * @param processArea the process area to check
	 * @param projectArea the project area to check
	 * @return the reports
	 * @throws TeamRepositoryException
	 */
	public IReportDescriptor[] fetchMissingReportDescriptors(IProcessAreaHandle processArea, IProjectAreaHandle projectArea) throws TeamRepositoryException;

	/**
	 * Fetch a report descriptor.
	 * 
	 * @param uuid
	 *            the uuid of the report descriptor
	 * @param miniToken a token for the logged in user
	 * @return the report descriptor
	 * @throws TeamRepositoryException
	 */
	public IReportDescriptor fetchReportDescriptor(String uuid, String miniToken) throws TeamRepositoryException;

	/**
	 * Save a report.
	 * 
	 * @param reportDescriptor
	 *            the report descriptor
	 * @throws TeamRepositoryException
	 */
	public void saveReportDescriptor(IReportDescriptor reportDescriptor) throws TeamRepositoryException;
	
	/**
	 * Reset a report descriptor's contents (or create it if it does not already exist)
	 * 
	 * @param reportDescriptor
	 *            the report descriptor
	 * @throws TeamRepositoryException
	 */
	public void resetReportDescriptor(IReportDescriptor reportDescriptor) throws TeamRepositoryException;

	/**
	 * Delete a report and return the deleted artifacts.
	 * 
	 * @param reportDescriptor
	 *            the report descriptor handle
	 * 
	 * @return the deleted components
	 * @throws TeamRepositoryException
	 */
	public ICoreDescriptorHandle[] deleteReportDescriptor(IReportDescriptorHandle reportDescriptor) throws TeamRepositoryException;

	/**
	 * Fetch all the root folder descriptors.
	 * 
	 * @param owner
	 *            the owner to match or null
	 * @param projectArea
	 *            the parent project area to match or null
	 * @param processAreas
	 *            the parent process areas to match or null
	 * @param reportType
	 *            as defined in ALL, SHARED, EXCLUDE_MICRO, etc.
	 * @return the root folder descriptors with no queries.
	 * @throws TeamRepositoryException
	 */
	public IFolderDescriptor[] fetchRootFolderDescriptors(IContributorHandle owner, IProjectAreaHandle projectArea, IProcessAreaHandle[] processAreas, int reportType)
			throws TeamRepositoryException;

	/**
	 * Fetch the folder descriptor under a folder descriptor.
	 * 
	 * @param owner
	 *            the owner to match or null
	 * @param projectArea
	 *            the parent project area to match or null
	 * @param processAreas
	 *            the parent process areas to match or null
	 * @param parent
	 *            the parent folder (or null)
	 * @param reportType
	 *            as defined in ALL, SHARED, EXCLUDE_MICRO, etc.
	 * @return the folder descriptors
	 * @throws TeamRepositoryException
	 */
	public IFolderDescriptor[] fetchFolderDescriptors(IContributorHandle owner, IProjectAreaHandle projectArea, IProcessAreaHandle[] processAreas, IFolderDescriptorHandle parent, int reportType)
			throws TeamRepositoryException;

	/**
	 * Save the folder and query descriptors.
	 * 
	 * @param folderDescriptor
	 *            the folder descriptor
	 * @return the returned folder & query descriptors (may be recursive)
	 * @throws TeamRepositoryException
	 */
	public ICoreDescriptorHandle[] saveFolderDescriptor(IFolderDescriptor folderDescriptor) throws TeamRepositoryException;

	/**
	 * Delete the folder descriptor and all contained artifacts
	 * 
	 * @param folderDescriptor
	 *            the folder descriptor handle
	 * @return the deleted folder & query descriptors
	 * @throws TeamRepositoryException
	 */
	public ICoreDescriptorHandle[] deleteFolderDescriptor(IFolderDescriptorHandle folderDescriptor) throws TeamRepositoryException;

    /**
     * Fetch the query descriptors.
     * 
     * @param owner
     *            the owner of the report or null
     * @param projectArea
     *            the parent project area to match or null
     * @param processAreas
     *            the parent process areas to match or null
     * @param report
     *            the report to fetch queries for
     * @param parent
     *            the folder parent (or null)
     * @param reportType
     *            as defined in ALL, SHARED, EXCLUDE_MICRO, etc.
     * @return the query descriptors
     * @throws TeamRepositoryException
     */
	public IReportQueryDescriptor[] fetchQueryDescriptors(IContributorHandle owner, IProjectAreaHandle projectArea, IProcessAreaHandle[] processAreas, IReportDescriptorHandle report, IFolderDescriptorHandle parent, int reportType)
			throws TeamRepositoryException;

	/**
	 * Save the query descriptors.
	 * 
	 * @param queryDescriptor
	 *            the query descriptor
	 * @param forceReplace
	 * 			  whether a descriptor with a duplicate name may be replaced
	 * @return the built in parent identifier
	 * @throws TeamRepositoryException
	 */
	public IFolderDescriptorHandle saveQueryDescriptor(IReportQueryDescriptor queryDescriptor, boolean forceReplace) throws TeamRepositoryException;

	/**
	 * Delete the query descriptor
	 * 
	 * @param queryDescriptor
	 *            the query descriptor handle
	 * @throws TeamRepositoryException
	 */
	public void deleteQueryDescriptor(IReportQueryDescriptorHandle queryDescriptor) throws TeamRepositoryException;

	/**
	 * Get the default process area.
	 * 
	 * @param projectArea
	 *            the project area
	 * @param contributor 
	 *          the contributor to get for (or null)
	 * @return the default process area
	 * @throws TeamRepositoryException
	 */
	public IProcessAreaHandle getDefaultProcessArea(IProjectAreaHandle projectArea, IContributorHandle contributor) throws TeamRepositoryException;

	/**
	 * Get the default preferred query
	 * 
	 * @param contributor the contributor
	 * @param projectArea the project area
	 * @return the query handle (or null)
	 * @throws TeamRepositoryException
	 */
	public IReportQueryDescriptorHandle getDefaultQueryDescriptor(IContributorHandle contributor, IProjectAreaHandle projectArea) throws TeamRepositoryException;

	/**
	 * Get the default report for this project area
	 * 
	 * @param projectArea the project area
	 * @return the report handle(or null)
	 * @throws TeamRepositoryException
	 */
	public IReportDescriptorHandle getDefaultReportDescriptor(IProjectAreaHandle projectArea) throws TeamRepositoryException;
	
	/**
	 * Set the preferred query
	 * 
	 * @param contributor the contributor
	 * @param query a query handle to set or null
	 * @throws TeamRepositoryException
	 */
	public void setDefaultQueryDescriptor(IContributorHandle contributor, IReportQueryDescriptorHandle query) throws TeamRepositoryException;


	/**
	 * Set the shared preferred query
	 * 
	 * @param processArea the process area
	 * @param query a query handle to set
	 * @throws TeamRepositoryException
	 */
	public void setDefaultTeamQueryDescriptor(IProcessAreaHandle processArea, IReportQueryDescriptorHandle query) throws TeamRepositoryException;

	/**
	 * Set the preferred report
	 * 
	 * @param projectArea the project area
	 * @param report the report handle to set or null
	 * @throws TeamRepositoryException
	 */
	public void setDefaultReportDescriptor(IProjectAreaHandle projectArea, IReportDescriptorHandle report) throws TeamRepositoryException;

	/**
	 * Using the specified report, project area and variables resolve the values.
	 * 
	 * @param projectArea
	 *            the default project area
	 * @param reportType
	 *            as defined in ALL, SHARED, EXCLUDE_MICRO, etc.
	 * @param variables
	 *            the variables with
	 * @return the values
	 * @throws TeamRepositoryException
	 */
	public String[] resolveVariables(IProjectAreaHandle projectArea, int reportType, String[] variables) throws TeamRepositoryException;
	
	/**
	 * Check for the existence of a report descriptor within the context of the specified project area.
	 * 
	 * @param projectArea
	 *            the default project area
	 * @param reportId
	 *            the report id to check for
	 * 
	 * @return true if the report already exists, false otherwise
	 * 
	 * @throws TeamRepositoryException
	 */
	public boolean doesReportDescriptorExist(IProjectAreaHandle projectArea, String reportId) throws TeamRepositoryException;
	
	/**
	 * Get the team area item UUIDs.
	 * 
	 * @param tags the names of the team area items
	 * @param ids the ids of the team area items
	 * @return the uuids for the team area items
	 * 
	 * @throws TeamRepositoryException
	 */
	public UUID[] getTeamAreaItemIds(String[] tags, String[] ids) throws TeamRepositoryException;

	/**
	 * Fetch all the supported file extensions.
	 * 
	 * @return the supported file extensions
	 * @throws TeamRepositoryException
	 */
	public String[] fetchAllSupportedFileExtensions() throws TeamRepositoryException;	
}
