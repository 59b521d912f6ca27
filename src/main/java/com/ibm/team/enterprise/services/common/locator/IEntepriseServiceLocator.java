package com.ibm.team.enterprise.services.common.locator;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Looks up server services by their Java interface. In EntepriseServiceLocator both checks always
 * answer false, so a false answer does not mean that getService will fail.
 */
public interface IEntepriseServiceLocator {
	/** 
     * Check if the requested service interface is registered in the local repository. 
     * @param serviceInterfaceClass The service interface is registered in the local repository. 
     * @return A boolean indicating if the requested service interface is registered in the local repository. 
     */
    public <T> boolean isServiceRegistered(Class<T> serviceInterfaceClass); 
    
    /**
     * Are we allowed in this context to request the service whose interface is passed as the 
     * parameter. This is determined based on the current context and the declared strictness
     * of the service. 
     * 
     * @param serviceInterfaceClass The interface for which we request the service to validate our rights to use.
     * @return True if we are allowed to use the requested service interface, false otherwise. 
     */
    public <T> boolean isServiceRequestAllowed(Class<T> serviceInterfaceClass); 
    
    /**
     * Request the implementation of the service whose interface is passed as the argument.
     * 
     * @param serviceInterfaceClass The interface of the service for which we ask the implementation.
     * @return The implementation of the requested service or null if the implementation could not be
     *         located.
     * @throws {@link TeamRepositoryException} if any problem occurs when requesting the service instance.
     */
    public <T> T getService(Class<T> serviceInterfaceClass) throws TeamRepositoryException;
  
                                                           
    /**
     * Get the public repository URL. 
     * 
     * @return The public repository URL where to contact the repository.
     */
    public String getPublicRepositoryURL(); 

}
