/*
 * Evaluates the issue rule expression attached to a monitored resource and hands the resulting
 * actions to a background timer thread to run. evaluate looks up the expression, drops any action
 * the filter rejects, and passes the rest to runActionsAsynch. That method calls preExecute on
 * each action on the caller's thread, then queues one ActionRunner for the whole batch. The static
 * block schedules ActionRunnerPollingTask on a shared daemon Timer, which drains runnerQueue on
 * each tick and runs every ActionRunner, executing its actions in list order. The queue and timer
 * are static, so all callers share one execution thread.
 */
package com.ibm.team.server.monitoring.issues;

import com.ibm.team.server.monitoring.Activator;
import com.ibm.team.server.monitoring.ExecutionContext;
import com.ibm.team.server.monitoring.resources.IActiveResource;
import com.ibm.team.server.monitoring.resources.expressions.ActiveResourceVariableResolver;
import com.ibm.team.server.monitoring.resources.expressions.EvaluationContext;
import com.ibm.team.server.monitoring.resources.expressions.actions.IAction;
import com.ibm.team.server.monitoring.resources.expressions.actions.IActionFilter;
import com.ibm.team.server.monitoring.resources.expressions.rules.ExpressionFactory;
import com.ibm.team.server.monitoring.resources.expressions.rules.IssueEvaluationResult;
import com.ibm.team.server.monitoring.resources.expressions.rules.IssueRuleExpression;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.logging.Log;

public class IssueManager {

	/**
	 * Milliseconds between polls of runnerQueue, used when the system property is absent or is not
	 * a whole number.
	 */
	private static final long PROBLEM_REGISTRATION_DEFAULT_INTERVAL = 1000;
	private static final String PROBLEM_REG_TASK_INTERVAL_PROPERTY = "com.ibm.team.server.monitoring.problem.registrationTaskInterval";
	private static final Log LOGGER = Activator.getLog(IssueManager.class);
	
	public static final IssueManager INSTANCE = new IssueManager();
	/**
	 * Daemon timer, so it does not keep the JVM alive; it has a single thread, so queued runners
	 * run one after another and a slow action delays every later batch.
	 */
	private static final Timer timer = new Timer("Issue Registration Thread", true);
	/**
	 * Lock-free queue, because callers of evaluate offer onto it from their own threads while the
	 * timer thread polls it.
	 */
	private static final Queue<ActionRunner> runnerQueue = new ConcurrentLinkedQueue<ActionRunner>();
	/**
	 * Keeps every action, because filterActions removes an action only when filter returns true.
	 */
	private static final IActionFilter NULL_FILTER = new IActionFilter() {
		public boolean filter(IAction action) {
			return false;
		}		
	};
	
	
	static {
		// For example, a property value of 5000 polls every five seconds, while "abc" throws
		// NumberFormatException and the interval stays 1000; the value must be above zero, since
		// Timer.schedule rejects a period of zero or less.
		long interval = PROBLEM_REGISTRATION_DEFAULT_INTERVAL;
		String value = System.getProperty(PROBLEM_REG_TASK_INTERVAL_PROPERTY);
		if (value != null) {
			try {
				interval = Long.parseLong(value);
			} catch (NumberFormatException e) {
				//invalid value, keep the default
			}
		}
		LOGGER.info("Problem registration thread interval: " + interval);
		// Fixed-delay schedule whose first run is now; this block sits below the timer field
		// declaration, so the Timer already exists when it is used.
		timer.schedule(new ActionRunnerPollingTask(), new Date(), interval);
	}
	
	private IssueManager() {
		
	}
	
	/**
	 * preExecute runs synchronously here for every action before the batch is queued, so its
	 * effects are in place before any execute call on the timer thread. Ids come back in list
	 * order; an empty input returns a new empty list and queues nothing.
	 */
	private List<String> runActionsAsynch(List<IAction> actionsToRun, IActiveResource resource, ExecutionContext context) {
		List<String> actionIds = new ArrayList<String>();
		if (!actionsToRun.isEmpty()) {
			for (IAction action : actionsToRun) {
				actionIds.add(action.getId());
				action.preExecute(resource, context);
			}
			runnerQueue.offer(new ActionRunner(context, resource, actionsToRun));	
			return actionIds;
		}
		return actionIds;
	}
	
	static class ActionRunnerPollingTask extends TimerTask {
		public void run(){
			// Keeps draining until the queue is empty, so runners offered during the pass are also
			// run before this tick ends.
			while(!runnerQueue.isEmpty()) {
				ActionRunner exe = runnerQueue.poll();
				if(exe != null) {
					exe.run();
				}
			}
		}
	}
	
	/**
	 * Holds one batch from a single evaluate call and runs it on the timer thread.
	 */
	class ActionRunner implements Runnable {
		
		private final List<IAction> actions;
		private final ExecutionContext ctx;
		private final IActiveResource resource;
		
		public ActionRunner(final ExecutionContext context, final IActiveResource resource, final List<IAction> actions) {
			this.actions = actions;
			this.ctx = context;
			this.resource = resource;
		}
		
		/**
		 * Each action's exception is caught and logged, so one failing action does not stop the
		 * rest of the batch; only the message is logged, not the stack trace.
		 */
		public void run() {
			for (IAction action : actions) {
				try {
					action.execute(resource, ctx);
				} catch (Exception ex) {
					LOGGER.error(MessageFormat.format("Error occured running action: {0}.  Error: {1}", action.getId(), ex.getMessage()));
				}
			}		
		}
	}
	
	public List<String> evaluate(IActiveResource resource, ExecutionContext context, IActionFilter filter) {
		// A resource with no issue rule expression gets an empty list back and no action is run or
		// pre-executed.
		IssueRuleExpression expression = (IssueRuleExpression) ExpressionFactory.INSTANCE.getExpression(resource, IssueRuleExpression.class);
		if (expression != null) {
			IssueEvaluationResult result = expression.evaluate(new EvaluationContext(null, null, new ActiveResourceVariableResolver(resource)));			
			List<IAction> actions = filterActions(
					result.getActions(),
					filter
				);
			// The empty case returns the immutable Collections.emptyList, while runActionsAsynch
			// returns a new ArrayList.
			if (!actions.isEmpty()) {
				return runActionsAsynch(actions, resource, context);
			}
		}
		return Collections.emptyList();
	}
	
	/**
	 * Returns the input list itself when it is empty; otherwise it builds a new list, in the
	 * original order, of the actions for which filter returns false.
	 */
	private List<IAction> filterActions(List<IAction> actions, IActionFilter filter) {		
		if (actions.isEmpty()) {
			return actions;
		}
		List<IAction> filtered = new ArrayList<IAction>();
		for (IAction action : actions) {
			if (!filter.filter(action)) {
				filtered.add(action);
			}
		}
		return filtered;
	}
	
	/**
	 * Runs every action the expression yields, through NULL_FILTER.
	 */
	public List<String> evaluate(IActiveResource resource, ExecutionContext context) {
		return evaluate(resource, context, NULL_FILTER);
	}
	
}
