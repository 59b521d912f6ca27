package com.ibm.team.git.common.internal;

import com.ibm.team.git.common.GitRepositoryAlreadyRegisteredException;
import com.ibm.team.git.common.IncorrectItemTypeException;
import com.ibm.team.git.common.UnsupportedProtocolException;
import com.ibm.team.git.common.model.IGitRepositoryDescriptor;
import com.ibm.team.git.common.model.IGitRepositoryDescriptorHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.MalformedURLException;

/**
 * Plain-value form of the registration REST calls. Process areas are passed as IProcessAreaHandle
 * instead of item id strings, and update and unregister take an IGitRepositoryDescriptorHandle
 * instead of a key. ownerPresent keeps the same role as in the REST wrapper and directs the
 * duplicate check during registration. updateRegisteredGitRepository receives the complete new
 * descriptor, so the caller supplies every value it wants kept. unregisterGitRepository declares
 * only TeamRepositoryException, while its REST form also declares IncorrectItemTypeException.
 */
public interface IGitRepositoryRegistrationService {
	
	/**
	 * Register the specified Git repository
	 * 
	 * @param  name                   Name to be given to the registered Git repository definition
	 * @param  description			  Description to be associated with the Git repository
	 * @param  url                    URL pointing at repository
	 * @param  ownerProcessArea       Process Area owning the registration
	 * @param  currentProcessArea     Process Area currently managing the registration definition
	 * @param  secretKey              Secret key of the repository
	 * @param  ownerPresent           Flag directing checks for existing duplicates
	 * 
	 * @return A structure containing the internal key associated with the registered Git repository definition.
	 *                  Defined as an instance of {@link IGitRepositoryDescriptor} class.
	 * 
     * @throws TeamRepositoryException If TX fails
	 * @throws GitRepositoryAlreadyRegisteredException when the repository is already registered.
	 * @throws UnsupportedProtocolException if the repository URI scheme is not supported.
	 * @throws MalformedURLException if the URL cannot be parsed.
	 */
	public IGitRepositoryDescriptor		registerGitRepository(
												String name,
												String description,
												String url,
												IProcessAreaHandle ownerProcessArea, 
												IProcessAreaHandle currentProcessArea,
												String secretKey,
												boolean ownerPresent)  
	throws TeamRepositoryException, GitRepositoryAlreadyRegisteredException, UnsupportedProtocolException, MalformedURLException;
	
	/**
	 *  Update/replace the configuration of the specified Git repository
	 *  
	 *  @param  repoHandle           Handle of the registered Git repository to be updated
	 *  @param  descriptor           The new configuration of the repository
	 *              
	 *  @return     A structure containing the internal key associated with the registered Git repository definition. 
	 *              Defined as an instance of {@link IGitRepositoryDescriptor} class.               
	 *  
	 * 	@throws  	TeamRepositoryException if the update fails.
	 *    
	 *  @throws UnsupportedProtocolException Thrown if the repository URI scheme is not supported.
	 *  
	 *  @throws MalformedURLException Thrown if the URL cannot be parsed
	 */
	public IGitRepositoryDescriptor updateRegisteredGitRepository(
										IGitRepositoryDescriptorHandle repoHandle,
										IGitRepositoryDescriptor descriptor)
	throws TeamRepositoryException, UnsupportedProtocolException, MalformedURLException;
	

	/**
	 *  Obtain the configuration of the specified registered Git repository
	 *  
	 *  @param  repoKey           UUID of the repository of interest
	 *              
	 *  @return     Structure containing the internal key associated with the registered Git repository definition. 
	 *              Defined as an instance of {@link IGitRepositoryDescriptor} class.               
	 *  
     *  @throws TeamRepositoryException if the repository cannot be retrieved
     *  
	 *  @throws     IncorrectItemTypeException When the supplied key doesn't refer to a Git repository descriptor item.
	 */
	public IGitRepositoryDescriptor getRegisteredGitRepository(String repoKey)
	throws TeamRepositoryException, IncorrectItemTypeException;
	

	/**
	 * Obtain the registered Git repository definitions associated with the given process areas
	 * 
	 * @param  processAreaHandles     Process areas to be considered for restricting the repository list
	 * @param  hintText			      Text fragment to use in limiting the list to repositories with matching fragment
	 * @param  findRecursively 		  Flag governing whether the search is done recursively
	 * @return   An array of structures containing the internal key associated with the registered Git repository definition. 
	 *               Each structure {@link IGitRepositoryDescriptor} 
	 *              
     * @throws TeamRepositoryException if the repositories cannot be retrieved.
	 */
	public IGitRepositoryDescriptor[]	getAllRegisteredGitRepositories(
													IProcessAreaHandle[] processAreaHandles,
													String hintText,          
													boolean findRecursively)   
	throws TeamRepositoryException;

	/**
	 *  Remove the definition of the specified Git repository from the server
	 *  
	 * @param  repoHandle		      Handle of the registered Git repository to be removed
     * 
	 *  @throws     TeamRepositoryException if the repository cannot be unregistered
	 */
	public void unregisterGitRepository(IGitRepositoryDescriptorHandle repoHandle)
	throws TeamRepositoryException;
	

}
