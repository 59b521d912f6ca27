/*
 * Provides the form part that shows and edits a work item's duration attribute as a label plus a
 * text field. Text edits and focus loss schedule background jobs that parse the text and write the
 * value back, while presentation events schedule jobs that reformat the field from the work item.
 * All jobs share one static scheduling rule, so they run one at a time. Each job captures a token
 * from fUpdateToken; setInput and dispose change the token, so jobs from an earlier input skip
 * their work. createContent must run before setInput, because setInput reads the text field it
 * creates.
 */
package com.ibm.team.apt.internal.ide.ui.resource.parts;

import com.ibm.team.apt.internal.client.DurationSupport;
import com.ibm.team.apt.internal.client.EstimateMode;
import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.resource.IProcessAreaInfo;
import com.ibm.team.apt.internal.client.resource.ResourcePlanningManager;
import com.ibm.team.apt.internal.client.util.WorkItems;
import com.ibm.team.apt.internal.common.duration.PlanDuration;
import com.ibm.team.apt.internal.common.util.EstimateOutputFormat;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.common.model.DurationFormat;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedFormsText;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedText;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.AttributePart;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.RequiredPropertyLabel;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.TeamFormUtil;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;

import java.text.Format;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Provides the UI for Duration Attribute Part
 *
 */
@SuppressWarnings("restriction")
public final class WorkItemDurationAttributePart extends AttributePart {

    /**
     * A single shared instance whose rule conflicts with every ExclusiveSchedulingRule, so the
     * update jobs of all instances of this part run one after another, never in parallel.
     */
    private static final ISchedulingRule EXCLUSIVE_SCHEDULING_RULE = new ExclusiveSchedulingRule();

    /**
     * Static and so shared by every instance: updateInfoStatus rewrites its message, and all parts
     * then show the hint for the most recently set estimate mode.
     */
    private static final MessageMutableStatus INFO_STATUS;
    /**
     * Code attached to parse-error statuses so that later steps can tell them apart from
     * validation warnings and leave them in place until a successful parse clears them.
     */
    private static final int STATUS_CODE_PARSE_ERROR = 4;
    static {
        INFO_STATUS = new MessageMutableStatus(IStatus.INFO, PlanningUIPlugin.getPluginId(), Messages.WorkItemDurationAttributePart_DURATION_HINT);
    }

    /**
     * Resolved lazily, either in createContent from the attribute's project area or in a
     * background job; isMode and validate assume it is already set.
     */
    private DurationSupport fDurationSupport;
    /**
     * Set by a job that had to resolve fDurationSupport in the background, so the next
     * updateTextField refresh rewrites the label with the real mode name.
     */
    private boolean fUpdateLabel = false;
    /**
     * Volatile so the double-checked locking in getDurationFormat publishes the fully configured
     * format to the UI thread and the job threads.
     */
    private volatile DurationFormat fDurationFormat = null;

    private RequiredPropertyLabel fDurationLabel;
    private DecoratedText fDurationTextField;

    /**
     * Guards the one-time construction of fDurationFormat.
     */
    private final Object fFormatLock = new java.lang.Object();
    /**
     * Generation counter for pending jobs; a job acts only while the value it captured at creation
     * still equals the current value.
     */
    private final AtomicInteger fUpdateToken = new AtomicInteger(0);

    /**
     * Receives presentation events (visibility, dependencies, attribute changes, required,
     * read-only, status) and forwards them to the label and the text field.
     */
    private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {

        @Override
        public void setVisible(boolean visible) {
            // Only the controls that still exist are collected, so the form layout is recomputed
            // just for those.
            List<Control> changedControls = new ArrayList<Control>();
            if (fDurationLabel != null && !fDurationLabel.isDisposed()) {
                TeamFormUtil.setVisible(fDurationLabel.getLayoutControl(), visible);
                changedControls.add(fDurationLabel.getLayoutControl());
            }
            if (fDurationTextField != null && !fDurationTextField.getLayoutControl().isDisposed()) {
                TeamFormUtil.setVisible(fDurationTextField.getLayoutControl(), visible);
                changedControls.add(fDurationTextField.getLayoutControl());
            }
            Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));

        }

        @Override
		public void dependencyChanged(List<String> changedDependencies) {
            // If the dependency changed but the duration/estimate did not change then we
            // may need to update the status.  ( e.g. TimeSpent > Estimate )
            final IStatus status = validate();
            // validate runs on the calling thread; only the widget updates are moved to the
            // display thread, and they are skipped if the text field is already disposed.
            syncExec(fDurationTextField, new Runnable() {
                public void run() {
                    fDurationTextField.setStatus(status);
                    updateTextField();
                }

            });
        }

        @Override
		public void attributeChanged(WorkItemChangeEvent event) {
            updateTextField();
        }

        @Override
		public void setRequired(boolean required) {
            if (fDurationLabel != null && !fDurationLabel.isDisposed()) {
                fDurationLabel.setRequired(required);
            }
        }

        @Override
		public void setReadOnly(boolean readOnly) {
            updateReadOnly(readOnly);
        }

        @Override
		public void setStatus(IStatus status) {
            fDurationTextField.setStatus(status);
        }
   };

    /**
     * Registers the updater for the duration and corrected-estimate properties, so a change to
     * either triggers dependencyChanged; nothing is registered if the site has no
     * PresentationHandlerManager.
     */
    private void addListeners() {
        PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
        if (mgr != null) {
            mgr.addPresentationUpdater(fPresentationUpdater, Util.addDependencies(getPresentation(),
                    IWorkItem.DURATION_PROPERTY, WorkItem.CORRECTED_ESTIMATE_PROPERTY));
        }
    }

    /**
     * Builds the label and the text field, then wires edits to updateAttribute. A modify event
     * only marks the work item dirty, while losing focus parses and stores the value.
     */
    public void createContent(ITeamFormLayout formLayout) {
        // Resets the shared hint to the generic message before any mode is known.
        updateInfoStatus(null);
        WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
        Composite parent = formLayout.getContainer();

        fDurationLabel = new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
        // The duration support may already be known from a previously set input.
        if( fDurationSupport == null && getAttribute() != null ) {
            // If the attribute is not available yet, the support stays null and the first
            // background job resolves it instead.
            fDurationSupport = DurationSupport.FACTORY.getInstance(getAttribute().getProjectArea());
        }
        String label = Messages.WorkItemDurationAttributePart_LABEL_TIME;
        if( fDurationSupport != null ) {
            EstimateMode mode = fDurationSupport.getEstimateMode();
            label = mode.getDisplayName();
            updateInfoStatus(mode);
        }
        // Without duration support the label falls back to the generic time label, and it is
        // corrected later through fUpdateLabel.
        fDurationLabel.setText(MessageFormat.format(Messages.WorkItemDurationAttributePart_DISPLAY_NAME_PATTERN, label));
        fDurationLabel.setTooltip(getDescription());
        formLayout.add(fDurationLabel.getLayoutControl(), "label"); //$NON-NLS-1$

        // carbon only supports SWT.LEFT
		int direction = SWT.getPlatform().equals("carbon") ? SWT.LEFT : SWT.RIGHT; //$NON-NLS-1$
        // The direction picked above sets the text alignment of the field.
        fDurationTextField = new DecoratedFormsText(parent, getSite(), direction, 0, getBackgroundStyle());
        initAccessible(fDurationTextField.getText());
        Util.addWidthHint(fDurationTextField.getLayoutControl());
        formLayout.add(fDurationTextField.getLayoutControl(), "content"); //$NON-NLS-1$

        // Fires on every keystroke and also when code calls setText, so the placeholder text
        // written by setInput reaches updateAttribute and is filtered out there.
        fDurationTextField.getText().addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateAttribute(true);
            }
        });
        fDurationTextField.getText().addFocusListener(new FocusListener() {

            public void focusGained(FocusEvent e) {
                updateFocusStatus(fDurationTextField, true);
            }

            // Store the value first, then drop the focus hint unless an error or warning is
            // showing.
            public void focusLost(FocusEvent e) {
                updateAttribute(false);
                updateFocusStatus(fDurationTextField, false);
            }
        });
        // The field has no focus yet, so this yields OK unless the field already carries an error
        // or warning.
        fDurationTextField.setStatus(getIdleStatus(fDurationTextField));
        if (isReadOnly()) {
            fDurationTextField.getText().setEnabled(false);
        }
    }

    @Override
	protected void doUpdateReadOnly(boolean readOnly) {
        if (fDurationTextField != null) {
            Control control = fDurationTextField.getLayoutControl();
            if (!control.isDisposed())
                control.setEnabled(!readOnly);
        }
    }

    @Override
	public void dispose() {
        // Jobs created before dispose captured a different token, so their pending UI runnables no
        // longer match and do nothing.
        fUpdateToken.set(-1);
        removeListeners();
        // Clearing the working copy makes getWorkingCopy return null, which the job code checks
        // before changing the work item.
        fWorkingCopy = null;
        super.dispose();
    }

    @Override
	public IAttribute getAttribute() {
        return getAttribute(getWorkingCopy());
    }

    private DurationFormat getCachedDurationFormat() {
        return fDurationFormat;
    }

    /**
     * Builds the format at most once with double-checked locking. The process area supplies days
     * per week and milliseconds per day, and non-positive values fall back to 5 and 8 hours. An
     * Hours output setting caps the displayed unit at hours. It may block on a server call, so it
     * is called from background jobs.
     */
    private DurationFormat getDurationFormat(IProgressMonitor monitor) {

        DurationFormat durationFormat = fDurationFormat;
        if (durationFormat == null) {

            // Second read under the lock, so two threads that both saw null still build the format
            // only once.
            synchronized (fFormatLock) {
                durationFormat = fDurationFormat;
                if (durationFormat == null) {

                    // Default format
                    durationFormat = new DurationFormat(2);
                    // With no working copy, the default format is cached as is.
                    WorkItemWorkingCopy copy = getWorkingCopy();
                    if( copy != null ) {
                        try {
                            ResourcePlanningManager manager = PlanningClientPlugin.getResourcePlanningManager(copy.getTeamRepository());
                            IProjectAreaHandle projectArea = copy.getWorkItem().getProjectArea();
                            IProcessAreaInfo info = manager.getProcessAreaInfo(projectArea, false, monitor);
                            if( info != null ) {
                                int daysPerWeek = info.getWorkWeekDays();
                                if( daysPerWeek <= 0 ) {
                                    daysPerWeek = 5; // Work week days defaulted to 5
                                }
                                durationFormat.setDaysPerWeek(daysPerWeek);
                                long millisecondsPerDay = info.getWorkDayMillis();
                                if( millisecondsPerDay <= 0 ) {
                                    millisecondsPerDay = 8*3600*1000L;  // Hours per work day defaulted to 8
                                }
                                durationFormat.setMillisPerDay(millisecondsPerDay);
                            }

                            // The output unit comes from a cached project-area setting; any other
                            // setting leaves the format's default upper unit.
                            IterationPlanClient planClient = (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(copy.getTeamRepository());
                            EstimateOutputFormat outputFormat = planClient.fetchEstimateOutputFormatCached(projectArea, monitor);
                            if( EstimateOutputFormat.Hours.equals(outputFormat) ) {
                                durationFormat.setUpperBoundOutputUnit(DurationFormat.Units.Hours);
                            }
                        } catch (TeamRepositoryException e) {
                            PlanningUIPlugin.log(e);
                        }
                    }
                    // The format is cached even when a TeamRepositoryException stopped its
                    // configuration part way, so that format is not rebuilt later.
                    fDurationFormat = durationFormat;
                }
            }
        }
        return durationFormat;
    }

    private WorkItemUIWorkingCopy getUIWorkingCopy() {
        // The cast assumes the working copy adapts to the workbench UI working copy type.
        return (WorkItemUIWorkingCopy) getWorkingCopy().getAdapter(IWorkItemUIWorkingCopy.class);
    }

    /**
     * Requires fDurationSupport to be non-null; the estimate mode decides whether the field shows
     * time remaining or time spent.
     */
    private boolean isMode(EstimateMode mode) {
        if( fDurationSupport.getEstimateMode() == mode) {
            return true;
        }
        return false;
    }

    /**
     * Looks only in the manager's cache, unlike getProcessAreaInfo in getDurationFormat, which
     * takes a monitor and may fetch.
     */
    private boolean isProcessAreaInfoCached() {
        WorkItemWorkingCopy copy = getWorkingCopy();
        ResourcePlanningManager manager = PlanningClientPlugin.getResourcePlanningManager(copy.getTeamRepository());
        IProjectAreaHandle projectArea = copy.getWorkItem().getProjectArea();
        IProcessAreaInfo info = manager.findCachedProcessAreaInfo(projectArea);
        if( info != null )
            return true;
        return false;
    }

    /**
     * Turns field text into a duration, rejecting values larger than one work year.
     */
    private Duration parseDuration(String value, DurationFormat format) throws ParseException {

        Duration duration;
        // Empty text maps to Duration.UNSPECIFIED, so clearing the field clears the value instead
        // of raising a parse error.
        if( value == null || value.length() == 0 ) {
            duration = Duration.UNSPECIFIED;
        } else {
            duration = format.parse(value);
            // With 5 days and 8-hour days this limit is 52 × 5 × 28,800,000 = 7,488,000,000 ms, so
            // entering 261 days fails while 260 days passes.
            long workYearMillis = getWorkYearMillis(format);
            if( duration.longValue() > workYearMillis ) {
                throw new ParseException(MessageFormat.format(Messages.WorkItemDurationAttributePart_ONE_WORK_YEAR_HINT, getAttribute().getDisplayName()), 0);
            }
        }
        return duration;
    }

    /**
     * Status keeps setMessage protected; this subclass makes it public so the shared INFO_STATUS
     * can be reworded when the estimate mode changes.
     */
    private static final class MessageMutableStatus extends Status {

        public MessageMutableStatus(int severity, String pluginId, String message) {
            super(severity, pluginId, message);
        }

        @Override
        public void setMessage(String message) {
            super.setMessage(message);
        }
    }

    /**
     * Combines the work item's duration, corrected estimate, the raw Long value of this part's
     * attribute and the resolved workflow state, from which the spent, remaining and estimate
     * figures are derived.
     */
    private PlanDuration getPlanDuration() {
        ResolvedWorkItem resolved = getUIWorkingCopy().getResolvedWorkItem();
        WorkItem workItem = (WorkItem) resolved.getWorkItem();
        IWorkflowInfo workflowInfo = resolved.getWorkflowInfo();
        // The attribute value is cast to Long, so the attribute must hold a Long or null.
        PlanDuration pd = new PlanDuration(workItem.getDuration(), workItem.getCorrectedEstimate(), (Long)workItem.getValue(getAttribute()), WorkItems.isResolved(workItem, workflowInfo));
        return pd;
    }

    /**
     * Returns the stored value in the unit the field edits: time remaining in TimeRemaining mode,
     * time spent otherwise.
     */
    private Duration getDuration( ) {
        final PlanDuration pd = getPlanDuration();
        Duration result = isMode(EstimateMode.TimeRemaining) ? new Duration(pd.getTimeRemainingDuration()) :new Duration(pd.getTimeSpentDuration());

        return result;
    }

    /**
     * Checks only in TimeRemaining mode. An encoded time-remaining value in the time-spent slot
     * yields the shared error status. Otherwise an estimate below time spent, such as 4h estimated
     * and 6h spent, yields a warning with the same plugin and message.
     */
    private IStatus validate() {

        // if time spent > time estimate set a warning or error status
        if (!isMode(EstimateMode.TimeRemaining) ) {
            return Status.OK_STATUS;
        }

        final PlanDuration pd = getPlanDuration();

        IStatus result = Status.OK_STATUS;
        if (PlanDuration.isEncodedTimeRemaining(pd.getTimeSpentDuration())) {
            result = DurationSupport.TIME_REMAINING_EXCEEDS_ESTIMATE;
        } else if ( pd.getCurrentEstimateDuration() < pd.getTimeSpentDuration()) {
            // A new Status is built so the severity drops to WARNING while the shared constant
            // stays unchanged.
            result = new Status(IStatus.WARNING, DurationSupport.TIME_REMAINING_EXCEEDS_ESTIMATE.getPlugin(), DurationSupport.TIME_REMAINING_EXCEEDS_ESTIMATE.getMessage());
        }
        return result;
    }
    /**
     * A null mode, as used before any support is known, selects the generic hint.
     */
    private static void updateInfoStatus(EstimateMode mode) {

        if(mode == EstimateMode.TimeRemaining) {
            INFO_STATUS.setMessage(Messages.WorkItemDurationAttributePart_DURATION_HINT_TIME_REMAINING);
        } else if (mode == EstimateMode.TimeSpent) {
            INFO_STATUS.setMessage(Messages.WorkItemDurationAttributePart_DURATION_HINT_TIME_SPENT);
        } else {
            INFO_STATUS.setMessage(Messages.WorkItemDurationAttributePart_DURATION_HINT);
        }
    }

    /**
     * Provides the status to display while no update is pending: an existing
     * error or warning status is kept, otherwise the info status is returned
     * while the text field has focus and is enabled.
     * <p>
     * This method should only be called from the UI thread so that the text
     * field itself can be checked for focus.
     *
     * @param textField the decorated text field
     * @return idle status
     */
    private static IStatus getIdleStatus(DecoratedText textField) {
        IStatus status = textField.getStatus();
        // matches tests severity bits, so any warning or error stays visible while the field is
        // idle.
        if (status.matches(IStatus.WARNING | IStatus.ERROR)) {
            return status;
        }
        Text text = textField.getText();
        if (text.isFocusControl() && text.isEnabled()) {
            return INFO_STATUS;
        }
        return Status.OK_STATUS;
    }

    /**
     * Computes the number of milliseconds in a "work" year, assuming 52 work weeks.
     *
     * @param durationFormat
     * @return one "work" year
     */
    private static long getWorkYearMillis(DurationFormat durationFormat) {
        // The multiplication 52 × days is int, and the product is widened to long only when it is
        // multiplied by the long milliseconds per day.
        return 52 * durationFormat.getDaysPerWeek() * durationFormat.getMillisPerDay();
    }

    /**
     * Runs the runnable synchronously on the display thread of the text field.
     * Nothing is run if the text field or its display is disposed.
     *
     * @param textField
     *            the text field whose display is used
     * @param runnable
     *            the code to run
     */
    private static void syncExec(DecoratedText textField, final Runnable runnable) {

        final Text text = textField.getText();
        if( !text.isDisposed() ) {
            Display display = text.getDisplay();
            if( !display.isDisposed() ) {
                display.syncExec(new Runnable() {
                    public void run() {
                        // Checked again inside because the widget may be disposed between
                        // scheduling and running on the display thread.
                        if( !text.isDisposed() )
                            runnable.run();
                    }
                });
            }
        }
    }

    /**
     * Changes the text field status if appropriate to match focus. This is
     * appropriate unless the current status is an error or warning, which
     * indicates an important problem and should not be changed.
     * <p>
     * This method should only be called on the UI thread.
     *
     * @param focus whether the widget has focus
     */
    private static void updateFocusStatus(DecoratedText textField, boolean focus) {
        IStatus status = textField.getStatus();
        // matches tests severity, and the parse-error code has the same value as IStatus.ERROR, so
        // any error or warning status blocks the focus change here.
        if (status.matches(STATUS_CODE_PARSE_ERROR) || status.matches(IStatus.WARNING)) {
            return;
        }
        Text text = textField.getText();
        // A disabled field never shows the hint, even when focused.
        if (focus && text.isEnabled()) {
            textField.setStatus(INFO_STATUS);
        } else {
            textField.setStatus(Status.OK_STATUS);
        }
    }

    /**
     * Removes all listeners used during content synchronization.
     */
    private void removeListeners() {
        // getSite may be null if the part was never fully initialised, and then there is nothing
        // to remove.
        if (getSite() != null) {
            PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
            if (mgr != null) {
                mgr.removePresentationUpdater(fPresentationUpdater);
            }
        }
    }

    public void setFocus() {
        // Requires createContent to have run first.
        fDurationTextField.getText().setFocus();
    }

    public void setInput(Object input) {
        // invalidate updates that are still scheduled
        fUpdateToken.getAndIncrement();
        // Listeners from the previous working copy are dropped before new ones are possibly added,
        // so an invalid input leaves none registered.
        removeListeners();
        // Only a resolved work item editor input with a known attribute is shown; any other input
        // clears the working copy, and the field keeps its old text.
        if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved() && getAttribute() != null) {
            WorkItemEditorInput extendedInput = (WorkItemEditorInput) input;
            fWorkingCopy = extendedInput.getWorkingCopy();
            addListeners();
            Text text = fDurationTextField.getText();
            DurationFormat format = getCachedDurationFormat();
            // Computed before getPlanDuration and the format check, so the placeholder appears
            // only when a server fetch is needed to format an existing value.
            boolean pendingResolution = !isProcessAreaInfoCached();
            PlanDuration durations = getPlanDuration();
            // With no spent or remaining time there is nothing to format, so the field stays
            // enabled without a placeholder.
            if(  format == null && ( durations.hasTimeSpent() || durations.hasTimeRemaining() ) ) {
                // If the process area info and formatter are not available yet then we defer its display.
                // To indicate that we are pending a resolution of the process area info, the text
                // is disabled until the background update has fetched it.
                if( pendingResolution ) {
                    text.setEnabled(false);
                    text.setText(Messages.WorkItemDurationAttributePart_PENDING_LABEL);
                }
            }
            // The job this schedules writes the formatted value and re-enables the field unless
            // the part is read-only.
            updateTextField();
        } else {
            // A null working copy makes later jobs and the final working-copy check in
            // updateAttribute skip work item changes.
            fWorkingCopy = null;
        }

    }

    /**
     * Parses the text field in a background job. If updateDirtyOnly is set, the
     * working copy is only marked dirty; otherwise the parsed duration is set on
     * the work item. Called with true when the text changes and with false when
     * the text field loses focus.
     *
     */
    private void updateAttribute(boolean updateDirtyOnly) {

        // Read on the UI thread now because the job body runs on a worker thread and must not
        // touch widgets directly.
        final ResolvedWorkItem resolved = getUIWorkingCopy().getResolvedWorkItem();
        final String trimmed = fDurationTextField.getText().getText().trim();

        // The placeholder written by setInput is not user input and must not be parsed or stored.
        if (Messages.WorkItemDurationAttributePart_PENDING_LABEL.equals(trimmed)) {
            return;
        }

        // The token is captured here, so editing after a later setInput leaves this job's results
        // unused.
        AttributePartUpdateJob job = new AttributePartUpdateJob(Messages.WorkItemDurationAttributePart_UPDATE_DURATION_JOB_NAME) {
            @Override
            protected IStatus doRunProtected(IProgressMonitor monitor) {
                // Uses the cached format when possible, so the possibly blocking fetch happens
                // only on the first run.
                DurationFormat format = getCachedDurationFormat();
                if( format == null ) {
                    format = getDurationFormat(monitor);
                }

                // Stays INVALID when parsing fails, and the finally block then compares and stores
                // that value.
                Duration duration = Duration.INVALID;
                try {

                    duration = parseDuration(trimmed, format);

                    long numericMillis = duration.longValue();
                    // Sub-second amounts are rejected, so 90,500 ms fails because of the 500 left
                    // over, while 90,000 ms passes; negative values skip this check.
                    if( numericMillis >= 0 && (numericMillis % 1000) != 0 ) {
                        throw new ParseException(MessageFormat.format(Messages.WorkItemEstimateAttributePart_NO_MILLISECONDS_HINT, getAttribute().getDisplayName()), 0);
                    }
                    final Duration finalDuration = duration;
                    final Format finalFormat = format;
                    runWithToken(fDurationTextField, new Runnable() {
                        public void run() {
                            // Only on focus loss is the text rewritten in normalised form, and
                            // only if it differs, so typing is not disturbed by reformatting.
                            if (!updateDirtyOnly) {
                                final String formattedValue = finalFormat.format(finalDuration);
                                if (!trimmed.equals(formattedValue))
                                    fDurationTextField.setValue(formattedValue);
                            }

                            // clear a previous parse error
                            IStatus currentStatus = fDurationTextField.getStatus();
                            // A successful parse clears only a parse error and keeps validation
                            // warnings.
                            if (currentStatus.getCode() == STATUS_CODE_PARSE_ERROR) {
                                fDurationTextField.setStatus(Status.OK_STATUS);
                            }
                        }});


                } catch (final ParseException exception) {
                    runWithToken(fDurationTextField, new Runnable() {
                        public void run() {
                            fDurationTextField.setStatus(new Status(IStatus.ERROR,
                                PlanningUIPlugin.getPluginId(), STATUS_CODE_PARSE_ERROR, exception.getLocalizedMessage(), exception));
                        }});
                } finally {
                    // Runs on the job thread even after a parse error, because the no-argument
                    // runWithToken runs its runnable directly without going to the display thread.
                    final Duration finalDuration = duration;
                    runWithToken(new Runnable() {
                        public void run() {
                            Duration currentDuration = getDuration();
                            // Nothing is written when the parsed value already equals the stored
                            // one, which prevents work item updates and dirty marking that change
                            // nothing.
                            if (!finalDuration.equals(currentDuration)) {
                                WorkItemWorkingCopy wc = getWorkingCopy();
                                if (wc!=null) {// null if the work item editor input is no longer valid
                                    // While typing, the work item is only flagged dirty, and not
                                    // when the stored value is invalid.
                                    if (updateDirtyOnly) {
                                        if( !Duration.INVALID.equals(currentDuration) )
                                            ((WorkItemWorkingCopyImpl) wc).setDirty(true);
                                    } else {
                                        // Writes the value through the duration support in the
                                        // current estimate mode and keeps the status it returns
                                        // for display.
                                        IStatus status = fDurationSupport.setCurrentDuration(resolved.getWorkItem(), getAttribute(), WorkItems.isResolved(resolved.getWorkItem(), resolved.getWorkflowInfo()), finalDuration.longValue());

                                        final IStatus finalStatus = status;
                                        // Goes back to the display thread, where a parse error
                                        // shown meanwhile takes precedence over this status.
                                        runWithToken(fDurationTextField,
                                                new Runnable() {
                                            public void run() {
                                                // only update the status if there is no error status already
                                                IStatus currentStatus = fDurationTextField.getStatus();
                                                if (currentStatus.getCode() != STATUS_CODE_PARSE_ERROR) {
                                                    fDurationTextField.setStatus(finalStatus);
                                                }
                                            }});
                                    }
                                }
                            }

                        }
                    });
                }
                return Status.OK_STATUS;
            }
        };
        // System jobs are hidden from the progress UI, and the shared rule keeps them strictly
        // ordered.
        job.setPriority(Job.SHORT);
        job.setRule(EXCLUSIVE_SCHEDULING_RULE);
        job.setSystem(true);
        job.schedule();
    }

    /**
     * Refreshes the text field with the value from the work item.
     */
    private void updateTextField() {
        // The current text is read on the UI thread before the job is scheduled.
        final String trimmed = fDurationTextField.getText().getText().trim();
        AttributePartUpdateJob job = new AttributePartUpdateJob(Messages.WorkItemDurationAttributePart_UPDATE_DURATION_JOB_NAME) {

            @Override
            protected IStatus doRunProtected(IProgressMonitor monitor) {

                // Same lazy format fetch as in updateAttribute.
                DurationFormat format = getCachedDurationFormat();
                if( format == null ) {
                    format = getDurationFormat(monitor);
                }
                final PlanDuration pd = getPlanDuration();
                // Same mode choice as getDuration; it is computed outside the try block so the
                // catch block can still show it.
                Duration currentDuration = isMode(EstimateMode.TimeRemaining) ?  new Duration(pd.getTimeRemainingDuration()) : new Duration(pd.getTimeSpentDuration());
                try {
                    // if there is no valid time remaining and the estimate is smaller than the time spent, show the time spent
                    if( isMode(EstimateMode.TimeRemaining) &&
                            !currentDuration.isValid() &&
                            pd.getCurrentEstimateDuration() < pd.getTimeSpentDuration() ) {
                        currentDuration = new Duration(pd.getTimeSpentDuration());
                    }
                    // Compared against the parsed field text, so equal values in a different
                    // spelling are not rewritten and the user's entry stays as typed.
                    if (!currentDuration.equals(parseDuration(trimmed, format))) {
                        final String formattedValue = format.format(currentDuration);
                        runWithToken(fDurationTextField, new Runnable() {
                            public void run() {
                                Text text = fDurationTextField.getText();
                                text.setText(formattedValue);
                                if (!isReadOnly()) {
                                    text.setEnabled(true);
                                }
                            }});
                    }
                } catch (ParseException exception) {
                    // the entry could not be parsed, show the valid value of the work item instead
                    if (currentDuration.isValid()) {
                        // An invalid stored value leaves the unparsable text in place.
                        final String formattedValue = format.format(currentDuration);
                        runWithToken(fDurationTextField, new Runnable() {
                            public void run() {
                                Text text = fDurationTextField.getText();
                                text.setText(formattedValue);
                                if (!isReadOnly()) {
                                    text.setEnabled(true);
                                }
                            }});
                    }
                } finally {
                    // Runs whether or not reformatting happened, so the status and label are
                    // always refreshed.
                    runWithToken(fDurationTextField, new Runnable() {
                        public void run() {
                            // only validate when no other status is shown
                            IStatus currentStatus = fDurationTextField.getStatus();
                            if (currentStatus.isOK()) {
                                IStatus status = validate();
                                fDurationTextField.setStatus(status);
                            }

                            // Applied once, after a job has resolved fDurationSupport in the
                            // background.
                            if (fUpdateLabel) {
                                fUpdateLabel = false;
                                // A presentation label takes precedence; otherwise the mode name
                                // is used and the shared hint is updated to match.
                                String displayName = (getPresentation() != null) ? getPresentation().getLabel() : null;
                                if( displayName == null ) {
                                    EstimateMode mode = fDurationSupport.getEstimateMode();
                                    updateInfoStatus(mode);
                                    displayName = MessageFormat.format( Messages.WorkItemDurationAttributePart_DISPLAY_NAME_PATTERN
                                            , mode.getDisplayName());
                                }
                                fDurationLabel.setText(displayName);
                                // Resized because the new label text can be longer than the
                                // placeholder label.
                                fDurationLabel.getLayoutControl().pack();
                            }

                        }});
                }
                return Status.OK_STATUS;
            }
        };
        job.setPriority(Job.SHORT);
        job.setRule(EXCLUSIVE_SCHEDULING_RULE);
        job.setSystem(true);
        job.schedule();
    }

    /**
     * Base for the two update jobs: it captures the token at construction, resolves missing
     * duration support on the worker thread, and runs the body only while the token is unchanged.
     */
    private abstract class AttributePartUpdateJob extends FoundationJob {

        /**
         * Taken on the thread that creates the job, before scheduling.
         */
        private final int fToken;

        AttributePartUpdateJob(String name) {
            super(name);
            fToken = fUpdateToken.get();
        }

        protected abstract IStatus doRunProtected(IProgressMonitor monitor) throws Exception;

        @Override
        final protected IStatus runProtected(IProgressMonitor monitor) throws Exception {

            // If the duration support is not available then get it in this background thread and then run the job.
            if( fDurationSupport == null ) {
                // Without a working copy or duration support the job ends as cancelled and the
                // body never runs.
                WorkItemWorkingCopy copy = getWorkingCopy();
                if( copy == null ) {
                    return Status.CANCEL_STATUS;
                }
                IWorkItem workItem = copy.getWorkItem();
                fDurationSupport = DurationSupport.FACTORY.getInstance(workItem.getProjectArea(), monitor);
                if( fDurationSupport == null ) {
                    return Status.CANCEL_STATUS;
                }
                // The label was built with the fallback name, so it must be rewritten on the next
                // refresh.
                fUpdateLabel = true;
            }

            // A stale job returns OK without doing anything.
            if( fToken == fUpdateToken.get() ) {
                return doRunProtected(monitor);
            }
            return Status.OK_STATUS;
        }

        /**
         * Checks the token again on the display thread, because setInput or dispose may run
         * between the job body and this runnable.
         */
        protected final void runWithToken(DecoratedText textField, final Runnable runnable) {
            Assert.isNotNull(runnable);
            syncExec(textField, new Runnable() {
                public void run() {
                    if (fToken == fUpdateToken.get()) {
                        runnable.run();
                    }
                }
            });
        }

        /**
         * Runs on the calling thread; only the token is checked, and there is no widget or
         * disposal check.
         */
        protected final void runWithToken(final Runnable runnable) {
            Assert.isNotNull(runnable);

            if (fToken == fUpdateToken.get()) {
                runnable.run();
            }
        }
    }

    /**
     * Used for every update job: contains holds only for itself, and any rule of the same class
     * conflicts with it, so those jobs never overlap.
     */
    private static final class ExclusiveSchedulingRule implements ISchedulingRule {

        public boolean contains(ISchedulingRule schedulingRule) {
            if( schedulingRule == this )
                return true;
            return false;

        }

        public boolean isConflicting(ISchedulingRule schedulingRule) {
            // Conflicts with any instance, not just this one.
            return schedulingRule instanceof ExclusiveSchedulingRule;
        }
    };
}
