package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

public interface IInternalContributorService {

    /**
     * Returns the contributor item's id. The next method returns the ContributorRecord's id, which
     * is a different item.
     */
    public abstract UUID fetchContributorItemIdByUserId(String userId) throws TeamRepositoryException;

    /**
     * Returns the itemId of the ContributorRecord associated with specified userId.  If not found, return UUID.NULL.
     */
    public abstract UUID fetchContributorRecordItemIdByUserId(String userId) throws TeamRepositoryException;

    /**
     * Returns the archived state of the contributor with the given user id or false if not found.
     */
    public abstract boolean fetchIsArchived(String userId) throws TeamRepositoryException;

    /**
     * Declares no checked exception, so callers need no TeamRepositoryException handling for it.
     */
    public abstract void touchContributor(String userId);

    /**
     * Saves the record and its details in one call and returns an IContributorRecord.
     */
    public IContributorRecord saveContributorRecordAndDetails(IContributorRecord contributor, IContributorDetails contributorDetails) throws TeamRepositoryException;



}
