package com.ibm.team.integration.lqe.lib.utils.service;

import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskController;
import com.ibm.team.integration.lqe.lib.utils.thread.LQEThreadFactory;
import com.ibm.team.integration.lqe.lib.utils.thread.ThreadUtil;

import java.text.MessageFormat;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Abstract class that defines a contract for providing a background service that runs at a
 * fixed interval. Concrete classes must own the definition of the {@link Runnable} that is
 * created by implementing the {@link FixedIntervalService#createNewRunnable(ITaskController)}.
 * <p>
 */
public abstract class FixedIntervalService
  implements IBackgroundService {

  private static final Log logger = LogFactory
    .getLog(FixedIntervalService.class.getName());

  /**
   * <p>
   * This scheduledthread pool will only have a pool size of 1 and is only used by this
   * background service.
   * </p>
   */
  private ScheduledThreadPoolExecutor tpe;
  /**
   * Guards the shutdown and stopping flags. shutdown() holds the write lock for the whole stop, so
   * isShutdown and isStopping callers wait until it ends.
   */
  ReadWriteLock stopAndShutdownLock = new ReentrantReadWriteLock();
  private volatile boolean shutdown = false;
  private volatile boolean stopping = false;

  /**
   * <p>
   * Convenience name assigned to this background service for platform monitoring purposes.
   * </p>
   */
  private final String name;

  /**
   * The repeat interval (combined with repeatUnit) for the timer.
   */
  protected int repeatInterval;

  /**
   * The unit of the repeatInterval (combined with repeatInterval).
   */
  protected TimeUnit repeatUnit;

  private TaskController taskController;
  private ScheduledFuture<?> future;

  /**
   * <p>
   * Creates a timer service with a fixed interval
   * </p>
   * 
   * @param name
   *          Convenience name assigned to this background service.
   * @param repeatInterval
   *          the repeat interval (in the units of repeatUnit) such as "10" (combined with
   *          repeatUnit)
   * @param repeatUnit
   *          the unit of the repeatInterval, such as SECONDS or MINUTES (combined with
   *          repeatInterval).
   */
  public FixedIntervalService(String name, int repeatInterval, TimeUnit repeatUnit) {

    if (name == null || name.isEmpty()) {
      throw new IllegalArgumentException("name must not be null or empty"); //$NON-NLS-1$
    }

    if (repeatInterval <= 0) {
      throw new IllegalArgumentException("repeatInterval must not be > 0"); //$NON-NLS-1$
    }

    if (repeatUnit == null) {
      throw new IllegalArgumentException("repeatUnit must not be > 0"); //$NON-NLS-1$
    }

    this.repeatInterval = repeatInterval;
    this.name = name;
    this.repeatUnit = repeatUnit;
    this.taskController = null;
    this.tpe = null;
    this.future = null;
  }

  /**
   * Start the FixedIntervalService.
   */
  public synchronized void start() {
    if (this.isShutdown()) {
      throw new IllegalStateException(
        "The background service was previously shutdown. A new instance must be used"); //$NON-NLS-1$
    }
    // A fresh single-thread executor is created on every start, because stop shuts the previous
    // one down and a shut-down executor cannot be reused.
    this.tpe = new ScheduledThreadPoolExecutor(1, new LQEThreadFactory(this.name));
    this.taskController = new TaskController();
    // An initial delay of 0 runs the task at once. With one thread, runs never overlap. A run that
    // overruns the interval delays the next run rather than running alongside it.
    this.future = this.tpe.scheduleAtFixedRate(createNewRunnable(this.taskController),
      0, this.repeatInterval, this.repeatUnit);

    logger.debug(MessageFormat.format("Starting background service for {0}.", this.name));
  }

  /**
   * Set a new interval for this service to run at. When called, the timer will be
   * terminated, and restarted with the new interval.
   * 
   * @param repeatInterval
   *          the repeat interval (in the units of repeatUnit) such as "10" (combined with
   *          repeatUnit)
   * @param repeatUnit
   *          the unit of the repeatInterval, such as SECONDS or MINUTES (combined with
   *          repeatInterval).
   */
  public final synchronized void setInterval(int repeatInterval, TimeUnit repeatUnit) {

    if (repeatInterval <= 0) {
      throw new IllegalArgumentException("repeatInterval must not be > 0"); //$NON-NLS-1$
    }

    if (repeatUnit == null) {
      throw new IllegalArgumentException("repeatUnit must not be > 0"); //$NON-NLS-1$
    }

    // Unchanged values return before the shutdown check, so this is a no-op even on a shut-down
    // service.
    if (this.repeatInterval == repeatInterval && this.repeatUnit.equals(repeatUnit)) {
      return;
    }

    if (this.isShutdown()) {
      throw new IllegalStateException(
        "The background service was previously shutdown. A new instance must be used"); //$NON-NLS-1$
    }

    logger.trace(MessageFormat.format(
      "Changing repeat interval for background service {0} to {1} {2}", this.name,
      Integer.valueOf(repeatInterval), repeatUnit));

    this.repeatInterval = repeatInterval;
    this.repeatUnit = repeatUnit;

    // stop and restart the timer
    this.stop();
    this.start();
  }

  /**
   * Convience method to convert {@code repeatInterval} to another unit.
   * 
   * @param desiredUnit
   *          the unit to convert to
   * @return repeat interval converted to the desired unit
   */
  public long getRepeatInterval(TimeUnit desiredUnit) {
    // convert truncates, so 90 SECONDS requested in MINUTES gives 1.
    return desiredUnit.convert(repeatInterval, repeatUnit);
  }

  /**
   * Stop the timer.
   */
  protected void stop() {
    // The order matters. Further periodic runs are refused first, then the current future is
    // cancelled through its controller, then the executor is awaited.
    if (this.tpe != null) { // stop background tasks by requesting them to shutdown.
      this.tpe.shutdown();
    }
    // be sure to shutdown the current future first
    if (this.future != null && taskController != null) {
      ThreadUtil.shutdownScheduledTask(this.future, this.taskController);
    }
    // wait for the executor termination to complete
    if (this.tpe != null) {
      try {
        ThreadUtil.shutdownExecutor(this.tpe, 2, 300, this.name);
      } catch (InterruptedException e) {
        logger.error("", e); //$NON-NLS-1$
      }
    }
    // These are cleared so a repeated stop does nothing and the next start creates new objects.
    this.tpe = null;
    this.future = null;
    this.taskController = null;

  }

  /**
   * @see com.ibm.team.integration.lqe.lib.utils.service.IBackgroundService#isShutdown()
   */
  @Override
  public final boolean isShutdown() {
    try {
      stopAndShutdownLock.readLock().lock();
      return shutdown;
    } finally {
      stopAndShutdownLock.readLock().unlock();
    }
  }

  /**
   * Special internal check that allows a task to determine if it should be pushing
   * metrics or not.
   * 
   * @return stopping state
   */
  protected final boolean isStopping() {
    try {
      stopAndShutdownLock.readLock().lock();
      return stopping;
    } finally {
      stopAndShutdownLock.readLock().unlock();
    }
  }

  /**
   * @see com.ibm.team.integration.lqe.lib.utils.service.IBackgroundService#shutdown()
   */
  @Override
  public final void shutdown() {
    logger.debug(MessageFormat.format("Stopping background service for {0}.", this.name));
    try {
      stopAndShutdownLock.writeLock().lock();
      // A second shutdown throws instead of being ignored.
      if (shutdown) {
        throw new IllegalStateException(
          "The background service was previously shutdown. A new instance must be used"); //$NON-NLS-1$
      }
      // stopping is true only while stop runs under the write lock.
      stopping = true;
      stop();
      // From here on, start, and setInterval with changed values, throw IllegalStateException.
      shutdown = true;
      stopping = false;
    } finally {
      stopAndShutdownLock.writeLock().unlock();
    }
  }

  /**
   * <p>
   * Implement to create a new {@link Runnable} object that runs at a fixed interval on the
   * single thread of this service's scheduled executor.
   * </p>
   * 
   * @param taskController
   *          the task controller passed from the fixedInterval Service
   * @return {@link Runnable}
   */
  protected abstract Runnable createNewRunnable(ITaskController taskController);

}
