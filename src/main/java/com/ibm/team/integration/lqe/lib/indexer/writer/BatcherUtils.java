/*
 * Stops the thread pool that runs the Batcher by delegating to ThreadUtil.shutdownExecutor, the
 * same way BatchWriterUtils stops the writer pool.
 */
package com.ibm.team.integration.lqe.lib.indexer.writer;

import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
import com.ibm.team.integration.lqe.lib.utils.ThreadUtil;

import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BatcherUtils {
    private static final Log _logger = LogFactory.getLog(BatcherUtils.class);
    
    public static void shutdownBatcher(final ThreadPoolExecutor batcherExecutor, final Future<Void> batcherFuture) {
        if(batcherExecutor != null) {
            try {
                ThreadUtil.shutdownExecutor(batcherExecutor, 2L, 300L, "Batcher Executor"); //$NON-NLS-1$
            }
            catch(final InterruptedException e) {
                _logger.error(Messages.getServerString("BatcherUtils.error.interrupted"), e);
            }
        }
    }}
