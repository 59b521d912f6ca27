package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * This interface enables component to enforce special access control requirements upon its
 * repository items against all access originating from the central services of the repository.
 * 
 * This interface is typically used in situations where
 * impact on a scalable system currently somewhat impede the normal operation of a component
 * at runtime, so we look to minimize footprint there.
 */
public interface IRepositoryItemAccessValidator {

	/**
	 * Ascertain, as part of determining to allow clients a content dereference operation, whether such a
	 * dereference operation against an item is read protected in the particular context of the client in
	 * such a case.
	 * <p>
	 * Two variables are presented in this context: firstly, what mode the server is in (note that the operation
	 * decision will correspond likely to identifying anything more that an online-debug mode as a privileged restriction)
	 * </P>
	 * 
	 * @param serverMode the mode the server is in
	 * @param handle the handle of the item to query
	 * 
	 * @return true if the read is allowed
	 * 
	 * @throws TeamRepositoryException
	 */
    public boolean isReadAllowed (IRepositoryItemAccessValidationService.ServerMode serverMode, IItemHandle handle)
		throws TeamRepositoryException;
    
    /**
     * Ascertain, as part of determining to allow a service to commit a top-level operation at the central store, whether 
     * such a save operation against an item is a write protected in the particular context of the client asking for
     * such an operation to commit.
     * <p>
     * Two variables are presented in this context: firstly, what mode the server is in (note that the operation
     * decision will correspond likely to identifying anything more that an online-debug mode as a privileged restriction)
     * </P>
     * 
     * @param serverMode the mode the server is in
     * @param handle the handle of the item to query
     * 
     * @return true if the write is allowed
     * 
     * @throws TeamRepositoryException
     */
	public boolean isWriteAllowed (IRepositoryItemAccessValidationService.ServerMode serverMode, IItemHandle handle)
		throws TeamRepositoryException;

}
