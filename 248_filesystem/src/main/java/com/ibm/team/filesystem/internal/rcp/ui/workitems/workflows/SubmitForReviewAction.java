/*
 * Runs "Submit for Review" on a set of change sets by collecting the work items they link to,
 * checking who owns them and whether they already have code reviews, and then either warning,
 * offering to open the existing review, or showing the submit wizard. execute does the first
 * checks on the UI thread, then enqueues a repository operation that initializes the work item
 * creator and builds the code review input with getCodeReviewPartInput. That operation returns to
 * the display through asyncExec or syncExec for any dialog. Only when the wizard ends with OK is a
 * second operation enqueued, which packs the wizard's choices into a SubmitForReviewParameter and
 * runs the submit operation. The wizard object is created first and shared by all of these steps,
 * so it must receive its code review input before it is opened.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.workitems.IWorkItemOperationFactory;
import com.ibm.team.filesystem.client.workitems.operations.ISubmitForReviewOperation;
import com.ibm.team.filesystem.client.workitems.operations.SubmitForReviewDilemmaHandler;
import com.ibm.team.filesystem.client.workitems.operations.SubmitForReviewParameter;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.editor.parts.CodeReviewPresentationPart;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.util.WarnSubmitForReview;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.reviews.common.ICodeReview;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWithLinksWrapper;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.workitem.common.internal.model.DefaultModel;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.ILightWeightWorkItemCreator;
import com.ibm.team.workitem.rcp.ui.LightweightWorkItemCreationContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

/**
 * The action to "Submit for Review" on a change set.
 */
public class SubmitForReviewAction extends RemoteActivityInputAction {

    public SubmitForReviewAction() {

    }

    /**
     * Builds the action over explicit change sets and the workspace connection they belong to;
     * SubmitForReviewProblemResolution creates the action this way.
     */
    public SubmitForReviewAction(Shell shell, IChangeSet[] changeSets,
        IWorkspaceConnection connection) {
        super(shell, changeSets, connection);
    }

    public SubmitForReviewAction(Shell shell, IRemoteActivity[] activities) {
        super(shell, activities);
    }

    /**
     * The activities are used only at the very end, in the second enqueued operation, where each
     * one becomes a ChangeSetReview. Everything before that decides whether the wizard is shown at
     * all.
     */
    @Override
    protected void execute(final Collection<IRemoteActivity> activities) {

        final IOperationRunner operationRunner = getOperationRunner();

        final ITeamRepository repo = getComponentSyncContext()
            .localTeamRepository();

        // The creation context needs a project area, so without one the action ends at once and
        // shows no message.
        IProjectAreaHandle project = getProject();
        if (project == null) {
            return;
        }
        final LightweightWorkItemCreationContext context = new LightweightWorkItemCreationContext(
            project);
        // The creator is only looked up here; it is initialized later, off the UI thread, inside
        // the enqueued operation.
        final ILightWeightWorkItemCreator creator = (ILightWeightWorkItemCreator) Adapters
            .getAdapter(context, ILightWeightWorkItemCreator.class);

        // Keeps the action as shell provider for the nested anonymous runnables, where "this"
        // would refer to the runnable instead.
        final IShellProvider sp = this;
        // The source is the outgoing team place and the target is its remote counterpart; both are
        // resolved here and captured by the wizard and the later closing of change sets.
        final IWorkspace sourceWorkspace = getComponentSyncContext()
            .getOutgoingTeamPlace().getResolvedWorkspace();
        final IWorkspace outgoingFlowTarget = getComponentSyncContext()
            .getRemoteOutgoingTeamPlace().getResolvedWorkspace();
        final SubmitForReviewWizard wizard = new SubmitForReviewWizard(repo,
            project, sourceWorkspace, outgoingFlowTarget, getChanges(), creator);
        // The scan stops at the first active change set. If there is one, the user must confirm
        // closing change sets; any result other than OK, including closing the dialog, cancels the
        // whole action.
        boolean containsActiveChangeSets = false;
        for (ChangeSetWithLinksWrapper changeSetWrapper : getChanges()) {
            if (changeSetWrapper.getChangeSet().isActive()) {
                containsActiveChangeSets = true;
                break;
            }
        }
        if (containsActiveChangeSets) {
            String title = Messages.SubmitForReviewAction_CloseChangeSetsDialogTitle;
            String message = Messages.SubmitForReviewAction_CloseChangeSetsDialogMessage;
            MessageDialog msgDialog = new MessageDialog(getShell(), title, null,
                message, MessageDialog.QUESTION, new String[] {
                        IDialogConstants.OK_LABEL,
                        IDialogConstants.CANCEL_LABEL }, 0);
            if (msgDialog.open() != Window.OK) {
                return;
            }
        }
        // Work from here runs through the operation runner, so every dialog inside it goes back to
        // the display through asyncExec or syncExec.
        operationRunner.enqueue(Messages.SubmitForReviewOperation_0,
            new RepositoryOperation(repo) {

                @Override
                @SuppressWarnings({ "unchecked" })
                public void repositoryRun(final IProgressMonitor monitor,
                    IStatusCollector problems) throws TeamRepositoryException,
                    FileSystemException, OperationFailedException {
                    // 30 of the 100 ticks go to initializing the creator and 50 to building the
                    // code review input; the existing-review path later converts the same monitor
                    // again.
                    final SubMonitor progress = SubMonitor.convert(monitor, 100);
                    IStatus status = creator.init(context,
                        progress.newChild(30));
                    // A failed initialization ends the operation quietly; the status is neither
                    // shown nor added to problems.
                    if (!status.isOK()) {
                        return;
                    }
                    IWorkItem workItemWorkingCopy = creator
                        .getWorkItemWorkingCopy();
                    // When the creator produced a work item working copy, the logged-in user
                    // becomes its owner.
                    if (workItemWorkingCopy != null) {
                        workItemWorkingCopy.setOwner(repo
                            .loggedInContributor());
                    }

                    // The input is handed to the wizard before any branch is taken, so the wizard
                    // pages already have it if the wizard is opened later.
                    SubmitForReviewPage.CodeReviewPartInput codeReviewInput = getCodeReviewPartInput(
                        repo, outgoingFlowTarget, progress.newChild(50));
                    wizard.setCodeReviewPartInput(codeReviewInput);

                    final Map<UUID, IWorkItem> allCodeReviewEnabledWorkItems = codeReviewInput
                        .getCodeReviewEnabledWorkItems();

                    // Only work items whose origin is an ITeamRepository are grouped and checked
                    // for ownership; work items with any other origin are skipped by both maps.
                    Map<ITeamRepository, List<IWorkItemHandle>> workItemsByRepo = new HashMap<ITeamRepository, List<IWorkItemHandle>>();
                    Map<IWorkItem, IContributorHandle> workItemsNotOwnedByUser = new HashMap<IWorkItem, IContributorHandle>();
                    for (IWorkItem workItem : allCodeReviewEnabledWorkItems
                        .values()) {
                        if (workItem.getOrigin() instanceof ITeamRepository) {
                            ITeamRepository workItemRepo = (ITeamRepository) workItem
                                .getOrigin();
                            List<IWorkItemHandle> workItems = workItemsByRepo
                                .get(workItemRepo);
                            if (workItems == null) {
                                workItems = new ArrayList<IWorkItemHandle>();
                                workItemsByRepo.put(workItemRepo, workItems);
                            }
                            workItems.add(workItem);
                            // A work item counts as owned only when it has an owner with the same
                            // item id as the user logged in to that work item's own repository. In
                            // every other case it is recorded with its owner, which may be null,
                            // and the empty branch does nothing.
                            if (workItem.getOwner() != null
                                && workItem.getOwner().sameItemId(
                                    workItemRepo.loggedInContributor())) {

                            } else {
                                workItemsNotOwnedByUser.put(workItem,
                                    workItem.getOwner());
                            }

                        }
                    }
                    // Order of checks: ownership problems first, then existing code reviews, and
                    // only if both are absent the wizard. Any work item not owned by the user
                    // blocks the submission with a warning.
                    if (!workItemsNotOwnedByUser.isEmpty()) {
                        String title = Messages.SubmitForReviewAction_CannotSubmitForReviewTitle;
                        String dialogMessage = getNotWorkItemOwnerMessage(
                            workItemsNotOwnedByUser,
                            allCodeReviewEnabledWorkItems);
                        JFaceUtils.showMessage(title, dialogMessage, IStatus.WARNING);
                        return;
                    } else if (!codeReviewInput.getWorkItemsWithCodeReviews()
                        .isEmpty()) {

                        final String title = Messages.SubmitForReviewAction_CodeReviewExistsDialogTitle;

                        // With exactly one existing review the user is offered to open it; with
                        // two or more only a general warning is shown and the action stops.
                        if (codeReviewInput.getWorkItemsWithCodeReviews()
                            .size() == 1) {
                            // Two separate iterators read the first entry for its key and for its
                            // value; because the map has exactly one entry, both reads return the
                            // same pair.
                            final UUID workItemUUID = codeReviewInput
                                .getWorkItemsWithCodeReviews().entrySet()
                                .iterator().next().getKey();
                            final ICodeReview codeReview = codeReviewInput
                                .getWorkItemsWithCodeReviews().entrySet()
                                .iterator().next().getValue();
                            // The work item is looked up by UUID in the map of code-review-enabled
                            // work items.
                            final IWorkItem workItem = codeReviewInput
                                .getCodeReviewEnabledWorkItems().get(
                                    workItemUUID);

                            final Shell shell = getShell();
                            // asyncExec only schedules the dialog, so this repository operation
                            // returns right away; if the shell is already disposed, nothing is
                            // shown.
                            if (!shell.isDisposed()) {
                                shell.getDisplay().asyncExec(new Runnable() {

                                    @Override
                                    public void run() {
                                        SubMonitor monitor = SubMonitor
                                            .convert(progress, 100);
                                        final List<IChangeSet> codeReviewActiveChangeSet = new ArrayList<IChangeSet>();

                                        String message = null;
                                        // The status display name is compared, ignoring case, with
                                        // the "in revision" label to pick one of two message
                                        // texts. Both texts receive the status name and the work
                                        // item id.
                                        String codeReviewStatus = CodeReviewPresentationPart
                                            .getCodeReviewStatusDisplayName(codeReview
                                                .getReviewStatusId());
                                        if (codeReviewStatus
                                            .equalsIgnoreCase(Messages.CodeReviewPresentationPart_CodeReviewStatusInRevision)) {
                                            message = NLS
                                                .bind(
                                                    Messages.SubmitForReviewAction_CodeReviewExistsInRevisionDialogDescription,
                                                    codeReviewStatus,
                                                    workItem.getId());
                                        } else {
                                            message = NLS
                                                .bind(
                                                    Messages.SubmitForReviewAction_CodeReviewExistsDialogDescription,
                                                    codeReviewStatus,
                                                    workItem.getId());
                                        }
                                        MessageDialog msgDialog = new MessageDialog(
                                            getShell(),
                                            title,
                                            null,
                                            message,
                                            MessageDialog.QUESTION,
                                            new String[] {
                                                    Messages.SubmitForReviewAction_CodeReviewExistsDialogOpenCodeReviewButton,
                                                    IDialogConstants.CANCEL_LABEL },
                                            0);
                                        // Button 0 is "Open Code Review". Any other result returns
                                        // without closing change sets or opening the review.
                                        if (msgDialog.open() == 0) {
                                            // Active change sets are looked for again here,
                                            // because this runnable runs later than the first
                                            // check. If any is active, every change set of the
                                            // action is closed, not only the active ones.
                                            boolean containsActiveChangeSets = false;
                                            for (ChangeSetWithLinksWrapper changeSetWrapper : getChanges()) {
                                                if (changeSetWrapper
                                                    .getChangeSet().isActive()) {
                                                    containsActiveChangeSets = true;
                                                    break;
                                                }
                                            }
                                            if (containsActiveChangeSets) {
                                                try {
                                                    // The repository for looking up workspace
                                                    // connections is the origin of the work item, cast
                                                    // to ITeamRepository.
                                                    final ITeamRepository changeSetRepo = (ITeamRepository) workItem
                                                        .getOrigin();
                                                    final List<ChangeSetWithLinksWrapper> codeReviewWrapperChangeSet = getChanges();
                                                    for (final ChangeSetWithLinksWrapper codeReviewChangeSet : codeReviewWrapperChangeSet) {
                                                        codeReviewActiveChangeSet
                                                            .add(codeReviewChangeSet
                                                                .getChangeSet());
                                                    }
                                                    final SubMonitor loopProgress = SubMonitor
                                                        .convert(monitor
                                                            .newChild(15));

                                                    // Maps each change set to the connection used to
                                                    // close it. The keys are change sets, so the same
                                                    // change set appears only once.
                                                    final Map<IChangeSetHandle, IWorkspaceConnection> changeSetToSource = new HashMap<IChangeSetHandle, IWorkspaceConnection>();

                                                    for (final IChangeSet crChangeSet : codeReviewActiveChangeSet) {
                                                        // When getSourceChangeSet returns something, it is
                                                        // cast to a workspace connection and used directly.
                                                        // Otherwise a connection to the source workspace is
                                                        // fetched from the workspace manager, charging one
                                                        // tick of the outer progress for each lookup.
                                                        if (crChangeSet
                                                            .getSourceChangeSet() != null) {
                                                            changeSetToSource
                                                                .put(
                                                                    crChangeSet,
                                                                    (IWorkspaceConnection) crChangeSet
                                                                        .getSourceChangeSet());
                                                        } else {
                                                            changeSetToSource
                                                                .put(
                                                                    crChangeSet,
                                                                    SCMPlatform
                                                                        .getWorkspaceManager(
                                                                            changeSetRepo)
                                                                        .getWorkspaceConnection(
                                                                            sourceWorkspace,
                                                                            progress
                                                                                .newChild(1)));
                                                        }
                                                    }
                                                    loopProgress
                                                        .setWorkRemaining(changeSetToSource
                                                            .size());
                                                    // Each change set is closed on its own connection,
                                                    // passed as a singleton collection.
                                                    for (final Map.Entry<IChangeSetHandle, IWorkspaceConnection> entry : changeSetToSource
                                                        .entrySet()) {
                                                        entry
                                                            .getValue()
                                                            .ensureClosed(
                                                                Collections
                                                                    .singleton(entry
                                                                        .getKey()),
                                                                monitor);
                                                    }
                                                } catch (final TeamRepositoryException e) {
                                                    StatusUtil.log(this, e);
                                                }
                                            }
                                            // Reached after every confirmed "Open Code Review",
                                            // whether or not the change sets could be closed.
                                            CodeReviewPresentationPart
                                                .openCodeReview(shell, repo,
                                                    workItem, codeReview);
                                            return;
                                        } else {
                                            return;
                                        }
                                    }
                                });
                            }

                        } else {
                            JFaceUtils.showMessage(
                                title,
                                Messages.SubmitForReviewAction_CodeReviewsExistWarningDescription,
                                IStatus.WARNING);
                            return;
                        }
                    } else {
                        // continue and open wizard
                        final Shell shell = getShell();
                        if (!shell.isDisposed()) {
                            shell.getDisplay().syncExec(new Runnable() {
                                @Override
                                public void run() {
                                    // With more than one code-review-enabled work item the user
                                    // must confirm first. Cancel is button index 1, which equals
                                    // MessageDialog.CANCEL, so choosing it stops before the
                                    // wizard.
                                    if (allCodeReviewEnabledWorkItems.size() > 1) {
                                        String title = Messages.SubmitForReviewOperation_0;
                                        String dialogMessage = Messages.SubmitForReviewAction_MultipleWorkitemsAssigned;
                                        MessageDialog msgDialog = new MessageDialog(
                                            shell,
                                            title,
                                            null,
                                            dialogMessage,
                                            MessageDialog.QUESTION,
                                            new String[] {
                                                    IDialogConstants.OK_LABEL,
                                                    IDialogConstants.CANCEL_LABEL },
                                            0);
                                        if (msgDialog.open() == MessageDialog.CANCEL) {
                                            return;
                                        }
                                    }
                                    // The wizard already holds the code review input set earlier
                                    // in this operation. Opening it is handed to SWTUtil.runOnce
                                    // with the display of the action's shell.
                                    final WizardDialog dialog = new WizardDialog(
                                        getShell(), wizard);
                                    Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only OK on the wizard starts the actual submission,
                                            // as a second operation on the same runner and
                                            // repository.
                                            if (dialog.open() == Window.OK) {
                                                operationRunner
                                                    .enqueue(
                                                        Messages.SubmitForReviewOperation_0,
                                                        new RepositoryOperation(
                                                            repo) {
                                                            @Override
                                                            public void repositoryRun(
                                                                IProgressMonitor monitor,
                                                                IStatusCollector problems)
                                                                throws TeamRepositoryException,
                                                                FileSystemException,
                                                                OperationFailedException {
                                                                // Both collections are HashSets, so a change set
                                                                // review or work item handle that appears again is
                                                                // kept only once.
                                                                Collection<SubmitForReviewParameter.ChangeSetReview> changeSetReviews = new HashSet<SubmitForReviewParameter.ChangeSetReview>();
                                                                Collection<IWorkItemHandle> workItems = new HashSet<IWorkItemHandle>();
                                                                // A work item picked in the wizard replaces the
                                                                // linked ones: when it is set, it is the only work
                                                                // item passed on. When it is not set, every non-null
                                                                // work item handle linked to each activity is
                                                                // collected.
                                                                IWorkItemHandle workItemToAssign = wizard
                                                                    .getWorkItemToAssign();
                                                                if (workItemToAssign != null) {
                                                                    workItems
                                                                        .add(workItemToAssign);
                                                                }

                                                                for (IRemoteActivity activity : (Collection<IRemoteActivity>) activities) {
                                                                    // Each activity contributes its change set handle
                                                                    // together with the outgoing team place of its own
                                                                    // model.
                                                                    SubmitForReviewParameter.ChangeSetReview changeSetReview = new SubmitForReviewParameter.ChangeSetReview(
                                                                        activity
                                                                            .getChangeSetHandle(),
                                                                        activity
                                                                            .getActivitySource()
                                                                            .getModel()
                                                                            .getOutgoingTeamPlace());
                                                                    changeSetReviews
                                                                        .add(changeSetReview);
                                                                    if (workItemToAssign == null) {
                                                                        for (IFileSystemWorkItem wi : activity
                                                                            .getWorkItems()) {
                                                                            IWorkItemHandle workItem = (IWorkItemHandle) wi
                                                                                .getWorkItemHandle();
                                                                            if (workItem != null) {
                                                                                workItems
                                                                                    .add(workItem);
                                                                            }

                                                                        }
                                                                    }
                                                                }
                                                                TeamPlaceWrapper crTargetStream = wizard
                                                                    .getCodeReviewTargetStream();
                                                                // With no target stream chosen in the wizard, a null
                                                                // workspace handle is passed on.
                                                                IWorkspaceHandle crTargetStreamHandle = (crTargetStream == null) ? null
                                                                    : crTargetStream
                                                                        .getWorkspace();
                                                                // The last argument is true exactly when the wizard
                                                                // picked a work item to assign.
                                                                SubmitForReviewParameter submitForReviewParameter = new SubmitForReviewParameter(
                                                                    wizard
                                                                        .getComment(),
                                                                    wizard
                                                                        .getPickedReviewers(),
                                                                    wizard
                                                                        .isSuspendChanges(),
                                                                    wizard
                                                                        .getSubject(),
                                                                    workItems,
                                                                    changeSetReviews,
                                                                    repo,
                                                                    wizard
                                                                        .getDueDate(),
                                                                    crTargetStreamHandle,
                                                                    workItemToAssign != null);

                                                                // Dilemmas found during submission are handled by
                                                                // WarnSubmitForReview on the action's shell, given
                                                                // the wizard's suspend choice.
                                                                SubmitForReviewDilemmaHandler dilemmaHandler = new WarnSubmitForReview(
                                                                    getShell(),
                                                                    Messages.SubmitForReviewOperation_0,
                                                                    wizard
                                                                        .isSuspendChanges());
                                                                // submitForReview only receives the parameters; the
                                                                // operation does its work when run is called with
                                                                // the monitor afterwards, so the order of these two
                                                                // calls matters.
                                                                ISubmitForReviewOperation operation = IWorkItemOperationFactory.instance
                                                                    .getSubmitForReviewOperation(dilemmaHandler);
                                                                operation
                                                                    .submitForReview(submitForReviewParameter);
                                                                operation
                                                                    .run(monitor);
                                                            }

                                                        });
                                            }
                                        }
                                    };
                                    SWTUtil.runOnce(sp.getShell().getDisplay(),
                                        runnable);
                                }
                            });
                        }
                    }
                }
            });
    }

    /**
     * Collects the work items linked to the action's change sets and loads their code review state
     * for outgoingFlowTarget into a new input object. Only links whose target is an item reference
     * to a work item count. Handles are keyed by item id, so a work item linked from two change
     * sets appears once; for example, change sets A and B both linked to work item W give one
     * entry. All progress is passed to updateInput.
     */
    private SubmitForReviewPage.CodeReviewPartInput getCodeReviewPartInput(
        final ITeamRepository repo, final IWorkspace outgoingFlowTarget,
        final IProgressMonitor monitor) {
        final SubmitForReviewPage.CodeReviewPartInput codeReviewPartInput = new SubmitForReviewPage.CodeReviewPartInput();
        final SubMonitor progress = SubMonitor.convert(monitor, 100);

        Map<UUID, IWorkItemHandle> workItemHandles = new HashMap<UUID, IWorkItemHandle>();
        for (ChangeSetWithLinksWrapper changeSet : getChanges()) {
            List<ILink> links = changeSet.getLinks();
            if (links.size() > 0) {
                for (ILink link : links) {
                    IReference targetRef = link.getTargetRef();
                    if (targetRef.isItemReference()) {
                        IItemHandle referencedItem = ((IItemReference) targetRef)
                            .getReferencedItem();
                        if (referencedItem instanceof IWorkItemHandle) {
                            workItemHandles.put(referencedItem.getItemId(),
                                (IWorkItemHandle) referencedItem);
                        }
                    }
                }
            }
        }

        codeReviewPartInput.updateInput(repo, outgoingFlowTarget,
            workItemHandles, progress.newChild(100));

        return codeReviewPartInput;
    }

    /**
     * Chooses the warning text for work items the user does not own. When there is exactly one
     * such work item, the text includes its id. Otherwise the text only reports whether the owners
     * are all null, all set, or a mix of both.
     */
    public static String getNotWorkItemOwnerMessage(
        final Map<IWorkItem, IContributorHandle> workItemsNotOwnedByUser,
        final Map<UUID, IWorkItem> allCodeReviewEnabledWorkItems) {
        String dialogMessage;

        // This branch also handles an empty map: neither flag gets set, so the general "not author
        // of many" text is chosen.
        if (workItemsNotOwnedByUser.size() != 1) {
            boolean hasNullOwners = false;
            boolean hasDifferentOwners = false;
            Iterator iterator = workItemsNotOwnedByUser.values().iterator();
            // The loop stops as soon as both kinds of owner have been seen, because the chosen
            // message cannot change after that. Example: one work item without an owner and one
            // owned by someone else sets both flags, which gives the general message.
            while (iterator.hasNext()) {
                IContributorHandle owner = (IContributorHandle) iterator.next();
                // An owner counts as null both when the handle is null and when its item id is the
                // model's null contributor id.
                if (owner == null
                    || owner.getItemId().equals(
                        DefaultModel.NULL_CONTRIBUTOR_ITEM_ID)) {
                    hasNullOwners = true;
                } else {
                    hasDifferentOwners = true;
                }
                if (hasNullOwners && hasDifferentOwners) {
                    break;
                }
            }

            if (hasNullOwners && !hasDifferentOwners) {
                dialogMessage = Messages.SubmitForReviewAction_HasNullOwnersWarningDescription;
            } else if (!hasNullOwners && hasDifferentOwners) {
                dialogMessage = Messages.SubmitForReviewAction_HasDifferentOwnersWarningDescription;
            } else {
                dialogMessage = Messages.SubmitForReviewAction_NotAuthorOfManyWarningDescription;
            }
        } else {
            // Key and value come from the only entry of the map, even though two iterators are
            // used to read them.
            IWorkItem workItem = workItemsNotOwnedByUser.entrySet().iterator()
                .next().getKey();
            IContributorHandle owner = workItemsNotOwnedByUser.entrySet()
                .iterator().next().getValue();

            if (owner == null
                || owner.getItemId().equals(
                    DefaultModel.NULL_CONTRIBUTOR_ITEM_ID)) {
                dialogMessage = NLS
                    .bind(
                        Messages.SubmitForReviewAction_NullAuthorWarningDescription,
                        workItem.getId());
            } else {
                dialogMessage = NLS
                    .bind(
                        Messages.SubmitForReviewAction_NotAuthorWarningDescription,
                        workItem.getId());
            }
        }

        return dialogMessage;
    }
}
