/*
 * Moves info pop shells in and out at the bottom-right corner of the monitor that shows the active
 * workbench window. It also slides the pops above a removed one down to close its gap. Each of
 * fadeIn, fadeOut and closeGap sets fAnimationIsRunning and schedules one background system job,
 * and that job clears the flag at the end of its run; the manager's dispatch loop reads the flag
 * before starting another animation. The background job makes each screen change through a UI job
 * run by syncRun, which blocks until that UI job ends and then waits out the frame time. The popup
 * list is the one the manager owns, so removals lock on that same list.
 */
package com.ibm.team.jface.internal.alerts;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.jface.internal.util.LoggingUIJob;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * Fade in and out infopops.
 */
class InfoPopAnimator {
	
	private static final int	ANIMATION_TIME = 750;
	private static final int	FPS = 20;
	/**
	 * With FPS 20 a frame lasts 1000 / 20 = 50 ms, so a 750 ms animation has 750 / 50 = 15 steps.
	 */
	private static final int	FRAME_TIMEGAP = 1000 / FPS;
	private static final int	STEPS = ANIMATION_TIME / FRAME_TIMEGAP;
	/**
	 * Pixels left between stacked pops and between a pop and the screen edge.
	 */
	private static final int	INFOPOP_GAP = 3;
	
	/**
	 * Set before each job is scheduled and cleared at the end of that job's run; the manager polls
	 * it.
	 */
	private boolean fAnimationIsRunning;
	private boolean fAnimate;
	/**
	 * Same list object the manager queues into. getInfoPopPosY stacks heights upward in list
	 * order, so index 0 is the lowest pop.
	 */
	private List fPopupQueue;
	/**
	 * Once set, syncRun schedules no more UI jobs, so running animations skip their remaining
	 * frames.
	 */
	private boolean fDisposed;
	
	/**
	 * System UI job that reports membership in INFOPOP_JOB_FAMILY, so cancelling that family also
	 * reaches pending frames.
	 */
	abstract class UIJob2 extends LoggingUIJob {
		public UIJob2() {
			super(Messages.InfoPopAnimator_INFO_ANIMATOR);
			setSystem(true);
		}
		public final boolean belongsTo(Object family) {
			return InfoPopManager.INFOPOP_JOB_FAMILY.equals(family);
		}
	}
	
	InfoPopAnimator(ArrayList popups, boolean animate) {
		fPopupQueue = popups;
		fAnimate = animate; 
	}

	/**
	 * Bottom-right corner of the chosen monitor's client area, in display coordinates.
	 */
	private Point getBottomRight() {
		Rectangle clientArea = getActiveWorkbenchMonitor().getClientArea(); 
		return new Point(clientArea.width + clientArea.x, clientArea.height + clientArea.y);
	}
	
	/**
	 * With one monitor, or with no active workbench window, the primary monitor is used. Otherwise
	 * the method picks the monitor whose bounds overlap the window shell the most. Because the
	 * test is >=, ties go to the later monitor in the array.
	 */
	private Monitor getActiveWorkbenchMonitor() {
		final Display display = PlatformUI.getWorkbench().getDisplay();
		Monitor[] monitors = display.getMonitors();
		
		if (monitors.length > 1) {
			IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			
			if (activeWorkbenchWindow != null) {
				Rectangle activeWorkbenchBounds = activeWorkbenchWindow.getShell().getBounds();
				int maxArea = 0;
				Monitor eclipseMonitor = null;
				
				// find monitor with biggest intersection 
				for (int i = 0; i < monitors.length; i++) {
					Monitor monitor = monitors[i];
					Rectangle monitorBounds = monitor.getBounds();
					Rectangle intersection = monitorBounds.intersection(activeWorkbenchBounds);
					int area = intersection.width * intersection.height;
					
					if (area >= maxArea) {
						eclipseMonitor = monitor;
						maxArea = area;
					}
				}
				
				return eclipseMonitor;
			}
		}
		
		return display.getPrimaryMonitor();
	}
	
	private boolean isMultiMonitor() {
		final Display display = PlatformUI.getWorkbench().getDisplay();
		Monitor[] monitors = display.getMonitors();
		
		if (monitors.length > 1) {
			return true;
		}
		
		return false;
	}

	boolean animationIsRunning() {
		return fAnimationIsRunning;
	}
	
	/**
	 * Moves every shown pop above the given one down by its cached height plus INFOPOP_GAP, then
	 * removes it from the queue. The index is looked up when the job runs and is reused for the
	 * removal, so the queue must not be reordered in between. A pop that is last in the queue has
	 * nothing above it, so only the removal happens.
	 */
	void closeGap(final InfoPop infoPop) {
		Job job = new FoundationJob(Messages.InfoPopAnimator_INFO_ANIMATOR_CLOSE_GAP) {
			
			public boolean belongsTo(Object family) {
				return InfoPopManager.INFOPOP_JOB_FAMILY.equals(family);
			}

			protected IStatus runProtected(IProgressMonitor monitor) {
				final int index = fPopupQueue.indexOf(infoPop);
				int gap = infoPop.getCachedSize().y + INFOPOP_GAP;

				if (fAnimate) {
					if (fPopupQueue.get(fPopupQueue.size() - 1) != infoPop) {
						// Animated gap closing
						for (int a = 1; a <= STEPS; a++) {
							if (monitor.isCanceled())
								return Status.OK_STATUS;
							// Share of the gap for this frame, rounded so the shares add up to
							// exactly gap. For gap 100 and 15 steps, frame 1 moves 100/15 = 6,
							// frame 2 moves 13 - 6 = 7, and after frame 15 the total is 100.
							final int yd = gap * a / STEPS - gap * (a - 1) / STEPS; 
							UIJob uiJob = new UIJob2() {
								
								public IStatus runProtectedInUI(IProgressMonitor monitor) {
									if (yd > 0) {
										// Move all windows visible on screen
										for (int i = index + 1; i < fPopupQueue.size(); i++) {
											if (monitor.isCanceled())
												return Status.OK_STATUS;
											final InfoPop curInfoPop = (InfoPop) fPopupQueue.get(i);
											// Pops still INITIAL have not been faded in yet, so
											// they are not moved.
											if (curInfoPop.getState() == InfoPop.INITIAL)
												continue;
											Shell curShell = curInfoPop.getShell();
											if (! curInfoPop.getParent().isDisposed() && ! curShell.isDisposed()) {
												Point curShellLocation = curShell.getLocation();
												curShell.setLocation(curShellLocation.x, curShellLocation.y + yd);
												curInfoPop.getParent().update();
											}
										}
									}
									return Status.OK_STATUS;
								}
								
							};
							syncRun(uiJob, FRAME_TIMEGAP);
						}
					}
				} else {	// close the gap in a single step
					if (fPopupQueue.get(fPopupQueue.size() - 1) != infoPop) {
						UIJob uiJob = new UIJob2() {

							public IStatus runProtectedInUI(IProgressMonitor monitor) {
								for (int i = index + 1; i < fPopupQueue.size(); i++) {
									if (monitor.isCanceled())
										return Status.OK_STATUS;
									final InfoPop curInfoPop = (InfoPop) fPopupQueue.get(i); 
									if (curInfoPop.getState() == InfoPop.INITIAL)
										continue;
									if (curInfoPop.getShell().isDisposed()) 
										continue;
									Shell curShell = curInfoPop.getShell();
									Point curShellLocation = curShell.getLocation();
									// Without animation the whole gap is closed in one UI job.
									curShell.setLocation(curShellLocation.x, curShellLocation.y += gap);
									if (! curInfoPop.getParent().isDisposed()) {
										curInfoPop.getParent().update();
									}
								}
								return Status.OK_STATUS;
							}

						};
						syncRun(uiJob, 0);
					}
				}
				
				// Locks the same list the manager locks, since both sides change it.
				synchronized (fPopupQueue) {
					fPopupQueue.remove(index);
				}

				fAnimationIsRunning = false;
				return Status.OK_STATUS;
			}
		};
		
		fAnimationIsRunning = true;
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * Carries the shell, size and row set by one UI job of a fade, so later frames of the same
	 * fade can read them.
	 */
	abstract class Fader extends FoundationJob {
		protected Shell infoPopShell;
		protected Point infoPopSize;
		protected int posY;

		protected Fader() {
			super(Messages.InfoPopAnimator_INFO_ANIMATOR);
		}
		
	}
	
	/**
	 * Creates the pop's shell at the right edge. With animation it slides in over STEPS frames;
	 * without animation it is placed in one step.
	 */
	void fadeIn(final InfoPop infoPop) {
		Job job = new Fader() {
			
			public boolean belongsTo(Object family) {
				return InfoPopManager.INFOPOP_JOB_FAMILY.equals(family);
			}

			public IStatus runProtected(IProgressMonitor monitor) {
				if (infoPop.getParent() == null || infoPop.getParent().isDisposed())
					return Status.OK_STATUS;
				UIJob uiJob = new UIJob2() {

					public IStatus runProtectedInUI(IProgressMonitor monitor) {
						if (infoPop.getParent().isDisposed() || monitor.isCanceled()) 
							return Status.OK_STATUS;
						// create & calculate info-pop position & size
						infoPop.create();
						infoPopShell = infoPop.getShell();
						infoPopSize = infoPopShell.getSize();
						// place it beyond the screen boundary
						posY = getBottomRight().y - infoPop.getHeight() - INFOPOP_GAP;
						int x = getBottomRight().x;
						
						// With more than one monitor the shell starts zero wide at the right edge
						// and grows during the frames, instead of being placed past the edge.
						if (isMultiMonitor()) {
							infoPopShell.setBounds(x, posY, 0, infoPopSize.y);
						} else {
							infoPopShell.setLocation(x, posY);
						}

						// make info-pop visible, but not yet on screen
						infoPopShell.setVisible(true);
						return Status.OK_STATUS;
					}
				};
				// The join in syncRun makes creation finish before the frame loop below reads
				// infoPopSize.
				syncRun(uiJob, 0);

				if (fAnimate) {
					for (int i = 0; i < STEPS; i++) {
						// Width shown after frame i. For a 300-pixel pop this is 20 after the
						// first frame and the full 300 after the fifteenth.
						final int a = infoPopSize.x * (i + 1) / STEPS;
						UIJob uiJob2 = new UIJob2() {
							
							public IStatus runProtectedInUI(IProgressMonitor monitor) {
								if (infoPopShell.isDisposed()) {
									return Status.OK_STATUS;
								}
								int x = getBottomRight().x - a - INFOPOP_GAP;
								
								if (isMultiMonitor()) {
									infoPopShell.setBounds(x, posY, a, infoPopSize.y);
								} else {
									infoPopShell.setLocation(x, posY);
								}
								
								infoPopShell.update();
								
								Shell parent = infoPop.getParent();
								if (! parent.isDisposed()) 
									parent.update();
								return Status.OK_STATUS;
							}
						};
						syncRun(uiJob2, FRAME_TIMEGAP);
					}
				} else {
					UIJob uiJob3 = new UIJob2() {

						public IStatus runProtectedInUI(IProgressMonitor monitor) {
							if (infoPopShell.isDisposed() || monitor.isCanceled()) {
								return Status.OK_STATUS;
							}
							infoPopShell.setLocation(getBottomRight().x - infoPopSize.x, posY);
							infoPopShell.update();
							if (! infoPop.getParent().isDisposed()) {
								infoPop.getParent().update();
							}
							return Status.OK_STATUS;
						}
					};
					syncRun(uiJob3, 0);
				}

				fAnimationIsRunning = false;
				return Status.OK_STATUS;
			}
		};
		
		fAnimationIsRunning = true;
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * Slides the pop out over STEPS frames and closes it on the last frame, or closes it at once
	 * without animation.
	 */
	void fadeOut(final InfoPop infoPop) {
		Job job = new Fader() {
			
			public boolean belongsTo(Object family) {
				return InfoPopManager.INFOPOP_JOB_FAMILY.equals(family);
			}

			public IStatus runProtected(IProgressMonitor monitor) {
				if (infoPop.getParent() == null || infoPop.getParent().isDisposed())
					return Status.OK_STATUS;
				
				if (fAnimate) {
					infoPopSize = infoPop.getCachedSize();
					// close infopop with animation
					for (int i = 0; i < STEPS; i++) {
						// Uses the cached size because the shell's own size shrinks on
						// multi-monitor frames.
						final int a = infoPopSize.x * (i + 1) / STEPS;
						UIJob uiJob = new UIJob2() {

							public IStatus runProtectedInUI(IProgressMonitor monitor) {
								infoPopShell = infoPop.getShell();
								if (infoPopShell.isDisposed() || monitor.isCanceled()) {
									return Status.OK_STATUS;
								}
								// The remaining width shrinks to 0; for 300 pixels it is 280 after
								// the first frame. The frame where it reaches 0 closes the pop
								// instead of moving it.
								int w = infoPopSize.x - a;
								if (w > 0) {
									posY = infoPopShell.getShell().getLocation().y;
									int x = getBottomRight().x - w;
									
									if (isMultiMonitor()) {
										infoPopShell.setBounds(x, posY, w, infoPopSize.y);
									} else {
										infoPopShell.setLocation(x, posY);
									}
									
									if (! infoPop.getParent().isDisposed()) 
										infoPop.getParent().update();
								} else {
									infoPop.close();
								}
								return Status.OK_STATUS;
							}
						};
						syncRun(uiJob, FRAME_TIMEGAP);
					}
				} else {
					UIJob uiJob = new UIJob2() {

						public IStatus runProtectedInUI(IProgressMonitor monitor) {
							if (infoPop.getParent().isDisposed() || monitor.isCanceled()) {
								return Status.OK_STATUS;
							}
							infoPop.close();
							return Status.OK_STATUS;
						}
					};
					syncRun(uiJob, 0);
				}

				fAnimationIsRunning = false;
				return Status.OK_STATUS;
			}
		};
		
		fAnimationIsRunning = true;
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * Runs the UI job and blocks the calling job thread until it ends, then sleeps whatever is
	 * left of sleep ms, measured from scheduling. For a 50 ms frame whose UI work took 12 ms the
	 * wait is 38 ms; if the work took 70 ms the wait is 1 ms. Interrupts are swallowed, so an
	 * interrupted wait just ends early.
	 */
	private void syncRun(UIJob uiJob, int sleep) {
		if (fDisposed)
			return;
		long start = 0;
		
		if (sleep > 0)
			start = System.currentTimeMillis();
		uiJob.setSystem(true);
		uiJob.schedule();
		
		try {
			uiJob.join();
		} catch (InterruptedException ie) {
		} 
		if (sleep > 0) {
			// wait for the remainder of the frame time
			long duration = System.currentTimeMillis() - start;
			sleep -= duration;
			if (sleep < 1) sleep = 1;
			try {
				Thread.sleep(sleep);
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * Top y for the pop: starting from the bottom edge, subtracts each queued pop's height plus
	 * the gap, up to and including the given pop. If the pop is not queued, every pop is
	 * subtracted.
	 */
	private int getInfoPopPosY(InfoPop infoPop) {
		int posY = getBottomRight().y;
		Object[] obj = fPopupQueue.toArray();
		for (int i = 0; i < obj.length; i++) {
			InfoPop curInfoPop = (InfoPop) obj[i];

			posY -= curInfoPop.getHeight();
			posY -= INFOPOP_GAP;
			if (curInfoPop == infoPop)
				break;
		}
		return posY;
	}
	
	public void dispose() {
		fDisposed = true;
	}
}
