package com.ibm.team.apt.api.common.planning;

/**
 * Service for running long operations. 
 */
public interface IProgressService {
	
    /**
     * Type parameters follow the runnable, so result and exception types pass through.
     */
    public <T,E extends Exception> T runWithProgress(IProgressRunnable<T,E> runnable) throws E;
}
