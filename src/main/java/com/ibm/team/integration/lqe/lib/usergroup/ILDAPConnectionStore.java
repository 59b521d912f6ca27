/*
 * Declares the storage contract for LDAP connection records: listing them, lookup by id, adding,
 * updating and removing them, plus reading and setting which connection id is primary. Every
 * method declares a storage exception. Update and remove take a version argument alongside a
 * stale-data exception.
 */
package com.ibm.team.integration.lqe.lib.usergroup;

import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupDuplicateKeyException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupInvalidInputException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupResourceNotFoundException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupStaleDataException;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupStorageException;

public interface ILDAPConnectionStore
{
    public RestSet<ILDAPConnection> getAllConnections() throws UserGroupStorageException;

    /**
     * Declares a not-found exception for an id that has no stored connection, in addition to
     * storage failure.
     */
    public ILDAPConnection getConnectionById(String id)
                                                                throws UserGroupStorageException,
                                                                UserGroupResourceNotFoundException;
    
    /**
     * Adding can be refused as a duplicate key or as invalid input, and returns a connection
     * object rather than void.
     */
    public ILDAPConnection addConnection(ILDAPConnection connection)
                                                                        throws UserGroupStorageException,
                                                                        UserGroupDuplicateKeyException,
                                                                        UserGroupInvalidInputException;

    /**
     * The version is passed separately from the connection and is paired with the stale-data
     * exception. Invalid input and an unknown connection are also declared failures.
     */
    public ILDAPConnection updateConnection(ILDAPConnection connection, long version)
                                                                                                throws UserGroupStorageException,
                                                                                                UserGroupInvalidInputException,
                                                                                                UserGroupResourceNotFoundException,
                                                                                                UserGroupStaleDataException;

    /**
     * Removal is keyed by id plus version and returns nothing, so callers learn of failure only
     * through the declared exceptions.
     */
    public void removeConnection(String id, long version)
                                                            throws UserGroupStorageException,
                                                            UserGroupResourceNotFoundException,
                                                            UserGroupStaleDataException;
    
    /**
     * The primary connection is returned as an id string, not as a connection object.
     */
    public String getPrimaryConnection()
            throws UserGroupStorageException;

    /**
     * Takes no version, and unlike update and remove it declares no stale-data or not-found
     * exception.
     */
    public void setPrimaryConnection(String connectionId)
            throws UserGroupStorageException;
}
