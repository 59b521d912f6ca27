/*
 * Runs InternalTask work once, with a fixed delay or at a fixed rate. Each schedule request
 * creates a Scheduler callable on the scheduled pool; when it fires, it submits an Executor
 * callable to the chosen executor service, and that callable runs the task under the locale and
 * server thread context captured at scheduling time. After each run, Scheduler.doEnd decides under
 * the task's lock whether to finish, re-arm itself or switch to a schedule that arrived mid-run,
 * and completes the FutureStatus objects of the retired schedule. scheduledMap holds each task's
 * current top-level FutureStatus for cancel and isCancelled, and no task is submitted until
 * start() releases the init latch.
 */
package com.ibm.rdm.fronting.server.core.tasks.internal;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Queues;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.google.common.util.concurrent.Uninterruptibles;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.concurrent.IWrappedExecutorService;
import com.ibm.rdm.fronting.server.concurrent.RRSConcurrency;
import com.ibm.rdm.fronting.server.core.tasks.PositionAwareExecutorService;
import com.ibm.rdm.fronting.server.core.tasks.Task;
import com.ibm.rdm.fronting.server.core.tasks.Task.State;
import com.ibm.rdm.fronting.server.core.tasks.internal.InternalTaskManager.Schedule.Type;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.RDMStatus;
import com.ibm.team.jfs.app.ServletThreadContext;
import com.ibm.team.jfs.app.http.client.handlers.ClientRequestHandler;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor.AbortPolicy;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;

public class InternalTaskManager {

	/**
	 * Values of Scheduler.state: READY_TO_RUN goes to RUNNING when call fires, RUNNING goes back
	 * to READY_TO_RUN for a periodic re-arm, and it goes to DONE after a single run or a cancel
	 * before running.
	 */
	private static int READY_TO_RUN = 0;
	private static int RUNNING = 1;
	private static int DONE = 2;

	/**
	 * Shared counter giving each Scheduler an increasing sequence, so compareTo in Scheduler and
	 * Executor orders them by creation.
	 */
	private static AtomicInteger seq = new AtomicInteger();

	final ListeningScheduledExecutorService schedulerExecutor;
	final ListeningExecutorService defaultExecutor;
	final TaskMonitor taskmonitor;
	final Log log = LogFactory.getLog(InternalTaskManager.class);

	/**
	 * Task to its current top-level FutureStatus; doSchedule and a rescheduling doEnd replace the
	 * entry, and only the Scheduler that owns an entry removes it.
	 */
	private ConcurrentMap<InternalTask, FutureStatus<?>> scheduledMap = Maps
			.newConcurrentMap();

	/**
	 * Counted down once by start(); doSubmit waits on it uninterruptibly, so schedulers may fire
	 * early but their first submit blocks until the manager is started.
	 */
	private CountDownLatch init;

	static boolean DEBUG = false;

	public InternalTaskManager() {
		// Ten core threads that may time out after ten idle seconds. These threads only run
		// Scheduler.call, which can block on the previous run of a periodic task, while the task
		// body runs on defaultExecutor or the service passed in.
		ScheduledThreadPoolExecutor s = new ScheduledThreadPoolExecutor(10,
				RRSConcurrency.makeThreadFactory("Task-Scheduler"));
		s.setKeepAliveTime(10, TimeUnit.SECONDS);
		s.allowCoreThreadTimeOut(true);
		schedulerExecutor = RRSConcurrency.registerExecutor(s);
		defaultExecutor = RRSConcurrency
				.createUnboundedExecutorService("Task-Executor");
		taskmonitor = new TaskMonitor(this);
		init = new CountDownLatch(1);
	}

	public void start() {
		init.countDown();
		if (!DEBUG)
			taskmonitor.start();
	}

	/**
	 * Unwraps a wrapped service before checking for position support; returns -1 when the task has
	 * no Executor (doEnd clears it after each run) or the service cannot report positions.
	 */
	public int getQueuePosition(InternalTask internalTask) {
		Executor e = internalTask.executor;
		if (e != null) {
			ExecutorService service = e.getExecutorService();
			if (service instanceof IWrappedExecutorService)
				service = ((IWrappedExecutorService) service)
						.getWrappedExecutorService();
			if (service instanceof PositionAwareExecutorService) {

				return ((PositionAwareExecutorService) service)
						.getQueuePosition(e);
			}
		}
		return -1;
	}

	static void log(Throwable e) {
		LogFactory.getLog(InternalTaskManager.class).error(
				"Uncaught exception while executing task", e);
	}

	public ListenableFuture<RDMStatus> schedule(InternalTask internalTask) {
		return schedule(internalTask, 0, TimeUnit.MILLISECONDS);
	}

	public ListenableFuture<RDMStatus> schedule(InternalTask internalTask,
			ExecutorService service) {
		return schedule(internalTask, 0, TimeUnit.MILLISECONDS, service);
	}

	public ListenableFuture<RDMStatus> schedule(InternalTask internalTask,
			long delay, TimeUnit unit) {
		return schedule(internalTask, delay, unit, defaultExecutor);
	}

	/**
	 * A single run keeps its delay in value and sets initialValue to 0; doSchedule reads value for
	 * SINGLE.
	 */
	public ListenableFuture<RDMStatus> schedule(InternalTask internalTask,
			long delay, TimeUnit unit, ExecutorService service) {
		Schedule schedule = new Schedule();
		schedule.initialValue = 0;
		schedule.value = delay;
		schedule.unit = unit;
		schedule.type = Type.SINGLE;
		return scheduleInternal(internalTask, schedule, service);
	}

	public ListenableFuture<?> scheduleWithFixedDelay(
			InternalTask internalTask, long initialDelay, long delay,
			TimeUnit unit) {
		return scheduleWithFixedDelay(internalTask, initialDelay, delay, unit,
				defaultExecutor);
	}

	/**
	 * initialValue is the delay before the first run; value is the gap between the end of one run
	 * and the start of the next.
	 */
	public ListenableFuture<?> scheduleWithFixedDelay(
			InternalTask internalTask, long initialDelay, long delay,
			TimeUnit unit, ExecutorService service) {
		Schedule schedule = new Schedule();
		schedule.initialValue = initialDelay;
		schedule.value = delay;
		schedule.unit = unit;
		schedule.type = Type.FIXED_DELAY;
		return scheduleInternal(internalTask, schedule, service);
	}

	public ListenableFuture<?> scheduledAtFixedRate(InternalTask internalTask,
			long initialDelay, long period, TimeUnit unit) {
		return scheduledAtFixedRate(internalTask, initialDelay, period, unit,
				defaultExecutor);
	}

	/**
	 * value is the period; calulateDelay subtracts each run's duration from it.
	 */
	public ListenableFuture<?> scheduledAtFixedRate(InternalTask internalTask,
			long initialDelay, long period, TimeUnit unit,
			ExecutorService service) {
		Schedule schedule = new Schedule();
		schedule.initialValue = initialDelay;
		schedule.value = period;
		schedule.unit = unit;
		schedule.type = Type.FIXED_RATE;
		return scheduleInternal(internalTask, schedule, service);
	}

	/**
	 * The delays must be non-negative and the service non-null. A ThreadPoolExecutor must use
	 * AbortPolicy because doSubmit only handles a rejected submit through the exception it throws.
	 */
	private <T> ListenableFuture<T> scheduleInternal(InternalTask internalTask,
			Schedule schedule, ExecutorService service) {
		Preconditions.checkArgument(schedule.initialValue >= 0,
				"Initial delay/period must be >= 0");
		Preconditions.checkArgument(schedule.value >= 0,
				"Delay/period must be >= 0");
		Preconditions.checkNotNull(service, "ExecutorService must not be null");
		if (service instanceof ThreadPoolExecutor) {
			RejectedExecutionHandler handler = ((ThreadPoolExecutor) service)
					.getRejectedExecutionHandler();
			Preconditions.checkArgument(handler instanceof AbortPolicy,
					"Only abort policy supported");
		}
		// Lock the task so that nothing strange happens during scheduling
		internalTask.lock().lock();
		try {
			FutureStatus<T> future = (FutureStatus<T>) scheduledMap
					.get(internalTask);
			// The task's current Scheduler, if any, is passed to doSchedule so the new Scheduler
			// chains after it instead of overlapping it.
			Scheduler sheduler = future != null ? future.getScheduler() : null;

			// NONE or COMPLETE starts a fresh Scheduler. SLEEPING, WAITING or RUNNING hands the
			// new schedule to the current Scheduler, which switches to it in doEnd. Any other
			// state returns null.
			switch (internalTask.getState()) {
			case NONE:
			case COMPLETE:
				// Task has no schedule so just schedule it
				if (schedule.type == Type.SINGLE) {
					internalTask.changeState(State.WAITING);
				} else {
					internalTask.changeState(State.SLEEPING);
				}
				ListenableFuture<T> running = doSchedule(internalTask, schedule,
						service,sheduler);
				return running;
			case SLEEPING:
			case WAITING:
			case RUNNING:

				boolean cancelationMode = false;
				if (cancelationMode) {
					future.cancel(false);
					// Change the schedule to disable it
					sheduler.changeSchedule(schedule);

					if (internalTask.getState() == State.NONE) {
						if (schedule.type == Type.SINGLE) {
							internalTask.changeState(State.WAITING);
						} else {
							internalTask.changeState(State.SLEEPING);
						}
					}
					running = doSchedule(internalTask, schedule,
							service,sheduler);
					return running;

				} else {
					// Change the schedule
					sheduler.changeSchedule(schedule);
					// This future has no ScheduledFuture behind it; it sits in the Scheduler's
					// queue and is completed or cancelled by setStatusAndRemoveFuture when the
					// schedule it carries is retired.
					FutureStatus<T> term = new FutureStatus<T>(null,
							sheduler, schedule);
					sheduler.addFutureStatus(term);
					return term;
				}
			default:
				return null;
			}
		} finally {
			internalTask.lock().unlock();
		}
	}

	/**
	 * Captures the servlet and team context on the calling thread so Executor can restore it on
	 * the worker thread. For scheduleWithFixedDelay(t, 5, 60, SECONDS) the first firing comes
	 * after 5 seconds; after that, doEnd re-arms the same Scheduler with 60 seconds after each run
	 * ends.
	 */
	private <T> ListenableFuture<T> doSchedule(InternalTask internalTask,
			Schedule schedule, ExecutorService service, Scheduler existing) {
		ListeningExecutorService listeningService = MoreExecutors
				.listeningDecorator(service);
		JazzContext context = new JazzContext();
		context.capture();
		Scheduler scheduler = new Scheduler(internalTask, context,
				RRSNLS.getCurrentLocale(), listeningService, schedule,existing);
		long delay = schedule.type == Type.SINGLE ? schedule.value
				: schedule.initialValue;
		ScheduledFuture<?> running = schedulerExecutor.schedule(scheduler,
				delay, schedule.unit);
		FutureStatus<T> futureStatus = new FutureStatus(running, scheduler,
				schedule);
		// Replaces any earlier entry for the task, so cancel and isCancelled act on the newest
		// schedule.
		scheduledMap.put(internalTask, futureStatus);
		logAdd(internalTask, futureStatus, schedule);
		scheduler.addFutureStatus(futureStatus);
		// Check to see if new task has a cancel
		// policy and add to monitor
		if (internalTask.isMonitored()) {
			taskmonitor.monitor(internalTask);
		}
		return futureStatus;
	}

	/**
	 * The progress monitor is flagged before the future is cancelled, so a task that is already
	 * running can see the cancel through its monitor. Returns false when the task has no top-level
	 * future.
	 */
	public boolean cancel(InternalTask internalTask) {
		internalTask.lock().lock();
		try {
			if (internalTask.activeMonitor != null)
				internalTask.activeMonitor.setCanceled(true);
			Future<?> running = scheduledMap.get(internalTask);
			if (running == null)
				return false;
			return running.cancel(true);
		} finally {
			internalTask.lock().unlock();
		}
	}

	public boolean isCancelled(InternalTask internalTask) {
		internalTask.lock().lock();
		try {
			Future<?> running = scheduledMap.get(internalTask);
			if (running == null)
				return false;
			return running.isCancelled();
		} finally {
			internalTask.lock().unlock();
		}
	}

	public ListeningExecutorService getDefaultExecutor() {
		return defaultExecutor;
	}

	/**
	 * Nanoseconds since class load; only differences between two now() values are meaningful.
	 */
	final long now() {
		return System.nanoTime() - ORIGIN;
	}

	/**
	 * start() is called first so the latch is released even in debug mode; the monitor is then
	 * stopped whether or not it was started.
	 */
	public void setDebug(boolean debug) {
		DEBUG = debug;
		if (debug) {
			start();
			// Disable the taskmonitor
			taskmonitor.stop();
		}
	}

	/**
	 * One run of a task, submitted to the worker service by Scheduler.doSubmit; it reports the
	 * outcome back through doEnd on the same Scheduler.
	 */
	class Executor implements Callable<RDMStatus>, INameable,
			Comparable<Executor> {

		private final InternalTask task;
		private final Locale locale;
		private final ListeningExecutorService executorService;
		private final CountDownLatch latch;
		private final Scheduler s;
		private volatile long startTime;
		private JazzContext teamContext;

		public Executor(JazzContext teamContext, Locale locale,
				InternalTask task, ListeningExecutorService executorService,
				Scheduler s) {
			this.locale = locale;
			this.task = task;
			this.executorService = executorService;
			this.s = s;
			this.latch = new CountDownLatch(1);
			this.teamContext = teamContext;
		}

		@Override
		public String toString() {
			return "Executor of " + task.toString();
		}

		@Override
		public int compareTo(Executor o) {
			return Long.valueOf(s.sequence).compareTo(
					Long.valueOf(o.s.sequence));
		}

		@Override
		public String getName() {
			return task.getName();
		}

		/**
		 * The state becomes RUNNING under the lock before work starts, because doEnd checks that
		 * the state still equals RUNNING. Cancellation gives a CANCEL status without logging.
		 * VirtualMachineError and ThreadDeath record an error status and are rethrown. Every other
		 * throwable becomes a logged ERROR status. In finally, the context is cleared before doEnd
		 * and the latch is counted down last, so anyone waiting on the latch sees doEnd's effects.
		 */
		@Override
		public RDMStatus call() throws Exception {
			task.lock().lock();
			try {
				task.changeState(State.RUNNING);
			} finally {
				task.lock().unlock();
			}

			startTime = now();
			RDMStatus execute = null;
			try {
				RRSNLS.setCurrentLocale(locale);
				teamContext.makeCurrent();
				execute = task.execute(task.activeMonitor);
			} catch (OperationCanceledException e) {
				execute = new RDMStatus(IStatus.CANCEL, 0, "Cancelled", e, "");
				return execute;
			} catch (Exception e) {
				execute = s.doError(e);
				log(e);
				return execute;
			} catch (LinkageError e) {
				execute = s.doError(e);
				log(e);
				return execute;
			} catch (VirtualMachineError e) {
				execute = s.doError(e);
				throw e;
			} catch (ThreadDeath e) {
				execute = s.doError(e);
				throw e;
			} catch (Error e) {
				execute = s.doError(e);
				log(e);
				return execute;
			} finally {
				teamContext.clear();
				s.doEnd(startTime, execute, State.RUNNING);
				latch.countDown();
			}

			return execute;
		}

		public CountDownLatch getLatch() {
			return latch;
		}

		public ListeningExecutorService getExecutorService() {
			return executorService;
		}

	}

	/**
	 * Carries the team service context, duplicated, and the servlet thread values from the
	 * scheduling thread to the worker. clear() nulls them afterwards so the next task on the same
	 * pooled thread starts without them.
	 */
	static class JazzContext {

		private TeamServiceContext team;
		private HttpServlet servlet;
		private ClientRequestHandler servletDispatchingHandler;
		private HttpServletRequest request;
		private HttpServletResponse response;

		public void capture() {
			this.team = TeamServiceContext.duplicateContext();
			ServletThreadContext app = ServletThreadContext.getCurrent();
			this.servlet = app.getServlet();
			this.servletDispatchingHandler = app.getServletDispatchingHandler();
			this.request = app.getServletRequest();
			this.response = app.getServletResponse();
		}

		public void makeCurrent() {
			TeamServiceContext.setCurrent(team);
			ServletThreadContext.getCurrent().setServlet(servlet);
			ServletThreadContext.getCurrent().setServletDispatchingHandler(
					servletDispatchingHandler);
			ServletThreadContext.getCurrent().setServletRequest(request);
			ServletThreadContext.getCurrent().setServletResponse(response);
		}

		public void clear() {
			TeamServiceContext.setCurrent(null);
			ServletThreadContext.getCurrent().setServlet(null);
			ServletThreadContext.getCurrent()
					.setServletDispatchingHandler(null);
			ServletThreadContext.getCurrent().setServletRequest(null);
			ServletThreadContext.getCurrent().setServletResponse(null);
		}

	}

	/**
	 * For SINGLE, value is the delay before the run; for the periodic types, initialValue is the
	 * first delay and value is the delay or period between runs.
	 */
	static class Schedule {
		Type type;
		long initialValue; // This is only really used by periodic jobs
		long value;
		TimeUnit unit;

		static enum Type {
			FIXED_DELAY, FIXED_RATE, SINGLE
		}

		@Override
		public String toString() {
			return "Schedule [type=" + type + ", initialValue=" + initialValue
					+ ", value=" + value + ", unit=" + unit + "]";
		}

	}

	/**
	 * Drives one schedule series for a task. The same instance is re-armed on schedulerExecutor
	 * for each periodic run, and every FutureStatus waiting on one of its schedules sits in
	 * futures. waitingToRun holds the first submitted run's future, and existingScheduler links to
	 * the Scheduler this one must wait for.
	 */
	class Scheduler implements Callable<ListenableFuture<RDMStatus>>,
			Comparable<Scheduler> {

		private final InternalTask task;
		private final Locale locale;
		private final ListeningExecutorService executorService;
		private volatile boolean canceled;
		private Schedule originalSchedule;
		private Schedule nextSchedule;
		private final AtomicInteger state;
		volatile ListenableFuture<RDMStatus> activelyRunning;
		private long nextDelay;
		private LinkedBlockingQueue<FutureStatus<?>> futures = Queues
				.newLinkedBlockingQueue();
		private Scheduler existingScheduler;
		private SettableFuture<ListenableFuture<RDMStatus>> waitingToRun;
		private final int sequence;
		private JazzContext teamContext;

		public Scheduler(InternalTask task, JazzContext teamContext,
				Locale locale, ListeningExecutorService executorService,
				Schedule schedule, Scheduler existingScheduler) {
			this.task = task;
			this.locale = locale;
			this.executorService = executorService;
			this.originalSchedule = schedule;
			this.existingScheduler = existingScheduler;
			state = new AtomicInteger(READY_TO_RUN);
			waitingToRun = SettableFuture.create();
			sequence = seq.incrementAndGet();
			this.teamContext = teamContext;
		}

		@Override
		public int compareTo(Scheduler o) {
			return Integer.valueOf(sequence).compareTo(
					Integer.valueOf(o.sequence));
		}

		InternalTask getTask() {
			return task;
		}

		/**
		 * The compare-and-set keeps a Scheduler from running twice; if it was already running or
		 * was cancelled to DONE, callers get the outcome through waitingToRun. A chained Scheduler
		 * defers to the older one; otherwise the thread blocks on this Scheduler's previous run,
		 * ignoring its failure because only its completion matters.
		 */
		@Override
		public ListenableFuture<RDMStatus> call() {
			// Change the state to running if
			// ready
			if (!state.compareAndSet(READY_TO_RUN, RUNNING)) {
				return Futures.dereference(waitingToRun);
			}

			if (existingScheduler != null) {
				return handleExisting();
			}

			ListenableFuture<RDMStatus> previousRun = activelyRunning;
			if (previousRun != null) {
				try {
					previousRun.get();
				} catch (Exception e) {
				}
			}
			return doSubmit();
		}

		/**
		 * Returns the current run if one exists. Otherwise, under the lock, either completes
		 * everything as cancelled or submits a new Executor with a fresh progress monitor. A
		 * rejected submit is turned into an error status and passed to doEnd with the task's
		 * current state, so the state check there passes.
		 */
		private ListenableFuture<RDMStatus> doSubmit() {
			if (activelyRunning != null)
				return activelyRunning;
			task.lock().lock();
			try {
				if (canceled) {
					RDMStatus canceledStatus = doCanceled(new OperationCanceledException());
					activelyRunning = Futures.immediateFuture(canceledStatus);
					// Cancel any other pending futures.
					cleanup(canceledStatus, false, originalSchedule);
				} else {

					Uninterruptibles.awaitUninterruptibly(init);

					Executor executor = new Executor(teamContext, locale, task,
							executorService, this);
					task.executor = executor;
					task.activeMonitor = new TaskProgressMonitor(task);
					try {
						ListenableFuture<RDMStatus> future = executorService
								.submit(executor);
						activelyRunning = future;
					} catch (Exception e) {
						RDMStatus error = doError(e);
						doEnd(now(), error, task.getState());
						waitingToRun.set(Futures.immediateFuture(error));
					}
				}
				// waitingToRun accepts only its first value, so on each later periodic run the set
				// fails and the debug line is logged.
				if (!waitingToRun.set(activelyRunning))
					log.debug("waitingtoRun already set");
				return activelyRunning;
			} finally {
				task.lock().unlock();
			}
		}

		/**
		 * Called once per run. Example: with a single schedule and nothing pending, its futures
		 * receive the status, the map entry is removed, the task goes to NONE and the state to
		 * DONE, and nothing is re-armed. With a periodic schedule and nothing pending, the
		 * existing map entry is kept (rescheduled is false), the delay is recomputed and the same
		 * Scheduler is re-armed. With a pending schedule, the old schedule's futures are completed
		 * (with null if it was periodic) and a new FutureStatus is registered for the new one.
		 */
		public void doEnd(long startTime, RDMStatus status,
				State expectedState) {
			task.lock().lock();
			try {
				if (canceled || status.getSeverity() == IStatus.CANCEL) {
					if (status.getSeverity() == IStatus.CANCEL) {
						cleanup(status, true, originalSchedule);
					} else {
						RDMStatus cancelation = doCanceled(new OperationCanceledException());
						cleanup(cancelation, true, originalSchedule);
					}
				} else {
					boolean rescheduled = true;
					Preconditions.checkState(
							(task.getState() == expectedState),
							"Unexpected state: " + task.getState());

					// Handle rescheduling
					if (nextSchedule == null || nextSchedule == originalSchedule) {
						if (originalSchedule.type == Type.SINGLE) {
							// Clear this one as it is the single type
							setStatusAndRemoveFuture(status, originalSchedule);
							originalSchedule = null;
							task.changeState(State.NONE);
							state.compareAndSet(RUNNING, DONE);

						} else {
							// Just treat as waiting again
							rescheduled = false;
							calulateDelay(startTime);
							task.changeState(State.SLEEPING);
							state.compareAndSet(RUNNING, READY_TO_RUN);

						}
					} else {
						// A new schedule
						if (originalSchedule.type == Type.SINGLE) {
							if (nextSchedule.type == Type.SINGLE) {
								Schedule o = originalSchedule;
								originalSchedule = nextSchedule;
								nextSchedule = null;
								task.changeState(State.WAITING);
								setStatusAndRemoveFuture(status, o);
							} else {
								Schedule o = originalSchedule;
								originalSchedule = nextSchedule;
								nextSchedule = null;
								calulateDelay(startTime);
								task.changeState(State.SLEEPING);
								setStatusAndRemoveFuture(status, o);
							}
						} else {
							if (nextSchedule.type == Type.SINGLE) {
								Schedule o = originalSchedule;
								originalSchedule = nextSchedule;
								nextSchedule = null;
								task.changeState(State.WAITING);
								setStatusAndRemoveFuture(null, o);
							} else {
								Schedule o = originalSchedule;
								originalSchedule = nextSchedule;
								nextSchedule = null;
								calulateDelay(startTime);
								task.changeState(State.SLEEPING);
								setStatusAndRemoveFuture(null, o);
							}

						}
						state.compareAndSet(RUNNING, READY_TO_RUN);
					}
					// Re-arms this same Scheduler; originalSchedule is null only after a finished
					// single run or a cleanup.
					if (originalSchedule != null) {
						ScheduledFuture<?> scheduled = schedulerExecutor
								.schedule(this, nextDelay, TimeUnit.NANOSECONDS);
						if (rescheduled) {
							@SuppressWarnings({ "unchecked", "rawtypes" })
							FutureStatus<Object> futureStatus = new FutureStatus(
									scheduled, this, originalSchedule);
							logAdd(task, futureStatus, originalSchedule);
							scheduledMap.put(task, futureStatus);
							addFutureStatus(futureStatus);
						}
					}
				}

				// Cleared in every branch so getQueuePosition returns -1 and cancel does not flag
				// a monitor that has finished.
				task.activeMonitor = null;
				task.executor = null;
				task.lastStatus = status;
				activelyRunning = null;
			} finally {
				task.lock().unlock();
			}
		}

		/**
		 * Removes the map entry only if this Scheduler owns it, since a newer Scheduler may have
		 * replaced it. Drains the queue, completes only the futures bound to forSchedule
		 * (cancelling them for a CANCEL status) and puts the rest back.
		 */
		private void setStatusAndRemoveFuture(RDMStatus status,
				Schedule forSchedule) {
			// Remove the top level future
			FutureStatus<?> future = scheduledMap.get(task);
			if (future != null && future.getScheduler() == this) {
				scheduledMap.remove(task, future);
				logRemoval(task, future, forSchedule, status);
			}

			List<FutureStatus<?>> local = Lists.newArrayList();
			futures.drainTo(local);
			for (FutureStatus<?> futureStatus : local) {
				if (futureStatus.getSchedule() == forSchedule) {
					if (status != null
							&& status.getSeverity() == IStatus.CANCEL) {
						futureStatus.cancel(false);
					} else {
						futureStatus.set(status);
					}
				} else {
					futures.add(futureStatus);
				}
			}
		}

		/**
		 * Waits until the older Scheduler has submitted its run and that run has finished, then
		 * submits this one. The listener runs on the thread that completes the older run, or at
		 * once if it is already done.
		 */
		private ListenableFuture<RDMStatus> handleExisting() {
			if (existingScheduler.waitingToRun != null) {

				final SettableFuture<ListenableFuture<RDMStatus>> future = SettableFuture
						.create();

				Futures.addCallback(
						existingScheduler.waitingToRun,
						new FutureCallback<ListenableFuture<RDMStatus>>() {

							@Override
							public void onFailure(Throwable t) {
								future.setException(t);
							}

							@Override
							public void onSuccess(ListenableFuture<RDMStatus> result) {
								result.addListener(new Runnable() {

									@Override
									public void run() {

										future.set(doSubmit()); // Submit but
																// no state
																// change
																// needed
									}
								}, MoreExecutors.sameThreadExecutor());

							}
						});
				return Futures.dereference(future);
			} else {
				final SettableFuture<ListenableFuture<RDMStatus>> future = SettableFuture
						.create();
				existingScheduler.activelyRunning.addListener(new Runnable() {

					@Override
					public void run() {
						future.set(doSubmit());

					}
				}, MoreExecutors.sameThreadExecutor());
				return Futures.dereference(future);
			}

		}

		/**
		 * doCanceled runs first, so canceled is set in every case. If a run is in progress, it is
		 * signalled through its monitor and interrupted, and doEnd later reports the cancel. If
		 * the run has not started, the compare-and-set to DONE stops call from running; the
		 * futures are cancelled at once, and waitingToRun gets the cancel status, after the older
		 * Scheduler's run finishes if this one is chained.
		 */
		public void setCanceled(boolean canceled) {
			task.lock().lock(); // Needed for possible race conditions with
								// running

			final RDMStatus canceledStatus = doCanceled(new OperationCanceledException());

			if (state.get() == RUNNING) {
				// We are already running so lets cancel
				IProgressMonitor m = task.activeMonitor;
				if (m instanceof TaskProgressMonitor) {
					((TaskProgressMonitor) m).setCanceled(true);
				}

				ListenableFuture<RDMStatus> run = activelyRunning;
				if (run != null)
					run.cancel(true);
			} else if (state.compareAndSet(READY_TO_RUN, DONE)) {
				// Cancel the task
				cleanup(canceledStatus, false, originalSchedule);
				if (existingScheduler == null)
					waitingToRun.set(Futures.immediateFuture(canceledStatus));
				else {
					// Hook into the existing future
					Futures.addCallback(existingScheduler.waitingToRun,
							new FutureCallback<ListenableFuture<RDMStatus>>() {

								@Override
								public void onFailure(Throwable t) {
									waitingToRun.setException(t);
								}

								@Override
								public void onSuccess(
										ListenableFuture<RDMStatus> result) {
									result.addListener(new Runnable() {

										@Override
										public void run() {
											if (!waitingToRun.set(Futures
													.immediateFuture(canceledStatus)))
												log.debug("waitingtoRun already set");

										}
									}, MoreExecutors.sameThreadExecutor());

								}
							});
				}
			}
			task.lock().unlock();// Needed for possible race conditions with
									// running
		}

		/**
		 * forSchedule is evaluated by the caller before originalSchedule is nulled here, so the
		 * futures for that schedule are still matched. The task returns to NONE when force is set
		 * or this Scheduler owns the map entry.
		 */
		private void cleanup(RDMStatus status, boolean force,
				Schedule forSchedule) {
			originalSchedule = null;
			nextSchedule = null;
			boolean changeState = force;
			FutureStatus<?> schedulerFuture = scheduledMap.get(task);
			if (schedulerFuture != null
					&& schedulerFuture.getScheduler() == this) {
				changeState |= true;
			}
			if (changeState)
				task.changeState(State.NONE);
			setStatusAndRemoveFuture(status, forSchedule);
		}

		public void addFutureStatus(FutureStatus<?> result) {
			futures.add(result);
		}

		/**
		 * An RRSException keeps its own message; any other throwable gets the localized generic
		 * message. Both have ERROR severity.
		 */
		private RDMStatus doError(Throwable e) {
			if (e instanceof RRSException) {
				RDMStatus status = new RDMStatus(IStatus.ERROR, 0,
						e.getMessage(), e, "Error"); //$NON-NLS-1$
				return status;
			} else {
				return new RDMStatus(IStatus.ERROR, 0, RRSNLS
						.getNLS(ServerMessages.class)
						.InternalTaskManager_UnexpectedException, e, "Error"); //$NON-NLS-1$
			}
		}

		/**
		 * Building the cancel status also sets canceled, which both doSubmit and doEnd check.
		 */
		private RDMStatus doCanceled(Exception e) {
			RDMStatus cstatus = new RDMStatus(
					IStatus.CANCEL,
					0,
					RRSNLS.getNLS(ServerMessages.class).InternalTaskManager_InternalInterruptException,
					e, "Cancelled"); //$NON-NLS-1$
			canceled = true;
			return cstatus;
		}

		/**
		 * Only the newest pending schedule survives. Example: while running under A, schedule B
		 * and then C; the futures waiting on B are moved to C, nextSchedule becomes C, and doEnd
		 * switches from A to C.
		 */
		public void changeSchedule(Schedule schedule) {
			task.lock().lock();

			if (nextSchedule != null) {
				for (FutureStatus<?> status : futures) {
					if (status.getSchedule() == nextSchedule) {
						status.changeSchedule(schedule);
					}
				}
			}
			nextSchedule = schedule;

			task.lock().unlock();
		}

		/**
		 * FIXED_DELAY waits the full value after the run. FIXED_RATE subtracts the run's duration,
		 * measured from when the Executor started, not from when it was queued, with a floor of 0:
		 * a 10 s period after a 3 s run gives 7 s, and after a 12 s run gives 0. SINGLE leaves
		 * nextDelay unchanged.
		 */
		private void calulateDelay(long startTime) {
			if (originalSchedule.type == Type.FIXED_DELAY) {
				nextDelay = TimeUnit.NANOSECONDS.convert(originalSchedule.value,
						originalSchedule.unit);
			} else if (originalSchedule.type == Type.FIXED_RATE) {
				long lengthOfExecution = now() - startTime;
				nextDelay = Math.max(0, TimeUnit.NANOSECONDS.convert(
						originalSchedule.value, originalSchedule.unit)
						- lengthOfExecution);
			}
		}

		public boolean isCanceled() {
			return canceled;
		}
	}

	/**
	 * Base for now(); only intervals between two now() readings are used.
	 */
	private final static long ORIGIN = System.nanoTime();

	/**
	 * identityHashCode tells FutureStatus instances apart in the debug log, so each add can be
	 * matched to its logRemoval.
	 */
	private void logAdd(InternalTask task, FutureStatus<?> future,
			Schedule forSchedule) {
		if (log.isDebugEnabled()) {
			log.debug(String.format(
					"Added '%s', FutureStatus '%s', Schedule '%s'", task,
					System.identityHashCode(future), forSchedule));
		}
	}

	private void logRemoval(InternalTask task, FutureStatus<?> future,
			Schedule forSchedule, RDMStatus status) {
		if (log.isDebugEnabled()) {
			log.debug(String
					.format("Removed '%s', FutureStatus '%s', Schedule '%s', status '%s'",
							task, System.identityHashCode(future), forSchedule,
							status));
		}
	}

}
