package com.ibm.team.links.tests.common.service;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Service interface which performs local transactions to save and delete
 * Auditables and links.  Used to add Auditables and links to the repository. 
 * 
 */
public interface IConstrainedLinkTestService
{
    /**
     * Saves the given link.
     * 
     * @param link
     * @throws TeamRepositoryException
     */
    public void saveAuditableLink(ILink link) throws TeamRepositoryException;
    public void saveAuditableLinkInTxn(ILink link) throws TeamRepositoryException;
    
    /**
     * Batch form of saveAuditableLink, taking several links in one call.
     */
    public void saveAuditableLinks(ILink[] links) throws TeamRepositoryException;
    
    /**
     * Removes one full link; deleteAuditableLinks removes by handle instead.
     */
    public void deleteAuditableLink(ILink link) throws TeamRepositoryException;
    /**
     * Takes handles rather than full links, unlike deleteAuditableLink.
     */
    public void deleteAuditableLinks(ILinkHandle[] links) throws TeamRepositoryException;
}
