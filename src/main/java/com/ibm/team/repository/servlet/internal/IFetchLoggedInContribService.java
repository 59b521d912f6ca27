package com.ibm.team.repository.servlet.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ContributorRecord;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * This interface provides access to some information computed for a given userId
 *
 */
public interface IFetchLoggedInContribService {

    /**
     * Obtains the contributor record which corresponds to the authenticated user.
     * @param userId login name of the user to fetch a contributor record for.
     * @param request the servlet request incorporating the original call.
     */
    public ContributorRecord fetchLoggedInContributor (String userId, HttpServletRequest request) throws TeamRepositoryException ;

    /**
     * Obtains the contributor record which corresponds to the authenticated user,
     * checking the validity of the request.
     *
     * @param userId login name of the user to fetch a contributor record for.
     * @param request the servlet request incorporating the original call.
     */
    public ContributorRecord fetchLoggedInContributorCheckingValidity(String userId, HttpServletRequest request)
                    throws TeamRepositoryException, IOException;
}
