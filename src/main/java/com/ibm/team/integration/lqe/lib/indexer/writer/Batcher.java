/*
 * Groups single named-model updates from one bounded queue into lists and passes each list to the
 * writer queue as a batch, running as a Callable on its own thread. Each round polls the source
 * with a two-second timeout and collects updates until the batch size is reached or a poll times
 * out, so a slow producer yields smaller batches rather than an indefinite wait. It sits between
 * whatever fills the update queue and BatchWriter, which drains the batch queue. It exits once its
 * source is empty and ended, and keeps a running count of batched updates for other threads to
 * read.
 */
package com.ibm.team.integration.lqe.lib.indexer.writer;

import com.ibm.team.integration.lqe.lib.dataset.NamedModelUpdate;
import com.ibm.team.integration.lqe.lib.indexer.common.EndableArrayBlockingQueue;
import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Batcher implements Callable<Void> {
    private static final Log LOGGER = LogFactory.getLog(Batcher.class);
    
    /**
     * Used when the constructor receives a batch size of zero or less.
     */
    public final static int DEFAULT_BATCH_SIZE = 50;
    
    private int _batchSize = DEFAULT_BATCH_SIZE;
    private EndableArrayBlockingQueue<NamedModelUpdate> _source;
    private EndableArrayBlockingQueue<BatchDescriptor> _target;
    private ITaskController _taskController;
    /**
     * Counts updates, not batches, added only after their batch is on the writer queue.
     */
    private AtomicInteger _batchedCount;
    
    public Batcher(EndableArrayBlockingQueue<NamedModelUpdate> source, EndableArrayBlockingQueue<BatchDescriptor> target, int batchSize, ITaskController taskController) {
        _batchedCount = new AtomicInteger(0);
        
        if(source == null) {
            throw new IllegalArgumentException("Argument source must not be null");
        }
        if(target == null) {
            throw new IllegalArgumentException("Argument target must not be null");
        }
        if(taskController == null) {
            throw new IllegalArgumentException("Argument processController must not be null");
        }
        if(batchSize > 0) {
            _batchSize = batchSize;
        }
        _source = source;
        _target = target;
        _taskController = taskController;
    }
    
    public int getBatchedCount(){
        return _batchedCount.get();
    }
    
    @Override
    public Void call() throws Exception {
        NamedModelUpdate poll = null;
        while(true) {
            // The same end test as BatchWriter: only an empty source that the producer has ended
            // stops the loop, while an empty source that is still open starts another round.
            if (_source.size() == 0 && _source.isEnded()) {
                LOGGER.debug("Batcher is done processing. Exiting");
                return null;
            }
            
            // A fresh list each round, since the previous one was passed to writeAsBatch with its
            // batch.
            final List<NamedModelUpdate> updates = new ArrayList<NamedModelUpdate>();
            try {
                // A round ends when a poll times out or the list reaches _batchSize; with the
                // default of 50 and a busy source, each batch holds 50 updates, while a source
                // that goes quiet after 12 items yields a batch of 12 after one two-second wait.
                do {
                    poll = null;
                    _taskController.checkpoint(); 
                    poll = _source.poll(2L, TimeUnit.SECONDS);
                    if(poll != null) {
                        updates.add(poll);
                    }
                } while(poll != null && updates.size() < _batchSize);
                
                // A round whose first poll timed out collects nothing, and no empty batch is sent.
                if(updates.size() > 0) {
                    // Blocks while the writer queue is full, checking for aborts between attempts.
                    BatchWriterUtils.writeAsBatch(updates, _target, _taskController);
                    int count = _batchedCount.addAndGet(updates.size());
                    if(LOGGER.isTraceEnabled()) {
                        LOGGER.trace(MessageFormat.format("Batched count : {0}", count));
                    }
                }
            }
            catch(TaskAbortedException e) {
                LOGGER.debug ("Abort requested. Batcher is shutting down.");
                // Only an open source queue is reported, with its current size as the number of
                // updates left unbatched.
                if(!_source.isEnded()){
                    LOGGER.error(MessageFormat.format(Messages.getServerString("Batcher.error.shutDown.unprocessed"), _source.size())); //$NON-NLS-1$
                }
                throw e;
            }
            catch (final Exception e) {
                LOGGER.error(Messages.getServerString("Batcher.error.fatal"), e); //$NON-NLS-1$
                throw e;
            }
            catch (final Throwable t) {
                LOGGER.error(Messages.getServerString("Batcher.error.fatal"), t); //$NON-NLS-1$
                throw new Exception(t);
            }
                
        }
    }
}
