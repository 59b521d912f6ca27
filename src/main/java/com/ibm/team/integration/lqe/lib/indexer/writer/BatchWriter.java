/*
 * Drains batches of named-model updates from a bounded queue and writes each to a dataset
 * provider, running as a Callable on a worker thread. The loop returns only once the queue is both
 * empty and marked ended upstream; until then it polls with a timeout so abort checkpoints keep
 * being reached. Write durations feed a running statistic, and the processed count sums the
 * updates in every written batch.
 */
package com.ibm.team.integration.lqe.lib.indexer.writer;

import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.indexer.common.EndableArrayBlockingQueue;
import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
import com.ibm.team.integration.lqe.lib.utils.RunningStat;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import java.text.MessageFormat;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BatchWriter implements Callable<Void> {
    private static final Log _logger = LogFactory.getLog(BatchWriter.class);
    
    private EndableArrayBlockingQueue<BatchDescriptor> _source;
    private IDatasetProvider _target;
    private ITaskController _taskController;
    private AtomicInteger _processedCount;
    private RunningStat _writerStats;
    
    public BatchWriter(EndableArrayBlockingQueue<BatchDescriptor> source, IDatasetProvider target, ITaskController taskController) {
        // Atomic so getProcessedModelCount can read the total from another thread while call() is
        // still writing.
        _processedCount = new AtomicInteger(0);
        _writerStats = new RunningStat();
        
        if(source == null) {
            throw new IllegalArgumentException("Argument source must not be null");
        }
        if(target == null) {
            throw new IllegalArgumentException("Argument target must not be null");
        }
        if(taskController == null) {
            throw new IllegalArgumentException("Argument processController must not be null");
        }
        _source = source;
        _target = target;
        _taskController = taskController;
    }
    
    public int getProcessedModelCount(){
        return _processedCount.get();
    }
    
    @Override
    public Void call() throws Exception {
        try {
            while(true) {
                // Both conditions are needed: an ended queue may still hold batches, and an empty
                // queue that is not ended may still receive more.
                if (_source.size() == 0 && _source.isEnded()) {
                    _logger.debug("BatchWriter is done processing. Exiting");
                    return null;
                }
                // Runs on each iteration; the 2-second poll timeout bounds how long an abort
                // request waits while the queue is idle.
                _taskController.checkpoint();
                BatchDescriptor batchDescriptor = _source.poll(2L, TimeUnit.SECONDS);
                if(batchDescriptor == null) {
                    continue;
                }
                final long t1 = System.currentTimeMillis();
                _target.updateNamedModels(batchDescriptor.getNamedModelUpdates());
                final long t2 = System.currentTimeMillis();
                // Elapsed wall-clock milliseconds of this single write.
                _writerStats.push(t2-t1);
                batchDescriptor.setProcessed();
                // Counts models, not batches: a batch holding 3 updates adds 3, and only after its
                // write returned without throwing.
                _processedCount.addAndGet(batchDescriptor.getNamedModelUpdates().size());
            }
        }
        catch(TaskAbortedException e) {
            _logger.debug ("Abort requested. BatchWriter is aborting.");
            // if this queue was not ended upstream, then there are elements that did not get indexed. Warn of this elements
            if(!_source.isEnded()){
                if(_source.size()>0){
                    _logger.warn (MessageFormat.format (Messages.getServerString("BatchWriter.error.shutdown.unprocessed"), _source.size()));
                }
            }
            // Rethrown so the caller sees an abort rather than normal completion.
            throw e;
        }
        catch (final Exception e) {
            _logger.error(Messages.getServerString("BatchWriter.error.fatal"), e); //$NON-NLS-1$
            throw e;
        }
        catch (final Throwable t) {
            _logger.error(Messages.getServerString("BatchWriter.error.fatal"), t); //$NON-NLS-1$
            // Non-Exception throwables are wrapped to fit the Exception signature of call().
            throw new Exception(t);
        }
    }
}
