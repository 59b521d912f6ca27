package com.ibm.team.calm.foundation.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Clients can modify source XML files to update backlinks of a local resource.
 */
public interface IBackLinkUpdater {

    /**
     * Adds a new link from the local resource to the remote resource with the specified <code>remoteResourceURI</code> using
     * the specified link type label. Overwrites any link of the same type.
     * 
     * @param linkElemName e.g. "{http://namespace.example/v1.0}linkElem"
     * @param rel e.g. "{http://namespace.example/v1.0}rel"
     * @param remoteResourceURI e.g. "https://remote.example/versioned/article1/1.0"
     * @throws TeamRepositoryException
     */
    void addLink(String linkElemName, String rel, String remoteResourceURI) throws TeamRepositoryException;

    /**
     * Removes the specified link from the local source.
     * 
     * @param linkElemName e.g. "{http://namespace.example/v1.0}linkElem"
     * @param attrName e.g. "{http://namespace.example/v1.0}rel"
     * @throws TeamRepositoryException
     */
    void removeLink(String linkElemName, String attrName) throws TeamRepositoryException;
    
    /**
     * Writes (stores) the changes of {@link #addLink(String, String, String)}/
     * {@link #removeLink(String, String)} to the local resource.
     * @throws TeamRepositoryException
     */
    void write() throws TeamRepositoryException;
    
    /**
     * Rolls back changes of {@link #addLink(String, String, String)}/
     * {@link #removeLink(String, String)} to the local resource.
     * @throws TeamRepositoryException
     */
    void revert() throws TeamRepositoryException;
}
