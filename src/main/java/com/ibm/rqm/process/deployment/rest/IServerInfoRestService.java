package com.ibm.rqm.process.deployment.rest;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

/**
 * Rest service providing server information, such as versions and whether a process area is self-linked.
 */
public interface IServerInfoRestService extends ITeamModelledRestService {
	
	/**
	 * Marker for a version that cannot be determined.
	 */
	public static String UNKNOWN_VERSION = "UNKNOWN"; //$NON-NLS-1$
	
	/**
	 * System Property to read to determine whether the server has Configuration Management support enabled.
	 */
	public static String CONFIGURATION_AWARE_SYSTEM_PROPERTY = "com.ibm.team.repository.service.internal.configurationAware"; //$NON-NLS-1$
	
	/**
	 * 
	 * @return the version information of RQM.
	 */
	public String[] getRQMVersions();
	
	/**
	 * 
	 * @return the version numbers for all known bundle versions.
	 */
	public String[] getAllBundleVersions();
	/**
	 * Given a project area, checks if it is self linked.
	 * @param params 
	 * @return true if project area is self linked, false otherwise.
	 * @throws TeamRepositoryException 
	 */
	public boolean getIsSelfLinkedProject(final ParamsGetIsSelfLinkedProject params) throws TeamRepositoryException;
	
	/**
	 * Determine if team area support is enabled for the given project area.
	 * @param processArea is the project area to check for team area
	 * @return true iff team support is enabled for the given project area
	 * @throws TeamRepositoryException 
	 */
	public boolean isTeamAreaSupportEnabled(IProjectAreaHandle processArea) throws TeamRepositoryException;
	
	/**
	 * Determine if server is configured with Configuration Management support enabled.
	 * @return true iff the server has Configuration Management enabled
	 * @throws TeamRepositoryException 
	 */
	public boolean getIsConfigurationAware() throws TeamRepositoryException;
	
	/**
	 * @return the public repository URL.
	 */
	public String getPublicRepositoryURL();
	
	/**
	 * This returns the Project Area item UUID.
	 * @param params
	 * @return String - return project area item uuid
	 * @throws TeamRepositoryException
	 */
	public String getProjectAreaUUID(ParamsGetProjectAreaSettingsInfo params) throws TeamRepositoryException;
	
	
	/**
	 * Parameter wrapper object for the rest service to identify a process area.
	 */
	static class ParamsGetIsSelfLinkedProject implements IParameterWrapper
	{
		/**
		 * Plain public String field, unlike the handle taken by isTeamAreaSupportEnabled.
		 */
		public String processArea;
	} 
	
	/**
	 * Parameter wrapper object for the rest service to identify a project area.
	 */
	static class ParamsGetProjectAreaSettingsInfo implements IParameterWrapper
	{
		/**
		 * Read by getProjectAreaUUID. It is named processArea, although this wrapper identifies a
		 * project area.
		 */
		public String processArea;
	} 

}
