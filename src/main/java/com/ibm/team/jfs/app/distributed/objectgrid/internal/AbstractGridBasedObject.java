/*
 * Base for grid-backed objects that runs blocks of work in grid sessions with retries.
 * runWithSession sets the context class loader and opens a session, taken from detectLocalGrid's
 * grid for read-only work when one is available and from the main grid otherwise. It runs the
 * block, closes the session, and retries exceptions classed as retryable until the retry limit, in
 * seconds from the first attempt, has passed. Subclasses override detectLocalGrid and use the
 * exception-matching helpers, which search the whole cause chain.
 */
package com.ibm.team.jfs.app.distributed.objectgrid.internal;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.websphere.objectgrid.AvailabilityException;
import com.ibm.websphere.objectgrid.DuplicateKeyException;
import com.ibm.websphere.objectgrid.LockTimeoutException;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.ObjectGridRuntimeException;
import com.ibm.websphere.objectgrid.ReplicationVotedToRollbackTransactionException;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.TargetNotAvailableException;
import com.ibm.websphere.objectgrid.TransactionTimeoutException;
import com.ibm.websphere.objectgrid.UnavailableServiceException;
import com.ibm.websphere.objectgrid.plugins.OptimisticCollisionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractGridBasedObject {

    private final Log LOG = LogFactory.getLog(getClass());

    private final ObjectGrid grid;

    protected final ClassLoader loader;

    /**
     * Passed to setTransactionTimeout on every session opened by the two-argument runWithSession.
     */
    private int timeout;

    /**
     * Seconds; it is multiplied by 1000 and compared against elapsed milliseconds.
     */
    private final int retryTimout;

    protected AbstractGridBasedObject(ObjectGrid grid, ClassLoader loader,
            int transTimeout, int retryTimout) {
        this.grid = grid;
        this.loader = loader;
        this.timeout = transTimeout;
        this.retryTimout = retryTimout;
    }

    protected String getGridName() {
        return grid.getName();
    }

    /**
     * Falls back to the main grid when the work is not read-only or no local grid is available;
     * sessions of both kinds get the same isolation level and timeout.
     */
    private Session getSession(boolean readOnly, int timeout) throws ObjectGridException {
        Session session = null;
        if(readOnly) {
            ObjectGrid localGrid = detectLocalGrid();
            if(localGrid != null) {
                session = localGrid.getSession();
            }
        }

        if(session == null) {
            session = grid.getSession();
        }
        session.setTransactionIsolation(2);
        session.setTransactionTimeout(timeout);
        return session;
    }

    /**
     * Returning null sends every session to the main grid unless a subclass overrides this.
     */
    protected ObjectGrid detectLocalGrid() {
        return null;
    }

    protected <E> E runWithSession(boolean readOnly, RunnableWithSession<E> runnable)
            throws ObjectGridException, DistributedOperationException {
        return runWithSession(readOnly, timeout, runnable);
    }

    /**
     * Each attempt gets a fresh session, closed in finally, and attempts follow each other with no
     * pause. The method leaves only by returning the block's result or by throwing, and the
     * caller's context class loader is restored either way.
     */
    protected <E> E runWithSession(boolean readOnly, int timeout, RunnableWithSession<E> runnable)
            throws ObjectGridException, DistributedOperationException {
        Thread currentThread = Thread.currentThread();
        ClassLoader contextClassLoader = currentThread.getContextClassLoader();
        try {
            currentThread.setContextClassLoader(loader);

            long start = System.currentTimeMillis();
            // retry the block until it succeeds, fails with a non-retryable error or the retry limit passes
            while(true) {
                try {
                    {
                        Session session = getSession(readOnly, timeout);
                        try {
                            return runnable.runWithSession(session);
                        }
                        finally {
                            session.close();
                        }
                    }

                }
                catch(RuntimeException e) {
                    RuntimeException rethrow = calculateWhetherToThrowException(e, start);
                    if(rethrow != null) {
                        throw rethrow;
                    }
                }
                catch(ObjectGridException e) {
                    ObjectGridException rethrow = calculateWhetherToThrowException(e, start);
                    if(rethrow != null) {
                        throw rethrow;
                    }
                }
            }
        }
        finally {
            currentThread.setContextClassLoader(contextClassLoader);
        }
    }

    /**
     * Returns null to retry or the exception itself to rethrow. The limit is checked first, so
     * with retryTimout 30 even a retryable lock timeout 31 s after start is rethrown.
     */
    private <E extends Throwable> E calculateWhetherToThrowException(E e, long start) {
        if(System.currentTimeMillis() > start + retryTimout * 1000) {
            LOG.debug("The following exception was caught while running a block with a session and the retry limit has been exceeded, so it will be re-thrown.", e);
            return e;
        }

        if(shouldRetryTransaction(e)) {
            LOG.debug("The following exception was caught while running a block with a session, but it was treated as retryable so the block will be retried.", e);
            return null;
        }

        LOG.debug("The following exception was caught while running a block with a session, and it was treated as not retryable so it will be rethrown.", e);
        return e;
    }

    /**
     * The last test also retries an ObjectGridRuntimeException whose message contains "Timeout
     * elapsed." anywhere in the cause chain.
     */
    private boolean shouldRetryTransaction(Throwable e) {
        if(isExceptionType(e, TransactionTimeoutException.class)) {
            return true;
        }

        if(isExceptionType(e, AvailabilityException.class)) {
            return true;
        }

        if(isExceptionType(e, LockTimeoutException.class)) {
            return true;
        }

        if(isExceptionType(e, TargetNotAvailableException.class)) {
            return true;
        }

        if(isExceptionType(e, ReplicationVotedToRollbackTransactionException.class)) {
            return true;
        }

        if(isExceptionType(e, UnavailableServiceException.class)) {
            return true;
        }

        if(doesExceptionMatch(e, ObjectGridRuntimeException.class, "Timeout elapsed.")) { //$NON-NLS-1$
            return true;
        }

        return false;
    }

    protected boolean isExceptionType(Throwable exp, Class<? extends Exception> exceptionClass) {
        return doesExceptionMatch(exp, exceptionClass, null);
    }

    /**
     * Walks getCause recursively until a null cause; an element matches if it is an instance of
     * the class and, when text is given, has a non-null message containing it.
     */
    protected boolean doesExceptionMatch(Throwable exp, Class<? extends Exception> exceptionClass,
            String messageContains) {
        if(exp == null) {
            return false;
        }

        if(exceptionClass.isInstance(exp)) {
            if(messageContains == null) {
                return true;
            }
            else {
                String message = exp.getMessage();
                if(message != null && message.contains(messageContains)) {
                    return true;
                }
            }
        }
        return(doesExceptionMatch(exp.getCause(), exceptionClass, messageContains));
    }

    /**
     * Searches the cause chain, so a collision wrapped in another exception still counts.
     */
    protected boolean isOptimisticCollisionException(ObjectGridException e) {
        return isExceptionType(e, OptimisticCollisionException.class);
    }

    protected boolean isDuplicateKeyException(ObjectGridException e) {
        return isExceptionType(e, DuplicateKeyException.class);
    }
}
