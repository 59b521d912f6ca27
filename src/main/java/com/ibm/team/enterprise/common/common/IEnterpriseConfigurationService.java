package com.ibm.team.enterprise.common.common;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Provides client-side access to and management of {@link IEnterpriseConfiguration} objects.
 */
public interface IEnterpriseConfigurationService extends IEnterpriseService {

	/**
	 * Creates a new {@link IEnterpriseConfiguration} object and associates it with the given project area.
	 * 
	 * @param projectArea the owner of the new {@link IEnterpriseConfiguration} object.
	 * @throws IllegalArgumentException when the given project area is null.
	 */
	public IEnterpriseConfigurationHandle create(IProjectArea projectArea) throws TeamRepositoryException;

	/**
	 * Fetches the given {@link IEnterpriseConfiguration} object with the given properties requested.
	 * 
	 * @param handle	Requested {@link IEnterpriseConfiguration} object.
	 * @param props		Requested properties of the {@link IEnterpriseConfiguration} object.
	 * @return The requested {@link IEnterpriseConfiguration} object.
	 */
	public IEnterpriseConfiguration fetch(IEnterpriseConfigurationHandle handle, String[] props) throws TeamRepositoryException;
	
	/**
	 * Fetches the given {@link IEnterpriseConfiguration} object with all the properties requested.
	 * 
	 * @param handle Requested {@link IEnterpriseConfiguration} object.
	 * @return The requested {@link IEnterpriseConfiguration} object.
	 */
	public IEnterpriseConfiguration fetchComplete(IEnterpriseConfigurationHandle handle) throws TeamRepositoryException;
	
	/**
	 * Fetches the {@link IEnterpriseConfiguration} object associated with the given project area.
	 * 
	 * @param projectArea project area whose {@link IEnterpriseConfiguration} object is to be fetched.
	 * @return The {@link IEnterpriseConfiguration} object associated with the given project area.
	 */
	public IEnterpriseConfiguration fetchProjectArea(IProjectAreaHandle projectArea) throws TeamRepositoryException;
	
	/**
	 * Saves the given {@link IEnterpriseConfiguration} object into the repository.
	 * 
	 * @param enterpriseConfiguration object to be saved.
	 * @throws IllegalArgumentException when given {@link IEnterpriseConfiguration} is null
	 */
	public IEnterpriseConfigurationHandle save(IEnterpriseConfiguration enterpriseConfiguration) throws TeamRepositoryException;
	
	/**
	 *  Changes the association of the {@link IEnterpriseConfiguration} from its current project area to 'newProjectArea'. 
	 *  Thus after updating, the old project area will NOT have any {@link IEnterpriseConfiguration} object associated to it, 
	 *  while 'newProjectArea' will have it's corresponding {@link IEnterpriseConfiguration} object instead.
	 *  
	 *  @param enterpriseConfiguration The {@link IEnterpriseConfiguration} object to be re-associated.
	 *  @param newProjectArea The association of {@link IEnterpriseConfiguration} object is changes to this project area.
	 */
	public IEnterpriseConfigurationHandle updateProjectArea(IEnterpriseConfiguration enterpriseConfiguration, 
			IProjectArea newProjectArea) throws TeamRepositoryException;

}
