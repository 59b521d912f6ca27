/*
 * Keeps the allocation grid in step with work item changes reported by the plan model. For each
 * delta, onChange finds the matching WorkItemElement in the root element, or creates one there. It
 * then reacts to each changed attribute that reports a prior value. New time spent and estimate
 * values are cached on the element and its ancestor rows are refreshed; an owner change moves the
 * row under the new owner's contributor row; summary or ID changes remove the row and add it back
 * at the path the root element computes. Every grid change runs inside an updateModel callback on
 * the viewer's view model.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.grid.elements;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelListener;
import com.ibm.team.apt.api.client.IPlanningAttributeDelta;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.api.common.rm.IPlanResourceAllocation;
import com.ibm.team.apt.api.common.rm.ITeamAllocation;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

import java.util.List;

@SuppressWarnings("restriction")
public class WorkItemChangeHandler extends DojoObject implements IPlanModelListener {

    /**
     * Set once in the constructor; the root element owns the work item, allocation and contributor
     * elements and computes each work item's path in the tree.
     */
    private GridViewer fGridViewer;
    private IPlanModel fPlanModel;
    private AllocationRootElement fRootElement;

    public WorkItemChangeHandler(GridViewer gridViewer, IPlanModel planModel, AllocationRootElement rootElement) {
        fGridViewer = gridViewer;
        fPlanModel = planModel;
        fRootElement = rootElement;
    }

    /**
     * Deltas are handled one at a time in array order; null deltas and deltas without a plan
     * element are skipped inside onChange.
     */
    public void onChanges(IPlanElementDelta[] deltas) {
        for (IPlanElementDelta delta : deltas) {
            onChange(delta);
        }
    }

    /**
     * Each attribute is checked independently, so one delta can trigger several grid updates, each
     * its own updateModel call, in the order time spent, estimate, owner, summary, ID.
     */
    @SuppressWarnings("unchecked")
    private void onChange(IPlanElementDelta delta) {
        if (delta == null || delta.getPlanElement() == null) {
            return;
        }

        String workItemID = delta.getPlanElement().getIdentifier();
        // The lookup runs before any attribute check, so a delta for a work item not yet in the
        // root adds it there even when none of the handled attributes changed.
        final WorkItemElement wi = getWorkItem(workItemID, null);

        IPlanningAttributeDelta timeSpentDelta = delta.getAttributeDelta(IPlanItem.TIMESPENT);
        // An attribute delta whose old value is Undefined is ignored, so only changes that report
        // a prior value reach the handlers.
        if (timeSpentDelta != null && timeSpentDelta.getOldValue() != Undefined.VALUE()) {
            IDuration timeSpent = (IDuration) timeSpentDelta.getNewValue();
            handleTimeSpentChange(wi, timeSpent);
        }

        IPlanningAttributeDelta estimateDelta = getEstimate(delta);
        if (estimateDelta != null && estimateDelta.getOldValue() != Undefined.VALUE()) {
            IDuration estimate = (IDuration) estimateDelta.getNewValue();
            handleEstimateChange(wi, estimate);
        }

        IPlanningAttributeDelta ownerDelta = delta.getAttributeDelta(IPlanItem.OWNER);
        if (ownerDelta != null && ownerDelta.getOldValue() != Undefined.VALUE()) {
            IContributor newOwner = (IContributor) ownerDelta.getNewValue();
            IContributor oldOwner = (IContributor) ownerDelta.getOldValue();

            handleOwnerChange(wi, newOwner, oldOwner);
        }

        IPlanningAttributeDelta summaryDelta = delta.getAttributeDelta(IPlanItem.SUMMARY);
        if (summaryDelta != null && summaryDelta.getOldValue() != Undefined.VALUE()) {
            String newSummary = (String) summaryDelta.getNewValue();
            String oldSummary = (String) summaryDelta.getOldValue();

            handleSummaryChange(wi, newSummary, oldSummary);
        }

        IPlanningAttributeDelta idDelta = delta.getAttributeDelta(IPlanItem.ID);
        // Unlike the other attributes, an ID delta is acted on even when its old value is
        // Undefined.
        if (idDelta != null) {
            updateWI(wi);
        }

    }

    /**
     * Returns the first of ESTIMATE, CORRECTED_ESTIMATE and ORIGINAL_ESTIMATE present in the
     * delta, or null; for example, a delta changing both corrected and original estimates yields
     * the corrected one, so only one estimate kind is applied per delta.
     */
    private IPlanningAttributeDelta getEstimate(IPlanElementDelta delta) {
        IPlanningAttributeDelta estimate = delta.getAttributeDelta(IPlanItem.ESTIMATE);
        if (estimate != null) {
            return estimate;
        }

        estimate = delta.getAttributeDelta(IPlanItem.CORRECTED_ESTIMATE);
        if (estimate != null) {
            return estimate;
        }

        estimate = delta.getAttributeDelta(IPlanItem.ORIGINAL_ESTIMATE);
        if (estimate != null) {
            return estimate;
        }

        return null;
    }

    private void handleEstimateChange(final WorkItemElement wi, final IDuration newEstimate) {
        // The new milliseconds are cached before the view update so getWorkItemEstimate reports
        // them when parent rows are recomputed; the new value must be a non-null IDuration.
        wi.setUpdatedEstimate(newEstimate.getMilliseconds());
        fGridViewer.getViewModel().updateModel(
                new IViewModelUpdateFunction<IPlanElement, RuntimeException>() {
                    @Override
                    public IPlanElement run(IViewModelUpdater updateAccessor) throws RuntimeException {
                        Object[] newPath = fRootElement.getWIPath(wi);
                        // When estimate is changed, we must update WI parents including Contributor to see
                        // estimate and calculations updated
                        updateWIParents(newPath, updateAccessor, true);
                        return null;
                    }
                });
    }

    private void handleTimeSpentChange(final WorkItemElement wi, final IDuration newTimeSpent) {
        // Cached first for the same reason as the estimate, so getTimeSpent reflects the new value
        // during the refresh.
        wi.setUpdatedTimeSpent(newTimeSpent.getMilliseconds());

        fGridViewer.getViewModel().updateModel(
                new IViewModelUpdateFunction<IPlanElement, RuntimeException>() {
                    @Override
                    public IPlanElement run(IViewModelUpdater updateAccessor) throws RuntimeException {
                        Object[] newPath = fRootElement.getWIPath(wi);
                        //When time spent is changed, we must update WI parents including Contributor to see
                        //time spent and calculations updated
                        updateWIParents(newPath, updateAccessor, true);
                        return null;
                    }
                });
    }

    /**
     * Matches by plan element identifier over every work item in the root and returns the first
     * match; when none matches, it fetches the plan element from the plan model and adds it to the
     * root along with a map from allocation identifier to allocation element, rebuilt on each
     * call.
     */
    private WorkItemElement getWorkItem(String workItemID, ContributorElement newContributorElement) {
        JSMap<AllocationElement> allocationsMap = new JSMap<AllocationElement>();
        JSArray<AllocationElement> allAllocations = this.fRootElement.getAllocations();
        for (int i = 0; i < allAllocations.length; i++) {
            AllocationElement allocation = allAllocations.get(i);
            allocationsMap.put(allocation.getIdentifier(), allocation);
        }

        JSArray<WorkItemElement> allWIs = this.fRootElement.getAllWorkItems();
        for (int i = 0; i < allWIs.length; i++) {
            WorkItemElement wi = allWIs.get(i);
            if (wi.getWorkItemElement().getIdentifier().equals(workItemID)) {
                // With a null contributor, as passed from onChange, the match is returned with its
                // allocation unchanged.
                updateAllocation(allocationsMap, newContributorElement, wi);

                return wi;
            }
        }

        IPlanElement workItem = fPlanModel.getPlanElement(workItemID);
        WorkItemElement wi = fRootElement.addWorkItem(workItem, allocationsMap);
        return wi;

    }

    /**
     * Reassigns the work item's allocation to the one found for the given contributor, looked up
     * in the map by the team allocation's item ID; if no team allocation is found the current
     * allocation stays.
     */
    private void updateAllocation(JSMap<AllocationElement> allocationsMap, ContributorElement newContributorElement,
            WorkItemElement wi) {
        // try update the allocation
        if (newContributorElement != null) {
            ITeamAllocation allocation = getAllocation(newContributorElement, wi);
            if (allocation != null) {
                wi.fAllocation = allocationsMap.get(allocation.getItemId());
            }
        }
    }

    private void handleOwnerChange(final WorkItemElement wiElement, final IContributor newOwner,
            final IContributor oldOwner) {
        // Nothing moves when either owner is null, so assigning from or to no one is not handled
        // here, or when both owners have the same item ID.
        if (newOwner == null || oldOwner == null || oldOwner.getItemId().equals(newOwner.getItemId())) {
            return;
        }

        fGridViewer.getViewModel().updateModel(
                new IViewModelUpdateFunction<IPlanElement, RuntimeException>() {
                    @Override
                    public IPlanElement run(IViewModelUpdater updateAccessor) throws RuntimeException {
                        // Either element may be newly created and not held by the root element;
                        // see getContributorElement.
                        ContributorElement oldContributorElement = getContributorElement(oldOwner);
                        ContributorElement newContributorElement = getContributorElement(newOwner);

                        // get the contributor rows, creating the new owner's row if needed
                        IViewEntry<? extends IMappable> oldOwnerRow = getContributorRowEntry(oldContributorElement,
                                updateAccessor);
                        // Ensures the new owner has a row before the work item is added beneath
                        // it; the returned entry is not needed.
                        getContributorRowEntry(newContributorElement, updateAccessor);

                        // get the row of the wi that has changed owners
                        IViewEntry<IPlanElement> workItemRow = getWIRowEntry(wiElement, updateAccessor);

                        // Must precede getWIPath so the computed path leads through the new
                        // owner's contributor element.
                        wiElement.fContributor = newContributorElement;

                        // now get the path from the root element to the workItemElement
                        Object[] newPath = fRootElement.getWIPath(wiElement);

                        // now remove the old wi from the old parent

                        updateAccessor.removeEntry(workItemRow);

                        // now add the wi back in correct spot in the tree
                        updateAccessor.addEntry(IViewModel.Domain.Content, newPath, wiElement.fWorkItemElement);
                        // Ancestors along the new path are refreshed; the old owner's row is not
                        // on that path, so it is refreshed separately afterwards.
                        updateWIParents(newPath, updateAccessor, false);

                        // now update the old owner row
                        updateAccessor.update(oldOwnerRow, new String[]{});
                        return wiElement.fWorkItemElement;
                    }
                });
    }

    private void handleSummaryChange(final WorkItemElement wiElement, final String newSummary, final String oldSummary) {
        // A null or unchanged summary on either side leaves the grid as it is.
        if (newSummary == null || oldSummary == null || oldSummary.equals(newSummary)) {
            return;
        }

        updateWI(wiElement);
    }

    /**
     * Removes the work item's row and adds it back at the path the root element computes now, then
     * refreshes the ancestors on that path; the contributor element is left as it is.
     */
    private void updateWI(final WorkItemElement wiElement) {
        fGridViewer.getViewModel().updateModel(
                new IViewModelUpdateFunction<IPlanElement, RuntimeException>() {
                    @Override
                    public IPlanElement run(IViewModelUpdater updateAccessor) throws RuntimeException {

                        // A missing row is added here first, so the removal that follows always
                        // has an entry.
                        IViewEntry<IPlanElement> workItemRow = getWIRowEntry(wiElement, updateAccessor);

                        // now get the path from the root element to the workItemElement
                        Object[] newPath = fRootElement.getWIPath(wiElement);

                        // now remove the old wi from the old parent
                        updateAccessor.removeEntry(workItemRow);

                        // now add the wi back in correct spot in the tree
                        updateAccessor.addEntry(IViewModel.Domain.Content, newPath, wiElement.fWorkItemElement);
                        updateWIParents(newPath, updateAccessor, false);
                        return wiElement.fWorkItemElement;
                    }
                });
    }

    /**
     * Reads the plan's resource allocations, keeps the team allocations for the contributor's
     * handle and lets the root element pick the one for this work item, which may be null.
     */
    private ITeamAllocation getAllocation(ContributorElement newContributorElement, WorkItemElement wiElement) {
        IPlanResourceAllocation allocationAttribute = (IPlanResourceAllocation) fPlanModel
                .getAttributeValue(IPlanModel.RESOURCE_ALLOCATIONS);
        ITeamAllocation[] contributorAllocations = allocationAttribute.getTeamAllocations(newContributorElement.fContributor
                .getHandle());
        return fRootElement.getAllocationForWI(contributorAllocations, wiElement.fWorkItemElement);

    }

    /**
     * Refreshes the first view row of each IMappable element on the path, in path order; a null
     * path does nothing, and elements that are not IMappable or have no rows are skipped.
     */
    private void updateWIParents(Object[] newPath, IViewModelUpdater updateAccessor, boolean updateContributor) {
        if (newPath == null) {
            return;
        }

        for (int i = 0; i < newPath.length; i++) {
            if (!(newPath[i] instanceof IMappable)) {
                continue;
            }

            IMappable parentElement = (IMappable) newPath[i];

            List<IViewEntry<IMappable>> parentRows = updateAccessor.getElementEntries(parentElement);

            if (parentRows == null || parentRows.size() <= 0) {
                continue;
            }

            // Only the first row is refreshed when an element appears in several rows.
            updateAccessor.update(parentRows.get(0), new String[]{});
        }

    }

    /**
     * Returns the root's element for the contributor, or a new element that the root element does
     * not hold.
     */
    ContributorElement getContributorElement(IContributor contributor) {
        ContributorElement contributorElement = fRootElement.getContributor(contributor);
        if (contributorElement == null) {
            contributorElement = new ContributorElement(contributor);
        }
        return contributorElement;
    }

    private IViewEntry<? extends IMappable> getContributorRowEntry(ContributorElement contributorElement,
            IViewModelUpdater updateAccessor) {
        // Reuses the first existing row; otherwise adds a new row with an empty parent path.
        List<IViewEntry<ContributorElement>> newOwnerRows = updateAccessor.getElementEntries(contributorElement);
        if (newOwnerRows != null && newOwnerRows.size() > 0) {
            return newOwnerRows.get(0);
        }
        return updateAccessor.addEntry(IViewModel.Domain.Content, new Object[0], contributorElement);
    }

    /**
     * Reuses the first existing row; otherwise adds one at the work item's current path from the
     * root element.
     */
    private IViewEntry<IPlanElement> getWIRowEntry(WorkItemElement wiElement, IViewModelUpdater updateAccessor) {
        List<IViewEntry<IPlanElement>> wiRows = updateAccessor.getElementEntries(wiElement.fWorkItemElement);
        if (wiRows != null && wiRows.size() > 0) {
            return wiRows.get(0);
        }
        return updateAccessor.addEntry(IViewModel.Domain.Content, fRootElement.getWIPath(wiElement),
                wiElement.fWorkItemElement);
    }

}
