package com.ibm.team.repository.service.mapping.internal.filter;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Implemented by ServerRenameFilter, which installs itself through the servlet bridge and removes
 * itself after the rename.
 */
public interface IInternalServerRenameFilter
{
    /**
     * Registers ServerRenameFilter as a servlet filter.
     * 
     * @throws TeamRepositoryException
     */
    public void registerServletFilter() throws TeamRepositoryException;

    /**
     * Do post process operations related to server rename event.
     * 
     * @throws TeamRepositoryException
     */
    public void postProcessServerRenameEvent() throws TeamRepositoryException;
}
