package com.ibm.team.git.common.internal;

import com.ibm.team.git.common.GitRepositoryAlreadyRegisteredException;
import com.ibm.team.git.common.IncorrectItemTypeException;
import com.ibm.team.git.common.UnsupportedProtocolException;
import com.ibm.team.git.common.internal.model.dto.GitRepositoryDescriptorDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

import java.net.MalformedURLException;

/**
 * Each request is a public final wrapper class whose public fields carry the parameters. A
 * registered repository is identified by a string key, the internal key returned in
 * GitRepositoryDescriptorDTO. Registration can fail with a duplicate error, and registration or
 * update can fail when the URL scheme is not supported or the URL cannot be parsed.
 */
public interface IGitRepositoryRegistrationRestService extends ITeamModelledRestService {
	
	/**
	 *  Register the specified Git repository
	 *  
	 *  @param  registerGitRepoParms           Parameters to the service, defined as an instance 
	 *              of {@link IGitRepositoryRegistrationRestService.ParmsRegisterGitRepository} class, which
	 *              implements the {@link IParameterWrapper} interface.
	 *              
	 *  @return     A structure containing the internal key associated with the registered Git repository definition. 
	 *              Defined as an instance of {@link GitRepositoryDescriptorDTO} class.               
	 *  
     *  @throws TeamRepositoryException if the registration fails.
	 * 
	 *  @throws GitRepositoryAlreadyRegisteredException when the repository is already registered. 
     *              
	 *  @throws UnsupportedProtocolException Thrown if the repository URI scheme is not supported.
	 *  
	 *  @throws MalformedURLException Thrown if the URL cannot be parsed
	 */
	public GitRepositoryDescriptorDTO		postRegisterGitRepository(
				ParmsRegisterGitRepository registerGitRepoParms)
	throws TeamRepositoryException, GitRepositoryAlreadyRegisteredException, UnsupportedProtocolException, MalformedURLException;
	
	/**
	 * Every field defaults to null except ownerPresent, which defaults to true. A caller that does
	 * not want the duplicate-owner check must clear that flag explicitly. The owner and the
	 * current protecting area are given as separate item ids, and they may name different process
	 * areas.
	 */
	public final class ParmsRegisterGitRepository implements IParameterWrapper {

		//--------------------------------------------------------------------
		//   Repository Identification                                      --
		//--------------------------------------------------------------------

		// Name to be given to the Registered Git Repository
		public String name			                = null;

		// Description to be associated with the Registered Git Repository
		public String description              = null;

		//--------------------------------------------------------------------
		//   Remote Git Access Parameters                                      --
		//--------------------------------------------------------------------

		// The Git clone URL of the repository
		public String url                      = null;

		//--------------------------------------------------------------------
		//   Owner Identification                                             --
		//--------------------------------------------------------------------
		
		// The long-form UUID of the area into which the repository is registered
		public String ownerItemId				= null;

		//--------------------------------------------------------------------
		//   Access Control                                                 --
		//--------------------------------------------------------------------
		
		// Current protecting process area item id (process area currently responsible for protecting this registration)
		public String currentPAItemId               	= null;

		//--------------------------------------------------------------------
		//   Authentication                                                 --
		//--------------------------------------------------------------------
		
		// Secret keyString - should always be sent using SSL
		public String secretKey					= null;
		
		// Duplicate repository owner check hint
		public boolean ownerPresent		    = true;
		
	}
	
	/**
	 *  Update/replace the configuration of the specified Git repository
	 *  
	 *  @param  updateRegisteredGitRepositoryParms           Parameters to the service, defined as an instance 
	 *              of {@link IGitRepositoryRegistrationRestService.ParmsUpdateRegisteredGitRepository} class, which
	 *              implements the {@link IParameterWrapper} interface.
	 *              
	 *  @return     A structure containing the internal key associated with the repository definition. 
	 *              Defined as an instance of {@link GitRepositoryDescriptorDTO} class.               
	 *  
     *  @throws     TeamRepositoryException if the update fails
	 * 
	 *  @throws UnsupportedProtocolException Thrown if the repository URI scheme is not supported.
	 *  
	 *  @throws MalformedURLException Thrown if the URL cannot be parsed
	 */
	public GitRepositoryDescriptorDTO		postUpdateRegisteredGitRepository(
				ParmsUpdateRegisteredGitRepository updateRegisteredGitRepositoryParms) 
	throws TeamRepositoryException, UnsupportedProtocolException, MalformedURLException;
	
	/**
	 * repoKey selects the registration to change; the remaining fields are its new content. Like
	 * registration, ownerPresent defaults to true, so ownership is reviewed unless the caller
	 * clears it.
	 */
	public final class ParmsUpdateRegisteredGitRepository implements IParameterWrapper {
		
		//--------------------------------------------------------------------
		//   DTO Content to replace with this invocation                      --
		//--------------------------------------------------------------------
		
		// The registered repository UUID as accounted by the server
        public String repoKey					= null;

        // The values to be used when writing or rewriting the associated parts
		public String name						= null;
		public String description				= null;
		public String url                       = null;
		public String ownerItemId               = null;
		// Flag directing whether Registered Git Repository ownership should be reviewed (changed)
		public boolean ownerPresent                   = true;
		public String secretKey					= null;
		/**
		 * configurationData is a single string; this interface does not define its format.
		 */
		public String configurationData			= null;

		//-------------------------------------------------------------------------------------
		//    Git References and their associated team areas                                --
		//-------------------------------------------------------------------------------------

		public String[] 		refName			= null;
		/**
		 * refName, refDescription and teamAreaItemId are parallel arrays. Index i of each
		 * describes the same Git reference, so all three must have the same length. For example,
		 * refName[1] is governed by the team area in teamAreaItemId[1].
		 */
		public String[]		    refDescription	= null;
		public String[]			teamAreaItemId	= null;

	}
	
	/**
	 *  Obtain the configuration of the specified registered Git repository
	 *  
	 *  @param  parms           Parameters to the service, defined as an instance 
	 *              of {@link IGitRepositoryRegistrationRestService.ParmsGetRegisteredGitRepository} class, which
	 *              implements the {@link IParameterWrapper} interface.
	 *              
	 *  @return     A structure containing the internal key associated with the registered Git repository definition. 
	 *              Defined as an instance of {@link GitRepositoryDescriptorDTO} class.               
	 *  
	 *  @throws     IncorrectItemTypeException When the supplied key doesn't refer to a Git repository descriptor item.
     * 
	 *  @throws     TeamRepositoryException if the repository cannot be retrieved
	 */
	public GitRepositoryDescriptorDTO getRegisteredGitRepository(ParmsGetRegisteredGitRepository parms)
	throws TeamRepositoryException, IncorrectItemTypeException;
	
	/**
	 * repoKey is the internal key returned by postRegisterGitRepository or
	 * postUpdateRegisteredGitRepository. A key that names some other item type raises
	 * IncorrectItemTypeException.
	 */
	public final class ParmsGetRegisteredGitRepository implements IParameterWrapper {
        public String repoKey							= null;
	}

	
	/**
	 *  Obtain Registered Git Repository definitions associated with the given process areas
	 *  
	 *  @param  parms           Parameters to the service, defined as an instance 
	 *              of {@link IGitRepositoryRegistrationRestService.ParmsGetAllRegisteredGitRepositories} class, which
	 *              implements the {@link IParameterWrapper} interface.
	 *              
	 *  @return     An array of structures containing the internal key associated with the registered Git repository definition. 
	 *              Each structure {@link GitRepositoryDescriptorDTO} 
	 *              
	 *  @throws     TeamRepositoryException if the repositories cannot be retrieved.
	 * 
	 */
	
	public GitRepositoryDescriptorDTO[]		getAllRegisteredGitRepositories(ParmsGetAllRegisteredGitRepositories parms) throws TeamRepositoryException;
	

	/**
	 * Several process areas may be queried at once. hintText may be left null. findRecursively
	 * defaults to false, so only the listed areas are searched unless the caller sets it.
	 */
	public final class ParmsGetAllRegisteredGitRepositories implements IParameterWrapper {

		// The long form UUIDs of the process areas for the repositories of interest to the caller   
		public String[] 		ownerItemIds = null;
		
		// Optional hint text to restrict list to those repositories with names matching this string.
		public String hintText = null;
		
		// Whether the search is done recursively
		public boolean findRecursively = false;
	}
	
	/**
	 *  Remove the definition of the specified Git repository from the server
	 *  
	 *  @param  parms           Parameters to the service, defined as an instance 
	 *              of {@link IGitRepositoryRegistrationRestService.ParmsUnregisterGitRepository} class, which
	 *              implements the {@link IParameterWrapper} interface.
	 *              
	 *  @throws     IncorrectItemTypeException When the supplied key doesn't refer to a Git repository descriptor item.
     * 
	 *  @throws     TeamRepositoryException if the repository cannot be unregistered
	 */
	public void postUnregisterGitRepository(ParmsUnregisterGitRepository parms)
	throws TeamRepositoryException, IncorrectItemTypeException;
	
	/**
	 * Uses the same key as ParmsGetRegisteredGitRepository. A key for a non-repository item raises
	 * IncorrectItemTypeException.
	 */
	public final class ParmsUnregisterGitRepository implements IParameterWrapper {
        public String repoKey							= null;
	}
	
	/**
	 * Takes no wrapper and declares no TeamRepositoryException, unlike the other calls here.
	 */
	public boolean getHideGitMenuOptions();
}
