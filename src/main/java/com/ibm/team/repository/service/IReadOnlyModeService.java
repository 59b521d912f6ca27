package com.ibm.team.repository.service;

import com.ibm.team.repository.common.ReadOnlyModeException;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A service interface to get notifications on the read only mode lock. In
 * normal operations the read only mode is locked by JTS. For advanced
 * operations, creating or removing other locks might be requested to prevent
 * the normal read only mode of JTS (e.g. creation or recovery of repository
 * item histories). A lock should always be created with a ReadOnlyMode
 * exception class to define which exception will be thrown on a general write
 * action.
 * <p>
 * To retrieve an instance of this service use:
 * 
 * <pre>
 * ReadOnlyModeService roService = (ReadOnlyModeService) ServiceLocator.getServiceWithSharedLibraries(REPOSITORY_BUNDLE_ID,
 *                                 				ReadOnlyModeService.class, null);
 * </pre>
 *
 */

public interface IReadOnlyModeService {
    
    /** 
     * Tells whether read-only mode is on or not
     * 
     * @return true if the server is set in read-only mode
     */
    public boolean isReadOnlyMode() throws TeamRepositoryException; 
    
    /** 
     * Add a read-only mode lock
     * 
     * @param lockId A unique id for the lock
     * @param readOnlyModeError The exception class that should be used to generate the 
     *        read-only mode exception a general write action would throw.
     */
    public void addLock(String lockId, Class<? extends ReadOnlyModeException> readOnlyModeError) throws TeamRepositoryException;
    
    /**
     * Remove a read-only mode lock
     * 
     * @param lockId The unique id that was used to create the lock
     */
    public void removeLock(String lockId) throws TeamRepositoryException;
    
    /**
     * Indicate whether a lock with the given id exists.
     * 
     * @param lockId A unique id for the lock
     * @return True if the lock exists.
     */
    public boolean isLockPresent(String lockId) throws TeamRepositoryException;
    
    /**
     * Retrieve the list of ids of all active locks.
     * 
     * @return An array of all active lock ids 
     */
    public String[] getLocks() throws TeamRepositoryException;
    
    /**
     * Assert that no read-only locks are active.
     * @throws ReadOnlyModeException
     */
    public void assertNotReadOnlyMode() throws ReadOnlyModeException, TeamRepositoryException;
}
