/*
 * Checked exception for dependency-set failures; because it extends TeamRepositoryException,
 * callers that already declare that type can throw it unchanged.
 */
package com.ibm.team.enterprise.build.common.dependencyset;

import com.ibm.team.repository.common.TeamRepositoryException;

public class DependencySetException extends TeamRepositoryException {
    
    public DependencySetException(String s) {
        super(s);
    }
    
    /**
     * Keeps the underlying cause with the message so the original stack trace survives.
     */
    public DependencySetException(String s, Throwable t) {
        super(s,t);
    }
    
    public DependencySetException(Throwable t) {
        super(t);
    }

    private static final long serialVersionUID = 1L;


}
