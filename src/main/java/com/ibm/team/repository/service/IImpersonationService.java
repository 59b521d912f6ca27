/*
 * Runs code on behalf of another identity, named either by a contributor handle or by a
 * contributor record handle. The run variants take an ImpersonationRunnable with no result, and
 * the call variants take a Callable whose value is returned. Every method declares
 * ExecutionException as well as TeamRepositoryException.
 */
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public interface IImpersonationService {
    /**
     * Unlike Runnable, run may throw any checked exception.
     */
    interface ImpersonationRunnable { void run() throws Exception; }
    
    public void runAs(final IContributorHandle contributorHandle, final ImpersonationRunnable runnable) throws TeamRepositoryException, ExecutionException;
    
    public void runAsContributorRecord(final IContributorRecordHandle contributorRecordHandle, final ImpersonationRunnable runnable) throws TeamRepositoryException, ExecutionException;
    
    public <T> T callAs(final IContributorHandle contributorHandle, final Callable<T> callable) throws TeamRepositoryException, ExecutionException;
    
    public <T> T callAsContributorRecord(final IContributorRecordHandle contributorRecordHandle, final Callable<T> callable) throws TeamRepositoryException, ExecutionException;
}
