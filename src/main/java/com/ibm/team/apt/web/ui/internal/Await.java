package com.ibm.team.apt.web.ui.internal;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;

/**
 * Defers runnables until their condition holds, polling all pending conditions on one shared
 * timer.
 */
public class Await extends DojoObject {

	public interface ICondition extends IJSFunction {
		public boolean evaluate();
	}

	private static class ConditionRunnables extends DojoObject {
		ConditionRunnables(ICondition condition) {
			fCondition = condition;
			fRegisteredRunnables = new JSMap<Window.IDeferredRunnable>();
		}
		void register(String runnableIdentifier, Window.IDeferredRunnable runnable) {
			// Registering again under the same identifier replaces the earlier runnable, so it
			// runs only once.
			fRegisteredRunnables.put(runnableIdentifier, runnable);
		}
		void run() {
			for (String id : fRegisteredRunnables.keys()) {
				fRegisteredRunnables.get(id).run();
			}
		}
		ICondition fCondition;
		JSMap<Window.IDeferredRunnable> fRegisteredRunnables;
	}

	private Await() {
	}

	private ConditionRunnables[] fWaitingRunnables = new ConditionRunnables[0];
	private static final Await INSTANCE = new Await();
	private Window.IDeferredRunnable fRunnable;
	/**
	 * The next pass starts 25 ms after the previous one, so each condition is checked at most 40
	 * times per second.
	 */
	private static final int DELAY = 25; // waiting time before next re-evaluation of current conditions

	public static void condition(ICondition condition, String runnableIdentifier, Window.IDeferredRunnable runnable) {
		INSTANCE.doCondition(condition, runnableIdentifier, runnable);
	}

	/**
	 * Conditions are matched by identity, so callers must pass the same ICondition instance to
	 * share a waiting list.
	 */
	private int indexOf(ICondition condition) {
		for (int i = 0; i < this.fWaitingRunnables.length; i++) {
			if (this.fWaitingRunnables[i].fCondition == condition)
				return i;
		}
		return -1;
	}

	private void doCondition(ICondition condition, String runnableIdentifier, Window.IDeferredRunnable runnable) {
		// if condition already watched, there is already a list of runnables prepared. Otherwise create it.
		int index = indexOf(condition);
		ConditionRunnables currentWaiting = index != -1 ? this.fWaitingRunnables[index] : null;

		// When the condition already holds, the new runnable runs before any runnables queued
		// earlier for it.
		if (condition.evaluate()) {
			// condition met - remove waiting runnables if any
			if (index != -1)
				JSArrays.splice(this.fWaitingRunnables, index, 1);

			// new runnable not yet registered - just run it now
			runnable.run();

			// run already registered waiting runnables if any
			if (currentWaiting != null)
				currentWaiting.run();
		}
		else {
			// condition not met - register the current runnable, and the watch for next change
			if (currentWaiting == null) {
				currentWaiting = new ConditionRunnables(condition);
				JSArrays.push(this.fWaitingRunnables, currentWaiting);
			}
			currentWaiting.register(runnableIdentifier, runnable);
			// A condition that never becomes true keeps the poll running indefinitely.
			startTimeout();
		}
	}

	private void startTimeout() {
		// fRunnable stays set while a poll is scheduled, so repeated calls never start a second
		// timer chain.
		if (this.fRunnable == null) {
			this.fRunnable = new  Window.IDeferredRunnable() {
				@Override
				public void run() {
					// re-evaluate conditions in reverse order of their registration
					for (int i = Await.this.fWaitingRunnables.length - 1; i >= 0; i--) {
						// Walking backwards means splice only shifts entries that have already
						// been visited.
						ConditionRunnables waiting = Await.this.fWaitingRunnables[i];
						if (waiting.fCondition.evaluate()) {
							// The entry is removed before its runnables run, so a runnable that
							// registers the same condition again creates a fresh entry.
							JSArrays.splice(Await.this.fWaitingRunnables, i, 1);
							waiting.run();
						}
					}

					// conditions still pending - set timeout for next try
					if (Await.this.fWaitingRunnables.length > 0)
						BrowserEnvironment.window.setTimeout(Await.this.fRunnable, DELAY);
					else
						// clean up runnable if all conditions were met
						Await.this.fRunnable = null;
				}
			};
			// start re-evaluation after DELAY ms
			BrowserEnvironment.window.setTimeout(this.fRunnable, DELAY);
		}
	}

}
