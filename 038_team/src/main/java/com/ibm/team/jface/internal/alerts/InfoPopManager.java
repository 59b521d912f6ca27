/*
 * Singleton queue of info pops with a background dispatch loop. The loop reruns every
 * DISPATCH_INTERVAL ms while the queue is non-empty and moves each pop through INITIAL,
 * WAITING_TO_CLOSE, CLOSING and DISPOSING. Each pass works on a snapshot of the queue and does
 * nothing while an animation runs or the mouse is over any pop. Fade-in and fade-out go to one
 * InfoPopAnimator that shares the queue list and its lock. requestOpen restarts the loop when it
 * finds the queue empty, and stop cancels the loop and the jobs in INFOPOP_JOB_FAMILY.
 */
package com.ibm.team.jface.internal.alerts;

import com.ibm.team.foundation.client.util.FoundationJob;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Queues info pops and drives them through their display states.
 */
public class InfoPopManager {
	
	private static final boolean STACK_ALERTS = true;
	static final boolean STACK_EVERY_ALERT = true && STACK_ALERTS;
	
	/**
	 * Read once, in init, when the animator is built.
	 */
	private static boolean ANIMATE = true;
	
	private static final int DISPATCH_INTERVAL = 220;
	/**
	 * Family key that the loop and the animator jobs match in belongsTo, so a single cancel by
	 * family stops them.
	 */
	public static final Object INFOPOP_JOB_FAMILY = InfoPopManager.class;
	
	static InfoPopManager fInstance;
	
	InfoPopAnimator fAnimator;
	private Job fDispatchLoop;
	private ArrayList fPopupQueue;
	
	/**
	 * The instance is created on the first getDefault call, by class initialization, which the JVM
	 * runs once.
	 */
	private static class Holder {
		private static final InfoPopManager INSTANCE = new InfoPopManager();
	}
	
	public static InfoPopManager getDefault() {
		return Holder.INSTANCE;
	}
	
	boolean fStopped = false;
	
	private InfoPopManager() {
		init();
	}
	
	/**
	 * Closes every other queued pop whose event isSameTo the new pop's event, holding the queue
	 * lock for the walk.
	 */
	private void checkReplaces(InfoPop newInfoPop) {
		synchronized (fPopupQueue) {
			for (Object obj : fPopupQueue) {
				InfoPop infoPop = (InfoPop) obj;
				if (infoPop != newInfoPop) {
					if (infoPop.getEvent().isSameTo(newInfoPop.getEvent())) {
						close(infoPop);
					}
				}
			}
		}
	}

	/**
	 * Copy taken under the lock, so passes can walk the pops without holding it.
	 */
	private Object[] popupQueueToArray() {
		synchronized (fPopupQueue) {
			return fPopupQueue.toArray();
		}
	}
	
	/**
	 * Pops still INITIAL were never shown, so they are dropped from the queue directly. Pops
	 * already DISPOSING are left alone; any other pop is marked CLOSING for the loop to fade out.
	 */
	public void close(InfoPop infoPop) {
		if ((infoPop.getState() == InfoPop.INITIAL)) {
			synchronized (fPopupQueue) {
				fPopupQueue.remove(infoPop);
			}
		} else if (infoPop.getState() != InfoPop.DISPOSING) {
			infoPop.setState(InfoPop.CLOSING);
		}
	}
		
	private void createInfoPopDispatchLoop() {
		fDispatchLoop = new FoundationJob(Messages.InfoPopManager_INFOPOP_MANAGER) {

			public boolean belongsTo(Object family) {
				return InfoPopManager.INFOPOP_JOB_FAMILY.equals(family);
			}
			
			protected IStatus runProtected(IProgressMonitor monitor) {
				if (!fAnimator.animationIsRunning() && !isMouseInAnyPopup()) {
					Object[] obj = popupQueueToArray();
					
					for (int i = 0; i < obj.length; i++) {
						if (monitor.isCanceled()) {
							return Status.OK_STATUS;
						}
						InfoPop infoPop = (InfoPop) obj[i];
						if (infoPop != null) {
							switch (infoPop.getState()) {
								case InfoPop.INITIAL:
									// Rechecked for each pop, because fadeIn sets the running flag
									// at once. With two INITIAL pops only the first starts in this
									// pass, and the second waits for a later pass.
									if (! fAnimator.animationIsRunning()) {
										fAnimator.fadeIn(infoPop);
										infoPop.setState(InfoPop.WAITING_TO_CLOSE);
										infoPop.setVisibleSince(System.currentTimeMillis());
									}
									break;
								case InfoPop.WAITING_TO_CLOSE:
									if (!infoPop.isSticky()) {
										// A timeout of -1 means no auto close. For example, a pop
										// visible since t with timeout 5000 turns CLOSING on the
										// first pass after t + 5000 while the mouse is outside it.
										if (infoPop.getAutoCloseTimeout() != -1 && ! infoPop.fMouseInPopup) {
											if (System.currentTimeMillis() > (infoPop.getVisibleSince() + infoPop.getAutoCloseTimeout())) {
												infoPop.setState(InfoPop.CLOSING);
											}
										}
									}
									break;
								case InfoPop.CLOSING:
									if (! fAnimator.animationIsRunning()) {
										fAnimator.fadeOut(infoPop);
										infoPop.setState(InfoPop.DISPOSING);
									}
									break;
								case InfoPop.DISPOSING:
									synchronized (fPopupQueue) {
										fPopupQueue.remove(infoPop);
									}
									break;
							}
						}
					}
				}
				// Once the queue is empty the loop stops rescheduling itself, and requestOpen
				// starts it again.
				if (! fPopupQueue.isEmpty()) {
					if (! monitor.isCanceled()) {
						schedule(DISPATCH_INTERVAL);
					}
				}
				return Status.OK_STATUS;
			}
		};
		fDispatchLoop.setSystem(true);
	}

	private void init() {
		fPopupQueue = new ArrayList();
		fAnimator = new InfoPopAnimator(fPopupQueue, ANIMATE);
		createInfoPopDispatchLoop();
	}
	
	private boolean isMouseInAnyPopup() {
		Object[] obj = popupQueueToArray();
		for (int i = 0; i < obj.length; i++) {
			InfoPop infoPop = (InfoPop) obj[i];
			if (infoPop.fMouseInPopup) {
				return true;
			}
		}
		return false;
	}

	public void open(InfoPop infoPop) {
		requestOpen(infoPop);
	}
	
	/**
	 * Marks the pop INITIAL. If any queued pop is not DISPOSING, the new event is stacked onto the
	 * first such pop and the new pop is not queued. Otherwise the pop is added once, and the loop
	 * is scheduled if the queue was empty before the add.
	 */
	void requestOpen(InfoPop infoPop) {
		infoPop.setState(InfoPop.INITIAL);
		synchronized (fPopupQueue) {
			for (Iterator iter = fPopupQueue.iterator(); iter.hasNext();) {
				InfoPop popup = (InfoPop) iter.next();
				popup.getEvent().getCategory();
				// stack the new event onto the first pop that is not being disposed
				if (popup.getState() != InfoPop.DISPOSING) {
					popup.addEvent(infoPop.getEvent());
					return;
				}
			}
			if (fPopupQueue.isEmpty()) {
				fDispatchLoop.schedule(DISPATCH_INTERVAL);
			}
			if (fPopupQueue.contains(infoPop) == false)
				fPopupQueue.add(infoPop);
		}
	}
	
	/**
	 * Disposing the animator stops further frames in syncRun; cancelling the family reaches the
	 * jobs in INFOPOP_JOB_FAMILY.
	 */
	private void stop() {
		fStopped = true;
		if (fDispatchLoop != null) fDispatchLoop.cancel();
		if (fAnimator != null) fAnimator.dispose();
		Job.getJobManager().cancel(INFOPOP_JOB_FAMILY);
	}
	
	/**
	 * Acts only when fInstance is set.
	 */
	public static void stopManager() {
		if (fInstance != null)
			fInstance.stop();
	}
	
}
