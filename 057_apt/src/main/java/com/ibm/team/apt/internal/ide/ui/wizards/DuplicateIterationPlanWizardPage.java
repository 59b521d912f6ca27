/*
 * First page of the duplicate-plan wizard. A background future fetches the original plan record,
 * its plan data and the edit data for its owner, completes the wizard context and sets
 * fIsTraditional from the process. When the future resolves, the page records the original plan's
 * iteration and passes the edit data to the base page. processSplittedItervals then preselects the
 * iteration that follows the original one, from three lists that the code treats as past, current
 * and future. computeResult builds the unsaved plan record from the context, and the wizard passes
 * that record to create.
 */
package com.ibm.team.apt.internal.ide.ui.wizards;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.client.IterationPlanData;
import com.ibm.team.apt.internal.client.IterationPlanWizardContext;
import com.ibm.team.apt.internal.client.NewIterationPlanData;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.ide.core.util.Resolver;
import com.ibm.team.apt.internal.ide.core.util.TeamFuture;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.internal.util.ProcessNatureSupport;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class DuplicateIterationPlanWizardPage extends AbstractIterationPlanWizardPage<DuplicateIterationPlanData> {

    private static final String PAGE_NAME = PlanningUIPlugin.getPluginId() + ".DuplicateIterationPlan"; //$NON-NLS-1$
    /**
     * The original plan's iteration, set in futureResolved; getNextInterval calls sameItemId on
     * it, so it must be set before processSplittedItervals runs.
     */
    private IIterationHandle fCurrentInterval;

    public DuplicateIterationPlanWizardPage(IterationPlanWizardContext context) {
        super(context, PAGE_NAME, Messages.DuplicateIterationPlanWizardPage_DUPLICATE_PLAN, "com.ibm.team.apt.ide.ui.dialog_duplicateIterationPlan"); //$NON-NLS-1$
        setDescription(Messages.DuplicateIterationPlanWizardPage_DSC_DUPLICATE_PLAN);
        setImageDescriptor(ImagePool.WIZBAN_DUP_ITERATION_PLAN);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // The page is marked complete every time it is shown, so Finish is available without
        // changing anything here.
        setPageComplete(true);
    }

    @Override
    public void computeResult() {
        // A new, unsaved record whose name, type, owner and iteration come from the context; the
        // iteration may already have been moved forward by processSplittedItervals.
        fResult = (IIterationPlanRecord) IIterationPlanRecord.ITEM_TYPE.createItem();
        fResult.setName(fContext.getName());
        fResult.setPlanType(fContext.getSelectedPlanType());
        fResult.setOwner(fContext.getTeamMemberArea());
        fResult.setIteration(fContext.getIteration());
    }

    @Override
    protected TeamFuture<DuplicateIterationPlanData> computeFuture() {
        TeamFuture<DuplicateIterationPlanData> future = new TeamFuture<DuplicateIterationPlanData>(new Resolver<DuplicateIterationPlanData>() {
            @Override
            public DuplicateIterationPlanData resolve(IProgressMonitor monitor) throws TeamRepositoryException {
                try {
                    // Of the 100 units, the item fetch gets 25 and the edit data 50; the other
                    // calls receive the parent monitor directly.
                    monitor.beginTask(Messages.DuplicateIterationPlanWizardPage_MONITOR_LOADING_PLAN_DATA, 100);
                    IItemManager manager = fContext.getTeamRepository().itemManager();
                    IIterationPlanRecord iterationPlan = (IIterationPlanRecord) manager.fetchCompleteItem(
                            fContext.getIterationPlanHandle(), IItemManager.DEFAULT, new SubProgressMonitor(monitor, 25));
                    IterationPlanClient client = (IterationPlanClient) PlanningClientPlugin
                            .getIterationPlanClient(fContext.getTeamRepository());
                    IterationPlanData data = client.fetchIterationPlanData(fContext.getIterationPlanHandle(), monitor);
                    // fContext is replaced by the completed context before its project area is
                    // read below.
                    fContext = client.completeAndValidateContext(fContext, monitor);
                    NewIterationPlanData newIterationPlanData = client.fetchEditIterationPlanData(fContext.getProjectArea(), iterationPlan.getOwner(),
                            new SubProgressMonitor(monitor, 50));
                    // fIsTraditional changes only when a project area is known; it becomes true
                    // when the process does not hide predecessor links.
                    if (fContext.getProjectArea() != null) {
                        IAuditableClient auditableClient = PlanningClientPlugin.getAuditableClient(fContext.getProjectArea());
                        ProcessNatureSupport support = new ProcessNatureSupport(fContext.getProjectArea(), auditableClient);
                        support.initialize(monitor);
                        fIsTraditional = !support.hidePredecessorLinks();
                    }
                    return new DuplicateIterationPlanData(iterationPlan, newIterationPlanData, data);
                } finally {
                    // In finally so the monitor is finished even when a fetch throws.
                    monitor.done();
                }
            }
        });
        return future;
    }

    @Override
    protected void futureResolved(DuplicateIterationPlanData result) {
        fCurrentInterval = result.getIterationPlan().getIteration();
        setInput(result.getNewIterationPlanData(), result.getIterationPlan());
    }

    @Override
    protected void processSplittedItervals(List<IIteration>[] split) {
        // A null result leaves the context's iteration unchanged.
        IIteration nextInterval = getNextInterval(split);
        if (nextInterval != null) {
            fContext.setIteration(nextInterval);
        }
    }

    /**
     * Example: the original is in the past list and the current list is [C1, C2], so the result is
     * C1; if the current list is empty, the first future entry is used. If the original is in the
     * current list, the result is the first future entry, or else the entry after it in the
     * current list. Otherwise the original is looked for in the future list: [F1, F2, F3] with F2
     * gives F3, and with F3 gives null.
     */
    private IIteration getNextInterval(List<IIteration>[] splitted) {
        boolean isPast = contains(splitted[0], fCurrentInterval);
        if (isPast) {
            if (!splitted[1].isEmpty()) {
                return splitted[1].get(0);
            }
            if (!splitted[2].isEmpty()) {
                return splitted[2].get(0);
            }
        }
        boolean isCurrent = contains(splitted[1], fCurrentInterval);
        if (isCurrent) {
            if (!splitted[2].isEmpty()) {
                return splitted[2].get(0);
            }
            return getNextInterval(splitted[1], fCurrentInterval);
        }
        return getNextInterval(splitted[2], fCurrentInterval);
    }

    /**
     * Matches by item ID through sameItemId, so a handle and a fully fetched iteration of the same
     * item are treated as equal.
     */
    private static boolean contains(List<IIteration> intervals, IIterationHandle interval) {
        for (int i = 0; i < intervals.size(); i++) {
            if (interval.sameItemId(intervals.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the entry after the first match; if the match is the last entry or there is no
     * match, the result is null.
     */
    private static IIteration getNextInterval(List<IIteration> intervals, IIterationHandle interval) {
        for (int i = 0; i < intervals.size(); i++) {
            if (interval.sameItemId(intervals.get(i))) {
                if (i < intervals.size() - 1) {
                    return intervals.get(i + 1);
                }
            }
        }
        return null;
    }

}
