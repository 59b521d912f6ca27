/*
 * Declares a modelled REST service with one query, which takes a role name wrapped in
 * ParamRoleName and answers with a string.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface IRoleAssertingService extends ITeamModelledRestService {
    static class ParamRoleName implements IParameterWrapper {
         public String roleName;
    }

    String getAssertRole(ParamRoleName assertRole) throws TeamRepositoryException;


}
