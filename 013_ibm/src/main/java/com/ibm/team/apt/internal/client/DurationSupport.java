package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.internal.common.duration.PlanDuration;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This class brings together duration specific methods to the IterationPlan model elements, without
 * exposing the duration related fields on the top-level interfaces fields.
 */
public class DurationSupport {

    /**
     * Factory to create DurationSupport instances.
     * 
     */
    public static class DurationSupportFactory {
        private DurationSupportFactory() {
        }

        /**
         * Retrieve a DurationSupport instance for the supplied process area handle. Will fetch the
         * EstimateMode value for the associated iteration plan as needed.
         * @param projectAreaHandle
         * @param monitor May be null
         * @throws TeamRepositoryException
         */
        public DurationSupport getInstance(IProcessAreaHandle projectAreaHandle, IProgressMonitor monitor) throws TeamRepositoryException {
            // The cached lookup runs first, so a remote fetch happens only when no estimate mode
            // is cached for the process area.
            IterationPlanClient iterationPlanClient = (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(projectAreaHandle);
            DurationSupport instance = getInstance(projectAreaHandle);
            if (instance != null)
                return instance;

            // Only reached on a cache miss. This is the one path that does remote IO and uses the
            // monitor.
            EstimateMode fetchedMode = iterationPlanClient.fetchEstimationMode(projectAreaHandle, monitor);
            return new DurationSupport(fetchedMode);
        }

        /**
         * Retrieve a DurationSupport instance for the supplied project area handle. Only uses the
         * cached estimate mode and does not perform any remote IO.
         * @param projectAreaHandle
         * @return null, if no estimate mode is cached for the process area.
         */
        public DurationSupport getInstance(IProcessAreaHandle projectAreaHandle) {
            IterationPlanClient iterationPlanClient = (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(projectAreaHandle);
            EstimateMode mode = iterationPlanClient.findCachedEstimationMode(projectAreaHandle);
            if (mode != null)
                return new DurationSupport(mode);
            return null;
        }
    }

    /**
     * Factory to create instances.
     */
    public static final DurationSupportFactory FACTORY = new DurationSupportFactory();

    /**
     * Error status signaling that the user tried to set an invalid combination of Time Remaining vs.
     * Estimate values.
     */
    public static final IStatus TIME_REMAINING_EXCEEDS_ESTIMATE = new Status(IStatus.ERROR,
            PlanningClientPlugin.getPluginId(),
            Messages.DurationAdjuster_TIME_REMAINING_EXCEEDS_ESTIMATE);


    /**
     * The mode is fixed when the instance is created. Later changes to the project area's estimate
     * mode are not seen by this instance.
     */
    private final EstimateMode fEstimateMode;

    private DurationSupport(EstimateMode fetchedMode) {
        fEstimateMode = fetchedMode;
    }

    /**
     * The used estimate mode for the current project area.
     */
    public EstimateMode getEstimateMode() {
        return fEstimateMode;
    }


    /**
     * Set the current duration (Time Worked, Time Remaining, Time Spent) for the work item. Needs
     * to be called by the UI logic for the editing clients.
     * @param workItem
     * @param originalEstimateFixed
     * @param currentValue the desired value, a negative number represents a null value: clear
     *            current value.
     * @return either {@link #TIME_REMAINING_EXCEEDS_ESTIMATE} or Status.OK_STATUS.
     */
    public IStatus setCurrentDuration(IWorkItem workItem, boolean originalEstimateFixed, long currentValue) {
        return setCurrentDuration(workItem, null, originalEstimateFixed, currentValue);
    }

    /**
     * Set the current duration (Time Worked, Time Remaining, Time Spent) for the work item. Needs
     * to be called by the UI logic for the editing clients.
     * @param item
     * @param current the current value, if null, the {@link IdentityFields#TIME_SPENT} will be
     *            used.
     * @param originalEstimateFixed
     * @param currentValue the desired value, a negative number represents a null valuel: clear
     *            current value.
     * @return either {@link #TIME_REMAINING_EXCEEDS_ESTIMATE} or Status.OK_STATUS.
     */
    public IStatus setCurrentDuration(IWorkItem item, IAttribute current, boolean originalEstimateFixed, long currentValue) {
        // Any IWorkItem that is not the internal WorkItem class fails here with a
        // ClassCastException.
        WorkItem workItem = (WorkItem) item;
        // Snapshot taken before any setter runs, so every comparison below uses the values from
        // before this change.
        PlanDuration planDuration = new PlanDuration(
                workItem.getDuration(), workItem.getCorrectedEstimate(), workItem.getTimeSpent(), originalEstimateFixed);

        IWorkItemWorkingCopyManager wc = PlanningClientPlugin.getWorkItemClient(workItem).getWorkItemWorkingCopyManager();
        // All writes below are grouped into one compound change. The finally block closes it on
        // every return and on exceptions.
        wc.beginCompoundWorkItemChange(workItem);
        try {
            // In TimeSpent mode the value is written straight through, negative values included,
            // and no estimate check is done.
            if (isMode(EstimateMode.TimeSpent)) {
                // if mode is {@link EstimateMode.TimeSpent} we do not track 'Time Remaining' - this
                // is simple, user sets current == 'Time Spent'
                setTimespentValue(workItem, current, currentValue);
                return Status.OK_STATUS;
            }

            // from here on time spent has nothing to do with the current value in the editor
            if (currentValue < 0) {
                // remove
                setTimespentValue(workItem, current, currentValue);
                // A negative value is written unchanged as the clear marker, whatever estimate is
                // set.
                return Status.OK_STATUS;
            }

            // With no estimate yet, the value becomes the estimate. It goes to the corrected
            // estimate when the original is fixed, otherwise to the original estimate.
            if (!planDuration.hasEstimate()) {
                // If work item does not have an estimate yet
                // we set the estimate to the value
                if (planDuration.isOriginalEstimateFixed()) {
                    workItem.setCorrectedEstimate(currentValue);
                } else {
                    workItem.setDuration(currentValue);
                }
                setTimespentValue(workItem, current, currentValue);
                return Status.OK_STATUS;
            }

            // The value is still stored, in encoded form, even though the error status is
            // returned. With estimate 8 and remaining 10, the encoded 10 is written.
            if (planDuration.getCurrentEstimateDuration() < currentValue) {
                // the supplied current value is higher than the estimate: neither limit the value
                // nor set the estimate - notify the caller
                currentValue = PlanDuration.encodeTimeRemaining2TimeSpent(currentValue);
                setTimespentValue(workItem, current, currentValue);
                return TIME_REMAINING_EXCEEDS_ESTIMATE;
            }
            // Time spent is derived as estimate minus remaining. With estimate 8 and remaining 3,
            // 5 is written; remaining equal to the estimate gives 0.
            currentValue = planDuration.getCurrentEstimateDuration() - currentValue;
            setTimespentValue(workItem, current, currentValue);
            return Status.OK_STATUS;
        } finally {
            wc.endCompoundWorkItemChange(workItem);
        }
    }

    /**
     * With no target attribute the Time Spent field is written; otherwise the given attribute
     * receives the value.
     */
    private void setTimespentValue(WorkItem workItem, IAttribute current, long value) {
        if (current != null) {
            workItem.setValue(current, value);
        } else {
            workItem.setTimeSpent(value);
        }
    }

    /**
     * Set the estimate for the work item. Needs to be called by the UI logic for the editing
     * clients.
     * @param item
     * @param changingCorrectedEstimate
     * @param originalEstimateFixed
     * @param currentValue the desired value, a negative number represents a null valuel: clear
     *            current value.
     * @return either {@link #TIME_REMAINING_EXCEEDS_ESTIMATE} or Status.OK_STATUS.
     */
    public IStatus setCurrentEstimate(IWorkItem item, boolean changingCorrectedEstimate, boolean originalEstimateFixed, long currentValue) {
        WorkItem workItem = (WorkItem) item;
        // Snapshot taken before the estimate setters below, so it holds the previous corrected
        // estimate and time spent.
        PlanDuration planDuration = new PlanDuration(workItem.getDuration(), workItem.getCorrectedEstimate(), workItem.getTimeSpent(), originalEstimateFixed);
        // The diff always uses the original estimate, even when the corrected estimate is the one
        // being changed. Going from 10 to 8 gives diff 2.
        long diff = workItem.getDuration() - currentValue;

        IWorkItemWorkingCopyManager wc = PlanningClientPlugin.getWorkItemClient(workItem).getWorkItemWorkingCopyManager();
        wc.beginCompoundWorkItemChange(workItem);
        try {
            // Note: UI constraint means that this value will never have a value in
            // {@link #EstimateMode.TimeSpent} mode - estimate always sets it to '0'
            // Need to take hint from the caller if the user is changing original or corrected
            // estimate.
            if (planDuration.hasCorrectedEstimate() || changingCorrectedEstimate) {
                // A negative value clears the corrected estimate. The original estimate then
                // replaces currentValue only for the arithmetic below; the field stays cleared.
                workItem.setCorrectedEstimate(currentValue);
                if (currentValue < 0)
                    currentValue = planDuration.getOriginalEstimateDuration(); // didn't mean clear - copy from
                                                                               // original
            } else {
                // The original estimate is written only when the item has no corrected estimate
                // and the caller is not editing it.
                workItem.setDuration(currentValue);
            }

            // Only TimeRemaining mode adjusts time spent. Other modes stop after the estimate
            // write.
            if (isMode(EstimateMode.TimeRemaining)) {
                long spentTime = planDuration.getTimeSpentDuration();
                // Time spent may hold an encoded remaining time instead of a real spent value.
                if (PlanDuration.isEncodedTimeRemaining(spentTime)) {
                    // the Time Spent hack is used to encode both value and negative remainder
                    // decode the remaining time
                    long remainingTime = PlanDuration.decodeTimeSpent2TimeRemaining(spentTime);
                    // The decoded remaining time is shifted by the estimate change before it is
                    // compared.
                    remainingTime = remainingTime - diff;

                    // The estimate has already been written above; only time spent is left
                    // unchanged here.
                    if (currentValue < remainingTime) {
                        // estimate time is skipped below single time remaining time - it does not
                        // update timespent - notify the caller
                        return TIME_REMAINING_EXCEEDS_ESTIMATE;
                    }
                    // Estimate 12 and remaining 4 give a time spent of 8, so the encoded form is
                    // replaced by a plain value.
                    workItem.setTimeSpent(currentValue - remainingTime);
                    return Status.OK_STATUS;
                } else {
                    // One of the used tricks in Rational Team Concert to support clearing / nulling
                    // values is the use of '-1' as magical value - we depend on '-1' meaning no
                    // value available for 'Time Spent'.
                    // This should never be used for 'Time Remaining' .. but: Time Spent -1 is a
                    // valid value for 'Time Remaining'
                    // Defects have 'Time Remaining' set - maintain the difference between current
                    // value in the UI and the value in persistence
                    long remainingTime = planDuration.getTimeRemainingDuration() - diff;
                    // When the new estimate is below the remaining time, the remaining time is
                    // stored in encoded form in time spent.
                    if (currentValue < remainingTime) {
                        // We do not allow 'Time Worked' to be in negative values.
                        // The estimate time is skipped below single remaining time - it does not
                        // update timespent - notify the caller
                        spentTime = PlanDuration.encodeTimeRemaining2TimeSpent(remainingTime);
                        workItem.setTimeSpent(spentTime);
                        return TIME_REMAINING_EXCEEDS_ESTIMATE;
                    }
                    // The value -1 means time spent has no value, so only an existing spent value
                    // is encoded here.
                    if (remainingTime < -1 && spentTime > -1) {
                        // set the timespent to be better able to visualize how excessive the over
                        // estimate is
                        spentTime = PlanDuration.encodeTimeRemaining2TimeSpent(spentTime);
                        workItem.setTimeSpent(spentTime);
                        return TIME_REMAINING_EXCEEDS_ESTIMATE;
                    }
                    // A negative remaining time leaves time spent as it was.
                    if (remainingTime >= 0 /* avoid negative values */) {
                        workItem.setTimeSpent(currentValue - remainingTime);
                    }
                }
            }
            return Status.OK_STATUS;
        } finally {
            wc.endCompoundWorkItemChange(workItem);
        }
    }

    private boolean isMode(EstimateMode expectedMode) {
        if (fEstimateMode == expectedMode) {
            return true;
        }
        return false;
    }


}
