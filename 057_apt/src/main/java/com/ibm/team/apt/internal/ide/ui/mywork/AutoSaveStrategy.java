package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedPersonalPlan;
import com.ibm.team.apt.internal.common.Severity;
import com.ibm.team.apt.internal.common.util.PlanRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.common.model.MultiStaleDataException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Saves writeable dirty plan items once they have gone untouched for a while. The touch times and
 * the single pending AutoSaveJob are guarded by fAutoSaveJobLock.
 */
public class AutoSaveStrategy extends AbstractSaveStrategy {

    /** The identifier for this strategy */
    public static final String ID = "com.ibm.team.apt.mywork.autosave"; //$NON-NLS-1$
    
    /** <p>The time after a plan item was last modified to when it is saved.</p>
     * <p>NOTE: This delay should be larger than {@link #AUTOSAVE_DELAY_INCLUDE}.</p>  
     */
    private static final long AUTOSAVE_DELAY = 15000;

    /** <p>The time after a plan item was last modified to when it can be included in a save.</p>
     */
    private static final long AUTOSAVE_DELAY_INCLUDE = 10000;
    
    private final Object fAutoSaveJobLock = new Object();
    private AutoSaveJob fAutoSaveJob;
    /**
     * An entry means the item needs a save, and the value is its last touch. Guarded by
     * fAutoSaveJobLock.
     */
    private Map<PlanItem, Date> fTouchTimes = new HashMap<PlanItem, Date>();
    /**
     * Items whose autosave failed with a repository error. Autosave skips them until they are
     * saved successfully or autosave restarts.
     */
    private Set<PlanItem> fManualSaveItems = new HashSet<PlanItem>();
    
	/**
	 * Conflicts only with itself, so runs of AutoSaveJob never overlap.
	 */
	ISchedulingRule fSequentialSaveRule = new ISchedulingRule() {
		
		@Override
		public boolean contains(ISchedulingRule rule) {
			if (rule == fSequentialSaveRule)
				return true;
			
			return false;
		}
		
		@Override
		public boolean isConflicting(ISchedulingRule rule) {
			if (rule == fSequentialSaveRule)
				return true;
			
			return false;
		}
		
	};
    
    /**
     * Constructor.
     * 
     * @param myWorkView
     */
    public AutoSaveStrategy(MyWorkView myWorkView) {
        super(myWorkView);
    }
    
    @Override
    protected void successfullySaved(List<PlanItem> savedPlanItem) {
    	super.successfullySaved(savedPlanItem);
    	
        fManualSaveItems.removeAll(savedPlanItem);
    }
    
    @Override
    public void inputChanged(ResolvedPersonalPlan oldInput, ResolvedPersonalPlan newInput) {
        // Cancelled before the base class switches input, so no pending job stays scheduled across
        // the change.
        cancelAutoSave();
        super.inputChanged(oldInput, newInput);
    }

    @Override
    public String getId() {
        return ID;
    }
    
    @Override
    public void setLoggedIn(boolean loggedIn) {
        super.setLoggedIn(loggedIn);
        
        // Removed first so that at most one login message is shown.
        removeMessageKind(LoginMessage.class);
        if (loggedIn) {
            startAutoSave();
        } else {
            cancelAutoSave();
            addMessage(new LoginMessage());
        }
        
        updateMessages();
    }

    @Override
    protected void handleDisconnect() {
        cancelAutoSave();
    }
    
    @Override
    protected void handleDirtyStateChange(final PlanItem planItem, boolean newDirtyState) {
        setSaveRequired(planItem, newDirtyState && fPlanSaveAccessor.isWriteable(planItem));
    }

    @Override
    protected void handleWriteableStateChange(PlanItem planItem, boolean newWriteableState) {
        // A writeable but clean item keeps whatever state it already had.
        if (newWriteableState && planItem.isDirty()) {
            setSaveRequired(planItem, true);
        } else if (!newWriteableState) {
            setSaveRequired(planItem, false);
        }
    }
    
    @Override
    protected void handleWorkItemChange(PlanItem planItem, WorkItemChangeEvent event) {
        if (fPlanSaveAccessor.isWriteable(planItem))
            setSaveRequired(planItem, planItem.isDirty());
    }
    
    @Override
    protected void onConnectNewInput(ResolvedPersonalPlan plan) {
        startAutoSave();
    }

    /**
     * Mark the given planItem as needing, or not, a save.
     * 
     * <p>临界区</p>
     * @param planItem
     * @param saveRequired
     */
    private void setSaveRequired(PlanItem planItem, boolean saveRequired) {
        // Each dirty notification resets the touch time, so continued edits postpone the save.
        // AUTOSAVE_DELAY exceeds AUTOSAVE_DELAY_INCLUDE, so an item untouched since scheduling is
        // past the cutoff when the job runs.
        synchronized (fAutoSaveJobLock) {
            if (!saveRequired) {
                fTouchTimes.remove(planItem);
            } else {
                fTouchTimes.put(planItem, new Date());
                if (fAutoSaveJob == null && fIsLoggedIn) {
                	fAutoSaveJob = new AutoSaveJob();
                    fAutoSaveJob.schedule(AUTOSAVE_DELAY);
                }
            }
        }
        // Called outside the lock.
        markAsDirty(saveRequired);
    }

    /**
     * 启动时，全量自动保存一次
     */
    private void startAutoSave() {
        synchronized (fAutoSaveJobLock) {
	        // Drops earlier touch times and manual-save exclusions. A pending job is not cancelled
	        // here.
	        fTouchTimes.clear();
	        
	        fManualSaveItems.clear();
	        
	        // For those plan items already dirty, they will not be notified. As a
	        // result, they are not in the fTouchTimes map.
	        if (fPlanSaveAccessor != null) {
	                for (PlanItem planItem : fPlanSaveAccessor.getDirtyPlanItems()) {
	                // Reenters fAutoSaveJobLock, which this thread already holds.
	                setSaveRequired(planItem, true);
	            }
	        }
        }
	}

	private void cancelAutoSave() {
        synchronized (fAutoSaveJobLock) {
	        if (fAutoSaveJob != null) {
	        	fAutoSaveJob.cancel();
	        	// Nulling the field lets the next setSaveRequired schedule a fresh job.
	        	fAutoSaveJob = null;
	        }
        }
    }

	/**
     * Class to indicate that the plan view end user needs to log into a
     * repository
     */
    private class LoginMessage extends ActionMessage {
        public LoginMessage() {
            super(NLS.bind(Messages.AutoSaveStrategy_LOGIN_MESSAGE, "login"), Severity.INFO); //$NON-NLS-1$
        }

        public void clicked(String ref) {
            fMyWorkView.ensureLoggedIn();
        }
    };
    
    /**
     * Perform an autosave of all touched plan items that were last touched
     * before the autosave cutoff time.
     * 
     * @param monitor
     * @throws RuntimeException
     */
    protected void doAutoSave(final IProgressMonitor monitor) {
        // Items are chosen under the lock in one connected run and saved in a second one, so the
        // lock is not held during the save.
        final List<PlanItem> toAutoSave = new ArrayList<PlanItem>();
        
        boolean wasConnected= fPlan.runConnected(new PlanRunnable<RuntimeException>() {

			@Override
			public void run() throws RuntimeException {
				synchronized (fAutoSaveJobLock) {
					// This job is running, so no job is pending any more.
					fAutoSaveJob = null;

					// When cancelled or logged out, nothing is saved or rescheduled, and the touch
					// times are kept.
					if (!monitor.isCanceled() && fIsLoggedIn) {
						// Next scan all touched plan items:
						long now = System.currentTimeMillis();
						long nextAutSaveDelayMillis = -1;
						// Example: now 100000 gives a cutoff of 90000. An item touched at 85000 is
						// due, and one touched at 95000 waits 5000 ms more.
						long autosaveCutoff = now - AUTOSAVE_DELAY_INCLUDE;
						Iterator<Map.Entry<PlanItem, Date>> iterator = fTouchTimes.entrySet().iterator();

						while (iterator.hasNext()) {
							Map.Entry<PlanItem, Date> touchedEntry = iterator.next();
							PlanItem planItem = touchedEntry.getKey();
							Date lastTouched = touchedEntry.getValue();

							// If the PlanItem has not been touched for a while
							// save it, and remove it from the touched items.
							if (lastTouched.getTime() < autosaveCutoff) {
								if (planItem.isDirty() && !fSaveConflicts.containsKey(planItem)) {
									// Items open in another editor stay touched and are not saved here.
									if (fPlanSaveAccessor.isOnlyEditor(planItem)) {
										// Items awaiting a manual save leave the map without being
										// saved.
										if (!fManualSaveItems.contains(planItem))
											toAutoSave.add(planItem);
										iterator.remove();
									}
									continue;
								}

								// The PlanItem is not dirty or has a save
								// conflict, so remove it from the touched items.
								iterator.remove();
								continue;
							}

							// The PlanItem is not ready to be saved, update the
							// delay time to the earliest time to check the items.
							long difference = Math.max(lastTouched.getTime() - autosaveCutoff, 0);
							if (nextAutSaveDelayMillis < 0 || difference < nextAutSaveDelayMillis) {
								nextAutSaveDelayMillis = difference;
							}
						}

						if (!fTouchTimes.isEmpty()) {
							// A value that is still negative means only items open in other
							// editors remain, so they are checked again after the full
							// AUTOSAVE_DELAY.
							if (nextAutSaveDelayMillis < 0)
								nextAutSaveDelayMillis = AUTOSAVE_DELAY;
							fAutoSaveJob = new AutoSaveJob();
							fAutoSaveJob.schedule(nextAutSaveDelayMillis);
						}
					}
				}
				
			}
		});
        
        // Then save all plan items that had been touched and are beyond the
        // autosave cutoff time.
        if (wasConnected) {
        	fPlan.runConnected(new PlanRunnable<RuntimeException>() {

				@Override
				public void run() throws RuntimeException {

					if (!toAutoSave.isEmpty() && !monitor.isCanceled()) {
						// The list returned by beginSave, not toAutoSave, is what gets saved,
						// released and marked for manual save.
						List<PlanItem> toSave = beginSave(toAutoSave);
						try {
							fPlanSaveAccessor.save(toSave, new SubProgressMonitor(monitor, 1));
						} catch (MultiStaleDataException e) {
							// Stale data does not move the items into the manual-save set.
							handleStaleDataException(e);
						} catch (TeamRepositoryException e) {
							fManualSaveItems.addAll(toSave);
							handleSaveException(e);
						} finally {
							// endSave runs even when the save throws.
							endSave(toSave);
						}
						updateDirtyState();
					}
				
        		}
			});
        } else {
        	// Not connected: drop the job reference so that a later change can schedule a new job.
        	synchronized (fAutoSaveJobLock) {
        		fAutoSaveJob = null;
        	}
        }
    }
    
    /**
     * A job that defers save processing. Only one AutoSaveJob can be active at
     * any given time.
     */
    private class AutoSaveJob extends Job {
    	
        public AutoSaveJob() {
            super(Messages.AutoSaveStrategy_JOB_AUTO_SAVE);
            setRule(fSequentialSaveRule);
        }

        @Override
        public IStatus run(IProgressMonitor monitor) {
                doAutoSave(monitor);

            // Always OK. Save failures are reported through the handle methods.
            return Status.OK_STATUS;
        }
    }

}
