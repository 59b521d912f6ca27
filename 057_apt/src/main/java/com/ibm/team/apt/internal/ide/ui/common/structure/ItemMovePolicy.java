/*
 * Supplies the default drag-and-drop, reordering and item-creation behavior for a plan's outline
 * view, and subclasses turn parts of it on. Queries such as validateDrop, canMoveUp or
 * canAddItemBelow answer None or false here, and their paired actions throw
 * UnsupportedOperationException, so a subclass that enables a query must also override its action.
 * New items come from addItem, which creates the plan item off the model lock in a progress
 * context and then moves, selects and opens the new entry for editing. Drops go through
 * doResolveAndDrop, which adopts dragged work items or plan items into the plan and applies a
 * caller-supplied attribute setter to each; doSelect then selects the resulting entries inside a
 * group.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.client.IPlanElementVisitor;
import com.ibm.team.apt.internal.client.IPlanItemAttributeSetter;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.ide.ui.common.DropTarget;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.PlanItemOutlineItem;
import com.ibm.team.apt.internal.ide.ui.util.DisplayCallable;
import com.ibm.team.apt.internal.ide.ui.util.DisplayRunnable;
import com.ibm.team.apt.internal.ide.ui.util.ExceptionHandler;
import com.ibm.team.apt.internal.ide.ui.util.Result;
import com.ibm.team.apt.internal.ide.ui.util.TeamRunnable;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Outline;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineItem;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.foundation.api.ui.model.IUnlockedViewModelFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.progress.IProgressService;

public abstract class ItemMovePolicy {
    
    /**
     * Where a drop lands relative to the target entry; None means the drop is refused, which is
     * what validateDrop answers unless a subclass overrides it.
     */
    public static enum DropLocation { None, Before, Onto, After, Promote, Demote, OntoUnderlayChildern, OntoParent }

    public static enum CreateLocation { Before, After, Child }
    
    /**
     * Refuses every drop by default; a subclass returns another location to accept one and then
     * overrides drop to perform it.
     */
    public DropLocation validateDrop(IStructuredSelection source, DropTarget target) {
        return DropLocation.None;
    }

    /**
     * Returns false, meaning nothing was dropped, unless a subclass performs the drop.
     */
    public boolean drop(IStructuredSelection source, DropTarget target, IProgressService progressService) {
        return false;
    }
    
    /**
     * The indent, outdent, move-up and move-down queries all answer false by default, and each
     * paired action throws, so callers must check the query before invoking the action.
     */
    public boolean canIncreaseIndent(IViewEntry<?> entry) {
        return false;
    }

    public void increaseIndent(IViewEntry<?> entry) {
        throw new UnsupportedOperationException();
    }

    public boolean canDecreaseIndent(IViewEntry<?> entry) {
        return false;
    }

    public void decreaseIndent(IViewEntry<?> entry) {
        throw new UnsupportedOperationException();
    }

    public boolean canMoveUp(IViewEntry<?> entry) {
        return false;
    }
    
    public void moveUp(IViewEntry<?> entry) {
        throw new UnsupportedOperationException();
    }

    public boolean canMoveDown(IViewEntry<?> entry) {
        return false;
    }
    
    public void moveDown(IViewEntry<?> entry) {
        throw new UnsupportedOperationException();
    }

    /**
     * Adding above or below an entry is disabled the same way; addItemAbove and addItemBelow throw
     * unless overridden.
     */
    public boolean canAddItemAbove(IViewEntry<?> entry, IWorkItemType workItemType) {
        return false;
    }

    public void addItemAbove(IViewEntry<?> entry, IWorkItemType workItemType, IRunnableContext context) throws TeamRepositoryException {
        throw new UnsupportedOperationException();
    }

    public boolean canAddItemBelow(IViewEntry<?> entry, IWorkItemType workItemType) {
        return false;
    }

    public void addItemBelow(IViewEntry<?> entry, IWorkItemType workItemType, IRunnableContext context) throws TeamRepositoryException {
        throw new UnsupportedOperationException();
    }

    /**
     * Unlike the other queries, this one allows adding to any group unless a subclass narrows it.
     */
    public boolean canAddItemToGroup(IViewEntry<GroupElement> groupEntry, IWorkItemType workItemType) {
        return true;
    }

    /**
     * Creates a new item of the given type inside one model update. No move-before entry is
     * passed, so addItem places the new entry right after the last plan-item sibling.
     */
    public void addItemToGroup(final IViewEntry<?> groupEntry, final IWorkItemType workItemType, final IRunnableContext context) throws TeamRepositoryException {
        final PlanViewModel viewModel = getViewModel(groupEntry);
        viewModel.updateModel(new IViewModelUpdateFunction<Void, TeamRepositoryException>() {
            public Void run(IViewModelUpdater updateAccessor) throws TeamRepositoryException {
                final ResolvedPlan plan = getPlan(groupEntry);
                // The setter supplies the work item type identifier and, through setAttributes,
                // lets the group adopt the freshly created item.
                addItem(viewModel, plan, new IPlanItemAttributeSetter() {
                    public String getWorkItemTypeIdentifier() {
                        return workItemType.getIdentifier();
                    }
                    
                    public void setAttributes(PlanItem item, IProgressMonitor monitor) throws TeamRepositoryException {
                        // The type check guards the casts; when the entry does not hold a
                        // GroupElement, the item is created without any group attributes.
                        if (EntryUtils.isType(groupEntry, GroupElement.class))
                            ((GroupElement) groupEntry.getElement()).adopt(item, EntryUtils.cast(groupEntry, GroupElement.class), monitor);
                    }
                    
                }, null, updateAccessor, context);
                return null;
            }
        });
    }
    
    /**
     * Assumes the entry belongs to a PlanViewModel; any other model type fails the cast.
     */
    protected PlanViewModel getViewModel(IViewEntry<?> entry) {
        return (PlanViewModel) entry.getModel();
    }

    /**
     * The model's input is expected to be the ResolvedPlan that the view shows.
     */
    protected ResolvedPlan getPlan(IViewEntry<?> entry) {
        return (ResolvedPlan) entry.getModel().getInput();
    }

    /**
     * True only for an entry that holds a PlanItem, carries the primary-location tag and is not a
     * progress plan item.
     */
    protected boolean isPlanItemInPrimaryGroup(IViewEntry<?> entry) {
        if (!EntryUtils.isType(entry, PlanItem.class)) 
            return false;
        if (!entry.hasTag(PrimaryLocationTag.INSTANCE)) 
            return false;
        if (((PlanItem) entry.getElement()).isProgressPlanItem()) 
            return false;
        return true;
    }
    
    /**
     * Reports an incompatibility only when a handle can be found for the source: an IItemHandle
     * directly, or a PlanItem's work item handle. Any other source, or a PlanItem without a
     * handle, yields false, so it is not rejected here. The handle is compared against the
     * repository of the target plan's project area.
     */
    protected boolean isIncompatibleTeamRepository(Object source, IViewEntry<?> targetEntry) {
        IItemHandle sourceHandle = null;
        if (source instanceof IItemHandle) {
            sourceHandle = (IItemHandle) source;
        } else if (source instanceof PlanItem) {
            sourceHandle = ((PlanItem) source).getWorkItemHandle();
        }
        if (sourceHandle == null)
            return false;
        IProjectAreaHandle targetProjectArea = getPlan(targetEntry).getProjectArea();
        return !PlanningClientPlugin.sameRepository(targetProjectArea, sourceHandle);
    }

    /**
     * Takes the target's project area from the target PlanItem's own plan or, for other entries,
     * only from an iteration plan. When either side's area is unknown, for example a non-iteration
     * plan or a source that is neither IWorkItem nor PlanItem, it answers false. Otherwise it
     * compares item ids, so two distinct handles to the same area count as compatible.
     */
    protected boolean isIncompatibleProjectArea(Object source, IViewEntry<?> targetEntry) {
        IProjectAreaHandle sourceProjectArea = getProjectArea(source);
        IProjectAreaHandle targetProjectArea = null;
        if (EntryUtils.isType(targetEntry, PlanItem.class)) {
            targetProjectArea = getProjectArea(targetEntry.getElement());
        } else {
            ResolvedPlan plan = getPlan(targetEntry);
            if (plan instanceof ResolvedIterationPlan) {
                targetProjectArea = ((ResolvedIterationPlan) plan).getProjectAreaHandle();
            }
        }
        if (sourceProjectArea == null || targetProjectArea == null)
            return false;
        return !sourceProjectArea.getItemId().equals(targetProjectArea.getItemId());
    }
    
    /**
     * Creates a plan item under modelParent and then moves its primary entry into place; it must
     * run inside a model update because it uses updateAccessor. Creation goes through
     * executeUnlocked, so the model is not locked while the forked, cancelable context talks to
     * the repository. The result comes back through a one-element array because the runnable
     * cannot assign to a local. If creation yields null, nothing is moved or selected.
     */
    protected void addItem(final PlanViewModel viewModel, final PlanElement modelParent, final IPlanItemAttributeSetter initializer, final IViewEntry<? extends PlanElement> moveBefore, IViewModelUpdater updateAccessor, final IRunnableContext context) throws TeamRepositoryException {
        final Outline outline = viewModel.getViewer().getOutline();
        outline.storeData();
        // The navigator is taken before the unlocked creation and reused afterwards to find the
        // new entry and its siblings.
        final IViewModelNavigator n = updateAccessor.getEntryNavigator(true);
        final ResolvedPlan plan = viewModel.getInput();
        final PlanItem[] newPlanItem = new PlanItem[1];
        PlanItem planItem = updateAccessor.executeUnlocked(new IUnlockedViewModelFunction<PlanItem, TeamRepositoryException>() {
            public PlanItem run() throws TeamRepositoryException {
                try {
                    context.run(true, true, new TeamRunnable() {
                        
                        @Override
                        public void execute(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException, TeamRepositoryException {
                            newPlanItem[0] = plan.createNewPlanItem(modelParent, initializer, monitor);
                        } 
                        
                    });
                    
                } catch (InterruptedException e) {
                    if (e.getCause() instanceof TeamRepositoryException)
                        throw (TeamRepositoryException) e.getCause();
                    throw new TeamRepositoryException(e);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof TeamRepositoryException)
                        throw (TeamRepositoryException) e.getCause();
                    throw new TeamRepositoryException(e);
                }
                return newPlanItem[0];
            }
        });
        if (planItem != null) {
            final IViewEntry<PlanItem> primaryEntry = n.findPrimaryEntry(planItem);
            final IViewEntry<?> primaryEntryParent = n.parentEntry(primaryEntry);
            int targetIndex = 0;
            // Without moveBefore, or when moveBefore sits under a different parent, the entry goes
            // right after the last PlanItem sibling other than itself. For example, with children
            // A at 0, B at 1, a group at 2 and the new item at 3, the backward scan skips the new
            // item, finds B and yields index 2. If there is no other plan item, the index stays 0.
            if (moveBefore == null || primaryEntryParent != n.parentEntry(moveBefore)) {
                List<IViewEntry<PlanItem>> planItemEntries = EntryUtils.entriesOfType(n.childEntries(primaryEntryParent), PlanItem.class);
                for (int i = planItemEntries.size() - 1; i >= 0; i--) {
                    IViewEntry<PlanItem> candidateEntry = planItemEntries.get(i);
                    if (candidateEntry != primaryEntry) {
                        targetIndex = n.index(candidateEntry) + 1;
                        break;
                    }
                }
            } else {
                // Otherwise the new entry takes moveBefore's index; an index of -1 falls back to
                // the last sibling position.
                targetIndex = n.index(moveBefore);
                if (targetIndex == -1)
                    targetIndex = n.siblings(primaryEntry).size() - 1;
            }
            updateAccessor.move(primaryEntry, targetIndex);
            // Selection, reveal and the summary edit session are deferred until after the update,
            // when the viewer is asked for the new entry's outline item. The editor opens only if
            // that item is a PlanItemOutlineItem.
            updateAccessor.executeAfterUpdate(new IViewModelFunction() {
                public void run() {
                    viewModel.setSelectedEntry(primaryEntry);
                    viewModel.revealEntry(primaryEntry);
                    OutlineItem newOutlineItem = viewModel.getViewer().findOutlineItem(primaryEntry);
                    itemAdded(planItem, newOutlineItem);
                    if (newOutlineItem instanceof PlanItemOutlineItem) {
                        outline.startEditSession(((PlanItemOutlineItem) newOutlineItem).getPlanItemGadget().getSummary());
                    }
                }
            });
        }
    }

    /**
     * Hook called after the new entry has been selected and revealed, with whatever outline item
     * the viewer found for it.
     */
    protected void itemAdded(PlanItem newPlanItem, OutlineItem newOutlineItem) {
        // subtypes may override
    }

    /**
     * Adopts every dragged source into the plan and then applies adopter to it, all in one forked,
     * cancelable progress run outside the model lock. Returns true when the run completes. An
     * InvocationTargetException is reported through ExceptionHandler, and a cancellation
     * (InterruptedException) just returns false. Sources that are neither work item handles nor
     * plan items are skipped.
     */
    protected boolean doResolveAndDrop(final IStructuredSelection sourceSelection, final IPlanItemAttributeSetter adopter, final PlanViewModel viewModel, DropTargetEvent event, IProgressService progressService) {
        boolean success = false;
        try {
            progressService.run(true, true, new TeamRunnable() {
                @Override
                public void execute(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException, TeamRepositoryException {
                    // Allots three units per selected element; for a work item handle that is new
                    // to the plan, connecting, adopting and setting attributes take one each, and
                    // unrecognized sources report their three at once.
                    monitor.beginTask(Messages.ItemMovePolicy_MONITOR_DROP_WORKITEMS, sourceSelection.size() * 3);
                    viewModel.executeUnlocked(new IUnlockedViewModelFunction<Void, TeamRepositoryException>() {
                        public Void run() throws TeamRepositoryException {
                            final ResolvedPlan plan = viewModel.getInput();
                            IWorkItemClient workItemClient = PlanningClientPlugin.getWorkItemClient(plan.getTeamRepository());
                            IWorkItemWorkingCopyManager workingCopyManager = workItemClient.getWorkItemWorkingCopyManager();
                            for (Object source : sourceSelection.toArray()) {
                                if (source instanceof IWorkItemHandle) {
                                    IWorkItemHandle workItemHandle = (IWorkItemHandle) source;
                                    boolean mustDisconnect = false;
                                    try {
                                        PlanItem planItem = plan.getPlanItem((IWorkItemHandle) source);
                                        // A work item not yet in the plan is brought in through a
                                        // working copy. The delta builder is connected around the
                                        // adoption and always disconnected in the inner finally,
                                        // while the working copy is disconnected in the outer
                                        // finally only once connect has succeeded.
                                        if (planItem == null) {
                                            plan.connectDeltaBuilder();
                                            try {
                                                workingCopyManager.connect(workItemHandle, plan.getWorkItemProfile(), new SubProgressMonitor(monitor, 1));
                                                mustDisconnect = true;
                                                IWorkItem changeableWorkItem = workingCopyManager.getWorkingCopy(workItemHandle).getWorkItem();
                                                plan.adopt(changeableWorkItem, new SubProgressMonitor(monitor, 1));
                                                // The plan item is looked up again after adoption
                                                // and is marked modified only if adoption actually
                                                // produced one.
                                                planItem = plan.getPlanItem(workItemHandle);
                                                if (planItem != null)
                                                    planItem.modified();
                                            } finally {
                                                plan.disconnectDeltaBuilder();
                                            }
                                        } else {
                                            // An item already in the plan is adopted again only
                                            // when it no longer matches the plan query; otherwise
                                            // its two units are reported without any work.
                                            if (!plan.matchesPlanQuery(planItem)) {
                                                plan.adopt(planItem.getWorkItem(true), new SubProgressMonitor(monitor, 2));
                                            } else {
                                                monitor.worked(2);
                                            }
                                        }
                                        // Attributes are set only when a plan item exists, so a
                                        // handle that could not be adopted is left untouched.
                                        if (planItem != null) {
                                            adopter.setAttributes(planItem, new SubProgressMonitor(monitor, 1));
                                        }
                                    } finally {
                                        if (mustDisconnect)
                                            workingCopyManager.disconnect(workItemHandle);
                                    }
                                } else if (source instanceof PlanItem) {
                                    boolean deltaBuilderConnected = false;
                                    try {
                                        PlanItem planItem = (PlanItem) source;
                                        // A plan item from another plan is moved only if it has
                                        // been saved. Draft items are refused with an information
                                        // dialog, shown synchronously on the display thread, that
                                        // names the summary or, when the summary is empty, the
                                        // work item id.
                                        if (planItem.getPlan() != plan) {
                                            if (planItem.isDraftItem()) {
                                                final Control control = viewModel.getViewer().getControl();
                                                String summary = planItem.getHTMLSummary().getPlainText();
                                                final String text = summary.length() > 0 ? summary : WorkItemTextUtilities.getWorkItemId(planItem.getWorkItem(false));
                                                new DisplayRunnable(control) {
                                                    @Override
                                                    protected void execute() {
                                                        MessageDialog.openInformation(control.getShell(), Messages.ItemMovePolicy_DROP_NOT_SAVED_TITLE, NLS.bind(Messages.ItemMovePolicy_DROP_NOT_SAVED_MESSAGE, text));
                                                    }
                                                }.syncExec();
                                                planItem = null;
                                            } else {
                                                // Collects every PlanItem the visitor reaches from
                                                // the dragged item, excluding the dragged item
                                                // itself.
                                                List<PlanItem> allChildren = new ArrayList<PlanItem>();

                                                final PlanItem parent = planItem;
                                                planItem.accept(new IPlanElementVisitor() {
                                                    public boolean visit(PlanElement element) {
                                                        if (element != parent && element instanceof PlanItem)
                                                            allChildren.add((PlanItem) element);
                                                        return true;
                                                    }
                                                });
                                                com.ibm.team.apt.internal.ide.ui.util.Result<Integer> result = null;
                                                if (!allChildren.isEmpty()) {
                                                    final Control control = viewModel.getViewer().getControl();
                                                    final String summary = planItem.getHTMLSummary().getPlainText();
                                                    // The Yes/No/Cancel question is asked only when
                                                    // there are children; MessageDialog.open returns the
                                                    // index of the pressed button, so 0 is Yes, 1 is No
                                                    // and 2 is Cancel.
                                                    result = new DisplayCallable<Integer>(control) {
                                                        @Override
                                                        protected Integer execute() {
                                                            MessageDialog dialog = new MessageDialog(control.getShell(), Messages.ItemMovePolicy_DROP_HAS_CHILDREN_TITLE, null, NLS.bind(Messages.ItemMovePolicy_DROP_HAS_CHILDREN_MESSAGE, summary), MessageDialog.QUESTION, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
                                                            return dialog.open();
                                                        }
                                                    }.syncExec();
                                                    // No, or a dialog that did not complete, empties the
                                                    // child list so that at most the parent moves.
                                                    if ((result.isOK() && result.value == 1) || (!result.isOK())) {
                                                        allChildren.clear();
                                                    }
                                                }
                                                // Adoption goes ahead when no dialog was needed or
                                                // the answer was OK and not Cancel: Yes moves the
                                                // parent and every collected child, and No moves the
                                                // parent only. Cancel or a failed dialog sets
                                                // planItem to null, so no attributes are applied.
                                                if (result == null || (result.isOK() && result.value != 2)) {
                                                    plan.adopt(planItem.getWorkItem(true), new SubProgressMonitor(monitor, 1));
                                                    // After adoption, this plan's PlanItem for the same
                                                    // work item replaces the foreign one, so the
                                                    // attribute setter below works on this plan's copy.
                                                    planItem = plan.getPlanItem(planItem.getWorkItemHandle());
                                                    planItem.modified();
                                                    if (!allChildren.isEmpty()) {
                                                        // All children share a single progress unit, split
                                                        // into one sub-unit per child.
                                                        IProgressMonitor childMonitor = new SubProgressMonitor(monitor, 1);
                                                        childMonitor.beginTask("", allChildren.size()); //$NON-NLS-1$
                                                        for (PlanItem child : allChildren) {
                                                            plan.adopt(child.getWorkItem(true), new SubProgressMonitor(childMonitor, 1));
                                                            PlanItem otherChild = plan.getPlanItem(child.getWorkItemHandle());
                                                            otherChild.modified();
                                                        }
                                                        childMonitor.done();
                                                    }
                                                } else {
                                                    planItem = null;
                                                }
                                            }
                                        } else if (planItem.isAuxiliaryPlanItem()) {
                                            plan.connectDeltaBuilder();
                                            deltaBuilderConnected = true;
                                            plan.adopt(planItem.getWorkItem(true), new SubProgressMonitor(monitor, 1));
                                        }
                                        if (planItem != null) {
                                            adopter.setAttributes(planItem, new SubProgressMonitor(monitor, 1));
                                        }
                                    } finally {
                                        if (deltaBuilderConnected)
                                            plan.disconnectDeltaBuilder();
                                    }
                                } else {
                                    monitor.worked(3);
                                }
                            }
                            return null;
                        }
                    });
                }
            });
            success = true;
        } catch (InvocationTargetException e) {
            ExceptionHandler.handle(e, viewModel.getViewer().getControl().getShell(), Messages.ItemMovePolicy_DROP_FAILED_TITLE, Messages.ItemMovePolicy_DROP_FAILED_MESSAGE);
            success = false;
        } catch (InterruptedException ignore) {
            success = false;
        }
        return success;
    }
            
    /**
     * Selects, for each dragged work item handle that the plan holds, its first entry within
     * groupEntry's subtree. Plan items, handles not in the plan and items with no entry in that
     * group are skipped. The lookup runs inside readModel, and the selection is set after it
     * returns.
     */
    protected void doSelect(final IStructuredSelection source, IViewEntry<GroupElement> groupEntry) {
        final PlanViewModel viewModel = getViewModel(groupEntry);
        final ResolvedPlan plan = getPlan(groupEntry);
        List<IViewEntry<PlanItem>> toSelect = groupEntry.getModel().readModel(new IViewModelReadFunction<List<IViewEntry<PlanItem>>, RuntimeException>() {
            public List<IViewEntry<PlanItem>> run(IViewModelReader readAccessor) throws RuntimeException {
                IViewModelNavigator n = readAccessor.getEntryNavigator(true);
                List<IViewEntry<PlanItem>> result = new ArrayList<IViewEntry<PlanItem>>(source.size());
                for (Object element : source.toArray()) {
                    if (element instanceof IWorkItemHandle) {
                        PlanItem planItem = plan.getPlanItem((IWorkItemHandle) element);
                        if (planItem != null) {
                            IViewEntry<PlanItem> entry = n.findFirstEntryInSubtree(planItem, groupEntry);
                            if (entry != null)
                                result.add(entry);
                        }                        
                    }
                }
                return result;
            }
        });
        viewModel.setSelectedEntries(toSelect);
    }

    /**
     * Returns null for anything other than an IWorkItem or a PlanItem, which
     * isIncompatibleProjectArea treats as compatible.
     */
    private IProjectAreaHandle getProjectArea(Object element) {
        if (element instanceof IWorkItem) {
            return ((IWorkItem) element).getProjectArea();
        } else if (element instanceof PlanItem) {
            return ((PlanItem) element).getPlan().getProjectArea();
        }
        return null;
    }
    
}
