package com.ibm.team.enterprise.scd.common.api;

import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IWorkspaceHandle;

/**
 * API for accessing the SCD Service.
 */
public interface IScdServiceAPI 
{
    /** The default amount of time to wait for */
    public static final int DEFAULT_MAX_UPDATE_WAIT_TIME = 600;

    /**
     * Add source code data to the files list.
     *  
     * This attaches one or more properties of data to a list of files
     * that currently reside in a workspace.
     * 
     * @param workspace The workspace to find files.
     * @param files The list of files to update scd.
     * 
     * @throws TeamRepositoryException
     *   - if any of the files passed are not found in the repository
     *   - if there is a problem communicating with the server
     */
    void setSourceCodeData(IWorkspaceHandle workspace, IScdPropertyFile files[],
            int maxWaitTime) throws TeamRepositoryException;

    /**
     * Retrieves source code data for the provided files.
     * 
     * @param workspace The workspace to find files.
     * @param files   
     * 
     * @return
     *   a list of scd property files, one per requested files
     *  
     * @throws TeamRepositoryException
     *   - if any of the files passed are not found in the repository
     *   - if there is a problem communicating with the server
     */
    IScdPropertyFile[] getSourceCodeData(IWorkspaceHandle workspace,
            IFileItemHandle files[]) throws TeamRepositoryException;
    
    /**
     * Deletes source code data for the provided files.
     * 
     * @param workspace  The workspace to find the files.
     * @param files    The list of files to add, replace, or delete source code data.
     * 
     * @throws TeamRepositoryException
     *   - if any of the file passed are not found in the repository
     *   - if there is a problem communicating with the server
     */
    void deleteSourceCodeData(IWorkspaceHandle workspace,
            IFileItemHandle files[], boolean continueOnError, int maxWaitTime)
                    throws TeamRepositoryException;

    /**
     * Appends new source code data to the files list.
     * 
     * This attaches the properties of data provided to the files
     * in the ScdPropertyFile passed. This is additive to the current
     * source code data associated with the files.
     *  
     * @param workspace The workspace to find files.
     * @param files The list of files to update scd.
     * @param waitForUpdate  flag to indicate if the service should wait for the update to finish
     * before returning.
     * 
     * @throws TeamRepositoryException
     *   - if any of the files passed are not found in the repository
     *   - if there is a problem communicating with the server
     */
    void appendSourceCodeData(IWorkspaceHandle workspace,
            IScdPropertyFile files[], int maxWaitTime, boolean waitForUpdate)
                    throws TeamRepositoryException;

    /**
     * Replaces source code data for all the files passed.
     * 
     * This attaches the properties of data provided to the files
     * in the ScdPropertyFile passed. This removes all source code data 
     * that is currently associated with the scd files. The scd files that
     * are passed must match the size of the files.
     * 
     * @param workspace The workspace to find the files.
     * @param files    The list of files to add, replace, or delete source code data.
     * @param waitForUpdate  flag to indicate if the service should wait for the update to finish
     * before returning.
     * 
     * @throws TeamRepositoryException
     *   - if any of the file passed are not found in the repository
     *   - if there is a problem communicating with the server
     */
    void replaceSourceCodeData(IWorkspaceHandle workspace,
            IScdPropertyFile files[], int maxWaitTime, boolean waitForUpdate)
                    throws TeamRepositoryException;

}
