/*
 * Fans metrics out to registered destinations on one background thread. push places a metric on a
 * bounded queue, and the thread started by the constructor takes each metric off and hands it to
 * every destination registered at that moment. Destinations live in a copy-on-write set, so
 * register and unregister can run while a dispatch loop is iterating. shutdown sets a flag that
 * the thread checks between polls and then joins the thread. After that, push, register and
 * unregister all throw IllegalStateException.
 */
package com.ibm.team.integration.lqe.lib.metrics;

import com.ibm.team.integration.lqe.lib.metrics.nls.Messages;

import java.text.MessageFormat;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetricsDispatcher implements IMetrics
{

    private static final Log _logger = LogFactory.getLog(MetricsDispatcher.class);

    private final AtomicBoolean _shutdown = new AtomicBoolean(false);

    private CopyOnWriteArraySet<IMetrics> destinations = new CopyOnWriteArraySet<IMetrics>();

    /**
     * Holds at most 1000 metrics. When it is full, push waits up to two seconds and then returns
     * false, and that metric is not delivered.
     */
    private final ArrayBlockingQueue<Metric> _queue = new ArrayBlockingQueue<Metric>(1000);
    Thread _dispatcherThread;

    public MetricsDispatcher()
    {
        Dispatcher dispatcher = new Dispatcher();
        _dispatcherThread = new Thread(dispatcher);
        // The thread starts inside the constructor, so each instance owns one running dispatcher
        // thread until shutdown is called.
        _dispatcherThread.start();
        _logger.info(Messages.getServerString("MetricsDispatcher.init"));
    }

    @Override
    public boolean push(Metric metric)
    {
        if(isShutdown())
        {
            throw new IllegalStateException("This metrics store was previously shutdown. A new instance must be used");
        }
        if(metric == null)
        {
            throw new IllegalArgumentException("metric must not be null");
        }
        try
        {
            // wait up to 2 seconds for the metric to be added to the queue
            // this will be used to notify the consumer thread that there is something to process
            return _queue.offer(metric, 2L, TimeUnit.SECONDS);
        } catch (InterruptedException e)
        {
            // An interrupted wait is logged, and the metric is reported as not processed through
            // the false below.
            _logger.error(Messages.getServerString("MetricsDispatcher.error.write"), e);
        }
        return false;
    }

    public void register(IMetrics destination)
    {
        if(isShutdown())
        {
            throw new IllegalStateException("This metrics dispatcher was previously shutdown. A new instance must be used");
        }
        if(destination == null)
        {
            throw new IllegalArgumentException("destination must not be null");
        }
        destinations.add(destination);
    }

    public boolean unregister(IMetrics destination)
    {
        if(isShutdown())
        {
            throw new IllegalStateException("This metrics dispatcher was previously shutdown. A new instance must be used");
        }
        if(destination == null)
        {
            throw new IllegalArgumentException("destination must not be null");
        }
        return destinations.remove(destination);
    }

    public void shutdown() throws InterruptedException
    {
        if(!isShutdown())
        {
            // The flag must be set before the join, because the dispatcher loop only ends once it
            // sees the flag. The join can therefore block for up to one two-second poll plus any
            // delivery already in progress.
            _shutdown.compareAndSet(false, true);
            // if the consumer thread is running then wait for it to exit
            if(_dispatcherThread != null && _dispatcherThread.isAlive())
            {
                _dispatcherThread.join();
            }
            _logger.info(Messages.getServerString("MetricsDispatcher.shutdown"));
        }
    }

    public boolean isShutdown()
    {
        return _shutdown.get();
    }

    private class Dispatcher implements Runnable
    {
        @Override
        public void run()
        {
            // The flag is checked only between polls. Metrics still queued when the loop sees it
            // are never handed to destinations.
            while (!isShutdown())
            {
                try
                {
                    // wait for up to 2 seconds for a metric to arrive
                    Metric metric = _queue.poll(2L, TimeUnit.SECONDS);
                    // if the time out expires and the queue is empty then poll again
                    if(metric == null)
                    {
                        continue;
                    }
                    
                    // Iterates over a snapshot of the set, so a destination registered
                    // mid-delivery first receives the next metric.
                    for(IMetrics destination : destinations)
                    {
                        try
                        {
                            // The return value is ignored. Each destination is tried in turn, and
                            // one that throws anything, including an Error, is logged and skipped
                            // without stopping the rest.
                            destination.push(metric);
                        } catch (Throwable th)
                        {
                            _logger.error(MessageFormat.format(Messages
                                    .getServerString("MetricsDispatcher.error.write.skip"), metric.toString(),
                                    destination.toString()));
                            _logger.debug(th);
                        }
                    }
                } catch (InterruptedException e)
                {
                    // keep processing until shutdown is called
                    _logger.error(Messages.getServerString("MetricsDispatcher.error.poll"), e);
                }
            }
            _logger.debug("Metrics dispatcher thread exited");
        }
    }
}
