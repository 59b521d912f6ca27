package com.ibm.team.apt.internal.ide.ui.resource.parts;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.apt.internal.client.IIterationPlanClient;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.WorkItemScheduleDTO;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.PresentationPart;

import java.sql.Timestamp;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class WorkItemPlannedTimePresentationPart extends PresentationPart {
    private static final String NONE = Messages.WorkItemPlannedTimePresentationPart_NONE;

    /**
     * Display key types for start and end dates
     * 
     */
    private enum DateTypes {
        START_DATE("Start Date"),
        END_DATE("End Date");
   
        private final String fKey;

        /**
         * Constructor
         * 
         * @param key - identifying name
         */
        private DateTypes(String key) { 
            fKey = key; 
        }
    
        public String getKey() { 
            return fKey; 
        }   
    } 
 
    /**
     * Medium-length date with short time, e.g. date plus hours and minutes; used only when a
     * schedule timestamp is present.
     */
    private DateFormat fDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

    private IWorkItem fWorkItem;
    private Label fStartDateLabel;
    private Label fEndDateLabel;
    private Text fStartDateContent;
    private Text fEndDateContent;
    private Composite fContainer;
    private WorkItemScheduleDTO fWorkItemMember;

    @Override
    public void createContent(ITeamFormLayout formLayout) {
        // display the planned start and end dates
        createStartDateContent(formLayout);
        createEndDateContent(formLayout);
    }

    @Override
    protected void doUpdateReadOnly(boolean readOnly) {
        // Nothing to do. This part is read-only
    }

    /**
     * Always false, so this part never marks the editor as needing a save.
     */
    @Override
    protected boolean isDirty() {
        // Nothing to do. This part is read-only
        return false;
    }
    
    /**
     * Get the input and retrieve the snapshots.  
     */
    @Override
    public void setInput(Object input) {
        // Anything other than a resolved WorkItemEditorInput is ignored, leaving both text fields
        // empty.
        if (input instanceof WorkItemEditorInput) {
            if (((WorkItemEditorInput) input).isResolved()) {
                WorkItemEditorInput extended = (WorkItemEditorInput) input;
                WorkItemWorkingCopy workingCopy = extended.getWorkingCopy();

                fWorkItem = workingCopy.getWorkItem();
                // The schedule is fetched in a background job so the editor is not blocked; fields
                // written here are read later inside the syncExec runnables.
                new FoundationJob(Messages.WorkItemPlannedTimePresentationPart_COMPUTING_PLANNED_TIME_JOB_NAME) {
                    @Override
                    protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                        // Get the client and the snapshot for this work item
                        IIterationPlanClient client = PlanningClientPlugin.getIterationPlanClient(fWorkItem);
                        // Runs in the job, off the UI thread; the result may be null, which later
                        // shows NONE and the no-snapshot message.
                        fWorkItemMember = client.fetchWorkItemScheduleFromSnapshotType(fWorkItem, "com.ibm.team.apt.plansnapshot.planned", monitor); //$NON-NLS-1$
                        
                        // after retrieving the dates from the selected snapshot, run the ui thread
                        UI.syncExec(fContainer, new Runnable() {
                            @Override
                            public void run() {
                                updateContent(fStartDateContent, DateTypes.START_DATE);
                            }
                        });
                        
                        // Each date is refreshed in its own synchronous UI call, so the job waits
                        // until both text widgets are updated before returning OK.
                        UI.syncExec(fContainer, new Runnable() {
                            @Override
                            public void run() {
                                updateContent(fEndDateContent, DateTypes.END_DATE);
                            }
                        });

                        return Status.OK_STATUS;
                    }

                }.schedule();
            }
        }
    }

    /**
     * Create the optional label, the container composite and the text widget
     * for the start date.
     */
    private void createStartDateContent(ITeamFormLayout formLayout) {
        // The label is added before the composite so that it precedes its content in the form
        // layout, and the composite must exist before createContent because that nests inside
        // fContainer.
        WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
        if (isLabelVisible()) {
            // create the label first
            String text = Messages.WorkItemPlannedTimePresentationPart_START_DATE_DISPLAY_NAME;
            fStartDateLabel = createLabel(formLayout, text, toolkit);
        }

        // create the container composite
        createComposite(formLayout, toolkit);

        // create the text widget that displays the start date
        fStartDateContent = createContent(toolkit, fStartDateLabel);
    }

    private void createEndDateContent(ITeamFormLayout formLayout) {
        WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
        if (isLabelVisible()) {
            // create the label first
            String text = Messages.WorkItemPlannedTimePresentationPart_END_DATE_DISPLAY_NAME;
            fEndDateLabel = createLabel(formLayout, text, toolkit);
        }

        // create the container composite
        createComposite(formLayout, toolkit);

        // create the text widget that displays the end date
        fEndDateContent = createContent(toolkit, fEndDateLabel);
    }

    /**
     * Called once per date, so fContainer ends up referring to the end-date container; the UI
     * calls in setInput use that container.
     */
    private void createComposite(ITeamFormLayout formLayout, WorkItemEditorToolkit toolkit) {
        Composite parent = formLayout.getContainer();
        fContainer = toolkit.createComposite(parent, SWT.NONE, getBackgroundStyle());
        TeamFormLayouts.setLayoutData(fContainer, SINGLE_LINE_GROW_READONLY_TEXT);
        Util.addWidthHint(fContainer);
        formLayout.add(fContainer, "content"); //$NON-NLS-1$
        
        // Two columns with no margins, so the nested date composite aligns with the edges of the
        // form row.
        fContainer.setLayout(new GridLayout(2, false));
        ((GridLayout) fContainer.getLayout()).marginWidth = 0;
        ((GridLayout) fContainer.getLayout()).marginHeight = 0;
    }

    /**
     * Create a label for a date
     * 
     * @param formLayout
     * @param text - the date type (start vs end)
     * @param toolkit - work item toolkit
     * @return label - the label for the dates
     */
    private Label createLabel(ITeamFormLayout formLayout, String text, WorkItemEditorToolkit toolkit) {
        Composite parent = formLayout.getContainer();
        Label label = toolkit.createLabel(parent, text, SWT.NONE, getBackgroundStyle());
        formLayout.add(label, "label"); //$NON-NLS-1$
        return label;
    }

    /**
     * Put a date text field in the grid
     * 
     * @param toolkit - work item toolkit
     * @param dateLabel - the Label (start or end) for the desired value
     * @return content - the text field to display the value
     */
    private Text createContent(WorkItemEditorToolkit toolkit, Label dateLabel) {
        Composite composite = toolkit.createComposite(fContainer, SWT.NONE, getBackgroundStyle());
        GridLayout layout = new GridLayout(4, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;

        composite.setLayout(layout);
        // Spans both columns of the outer container so the date row takes its full width.
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

        Text content = toolkit.createReadOnlyText(composite, "", SWT.NONE, getBackgroundStyle()); //$NON-NLS-1$
        initAccessible(content);
        // Spans all four columns of the inner grid, so the text is the only cell in the row and
        // grows horizontally.
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
        content.setLayoutData(data);
        
        return content;
    }

    /**
     * Get the formatted planned start date/time string
     * 
     * @param workItemMember
     * @return formatted date/time string
     */
    private String getStartDateString(WorkItemScheduleDTO workItemMember) {    
        String dateString = NONE;
        
        // get the Planned Date data for this work item
        if (workItemMember != null) {
            Timestamp startDateTime = workItemMember.getScheduledStart();
            if (startDateTime != null) {
                // The Timestamp is converted through its millisecond value, so the formatted text
                // shows the same instant.
                Date startDate = new Date(startDateTime.getTime());
                dateString   = getFormattedDateString(startDate);
            }
        }

        return dateString;
    }

    private String getEndDateString(WorkItemScheduleDTO workItemMember) {
        String dateString = NONE;
        
        // get the Planned Date data for this work item
        if (workItemMember != null) {     
            Timestamp endDateTime = workItemMember.getScheduledEnd();
            
            if (endDateTime != null) {
                Date endDate = new Date(endDateTime.getTime());
                dateString = getFormattedDateString(endDate);
            }
        }

        return dateString;
    }

    /**
     * Update the start and end date contents
     * 
     * @param content - the text field
     * @param dateType - start or end date
     */
    private void updateContent(Text content, DateTypes dateType) {
        String dateString = NONE;
        String message = Messages.WorkItemPlannedTimePresentationPart_NO_PLANNED_SNAPSHOTS;
        
        // if the work item does not have a parent iteration, just display the default values
        if (fWorkItem != null && fWorkItem.getTarget() == null) {
            // A work item with no target keeps NONE for both dates, even if a snapshot holds dates
            // for it. A null work item falls through to the snapshot lookup instead.
            message = Messages.WorkItemPlannedTimePresentationPart_WORKITEM_IN_SNAPSHOT_UNASSIGNED;
        } else {
            // determine which date was requested
            switch (dateType) {
                case START_DATE:
                    dateString = getStartDateString(fWorkItemMember);
                    break;
                case END_DATE:
                    dateString = getEndDateString(fWorkItemMember);
                    break;
                default:
                    break;
            }
            
            // determine if the work item was found in more than one snapshot
            if (fWorkItemMember != null) {
                // Without a fetched schedule the tooltip stays at the no-planned-snapshots
                // message.
                String snapshotName = fWorkItemMember.getSnapshotName();
                String planName = fWorkItemMember.getPlanName();
                
                if (fWorkItemMember.isFoundInMultiple()) {
                    message = NLS.bind(Messages.WorkItemPlannedTimePresentationPart_WORKITEM_IN_MULTIPLE_SNAPSHOTS, 
                        snapshotName, planName);
                    
                } else {
                    message = NLS.bind(Messages.WorkItemPlannedTimePresentationPart_PLANNED_DATES_FROM_SNAPSHOT, 
                        snapshotName, planName);
                }
            }
        }

        // The tooltip is only replaced when the displayed text changes, so a new message for an
        // unchanged date string leaves the previous tooltip in place.
        if (!content.getText().equals(dateString)) {
            content.setText(dateString);
            content.setToolTipText(message);
        }
    }

    /**
     * Get the date/time field with the desired format saved in
     * fDateTimeFormat.
     * 
     * @param date
     * @return formatted date/time string
     */
    protected String getFormattedDateString(Date date) {
        
        // A null date formats as NONE, the same text shown when no schedule was fetched.
        if (date == null) {
            return NONE;
        }
        
        return fDateTimeFormat.format(date);
    }
}
