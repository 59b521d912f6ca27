/*
 * Runs InternalTask objects once, after a fixed delay between runs, or at a fixed rate. It places
 * a Scheduler on a shared scheduled pool; when that Scheduler fires, it submits an Executor to the
 * chosen ExecutorService, and the Executor runs the task with the scheduling thread's locale and
 * team/servlet context restored. When the run ends, Scheduler.doEnd moves the task's state,
 * completes the FutureStatus objects handed to callers, and for repeating schedules re-queues
 * itself. The task's own lock guards these state changes, and scheduledMap holds the newest
 * FutureStatus per task for cancel and isCancelled. Nothing is submitted for execution until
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
	 * Values for Scheduler.state: a Scheduler moves from READY_TO_RUN to RUNNING when it fires. It
	 * goes back to READY_TO_RUN after a repeating run or a schedule swap, and to DONE after a
	 * final single run or a cancel before it fires.
	 */
	private static int READY_TO_RUN = 0;
	private static int RUNNING = 1;
	private static int DONE = 2;
	/**
	 * Shared by every manager instance; gives each new Scheduler a rising sequence number used for
	 * ordering.
	 */
	private static AtomicInteger seq = new AtomicInteger();
	final ListeningScheduledExecutorService schedulerExecutor;
	final ListeningExecutorService defaultExecutor;

	final TaskMonitor taskmonitor;
	final Log log = LogFactory.getLog(InternalTaskManager.class);

	/**
	 * One entry per task, holding the FutureStatus of its most recently scheduled firing; a newer
	 * schedule replaces it, and a scheduler removes it only while the entry is still its own.
	 */
	private ConcurrentMap<InternalTask, FutureStatus<?>> scheduledMap = Maps.newConcurrentMap();

	/**
	 * Released by start(); doSubmit blocks on it, so scheduled firings queue up but execute
	 * nothing until start() has been called.
	 */
	private CountDownLatch init;

	public InternalTaskManager() {
		// These ten core threads only fire Schedulers, which hand the real work to another
		// executor; idle core threads exit after ten seconds.
		ScheduledThreadPoolExecutor s = new ScheduledThreadPoolExecutor(10,
				RRSConcurrency.makeThreadFactory("Task-Scheduler"));
		s.setKeepAliveTime(10, TimeUnit.SECONDS);
		s.allowCoreThreadTimeOut(true);
		schedulerExecutor = RRSConcurrency.registerExecutor(s);
		defaultExecutor = RRSConcurrency.createUnboundedExecutorService("Task-Executor");
		taskmonitor = new TaskMonitor(this);
		init = new CountDownLatch(1);
	}

	public void start() {
		// Counting down first lets Schedulers already blocked in doSubmit proceed even when the
		// monitor is not started.
		init.countDown();
		if (!DEBUG)
		{
			taskmonitor.start();
		}
		
	}

	/**
	 * looks for position aware executor service
	 */
	public int getQueuePosition(InternalTask internalTask) {
		// executor is set only between doSubmit and doEnd, so a task that is not currently
		// submitted reports -1.
		Executor e = internalTask.executor;
		if ( e != null) {
			ExecutorService service = e.getExecutorService();
			// Unwraps one layer so that a position-aware service behind a wrapper is still found.
			if ( service instanceof IWrappedExecutorService) {
				service =((IWrappedExecutorService)service).getWrappedExecutorService();
			}
			if ( service instanceof PositionAwareExecutorService) {
				return ((PositionAwareExecutorService)service).getQueuePosition(e);

			}
		}
		return -1;
	}

	
	static void log(Throwable e) {

		LogFactory.getLog(InternalTaskManager.class).error("Uncaught exception while executing task",
				e);
	}

	public ListenableFuture<RDMStatus> schedule(InternalTask internalTask) {
		return schedule(internalTask, 0, TimeUnit.MILLISECONDS);
	}

	public ListenableFuture<RDMStatus> schedule(InternalTask internalTask, ExecutorService service) {
		return schedule(internalTask, 0, TimeUnit.MILLISECONDS, service);
	}

	public ListenableFuture<RDMStatus> schedule(InternalTask internalTask, long delay, TimeUnit unit) {
		return schedule(internalTask, delay, unit, defaultExecutor);
	}

	public ListenableFuture<RDMStatus> schedule(InternalTask internalTask, long delay, TimeUnit unit,
			ExecutorService service) {
		Schedule schedule = new Schedule();
		schedule.initialValue = 0;
		// For a single run, value is the delay and initialValue is unused; e.g. schedule(task, 5,
		// SECONDS) fires after 5 seconds.
		schedule.value = delay;
		schedule.unit = unit;
		schedule.type = Type.SINGLE;
		return scheduleInternal(internalTask, schedule, service);
	}

	public ListenableFuture<?> scheduleWithFixedDelay(InternalTask internalTask, long initialDelay, long delay,
			TimeUnit unit) {
		return scheduleWithFixedDelay(internalTask, initialDelay, delay, unit, defaultExecutor);
	}

	public ListenableFuture<?> scheduleWithFixedDelay(InternalTask internalTask, long initialDelay, long delay,
			TimeUnit unit, ExecutorService service) {
		Schedule schedule = new Schedule();
		// Repeating schedules fire first after initialDelay, then use value between runs as
		// computed by calulateDelay.
		schedule.initialValue = initialDelay;
		schedule.value = delay;
		schedule.unit = unit;
		schedule.type = Type.FIXED_DELAY;
		return scheduleInternal(internalTask, schedule, service);
	}

	public ListenableFuture<?> scheduledAtFixedRate(InternalTask internalTask, long initialDelay, long period,
			TimeUnit unit) {
		return scheduledAtFixedRate(internalTask, initialDelay, period, unit, defaultExecutor);
	}

	public ListenableFuture<?> scheduledAtFixedRate(InternalTask internalTask, long initialDelay, long period,
			TimeUnit unit, ExecutorService exec) {
		Schedule schedule = new Schedule();
		schedule.initialValue = initialDelay;
		schedule.value = period;
		schedule.unit = unit;
		schedule.type = Type.FIXED_RATE;
		return scheduleInternal(internalTask, schedule, exec);
	}

	private <T> ListenableFuture<T> scheduleInternal(final InternalTask internalTask, final Schedule schedule,
			final ExecutorService exec) {
		Preconditions.checkArgument(schedule.initialValue >= 0, "Initial delay/period must be >= 0");
		Preconditions.checkArgument(schedule.value >= 0, "Delay/period must be >= 0");
		Preconditions.checkNotNull(exec, "ExecutorService must not be null");
		// A rejected submission must throw so that doSubmit's catch turns it into an error status;
		// a policy that drops work or runs it in the caller would skip that path.
		if (exec instanceof ThreadPoolExecutor) {
			RejectedExecutionHandler handler = ((ThreadPoolExecutor) exec).getRejectedExecutionHandler();
			Preconditions.checkArgument(handler instanceof ThreadPoolExecutor.AbortPolicy,
					"Only abort policy supported");
		}
		
		// Holding the task lock makes the state check and the scheduling one step, so two
		// concurrent schedule calls cannot both see an idle task.
		internalTask.lock().lock();
		try {
			//Find the existing scheduler
			FutureStatus<T> existingFuture = (FutureStatus<T>) scheduledMap.get(internalTask);
			// Passing the previous scheduler lets the new one wait until the earlier run has
			// finished before submitting, so runs of one task do not overlap.
			Scheduler sheduler = existingFuture != null ? existingFuture.getScheduler() : null;
			switch (internalTask.getState()) {
			case NONE:
			case COMPLETE: {
				if (schedule.type == Type.SINGLE) {
					// SINGLE runs are marked WAITING and repeating ones SLEEPING before the
					// Scheduler is queued.
					internalTask.changeState(State.WAITING);
				}
				else {
					internalTask.changeState(State.SLEEPING);
				}
				return doSchedule(internalTask, schedule, exec, sheduler);
			}
			case SLEEPING:
			case WAITING:
			case RUNNING:
				boolean cancelationMode = false;
				if (cancelationMode) {
					existingFuture.cancel(false);
					sheduler.changeSchedule(schedule);
					if (internalTask.getState() == State.NONE) {
						if (schedule.type == Type.SINGLE) {
							internalTask.changeState(State.WAITING);
						}
						else {
							internalTask.changeState(State.SLEEPING);
						}
					}
					return doSchedule(internalTask, schedule, exec, sheduler);
				}
				else {
					// An active task is not scheduled a second time; the new schedule becomes the
					// current scheduler's nextSchedule and takes effect in doEnd when the pending
					// or running run ends. The returned FutureStatus has no scheduled future
					// behind it and is completed when that scheduler settles the futures tied to
					// this schedule.
					sheduler.changeSchedule(schedule);
					FutureStatus<T> term = new FutureStatus<T>(null, sheduler, schedule);
					sheduler.addFutureStatus(term);
					return term;
				}
			}
		}
		finally {
			internalTask.lock().unlock();
		}
		return null;
	}

	private <T> ListenableFuture<T> doSchedule(InternalTask internalTask, Schedule schedule, ExecutorService exec,
			Scheduler existing) {
		// Wrapping makes submit return a ListenableFuture, so later schedulers can attach
		// listeners to the run.
		ListeningExecutorService listeningService = MoreExecutors.listeningDecorator(exec);
		JazzContext context = new JazzContext();
		// Captured on the calling thread so that Executor.call can restore it on the worker thread
		// and clear it afterwards.
		context.capture();
		Scheduler scheduler = new Scheduler(internalTask, context, RRSNLS.getCurrentLocale(), listeningService, schedule, existing);
		// SINGLE waits value; repeating schedules wait initialValue for the first run. E.g.
		// scheduleWithFixedDelay(task, 2, 10, SECONDS) fires after 2 s, and later runs wait 10 s
		// after each other.
		long delay = schedule.type == Type.SINGLE ? schedule.value : schedule.initialValue;
		ScheduledFuture<?> running = schedulerExecutor.schedule(scheduler, delay, schedule.unit);
		FutureStatus<T> simple = new FutureStatus<T>((ScheduledFuture) running, scheduler, schedule);
		// Replaces any earlier entry for this task, so cancel and isCancelled act on the newest
		// firing.
		scheduledMap.put(internalTask, simple);
		scheduler.addFutureStatus(simple);
		if ( internalTask.isMonitored()) {
			taskmonitor.monitor(internalTask);
		}
		return simple;
	}

	public boolean cancel(InternalTask internalTask) {
		internalTask.lock().lock();
		try {
			// Flags the running task's progress monitor so cooperative code can stop, then cancels
			// the stored future with interruption. Returns false when the task was never scheduled
			// or its single run already finished and removed its entry.
			if (internalTask.activeMonitor != null) {
				internalTask.activeMonitor.setCanceled(true);
			}
			Future<?> running = scheduledMap.get(internalTask);
			if (running == null) {
				return false;
			}
			return running.cancel(true);
		}
		finally {
			internalTask.lock().unlock();
		}
	
	}

	public boolean isCancelled(InternalTask internalTask) {
		internalTask.lock().lock();
		try {
			Future<?> running = scheduledMap.get(internalTask);
			if (running == null) {
				return false;
			}
			return running.isCancelled();
		}
		finally {
			internalTask.lock().unlock();
		}
	}

	/**
	 * @return the defaultExecutor
	 */
	public ListeningExecutorService getDefaultExecutor() {
		return defaultExecutor;
	}

	static class Schedule {

		enum Type {
			FIXED_DELAY, FIXED_RATE, SINGLE
		}

		Type type;
		/**
		 * Read only for repeating schedules, as the delay before the first run.
		 */
		long initialValue;
		/**
		 * Delay for SINGLE, gap after each run for FIXED_DELAY, period for FIXED_RATE, all in
		 * unit.
		 */
		long value;
		TimeUnit unit;
	}

	/**
	 * Captures the team and servlet thread context of the scheduling thread so
	 * it can be restored on the executing thread.
	 */
	static class JazzContext {

		private TeamServiceContext team;
		private HttpServlet servlet;
		private ClientRequestHandler servletDispatchingHandler;
		private HttpServletRequest request;
		private HttpServletResponse response;

		public void capture() {
			team = TeamServiceContext.duplicateContext();
			ServletThreadContext app = ServletThreadContext.getCurrent();
			servlet = app.getServlet();
			servletDispatchingHandler =app.getServletDispatchingHandler();
			request = app.getServletRequest();
			response =app.getServletResponse();
		}

		/**
		 * Called on the worker thread before the task runs; clear() undoes it in Executor.call's
		 * finally block, so pooled threads do not carry one task's context into the next.
		 */
		public void makeCurrent() {
			TeamServiceContext.setCurrent(team);
			ServletThreadContext.getCurrent().setServlet(servlet);
			ServletThreadContext.getCurrent().setServletDispatchingHandler(servletDispatchingHandler);
			ServletThreadContext.getCurrent().setServletRequest(request);
			ServletThreadContext.getCurrent().setServletResponse(response);
		}

		public void clear() {
			TeamServiceContext.setCurrent(null);
			ServletThreadContext.getCurrent().setServlet(null);
			ServletThreadContext.getCurrent().setServletDispatchingHandler(null);
			ServletThreadContext.getCurrent().setServletRequest(null);
			ServletThreadContext.getCurrent().setServletResponse(null);
			
		}
	}

	/**
	 * The unit actually submitted to the chosen ExecutorService, one per run. It is ordered by its
	 * Scheduler's sequence, so work from earlier-created schedulers sorts first.
	 */
	class Executor implements Callable<RDMStatus>, INameable, Comparable<Executor> {

		private final InternalTask task;
		private final Locale locale;
		private final ListeningExecutorService executorService;
		private final CountDownLatch latch;
		private final Scheduler s;
		private volatile long startTime;
		private JazzContext teamContext;

		public Executor(JazzContext teamContext, Locale locale, InternalTask task,
				ListeningExecutorService executorService, Scheduler s) {
			this.locale = locale;
			this.task = task;
			this.executorService = executorService;
			this.s = s;
			this.latch = new CountDownLatch(1);
			this.teamContext = teamContext;
		}

		@Override
		public String toString() {
			return new StringBuilder("Executor of ").append(task.toString()).toString();
		}

		@Override
		public int compareTo(Executor o) {
			return Long.valueOf(s.sequence).compareTo(Long.valueOf(o.s.sequence));
		}

		public String getName() {
			return task.getName();
		}

		@Override
		public RDMStatus call() throws Exception {
			// Marks RUNNING under the task lock; this is the state doEnd expects after a normal
			// run.
			task.lock().lock();
			try {
				task.changeState(State.RUNNING);
			}
			finally {
				task.lock().unlock();
			}
			// Start time in now() nanoseconds, which doEnd passes to calulateDelay for fixed-rate
			// schedules.
			startTime = now();
			RDMStatus execute = null;
			try {
				RRSNLS.setCurrentLocale(locale);
				teamContext.makeCurrent();
				execute = task.execute(task.activeMonitor);
			}
			catch (OperationCanceledException e) {
				// A cancellation thrown by the task becomes a CANCEL status; doEnd then cleans up
				// and ends the schedule instead of re-queuing it.
				execute = new RDMStatus(IStatus.CANCEL, 0, "Cancelled", e, "");
				return execute;
			}
			catch (Exception e) {
				execute = s.doError(e);
				log(e);
				return execute;
			}
			catch (LinkageError e) {
				execute = s.doError(e);
				log(e);
				return execute;
			}
			catch (VirtualMachineError e) {
				execute = s.doError(e);
				throw e;
			}
			catch (ThreadDeath e) {
				execute =s.doError(e);
				throw e;
			}
			catch (Error e) {
				execute = s.doError(e);
				log(e);
				return execute;
			}
			finally {
				teamContext.clear();
				s.doEnd(startTime, execute, State.RUNNING);
				latch.countDown();
			}
			return execute;
		}


		/**
		 * @return the latch
		 */
		public CountDownLatch getLatch() {
			return latch;
		}


		/**
		 * @return the executorService
		 */
		public ListeningExecutorService getExecutorService() {
			return executorService;
		}



	}

	/**
	 * Fired by schedulerExecutor at each due time for one task, it submits one Executor per run.
	 * Repeating schedules reuse the same Scheduler by rescheduling it from doEnd, and the
	 * ListenableFuture it returns completes with the run's status.
	 */
	class Scheduler implements Callable<ListenableFuture<RDMStatus>>, Comparable<Scheduler> {

		private final InternalTask task;
		private final Locale locale;
		private final ListeningExecutorService executorService;
		private volatile boolean canceled;
		private Schedule originalSchedule;
		private Schedule nextSchedule;
		private final AtomicInteger state;
		/**
		 * Non-null only while a run is submitted and unfinished; doEnd resets it so the next
		 * firing submits again.
		 */
		volatile ListenableFuture<RDMStatus> activelyRunning;
		private long nextDelay;
		private LinkedBlockingQueue<FutureStatus<?>> futures = Queues.newLinkedBlockingQueue();
		private Scheduler existingScheduler;
		/**
		 * Set to the first run's future, or to an immediate error or cancel status; a Scheduler
		 * created later for the same task waits on it in handleExisting.
		 */
		private SettableFuture<ListenableFuture<RDMStatus>> waitingToRun;
		private final int sequence;
		private JazzContext teamContext;

		public Scheduler(InternalTask task, JazzContext teamContext, Locale locale,
				ListeningExecutorService executorService, Schedule schedule, Scheduler existingScheduler) {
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
			return Integer.valueOf(sequence).compareTo(o.sequence);
		}

		/**
		 * @return the task
		 */
		InternalTask getTask() {
			return task;
		}

		@Override
		public ListenableFuture<RDMStatus> call() {
			// A firing that finds the scheduler already running or done does not submit again; it
			// returns the first run's result through waitingToRun.
			if (!state.compareAndSet(READY_TO_RUN, RUNNING)) {
				return Futures.dereference(waitingToRun);
			}
			// With a predecessor, submission waits until the predecessor's run has ended.
			if (existingScheduler != null) {
				return handleExisting();
			}
			else {
				return doSubmit();
			}
		}

		private ListenableFuture<RDMStatus> doSubmit() {
			// Repeated calls while a run is in flight share that run.
			if (activelyRunning != null) {
				return activelyRunning;
			}
			task.lock().lock();
			try {
				// A cancel that arrived before submission yields an immediate CANCEL result
				// without running the task.
				if (canceled) {
					RDMStatus canceledStatus = doCanceled(new OperationCanceledException());
					activelyRunning = Futures.immediateFuture(canceledStatus);
					cleanup(canceledStatus, false, originalSchedule);
				}
				else {
					// Blocks this scheduler thread until start() has been called.
					Uninterruptibles.awaitUninterruptibly(init);
					Executor executor = new Executor(teamContext, locale, task, executorService, this);
					// These task fields are set here and cleared in doEnd, so getQueuePosition and
					// the cancel path only see them during a run.
					task.executor = executor;
					task.activeMonitor = new TaskProgressMonitor(task);
					try {
						ListenableFuture<RDMStatus> future = executorService.submit(executor);
						activelyRunning = future;
					}
					catch (Exception e) {
						// Rejection by an abort-policy executor lands here. doEnd is given the
						// task's current state as expected, so its state check passes, and
						// waitingToRun gets the error before the set below, which then fails and
						// only logs.
						RDMStatus error = doError(e);
						doEnd(now(), error, task.getState());
						waitingToRun.set(Futures.immediateFuture(error));
					}
				}
				// Fails when waitingToRun was already set, by the error path or by an earlier run
				// of a repeating schedule; the failure is logged only at debug level.
				if (!waitingToRun.set(activelyRunning)) {
					log.debug("waitingtoRun already set");
				}
				return activelyRunning;
			}
			finally {
				task.lock().unlock();
			}
		}

		public void doEnd(long startTime, RDMStatus status, State expectedState) {
			task.lock().lock();
			try {
				// A canceled flag or a CANCEL status ends the schedule. cleanup forces the task to
				// NONE and cancels the futures of the current schedule, and nothing is re-queued.
				if (canceled || status.getSeverity() == IStatus.CANCEL) {
					if (status.getSeverity() == IStatus.CANCEL) {
						cleanup(status, true, originalSchedule);
					}
					else {
						RDMStatus cancelation = doCanceled(new OperationCanceledException());
						cleanup(cancelation, true, originalSchedule);
					}
				}
				else {
					// After a normal run the task must still be in the expected state, RUNNING
					// when called from Executor.call; otherwise Preconditions throws
					// IllegalStateException.
					Preconditions.checkState(task.getState() == expectedState, "Unexpected state: " + task.getState());
					// A schedule passed to changeSchedule during the run replaces the current one
					// here. Futures of the old schedule receive the run's status when it was
					// SINGLE, or null when it was repeating.
					if (nextSchedule != null && nextSchedule != originalSchedule) {
						if (originalSchedule.type == Type.SINGLE) {
							if (nextSchedule.type == Type.SINGLE) {
								Schedule o = originalSchedule;
								originalSchedule = nextSchedule;
								nextSchedule = null;
								task.changeState(State.WAITING);
								setStatusAndRemoveFuture(status, o);
							}
							else {
								Schedule o= originalSchedule;
								originalSchedule = nextSchedule;
								nextSchedule = null;
								// The delay comes from the new repeating schedule, which is
								// already in originalSchedule.
								calulateDelay(startTime);
								task.changeState(State.SLEEPING);
								setStatusAndRemoveFuture(status, o);
							}
						}
						else {
							if ( nextSchedule.type == Type.SINGLE) {
								Schedule o = originalSchedule;
								originalSchedule = nextSchedule;
								nextSchedule = null;
								task.changeState(State.WAITING);
								setStatusAndRemoveFuture(null, o);
							}
							else {
								Schedule o = originalSchedule;
								originalSchedule = nextSchedule;
								nextSchedule = null;
								calulateDelay(startTime);
								task.changeState(State.SLEEPING);
								setStatusAndRemoveFuture(null, o);
							}
						}
						// Back to READY_TO_RUN so that the next firing passes the compareAndSet in
						// call.
						state.compareAndSet(RUNNING, READY_TO_RUN);
					}
					else if (originalSchedule.type != Type.SINGLE) {
						// Drops the queued futures of the current repeating schedule without
						// completing them and keeps those of other schedules; a fresh FutureStatus
						// for the next firing is added below.
						List<FutureStatus<?>> local = Lists.newArrayList();
						futures.drainTo(local);
						for (FutureStatus<?> futureStatus : local) {
							if (futureStatus.getSchedule() != originalSchedule) {
								futures.add(futureStatus);
							}
						}
						calulateDelay(startTime);
						task.changeState(State.SLEEPING);
						state.compareAndSet(RUNNING, READY_TO_RUN);
					}
					else {
						// Last run of a single schedule: completes its futures, marks the
						// scheduler DONE and leaves the task NONE so it can be scheduled again.
						setStatusAndRemoveFuture(status, originalSchedule);
						originalSchedule = null;
						task.changeState(State.NONE);
						state.compareAndSet(RUNNING, DONE);
					}
					if (originalSchedule != null) {
						// nextDelay is always in nanoseconds, whatever the schedule's unit. The
						// new FutureStatus becomes the task's map entry so that cancel reaches the
						// next firing.
						ScheduledFuture<?> scheduled = schedulerExecutor.schedule(this, nextDelay, TimeUnit.NANOSECONDS);
						FutureStatus<?> simple = new FutureStatus<Object>((ScheduledFuture) scheduled, this, originalSchedule);
						scheduledMap.put(task, simple);
						addFutureStatus(simple);
					}
				}
				// Clearing activelyRunning lets the next firing submit a new Executor instead of
				// returning the finished future.
				task.activeMonitor = null;
				task.executor = null;
				task.lastStatus = status;
				activelyRunning = null;
			}
			finally {
				task.lock().unlock();
			}
		}

		private void setStatusAndRemoveFuture(RDMStatus status, Schedule forSchedule) {
			FutureStatus<?> future = scheduledMap.get(task);
			// The two-argument remove deletes the entry only while it still belongs to this
			// scheduler, so a newer scheduler's entry survives.
			if (future != null && future.getScheduler() == this) {
				scheduledMap.remove(task, future);
			}
			List<FutureStatus<?>> local = Lists.newArrayList();
			// Draining and re-adding keeps the other futures in order while settling those for
			// forSchedule. A CANCEL status cancels them; any other status, including null, is set
			// as their value.
			futures.drainTo(local);
			for (FutureStatus<?> futureStatus : local) {
				if (futureStatus.getSchedule() == forSchedule) {
					if (status != null && status.getSeverity() == IStatus.CANCEL) {
						futureStatus.cancel(false);
					}
					else {
						futureStatus.set(status);
					}
				}
				else {
					futures.add(futureStatus);
				}
			}
		}

		private ListenableFuture<RDMStatus> handleExisting() {
			// Waits for the predecessor's first-run future, then for that run itself to finish,
			// before submitting. sameThreadExecutor runs doSubmit on whichever thread completes
			// the predecessor.
			if (existingScheduler.waitingToRun != null) {
				final SettableFuture<ListenableFuture<RDMStatus>> future = SettableFuture.create();
				Futures.addCallback(existingScheduler.waitingToRun, new FutureCallback<ListenableFuture<RDMStatus>>() {

					@Override
					public void onFailure(Throwable t) {
						future.setException(t);
					}

					@Override
					public void onSuccess(ListenableFuture<RDMStatus> result) {
						result.addListener(new Runnable() {

							@Override
							public void run() {
								future.set(doSubmit());
							}
						}, MoreExecutors.sameThreadExecutor());
					}
				});
				return Futures.dereference(future);
			}
			// Attaches directly to the predecessor's running future instead.
			final SettableFuture<ListenableFuture<RDMStatus>> future = SettableFuture.create();
			existingScheduler.activelyRunning.addListener(new Runnable() {

				@Override
				public void run() {
					future.set(doSubmit());
				}
			}, MoreExecutors.sameThreadExecutor());
			return Futures.dereference(future);
		}

		/**
		 * Marks the scheduler canceled through doCanceled whatever its state. If a run is in
		 * progress, its progress monitor is canceled and its future interrupted, leaving doEnd to
		 * clean up; if it has not fired yet, it moves to DONE and settles its futures now.
		 */
		public void setCanceled(final boolean canceled) {
			task.lock().lock();
			final RDMStatus canceledStatus = doCanceled(new OperationCanceledException());
			if (state.get() == RUNNING) {
				IProgressMonitor m = task.activeMonitor;
				if (m instanceof TaskProgressMonitor) {
					((TaskProgressMonitor) m).setCanceled(true);
				}
				ListenableFuture<RDMStatus> run = activelyRunning;
				if (run != null) {
					run.cancel(true);
				}
			}
			else if (state.compareAndSet(READY_TO_RUN, DONE)) {
				cleanup(canceledStatus, false, originalSchedule);
				if (existingScheduler == null) {
					// Without a predecessor, waitingToRun gets the cancel status at once;
					// otherwise only after the predecessor's run completes, so a successor chained
					// on this scheduler cannot start before that run ends.
					waitingToRun.set(Futures.immediateFuture(canceledStatus));
				}
				else {
					Futures.addCallback(existingScheduler.waitingToRun,
							new FutureCallback<ListenableFuture<RDMStatus>>() {

						@Override
						public void onFailure(Throwable t) {
							waitingToRun.setException(t);
						}

						@Override
						public void onSuccess(ListenableFuture<RDMStatus> result) {
							result.addListener(new Runnable() {

								@Override
								public void run() {
									if (!waitingToRun.set(Futures.<RDMStatus> immediateFuture(canceledStatus))) {
										log.debug("waitingtoRun already set");
									}
								}
							}, MoreExecutors.sameThreadExecutor());
						}

					});
				}
			}
			task.lock().unlock();
		}

		private void cleanup(RDMStatus status, boolean force, Schedule forSchedule) {
			originalSchedule = null;
			nextSchedule = null;
			// A forced call always resets the task to NONE; otherwise only while this scheduler
			// still owns the task's map entry. Callers pass originalSchedule as forSchedule,
			// evaluated before the field is nulled above, so the right futures are still matched.
			boolean changeState = force;
			FutureStatus<?> schedulerFuture = scheduledMap.get(task);
			if (schedulerFuture != null && schedulerFuture.getScheduler() == this) {
				changeState |= true;
			}
			if (changeState) {
				task.changeState(State.NONE);
			}

			setStatusAndRemoveFuture(status, forSchedule);

		}

		public void addFutureStatus(FutureStatus<?> result) {
			futures.add(result);
		}

		private RDMStatus doError(Throwable e) {
			if (e instanceof RRSException) {
				// An RRSException's message is used as is; other throwables get a generic
				// localized message with the cause attached.
				RDMStatus status = new RDMStatus(IStatus.ERROR, 0, e.getMessage(), e, "Error"); //$NLS-1$
				return status;
			}
			return new RDMStatus(IStatus.ERROR, 0,
					RRSNLS.getNLS(ServerMessages.class).InternalTaskManager_UnexpectedException, e, "Error");
		}

		private RDMStatus doCanceled(Exception e) {
			RDMStatus cstatus = new RDMStatus(IStatus.CANCEL, 0, RRSNLS.getNLS(ServerMessages.class).InternalTaskManager_InternalInterruptException, e, "Cancelled");
			// Building a cancel status also sets the canceled flag, so doSubmit and doEnd treat
			// the scheduler as canceled from then on.
			canceled = true;
			return cstatus;
		}

		public void changeSchedule( Schedule schedule) {
			task.lock().lock();
			// Futures waiting on an earlier pending schedule move to the new one. After changes to
			// A and then B before the run ends, A's callers complete with B, since only the latest
			// pending schedule is kept.
			if ( nextSchedule != null) {
				for ( FutureStatus<?> status : futures) {
					if ( status.getSchedule() == nextSchedule) {
						status.changeSchedule(schedule);
					}
				}
			}
			nextSchedule = schedule;
			task.lock().unlock();
			
			
		}

		private void calulateDelay(long startTime) {
			// FIXED_DELAY waits the full value after each run; e.g. 10 s gives 10,000,000,000 ns.
			if (originalSchedule.type == Type.FIXED_DELAY) {
				nextDelay = TimeUnit.NANOSECONDS.convert(originalSchedule.value, originalSchedule.unit);
			}
			else if (originalSchedule.type == Type.FIXED_RATE) {
				// FIXED_RATE subtracts the run length from the period and floors the result at
				// zero. With a 10 s period, a 3 s run waits 7 s, and a 12 s run gives 0, so the
				// next run starts at once; SINGLE leaves nextDelay unchanged.
				long lengthOfExecution = now() - startTime;
				nextDelay = Math.max(0,
						TimeUnit.NANOSECONDS.convert(originalSchedule.value, originalSchedule.unit) - lengthOfExecution);
			}
		}

		public boolean isCanceled() {
			return canceled;
		}

	}
	/**
	 * nanoTime relative to class load; only differences between now() values are used.
	 */
	private static final long ORIGIN = System.nanoTime();
	/**
	 * Static, so debug mode applies to every manager instance.
	 */
	static boolean DEBUG = false;
	final long now() {
		return System.nanoTime() - ORIGIN;
	}

	public void setDebug(boolean debug) {
		DEBUG = debug;
		// Debug mode releases the init latch and stops the task monitor, so tasks run without
		// monitoring.
		if ( DEBUG) {
			start();
			taskmonitor.stop();
		}
	}
}
