package com.ibm.team.repository.internal.service.auth;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Timestamp;

/**
 * An internal interface that generates auth tokens.
 */
public interface IInternalIssueAuthToken {

    /**
     * Returns a token that can be used to authenticate with this
     * server, valid until the specified date-time object.
     * @param lifetime Date/time when the token expires.
     * @return A token that can be used when sending credentials an auth
     *      service instance to authenticate to RTC.
     * @throws TeamRepositoryException 
     */
    public String issueToken(Timestamp lifetime) throws TeamRepositoryException;
    
}
