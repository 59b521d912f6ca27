package com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows;

import com.ibm.team.filesystem.client.workitems.ICodeReviewClient;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.reviews.common.ICodeReview;
import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialogOptions;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 *
 * Page that allows a user to input information needed to submit the work item for a review
 *
 */
@SuppressWarnings("restriction")
public class SubmitForReviewPage extends CommonReviewPage {

    /**
     * Helper class that holds information relevant to code reviews that will be associated with the work item
     */
    public static class CodeReviewPartInput {
        private boolean fShouldShowWidgets;
        private boolean fContainsMultipleTargetStreams;
        private TeamPlaceWrapper fCodeReviewTargetStream;
        private Map<UUID, IWorkItem> fCodeReviewEnabledWorkItems;
        private Map<UUID, ICodeReview> fWorkItemToCodeReviewMap;

        /**
         * Widgets are shown by default until an update decides otherwise; both maps start empty.
         */
        public CodeReviewPartInput() {
            fShouldShowWidgets = true;
            fContainsMultipleTargetStreams = false;
            fCodeReviewTargetStream = null;
            fCodeReviewEnabledWorkItems = new HashMap<UUID, IWorkItem>();
            fWorkItemToCodeReviewMap = new HashMap<UUID, ICodeReview>();
        }

        public boolean shouldShowWidgets() {
            return fShouldShowWidgets;
        }

        public void setShouldShowWidgets(boolean shouldShowWidgets) {
            this.fShouldShowWidgets = shouldShowWidgets;
        }

        public boolean containsMultipleTargetStreams() {
            return fContainsMultipleTargetStreams;
        }

        public void setContainsMultipleTargetStreams(boolean containsMultipleTargetStreams) {
            this.fContainsMultipleTargetStreams = containsMultipleTargetStreams;
        }

        public TeamPlaceWrapper getCodeReviewTargetStream() {
            return fCodeReviewTargetStream;
        }

        public void setCodeReviewTargetStream(TeamPlaceWrapper codeReviewTargetStream) {
            this.fCodeReviewTargetStream = codeReviewTargetStream;
        }

        public Map<UUID, IWorkItem> getCodeReviewEnabledWorkItems() {
            return fCodeReviewEnabledWorkItems;
        }

        /**
         * A null argument is replaced by an empty map, so the getter never returns null.
         */
        public void setCodeReviewEnabledWorkItems(Map<UUID, IWorkItem> codeReviewEnabledWorkItems) {
            if (codeReviewEnabledWorkItems == null) {
                this.fCodeReviewEnabledWorkItems = new HashMap<UUID, IWorkItem>();
            } else {
                this.fCodeReviewEnabledWorkItems = codeReviewEnabledWorkItems;
            }
        }

        public Map<UUID, ICodeReview> getWorkItemsWithCodeReviews() {
            return fWorkItemToCodeReviewMap;
        }

        /**
         * As with the enabled items, null becomes an empty map so the getter never returns null.
         */
        public void setWorkItemsWithCodeReviews(Map<UUID, ICodeReview> workItemToCodeReviewMap) {
            if (workItemToCodeReviewMap == null) {
                this.fWorkItemToCodeReviewMap = new HashMap<UUID, ICodeReview>();
            } else {
                this.fWorkItemToCodeReviewMap = workItemToCodeReviewMap;
            }
        }

        /**
         *
         * Updates this input object to contain the most recent relevant data for code review for multiple work items
         * @param repo
         *            -- the current team repository
         * @param workItemHandles
         * @param outgoingFlowTarget
         * @param monitor
         */
        public void updateInput(ITeamRepository repo, IWorkspace outgoingFlowTarget, Map<UUID, IWorkItemHandle> workItemHandles, IProgressMonitor monitor) {
            //before changes to fields are made, we must disable the widgets related to the code review part
            setShouldShowWidgets(false);
            // Every field except the work-item-to-review map is reset first, so each early return
            // below leaves the input with widgets hidden, no target stream and no enabled work
            // items; the review map is replaced only once some work item turns out to be code
            // review enabled.
            setCodeReviewTargetStream(null);
            setContainsMultipleTargetStreams(false);
            setCodeReviewEnabledWorkItems(new HashMap<UUID, IWorkItem>());

            // The 100 ticks are budgeted as 10 for the work item fetch, 45 for the presentation
            // checks, 40 for loading code reviews and 5 for resolving the target stream; keep the
            // newChild amounts summing to 100 when adding a step.
            final SubMonitor progress = SubMonitor.convert(monitor, 100);

            // An empty selection returns with the widgets hidden.
            if (workItemHandles.isEmpty()) {
                progress.done();
                return;
            }
            Map<UUID, IWorkItem> fetchedWorkItems = new HashMap<UUID, IWorkItem>();
            Map<UUID, IWorkItem> codeReviewEnabledWorkItems = new HashMap<UUID, IWorkItem>();
            Map<UUID, ICodeReview> workItemToCodeReviewMap = new HashMap<UUID, ICodeReview>();
            Map<UUID, IProjectAreaHandle> projectAreas = new HashMap<UUID, IProjectAreaHandle>();
            Map<UUID, Map<UUID, IWorkItem>> projectToWorkItemsMap = new HashMap<UUID, Map<UUID, IWorkItem>>();

            //get necessary client libraries
            IWorkItemCommon workItemCommon = (IWorkItemCommon) repo.getClientLibrary(IWorkItemClient.class);
            ICodeReviewClient codeReviewClientAPI = (ICodeReviewClient) repo.getClientLibrary(ICodeReviewClient.class);
            // A missing client library is logged and the update stops with the widgets hidden.
            if (workItemCommon == null) {
                StatusUtil.log(this, new TeamRepositoryException("Couldn't find the work item common client library (IWorkItemCommon)."));
                progress.done();
                return;
            }

            if (codeReviewClientAPI == null) {
                StatusUtil.log(this, new TeamRepositoryException("Couldn't find the code review client library (ICodeReviewClient)."));
                progress.done();
                return;
            }

            /***********************************
             * Filter the selected work items: *
             ***********************************/

            if (outgoingFlowTarget != null && !outgoingFlowTarget.isStream()) {
                //code reviews only target streams
                outgoingFlowTarget = null;
            }

            //fetch current state of work items: the relevant presentation may not be available if we cannot read the selected work items
            IFetchResult fetchResult = null;
            try {
                // Depth 1 is passed for the work items; only IWorkItem instances among the
                // retrieved items are kept below. A thrown exception is logged and leaves
                // fetchResult null, which ends in the empty return below.
                fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(new ArrayList<IWorkItemHandle>(workItemHandles.values()), 1, progress.newChild(10));
            } catch (TeamRepositoryException e) {
                StatusUtil.log(this, e);
            }

            if (fetchResult != null) {
                for (Object o : fetchResult.getRetrievedItems()) {
                    if (o instanceof IWorkItem) {
                        IWorkItem wi = (IWorkItem)o;
                        fetchedWorkItems.put(wi.getItemId(), wi);
                    }
                }
            }
            // If no work item could be fetched, the code review part stays hidden.
            if (fetchedWorkItems.isEmpty()) {
                //no work items remain for which we can enable code review
                progress.done();
                return;
            }

            //Process Code Reviews:

            //Group work items based on the project they belong to, so that we can reuse the presentation
            for (IWorkItem workItem : fetchedWorkItems.values()) {
                // Work items are grouped by project area id; projectAreas keeps one handle per id
                // so the next loop can pass it to the presentation check.
                IProjectAreaHandle projectArea = workItem.getProjectArea();

                Map<UUID, IWorkItem> workItemsInProjectArea = projectToWorkItemsMap.get(projectArea.getItemId());
                if (workItemsInProjectArea == null) {
                    workItemsInProjectArea = new HashMap<UUID, IWorkItem>();
                    projectToWorkItemsMap.put(projectArea.getItemId(), workItemsInProjectArea);
                }
                workItemsInProjectArea.put(workItem.getItemId(), workItem);
                projectAreas.put(projectArea.getItemId(), projectArea);
            }
            // The 45 ticks are split evenly across project areas, and each project's share is
            // split across its work items; for example, 3 project areas give 15 ticks each, and a
            // project with 5 work items gives each check 3 ticks.
            final SubMonitor outerLoopProgress = progress.newChild(45).setWorkRemaining(projectToWorkItemsMap.size());
            for (Map.Entry<UUID, Map<UUID, IWorkItem>> entry : projectToWorkItemsMap.entrySet()) {
                IProjectAreaHandle projectArea = projectAreas.get(entry.getKey());
                // Each group holds at least one work item, since a map is only created when an
                // item is added to it.
                final SubMonitor innerLoopProgress = outerLoopProgress.newChild(1).setWorkRemaining(entry.getValue().values().size());
                for (IWorkItem workItem : entry.getValue().values()) {
                    try {
                        // A failure for one work item is logged and only that item is skipped; the
                        // remaining items are still checked.
                        if (workItemCommon.isPresentationInWorkItemType("com.ibm.team.filesystem.kind.codeReview", projectArea, workItem.getWorkItemType(),
                                innerLoopProgress.newChild(1))) {
                            codeReviewEnabledWorkItems.put(workItem.getItemId(), workItem);
                        }
                    } catch (TeamRepositoryException e) {
                        StatusUtil.log(this, e);
                    }
                }
                innerLoopProgress.done();
            }
            // With no enabled work items the remaining 45 ticks are dropped, since neither the
            // code review query nor the stream fetch will run; otherwise they cover the 40 and 5
            // tick steps below.
            if (!codeReviewEnabledWorkItems.isEmpty()) {
                progress.setWorkRemaining(45);
            } else {
                progress.setWorkRemaining(0);
            }
            // Stored even when empty, so callers see exactly the items that passed the
            // presentation check.
            this.setCodeReviewEnabledWorkItems(codeReviewEnabledWorkItems);

            if (!codeReviewEnabledWorkItems.isEmpty()) {
                this.setShouldShowWidgets(true);

                //want to get the target stream for the current code review commit
                IWorkspaceHandle targetStreamHandle = null;
                try {
                    //If code review exists, then find existing target stream
                    List<ICodeReview> codeReviews = codeReviewClientAPI.getCodeReviews(new ArrayList<IWorkItem>(codeReviewEnabledWorkItems.values()), progress.newChild(40));
                    // Null entries in the returned list are skipped.
                    for (ICodeReview codeReview : codeReviews) {
                        if (codeReview != null) {
                            //store to code review to get existing code review attributes later
                            IWorkItem wi = codeReviewEnabledWorkItems.get(codeReview.getWorkItem().getItemId());
                            if (wi != null) {
                                workItemToCodeReviewMap.put(wi.getItemId(), codeReview);
                            }

                            //remember the target stream in case we need it later
                            IWorkspaceHandle currentTargetStream = codeReview.getTargetWorkspace();
                            if (currentTargetStream != null) {
                                // Once mismatched targets are seen, the multiple-target flag stays
                                // true for the rest of this update, which decides whether the
                                // warning composite is shown.
                                if (targetStreamHandle == null) {
                                    //the first code review has a target stream
                                    targetStreamHandle = currentTargetStream;

                                } else if (!targetStreamHandle.sameItemId(currentTargetStream)) {
                                    //some code reviews have different target streams, so make sure that the user knows this
                                    this.setContainsMultipleTargetStreams(true);

                                    targetStreamHandle = null;//we will not use this value, we will use the outgoing flow target stream instead
                                }
                            }
                        }
                    }
                } catch (TeamRepositoryException e) {
                    // On failure the reviews gathered so far are still stored, and the target
                    // stream may remain unset.
                    StatusUtil.log(this, e);
                }
                this.setWorkItemsWithCodeReviews(workItemToCodeReviewMap);

                IWorkspace fetchedStream = null;
                if (targetStreamHandle != null) {
                    //Resolve the stream handle to a stream object so that we can show it in the SubmitForReviewPage
                    try {
                        fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(Collections.singletonList(targetStreamHandle), 0, progress.newChild(5));
                    } catch (TeamRepositoryException e) {
                        StatusUtil.log(this, e);
                    }

                    // fetchResult is reused from the work item fetch, so if the stream fetch
                    // throws it still holds work items; the size and instanceof IWorkspace checks
                    // reject that leftover result, as well as anything that is not a stream.
                    if (fetchResult != null && fetchResult.getRetrievedItems().size() == 1) {
                        Object o = fetchResult.getRetrievedItems().get(0);
                        if (o instanceof IWorkspace && ((IWorkspace)o).isStream()) {
                            fetchedStream = (IWorkspace)o;
                            //show the latest target stream that has been used for a code review
                            this.setCodeReviewTargetStream((TeamPlaceWrapper)AbstractPlaceWrapper.newWrapper(fetchedStream));
                        }
                    }
                }

                //otherwise use the outgoing flow target (if it is a stream)
                if (fetchedStream == null && outgoingFlowTarget != null) {
                    this.setCodeReviewTargetStream((TeamPlaceWrapper) AbstractPlaceWrapper.newWrapper(outgoingFlowTarget));
                }
            }

            progress.done();
        }

        /**
         *
         * Updates this input object to contain the most recent relevant data for code review for only one work item
         * @param repo
         *            -- the current team repository
         * @param previouslyUsedTargetStream
         * @param outgoingFlowTarget
         * @param workItem
         * @param monitor
         */
        public void updateInput(ITeamRepository repo, TeamPlaceWrapper previouslyUsedTargetStream, IWorkspace outgoingFlowTarget, IWorkItem workItem, IProgressMonitor monitor) {
            //before changes to fields are made, we must disable the widgets related to the code review part
            setShouldShowWidgets(false);
            setCodeReviewTargetStream(null);
            setContainsMultipleTargetStreams(false);
            setCodeReviewEnabledWorkItems(new HashMap<UUID, IWorkItem>());

            final SubMonitor progress = SubMonitor.convert(monitor, 100);

            // A null repository or work item leaves the reset state in place.
            if (repo == null || workItem == null) {
                progress.done();
                return;
            }

            //get necessary client libraries
            IWorkItemCommon workItemCommon = (IWorkItemCommon) repo.getClientLibrary(IWorkItemClient.class);
            ICodeReviewClient codeReviewClientAPI = (ICodeReviewClient) repo.getClientLibrary(ICodeReviewClient.class);
            if (workItemCommon == null) {
                StatusUtil.log(this, new TeamRepositoryException("Couldn't find the work item common client library (IWorkItemCommon)."));
                progress.done();
                return;
            }

            if (codeReviewClientAPI == null) {
                StatusUtil.log(this, new TeamRepositoryException("Couldn't find the code review client library (ICodeReviewClient)."));
                progress.done();
                return;
            }

            //Check Code Reviews:

            //if the code review part is available, then we will have to set fields, otherwise this wizard does nothing
            boolean codeReviewPresentationAvailable = false;
            try {
                // The whole 100 tick budget goes to this one check; an exception is logged and
                // leaves the presentation treated as unavailable, so the widgets stay hidden.
                codeReviewPresentationAvailable = workItemCommon.isPresentationInWorkItemType("com.ibm.team.filesystem.kind.codeReview", workItem.getProjectArea(), workItem.getWorkItemType(),
                        progress.newChild(100));
            } catch (TeamRepositoryException e) {
                StatusUtil.log(this, e);
            }
            if (codeReviewPresentationAvailable) {
                this.setShouldShowWidgets(true);
                // The getter returns the fresh map installed by the reset above, so this map holds
                // exactly this one work item.
                this.getCodeReviewEnabledWorkItems().put(workItem.getItemId(), workItem);

                // A stream remembered from earlier in the workflow takes precedence over the
                // outgoing flow target; unlike the multi-item update, no existing code review is
                // consulted here.
                if (previouslyUsedTargetStream == null) {
                    //want to initialize the target stream to the obvious stream that code review should be targeted at
                    if (outgoingFlowTarget == null || !outgoingFlowTarget.isStream()) {
                        //a repository workspace, or nothing is selected, so we will not initialize
                    } else {
                        //by default the flow target of the outgoing changes will be the code review target
                        this.setCodeReviewTargetStream((TeamPlaceWrapper) AbstractPlaceWrapper.newWrapper(outgoingFlowTarget));
                    }
                } else {
                    //we need to use the old target stream (this will have been remembered in the current workflow)
                    this.setCodeReviewTargetStream(previouslyUsedTargetStream);
                }
            }

            progress.done();
        }
    }

    private CodeReviewPartInput fCodeReviewPartInput;
    private TeamPlaceWrapper fCodeReviewTargetStream;
    private Group fCodeReviewTargetStreamGroup;
    private Text fTargetStreamText;
    private Label fStreamImage;
    private boolean fShouldShowSuspendWidgets = true;
    private boolean fSuspend = false;
    private Composite fCodeReviewWarningComposite;

    /**
     * @param repo
     * @param multipleWorkItems
     * @param codeReviewInput
     */
    protected SubmitForReviewPage(ITeamRepository repo, boolean multipleWorkItems, CodeReviewPartInput codeReviewInput) {

        // The texts are picked by static helpers because instance fields are not set before super
        // runs; they reflect shouldShowWidgets at construction only, and updateCodeReviewPart does
        // not change them.
        super(repo,
                Messages.SubmitForReviewPage_0,
                getWizardDescription(codeReviewInput),
                getApprovalDescription(codeReviewInput),
                getApprovalGroupName(codeReviewInput),
                getAddApprovalButtonName(codeReviewInput),
                getApprovalSubjectString(codeReviewInput),
                false,
                multipleWorkItems);
        fCodeReviewPartInput = codeReviewInput;
    }

    /**
     * A null input or hidden widgets yields the plain submit-for-review description.
     */
    protected static String getWizardDescription(CodeReviewPartInput codeReviewInput) {
        //if code review is enabled, then the wizard has a different description
        return (codeReviewInput != null && codeReviewInput.shouldShowWidgets()) ? Messages.SubmitForReviewPage_SubmitForCodeReviewWizardDescription : Messages.SubmitForReviewPage_1;
    }

    protected static String getApprovalDescription(CodeReviewPartInput codeReviewInput) {
        //if code review is enabled, then the approval part has a different description
        return (codeReviewInput != null && codeReviewInput.shouldShowWidgets()) ? Messages.SubmitForReviewPage_SubmitForCodeReviewApprovalDescription : Messages.SubmitForReviewPage_2;
    }

    protected static String getApprovalGroupName(CodeReviewPartInput codeReviewInput) {
        //if code review is enabled, then the approval part has a different group title
        return (codeReviewInput != null && codeReviewInput.shouldShowWidgets()) ? Messages.SubmitForReviewPage_SubmitForCodeReviewReviewersGroup : Messages.SubmitForReviewPage_3;
    }

    protected static String getAddApprovalButtonName(CodeReviewPartInput codeReviewInput) {
        //if code review is enabled, then the approval part has a different add button string
        return (codeReviewInput != null && codeReviewInput.shouldShowWidgets()) ? Messages.SubmitForReviewPage_SubmitForCodeReviewAddReviewerButton : Messages.SubmitForReviewPage_4;
    }

    protected static String getApprovalSubjectString(CodeReviewPartInput codeReviewInput) {
        //just say code review if that part is enabled
        return (codeReviewInput != null && codeReviewInput.shouldShowWidgets()) ? Messages.SubmitForReviewPage_CodeReview : Messages.SubmitForReviewPage_5;
    }

    @Override
    protected String getApprovalPickerDialogTitle() {
        return Messages.SubmitForReviewPage_SelectReviewerTitle;
    }

    @Override
    protected String getApprovalPickerDialogMessage() {
        return Messages.SubmitForReviewPage_SelectReviewerDescription;
    }

    public boolean shouldShowSuspendWidgets() {
        return fShouldShowSuspendWidgets;
    }

    public void setShouldShowSuspendWidgets(boolean shouldShowSuspendWidgets) {
        this.fShouldShowSuspendWidgets = shouldShowSuspendWidgets;
    }

    /**
     * @return true if the changes are to be suspended afterwards
     */
    public boolean getSuspendChanges() {
        return fSuspend;
    }

    @Override
    protected void contributeOptions(Composite composite) {
        if (shouldShowSuspendWidgets()) {
            final Button checkSuspend = new Button(composite, SWT.CHECK);
            checkSuspend.setText(Messages.SubmitForReviewPage_6);
            checkSuspend.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // fSuspend stays false when the suspend checkbox is not shown.
                    fSuspend = checkSuspend.getSelection();
                }
            });
        }
    }

    @Override
    protected void createCodeReviewTargetStreamControls(Composite parent) {
        // Without an input no group is built, and updateCodeReviewPart then returns early because
        // the group is null.
        if (fCodeReviewPartInput == null) {
            return;
        }

        fCodeReviewTargetStream = fCodeReviewPartInput.getCodeReviewTargetStream();

        //want code review group to span to the width of the options area, so pass composite
        fCodeReviewTargetStreamGroup = new Group(parent, SWT.NONE);
        fCodeReviewTargetStreamGroup.setText(Messages.SubmitForReviewPage_CodeReviewGroupName);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(fCodeReviewTargetStreamGroup);//fill the width that's given
        GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).numColumns(4).generateLayout(fCodeReviewTargetStreamGroup);

        //set the visibility and layout accorgingly
        boolean isVisible = fCodeReviewPartInput.shouldShowWidgets();
        fCodeReviewTargetStreamGroup.setVisible(isVisible);
        // The cast relies on GridDataFactory having set GridData at line 475; setVisible alone
        // would still reserve space, so exclude is set too.
        GridData gridData = ((GridData) fCodeReviewTargetStreamGroup.getLayoutData());
        gridData.exclude = !isVisible;//when the exclude flag is set, no cells are allocated to accomodate the control

        final Label targetStreamSummaryLabel = new Label(fCodeReviewTargetStreamGroup, SWT.NONE);
        targetStreamSummaryLabel.setText(Messages.SubmitForReviewPage_TargetStreamDescriptionLabel);
        GridDataFactory.defaultsFor(targetStreamSummaryLabel).span(4,1).applyTo(targetStreamSummaryLabel);

        // create the target stream related composites and widgets
        final Label targetStreamLabel = new Label(fCodeReviewTargetStreamGroup, SWT.NONE);
        targetStreamLabel.setText(Messages.SubmitForReviewPage_TargetStreamLabel);
        GridDataFactory.defaultsFor(targetStreamLabel).applyTo(targetStreamLabel);

        fStreamImage = new Label(fCodeReviewTargetStreamGroup, SWT.NONE);
        fStreamImage.setImage(getResourceManager().createImage(ImagePool.STREAM));
        GridDataFactory.defaultsFor(fStreamImage).applyTo(fStreamImage);
        // The Hide and Show listeners keep the exclude flag in step with visibility, so the name
        // text moves left when no stream icon is shown instead of leaving an empty cell.
        fStreamImage.addListener(SWT.Hide, new Listener() {
            @Override
            public void handleEvent(Event event) {
                //if the image is hidden, we don't want to put space there.
                ((GridData) fStreamImage.getLayoutData()).exclude = true;
                fStreamImage.getParent().layout(true);
            }
        });
        fStreamImage.addListener(SWT.Show, new Listener() {
            @Override
            public void handleEvent(Event event) {
                //if the image is shown, we do want to put space there.
                ((GridData) fStreamImage.getLayoutData()).exclude = false;
                fStreamImage.getParent().layout(true);
            }
        });

        // single-line text; any changes to the value go through the picker dialog
        fTargetStreamText = new Text(fCodeReviewTargetStreamGroup, SWT.SINGLE);
        fTargetStreamText.setEditable(false);
        GridDataFactory.defaultsFor(fTargetStreamText).applyTo(fTargetStreamText);

        if (fCodeReviewTargetStream != null) {
            fStreamImage.setVisible(true);
            fTargetStreamText.setText(fCodeReviewTargetStream.getWorkspace().getName());
        } else {
            fStreamImage.setVisible(false);
            fTargetStreamText.setText(Messages.SubmitForReviewPage_TargetStreamNoneLabel);
        }

        final Button pickTargetStreamButton = new Button(fCodeReviewTargetStreamGroup, SWT.PUSH);
        pickTargetStreamButton.setText(Messages.SubmitForReviewPage_SelectTargetStreamButton);
        // This replaces the layout data applied to the text at line 516, so the text grabs
        // horizontal space with a 400 pixel width hint and default height (-1).
        GridDataFactory.defaultsFor(fTargetStreamText).grab(true, false).hint(400, -1).applyTo(fTargetStreamText);

        pickTargetStreamButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                WorkspaceAndStreamSelectionDialogOptions options = new WorkspaceAndStreamSelectionDialogOptions().setShowWorkspaces(WORKSPACES_OR_STREAMS.STREAMS)
                        .setShowWorkspacesRadio(false).setForceRepo(true).setAllowMultiSelect(false).setTarget(null).setComponents(null).setExactOwnerName(null).setFilter(null);
                // The current selection is hidden from the dialog, so re-picking it is not
                // possible; with no selection every stream is offered.
                if (fCodeReviewTargetStream != null) {
                    //don't offer the target that is already selected
                    options.setToIgnore(Collections.singletonList(fCodeReviewTargetStream.getWorkspace()));
                }
                AbstractPlaceWrapper[] wrappers = WorkspaceAndStreamSelectionDialog.getWorkspacesOrStreams2(getShell(), getRepository(), options);

                // The flag is set whether or not the user actually picked a stream.
                setCodeReviewTargetPickerDialogOpened(true);

                // Cancelling, or a result that is not a single TeamPlaceWrapper, leaves the
                // current selection unchanged; the status is still refreshed either way.
                if (wrappers != null && wrappers.length == 1 && wrappers[0] instanceof TeamPlaceWrapper) {
                    fCodeReviewTargetStream = (TeamPlaceWrapper) wrappers[0];
                    fStreamImage.setVisible(true);
                    fTargetStreamText.setText(fCodeReviewTargetStream.getWorkspace().getName());
                }
                updatePageStatus();
            }
        });

        //add code review warning widgets
        createCodeReviewWarningControls(fCodeReviewTargetStreamGroup);
    }

    private void createCodeReviewWarningControls(Composite composite) {
        fCodeReviewWarningComposite = new Composite(composite, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(fCodeReviewWarningComposite);
        GridDataFactory.fillDefaults().grab(true, false).span(4, 1).applyTo(fCodeReviewWarningComposite);

        final Label warningImage = new Label(fCodeReviewWarningComposite, SWT.NONE);
        warningImage.setImage(JazzResources.getImageWithDefault(getResourceManager(), ImagePool.WARNING_ICON));

        final Label multipleTargetStream = new Label(fCodeReviewWarningComposite, SWT.WRAP);
        multipleTargetStream.setText(Messages.SubmitForReviewPage_MultipleTargetStreamsWarning);
        GridDataFactory.fillDefaults().grab(true, false).hint(400, -1).applyTo(multipleTargetStream);

        // The input is non-null here because this is only reached after the null check in
        // createCodeReviewTargetStreamControls.
        boolean containsMultipleTargets = fCodeReviewPartInput.containsMultipleTargetStreams();
        fCodeReviewWarningComposite.setVisible(containsMultipleTargets);
        GridData gridData = ((GridData) fCodeReviewWarningComposite.getLayoutData());
        gridData.exclude = !containsMultipleTargets;//when the exclude flag is set, no cells are allocated to accomodate the control
    }

    public void updateCodeReviewPart() {
        // Returns before the controls are created or after they are disposed.
        if (fCodeReviewTargetStreamGroup == null || fCodeReviewTargetStreamGroup.isDisposed()) {
            //There are no code review widgets to update
            return;
        }
        //must update the code review part of this page before it is displayed to account for changes
        //update the visibility of the group
        boolean isVisible = fCodeReviewPartInput.shouldShowWidgets();
        fCodeReviewTargetStreamGroup.setVisible(isVisible);
        GridData gridData = ((GridData) fCodeReviewTargetStreamGroup.getLayoutData());
        gridData.exclude = !isVisible;//when the exclude flag is set, no cells are allocated to accomodate the control

        boolean containsMultipleTargets = fCodeReviewPartInput.containsMultipleTargetStreams();
        fCodeReviewWarningComposite.setVisible(containsMultipleTargets);
        gridData = ((GridData) fCodeReviewWarningComposite.getLayoutData());
        gridData.exclude = !containsMultipleTargets;//when the exclude flag is set, no cells are allocated to accomodate the control

        // This overwrites any stream chosen in the picker dialog with the input's stream, because
        // a pick is stored only on the page and never written back to the input.
        fCodeReviewTargetStream = fCodeReviewPartInput.getCodeReviewTargetStream();

        if (fCodeReviewTargetStream != null) {
            fStreamImage.setVisible(true);
            fTargetStreamText.setText(fCodeReviewTargetStream.getWorkspace().getName());
        } else {
            fStreamImage.setVisible(false);
            fTargetStreamText.setText(Messages.SubmitForReviewPage_TargetStreamNoneLabel);
        }

        //update spacing
        fCodeReviewTargetStreamGroup.getParent().layout(true);
    }

    @Override
    public CodeReviewPartInput getCodeReviewInput() {
        return fCodeReviewPartInput;
    }

    @Override
    public boolean shouldShowCodeReviewWidgets() {
        CodeReviewPartInput input = getCodeReviewInput();
        if (input != null && input.shouldShowWidgets()) {
            return true;
        }

        return false;
    }

    /**
     * The argument must be non-null, since it is dereferenced; the widgets are not refreshed until
     * updateCodeReviewPart is called.
     */
    public void setCodeReviewPartInput(CodeReviewPartInput codeReviewPartInput) {
        fCodeReviewPartInput = codeReviewPartInput;
        fCodeReviewTargetStream = codeReviewPartInput.getCodeReviewTargetStream();
    }

    @Override
    public TeamPlaceWrapper getCodeReviewTargetStream() {
        return fCodeReviewTargetStream;
    }

    @Override
    protected List<IContributorHandle> getExtraApproversToIgnore() {
        // The owner of each code review enabled work item is excluded from the approver choices;
        // the list may hold the same owner more than once. Null is returned when there is no
        // input.
        if (fCodeReviewPartInput != null) {
            List<IContributorHandle> workItemOwners = new ArrayList<IContributorHandle>();
            for (IWorkItem workItem : fCodeReviewPartInput.getCodeReviewEnabledWorkItems().values()) {
                workItemOwners.add(workItem.getOwner());
            }
            return workItemOwners;
        }
        return null;
    }
}
