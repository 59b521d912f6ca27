package com.ibm.team.scm.client.importz;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Delivery callbacks for the import. Both request methods take the same list type, so the same
 * accepted change sets can be handed to either one. Callers own the lists.
 */
public interface IImportDeliverHelper {
    
    /**
     * Request client to deliver given set of change sets. Order of
     * deliver is undefined and client code shall not change it. Also
     * notes that client shall not alter list passed in argument.
     * 
     * @param acceptedChangeSets Change sets to deliver
     * @param monitor Progress monitor
     * @throws IOException
     * @throws CoreException
     * @throws TeamRepositoryException
     */
    void deliver(List<? extends IChangeSetHandle> acceptedChangeSets, IProgressMonitor monitor) throws IOException, CoreException, TeamRepositoryException;

    /**
     * Request client to mark given set of change sets delivered. 
     * Order of mark delivered notification is undefined and client code 
     * shall not change it. Also notes that client shall not alter list 
     * passed in argument.
     *  
     * @param acceptedChangeSets Change sets to mark delivered
     * @param monitor Progress monitor 
     * @throws FileSystemClientException
     * @throws TeamRepositoryException
     */
    void markDelivered(List<? extends IChangeSetHandle> acceptedChangeSets, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException;

    /**
     * Tells whether deliver may be requested from this helper; the interface does not tie it to
     * markDelivered.
     */
    boolean allowsDeliver();
}
