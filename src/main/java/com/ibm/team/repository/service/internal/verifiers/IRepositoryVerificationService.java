package com.ibm.team.repository.service.internal.verifiers;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IStatus;

/**
 * Runs the registered repository verifiers over the repository and reports what they find.
 */
public interface IRepositoryVerificationService {

    /**
     * Runs the verifiers at the given level of thoroughness (1, the quickest, to 10) and returns
     * their findings; OK when nothing is wrong.
     */
    IStatus verify(int level) throws TeamRepositoryException;
}
