/*
 * Drains a queue of pending fetch results, waits for each result and forwards the fetched update
 * to a target queue, keeping per-resource error state up to date. It runs until the incoming queue
 * has been marked ended and is empty, or until an abort or interrupt. A successful fetch clears
 * earlier member errors for that resource. A failed fetch is recorded as skipped or as an error
 * according to the skip policy. Skips increase the shared skip counter, and errors raise the
 * shared abort flag.
 */
package com.ibm.team.integration.lqe.lib.indexer.tasks;

import com.ibm.team.integration.lqe.lib.dataset.NamedModelUpdate;
import com.ibm.team.integration.lqe.lib.indexer.ISkipPolicy;
import com.ibm.team.integration.lqe.lib.indexer.ITrsState;
import com.ibm.team.integration.lqe.lib.indexer.common.EndableArrayBlockingQueue;
import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
import com.ibm.team.integration.lqe.lib.indexer.reader.FetchException;
import com.ibm.team.integration.lqe.lib.indexer.reader.FetchUtils;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Accept Futures submitted by the fetchers and take the content as they come available.
 */
public class FetcherFutureProcessor implements Runnable {

    private static final Log _logger = LogFactory.getLog(FetcherFutureProcessor.class);

    private final EndableArrayBlockingQueue<Future<NamedModelUpdate>> incoming;
    private final BlockingQueue<NamedModelUpdate> target;
    private final ITaskController taskController;
    private final ITrsState trsState;
    private final ISkipPolicy skipPolicy;
    /**
     * The skip counter and abort flag are shared with the creator and may be null, in which case
     * they are not updated.
     */
    private final AtomicLong skipCount;
    private final AtomicBoolean abortNow;

    public FetcherFutureProcessor(EndableArrayBlockingQueue<Future<NamedModelUpdate>> incoming,
            BlockingQueue<NamedModelUpdate> target, ITaskController taskController, ITrsState trsState,
            ISkipPolicy skipPolicy, AtomicLong skipCount, AtomicBoolean abortNow) {
        // Only these three arguments are required; trsState and skipPolicy may be null, which
        // turns off all error bookkeeping.
        if (incoming == null) {
            throw new IllegalArgumentException("Argument incoming must not be null"); //$NON-NLS-1$
        }
        if (target == null) {
            throw new IllegalArgumentException("Argument target must not be null"); //$NON-NLS-1$
        }
        if (taskController == null) {
            throw new IllegalArgumentException("Argument taskController must not be null"); //$NON-NLS-1$
        }
        this.incoming = incoming;
        this.target = target;
        this.taskController = taskController;
        this.trsState = trsState;
        this.skipPolicy = skipPolicy;
        this.skipCount = skipCount;
        this.abortNow = abortNow;
    }

    @Override
    public void run() {
        // The loop keeps running after the producer marks the end until every queued future has
        // been handled.
        while (!incoming.isEnded() || !incoming.isEmpty()) {
            try {
                // handle interruption
                taskController.checkpoint();
                // poll instead of take, to avoid blocking forever if nothing is feeding the incoming queue
                Future<NamedModelUpdate> f = incoming.poll(1, TimeUnit.SECONDS);
                if (f != null) {
                    // This waits for the fetch to finish and either yields the update or throws a
                    // FetchException, which the catch below handles.
                    NamedModelUpdate nmu = FetchUtils.processFetchFuture(f, taskController);

                    if (trsState != null) {
                        // Whatever it was before, it's gone
                        String uri = nmu.getName();
                        // An IOException here skips the offer below, so that update is not
                        // forwarded.
                        trsState.clearErrorsForResource(uri, ITrsState.ErrorType.MEMBER_ERROR,
                                ITrsState.ErrorType.MEMBER_SKIPPED);
                    }

                    // handle interruption
                    do {
                        // Offering with a one-second timeout keeps checking for abort while the
                        // target is full, and retries the same update until it is accepted.
                        taskController.checkpoint();
                    } while (!target.offer(nmu, 1, TimeUnit.SECONDS));
                }
            } catch (FetchException e) {
                try {
                    // Without a trsState or a skipPolicy the failure is not recorded anywhere, and
                    // the resource is not forwarded.
                    if (trsState != null && skipPolicy != null) {
                        if (skipPolicy.isSkippable(e.getCause())) {
                            trsState.recordError(ITrsState.ErrorType.MEMBER_SKIPPED, e.getCause(), e.getUrl(),
                                    e.getAfterRetries());
                            if (skipCount != null) {
                                skipCount.incrementAndGet();
                            }
                        } else {
                            trsState.recordError(ITrsState.ErrorType.MEMBER_ERROR, e.getCause(), e.getUrl(),
                                    e.getAfterRetries());
                            if (abortNow != null) {
                                // Only the first unskippable failure changes the flag; later ones
                                // find it already true.
                                abortNow.compareAndSet(false, true);
                            }
                        }
                    }
                } catch (IOException e1) {
                    // Not a soft error - don't record it
                    _logger.error(Messages.getServerString("FetcherFuture.error.recordError"), e1); //$NON-NLS-1$
                }
            } catch (IOException e) {
                // Not a soft error - don't record it
                _logger.error(Messages.getServerString("FetcherFuture.error.clearError"), e); //$NON-NLS-1$
            } catch (TaskAbortedException e) {
                // An abort or interrupt ends the thread at once, leaving any futures still queued
                // unprocessed.
                _logger.debug("FetcherFutureProcessor is exiting because an abort was requested"); //$NON-NLS-1$
                return;
            } catch (InterruptedException e) {
                _logger.debug("FetcherFutureProcessor is exiting because of an interrupt"); //$NON-NLS-1$
                return;
            } catch (ExecutionException e) {
                // An execution failure is only logged, and the loop goes on to the next future.
                _logger.error(Messages.getServerString("FetcherFuture.error.unexpected"), e); //$NON-NLS-1$
            }
        }
    }

}
