/*
 * Defines one boolean check on a virtual object key, which may throw TeamRepositoryException.
 */
package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface IVVCQueryFilterExecutor {

    public boolean checkQueryScopeFor(String virtualObjectKey) throws TeamRepositoryException;

}
