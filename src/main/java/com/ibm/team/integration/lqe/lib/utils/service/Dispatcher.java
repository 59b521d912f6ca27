package com.ibm.team.integration.lqe.lib.utils.service;

import com.ibm.team.integration.lqe.lib.utils.nls.Messages;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Class that defines a minimal dispatch service for metrics. This provides a
 * thread-safe implementation that can be specialized by inheriting from it.
 * </p>
 * 
 * <p>
 * This class ensures that the metric object that is pushed to this class through the
 * {@link IDispatcher#push(Object)} is dispatched to all destinations registered with this
 * store using the {@link IDispatcher#register(IDispatcherDestination)}.
 * </p>
 */
public class Dispatcher<T>
  implements IDispatcher<T> {
  private static final Log _logger = LogFactory.getLog(Dispatcher.class);

  /**
   * <p>
   * Atomic flag to notify shutdown event.
   * </p>
   */
  private final AtomicBoolean _shutdown = new AtomicBoolean(false);

  /**
   * Registered destinations.
   */
  private final CopyOnWriteArraySet<IDispatcherDestination<T>> destinations = new CopyOnWriteArraySet<IDispatcherDestination<T>>();

  /**
   * Entries waiting to be dispatched.
   */
  private final ArrayBlockingQueue<DispatchQueueEntry<T>> _queue = new ArrayBlockingQueue<DispatchQueueEntry<T>>(1000);

  /**
   * Thread that drains the queue.
   */
  private final Thread _dispatcherThread;

  /**
   * @param name
   *          Name for this store
   */
  public Dispatcher(String name) {
    if (name == null || name.isEmpty()) {
      throw new IllegalArgumentException("name must not be null or empty"); //$NON-NLS-1$
    }

    // The drain thread starts here and runs until shutdown. It is named "lqe." plus the given
    // name.
    DispatcherExecution dispatcher = new DispatcherExecution();
    this._dispatcherThread = new Thread(dispatcher, "lqe." + name); //$NON-NLS-1$
    this._dispatcherThread.start();

    _logger.info(Messages.getServerString("MetricsDispatcher.init")); //$NON-NLS-1$
  }

  /**
   * @see com.ibm.team.integration.lqe.lib.utils.service.IDispatcher#push(java.lang.Object)
   */
  @Override
  public void push(T metric) {

    if (isShutdown()) {
      throw new IllegalStateException(
        "This metrics store was previously shutdown. A new instance must be used"); //$NON-NLS-1$
    }

    if (metric == null) {
      throw new IllegalArgumentException("metric must not be null"); //$NON-NLS-1$
    }

    try {
      // The entry records the destinations registered at this moment. If the queue stays full for
      // 2 seconds the offer gives up and the metric is not queued.
      _queue.offer(new DispatchQueueEntry<T>(metric, destinations), 2, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      _logger.error(Messages.getServerString("MetricsDispatcher.error.write"), e); //$NON-NLS-1$
    }
  }

  /**
   * @see com.ibm.team.integration.lqe.lib.utils.service.IDispatcher#register(com.ibm.team.integration.lqe.lib.utils.service.IDispatcherDestination)
   */
  @Override
  public void register(IDispatcherDestination<T> destination) {

    if (isShutdown()) {
      throw new IllegalStateException(
        "This metrics dispatcher was previously shutdown. A new instance must be used"); //$NON-NLS-1$
    }

    if (destination == null) {
      throw new IllegalArgumentException("destination must not be null"); //$NON-NLS-1$
    }

    // The set ignores a destination that is already registered. Only entries pushed after this
    // call include it.
    destinations.add(destination);
  }

  /**
   * @see com.ibm.team.integration.lqe.lib.utils.service.IDispatcher#unregister(com.ibm.team.integration.lqe.lib.utils.service.IDispatcherDestination)
   */
  @Override
  public boolean unregister(IDispatcherDestination<T> destination) {

    if (isShutdown()) {
      throw new IllegalStateException(
        "This metrics dispatcher was previously shutdown. A new instance must be used"); //$NON-NLS-1$
    }

    if (destination == null) {
      throw new IllegalArgumentException("destination must not be null"); //$NON-NLS-1$
    }

    return destinations.remove(destination);
  }

  /**
   * @see com.ibm.team.integration.lqe.lib.utils.service.IDispatcher#shutdown()
   */
  @Override
  public void shutdown() {

    if (!isShutdown()) {
      _shutdown.compareAndSet(false, true);
      if (this._dispatcherThread != null && this._dispatcherThread.isAlive()) {
        try {
          // The join has no timeout, so shutdown waits for the current poll, up to 2 seconds, and
          // for any destination push in progress. Entries still queued are then not dispatched.
          this._dispatcherThread.join();
        } catch (InterruptedException e) {
          _logger.error("", e); //$NON-NLS-1$
        }
      }

      _logger.info(Messages.getServerString("MetricsDispatcher.shutdown")); //$NON-NLS-1$

    }
  }

  /**
   * @see com.ibm.team.integration.lqe.lib.utils.service.IDispatcher#isShutdown()
   */
  @Override
  public boolean isShutdown() {

    return this._shutdown.get();
  }

  /**
   * Helper class for dispatching queued payloads to all registered destinations.
   */
  private class DispatcherExecution
    implements Runnable {

    @Override
    public void run() {

      while (!isShutdown()) {
        try {
          // The poll is timed so the loop sees the shutdown flag within about 2 seconds even when
          // nothing is pushed.
          DispatchQueueEntry<T> entry = Dispatcher.this._queue.poll(2, TimeUnit.SECONDS);
          if (entry != null) {
            // Go through the destinations and trigger push for those whose indicators
            // are not set to true yet.
            for (IDispatcherDestination<T> destination : Dispatcher.this.destinations) {
              // Do not push again when the id is already set to true; destinations
              // registered after the entry was queued are skipped
              Boolean pushed = entry.ids.get(destination.getId());
              // Flags are keyed by destination id, so destinations that share an id share one
              // flag.
              if (pushed == null || pushed) {
                continue;
              }
              try {
                // A false return or a thrown error leaves the flag false, so the push is retried
                // when the entry comes round again.
                if (destination.push(entry.payload)) {
                  entry.ids.replace(destination.getId(), true);
                }
              } catch (Throwable e) {
                _logger.error(MessageFormat.format(Messages
                  .getServerString("MetricsDispatcher.error.write.skip"), //$NON-NLS-1$
                  new Object[] { entry.payload.toString(), destination.toString() }));
                _logger.debug(e);
              }
            }
            // Re-queue the entry if not all destinations are set to true
            for (Map.Entry<String, Boolean> id : entry.ids.entrySet()) {
              // Any false flag puts the entry back at the tail, behind newer entries. An entry
              // with no destinations, or with all of them delivered, is dropped here.
              if (!id.getValue()) {
                // This thread is the only consumer, so if producers have filled the queue this
                // offer waits 2 seconds and then the entry is not re-queued.
                Dispatcher.this._queue.offer(entry, 2, TimeUnit.SECONDS);
                break;
              }
            }
          }
        } catch (InterruptedException e) {
          _logger.error(Messages.getServerString("MetricsDispatcher.error.poll"), e); //$NON-NLS-1$
        }
      }
      _logger.debug("Metrics dispatcher thread exited");
    }
  }

  /**
   * A queued payload with the push state of each destination id.
   */
  private final static class DispatchQueueEntry<T> {

    /**
     * The object to dispatch.
     */
    private final T payload;

    /**
     * Destination id mapped to whether the payload was pushed to it.
     */
    private final ConcurrentMap<String, Boolean> ids;

    /**
     * @param payload
     *          the object to dispatch
     * @param destinations
     *          destinations the payload must be pushed to
     */
    private DispatchQueueEntry(T payload, Set<IDispatcherDestination<T>> destinations) {
      super();
      this.payload = payload;
      // Every destination starts as not pushed. An empty set gives an empty map.
      this.ids = new ConcurrentHashMap<String, Boolean>(destinations.size());

      for (IDispatcherDestination<T> destination : destinations) {
        this.ids.put(destination.getId(), false);
      }
    }

  }

  /**
   * @see com.ibm.team.integration.lqe.lib.utils.service.IDispatcher#isAvailable()
   */
  @Override
  public boolean isAvailable() {
    // Available only while running and with at least one registered destination.
    if (!isShutdown() && destinations.size() > 0) {
      return true;
    }
    return false;
  }
}
