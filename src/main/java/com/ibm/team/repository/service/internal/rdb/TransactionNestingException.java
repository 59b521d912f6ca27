package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;

/**
 * Thrown when a transaction is started inside an outer transaction of a kind that may not hold it,
 * for example a write transaction inside a read-only one.
 */
public class TransactionNestingException extends InternalRepositoryException {

    private static final long serialVersionUID = 1L;

    public TransactionNestingException(String message) {
        super(message);
    }
}
