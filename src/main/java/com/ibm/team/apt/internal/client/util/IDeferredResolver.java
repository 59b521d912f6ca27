package com.ibm.team.apt.internal.client.util;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Deferred resolver that calculates the resolved value
 * 
 * @param <T>
 */
public interface IDeferredResolver<T> {
    /**
     * Calculates the resolved value.
     * 
     * @param monitor
     * @return
     */
    T resolve(IProgressMonitor monitor) throws TeamRepositoryException;
}
