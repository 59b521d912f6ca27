/*
 * A base class for service proxies that run calls inside read-only transactions on a given
 * ITransactionService. runReadOnly turns a TeamRepositoryException into an unchecked
 * RuntimeException that carries it as the cause, while runReadOnlyThrows lets it propagate.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;

public class ExtensionServiceProxy {
    protected ExtensionServiceProxy(ITransactionService transactionService) {
        this.fTransactionService = transactionService;
    }
    
    protected <T> T runReadOnly(ITransactionRunnable<T> runnable) {
        try {
            // The true argument requests a read-only transaction for the runnable.
            return fTransactionService.runInTransaction(true, runnable);
        } catch (TeamRepositoryException e) {
            throw new RuntimeException(e);
        }
    }
    
    protected <T> T runReadOnlyThrows(ITransactionRunnable<T> runnable) throws TeamRepositoryException {
        return fTransactionService.runInTransaction(true, runnable);
    }
    
    private final ITransactionService fTransactionService;

}
