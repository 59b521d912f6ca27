/*
 * Handles a native browser drop of work items onto a plan view and adds any dropped items that the
 * plan does not yet include. create collects handles for the new items and records each item's
 * cached iteration and category, so a rejected drop can be undone. It then adds the items through
 * WorkItemUtil while viewer updates are held. When the add succeeds, it moves the new entries
 * under the drop target if the modification policy allows. Otherwise it removes the entries,
 * restores the recorded attributes and shows a notice. Drops made only of already-included items
 * skip the add and just reveal the first such item.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.dnd;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanInclusion;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.workitem.ICategory;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.api.ui.structure.IGroupElement;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.DropStatusNotifier;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.IDropRevealer;
import com.ibm.team.apt.web.ui.internal.util.DragAndDropCollection;
import com.ibm.team.apt.web.ui.internal.util.DragAndDropItem;
import com.ibm.team.apt.web.ui.internal.util.WorkItemUtil;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.model.TableViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.util.HTML5Features;
import com.ibm.team.workitem.web.cache.internal.Cache;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.mvvm.model.WorkItemWorkingCopy;

import java.util.ArrayList;
import java.util.List;

public class NativeDropReferenceWorkItemCreator extends DojoObject {

    /**
     * Undo data gathered before the add. Items with a cached iteration or category are keyed by
     * UUID with those values. All other items are listed by their numeric work item id, as a
     * string, so they can be evicted from the cache.
     */
    static class IdentifiersForRollback extends DojoObject{
        JSArray<String> newWorkItemIds = JSArray.create();
        JSMap<OriginalAttributes> itemIdToAttributes = new JSMap<OriginalAttributes>();

        public IdentifiersForRollback() {
        }
    }

    /**
     * Snapshot of a cached item's iteration and category as read before the drop; either may be
     * null, but getOriginalAttributes never builds one with both null.
     */
    private static class OriginalAttributes{
        IIteration iteration;
        ICategory category;

        public OriginalAttributes(IIteration iteration, ICategory category) {
            this.iteration = iteration;
            this.category = category;
        }
    }

    /**
     * Shared by all drops: at most one plan-saved subscription exists at a time, and it is cleared
     * when the listener fires.
     */
    private static dojo.SubscribeHandle fOnPlanSavedHandle = null;

    /**
     * Used both as the attribute key checked on the cached proxy and as the value key read from
     * and written to its working copy.
     */
    private static final String TARGET = "target"; //$NON-NLS-1$

    private static final String CATEGORY = "category"; //$NON-NLS-1$

    /**
     *
     * @param planModel
     * @param targetEntry
     * @param model
     * @param attributeDependent
     * @param dropResponse
     * @param location
     *            Location where the artifacts were dropped with respect to the target entry
     * @param finishedCallback
     *            Callback executed when the drop has finished adding the work items
     * @throws Exception
     */
    public static void create(final IPlanModel planModel, final IViewEntry<?> targetEntry, final ViewModel model,
            IPlanningAttributeDependent attributeDependent, PlanEditorNativeReferenceDropResponse dropResponse,
            final IModificationPolicy policy, final IModificationPolicy.Location location, IProgressService progressService,
            final IFuture.IResultCallback<Void> finishedCallback, final DropStatusNotifier dropStatusNotifier) throws Exception {

        // The plan id is taken from the first dragged item, so the collection must hold at least
        // one item.
        final DragAndDropCollection dragDropCollection= dropResponse.getCollection();

        IUIItemHandle[] handles = JSArrays.<IUIItemHandle> create();
        IPlanElement existingElement = null;
        IdentifiersForRollback identifiersForRollback = new IdentifiersForRollback();
        String sourcePlanId = ((DragAndDropItem<?>)dragDropCollection.getItems().get(0)).getPlanId();

        //collect handles of the work items not yet included in the plan
        for (DragAndDropItem<?> dragDropItem : dragDropCollection.getItems()) {

            // Rollback data is captured for every dragged item, including items already in the
            // plan, before anything is added.
            collectElementForRollback(dragDropItem, identifiersForRollback);

            IPlanElement planElement = planModel.getPlanElement(dragDropItem.getWorkItemUUID());
            // An element that exists but whose inclusion attribute says it is not included counts
            // as new, so it is re-added through a handle.
            if ((planElement == null) || !((IPlanInclusion) planElement.getAttributeValue(IPlanItem.INCLUSION)).isIncluded()) {
                JSArrays.push(handles, UIItemHandle.stateHandleFrom(ItemType.WorkItem,dragDropItem.getWorkItemUUID(), null));
            } else {
            	// Only the first already-included element is kept; it is revealed when nothing new
            	// needs adding.
            	if (existingElement == null)
            		existingElement = planElement;
            }
        }

        // Pairs with the beginUpdate before addWorkItemsToPlan; without it, a failed add would
        // leave the viewer locked against updates.
        IFuture.IResultCallback<Object> errorCallback =  new IFuture.IResultCallback<Object>() {
            @Override
            public void call(Object result) {
                // release the viewer update lock
                model.getViewer().endUpdate();
            }

        };

        IFuture.IResultCallback<IPlanElement[]> successCallback = new IFuture.IResultCallback<IPlanElement[]>() {
            @Override
            public void call(final IPlanElement[] planElements) {
                // Reads the view model after the add so that the freshly created entries can be
                // found and moved.
                model.readModel(new IViewModelReadFunction<Void, RuntimeException>() {

                    @Override
                    public Void run(IViewModelReader readAccessor) throws RuntimeException {

                        boolean isValidDrop = true;
                        IViewModelNavigator navigator = readAccessor.getEntryNavigator(true);
                        // With no target or no policy, the drop is accepted as added, with no move
                        // and no rejection.
                        if (targetEntry != null && policy != null)
                        {
                            List<IViewEntry<?>> sourceEntries = new ArrayList<IViewEntry<?>>();
                            for(IPlanElement planElement : planElements)
                            {
                                // New elements without a primary entry in the view are left out of
                                // the move and out of viewer removal.
                                IViewEntry<IPlanElement> newViewEntry = navigator.findPrimaryEntry(planElement);
                                if (newViewEntry != null)
                                {
                                    sourceEntries.add(newViewEntry);
                                }
                            }
                            List<IViewEntry<?>> needToBeMovedEntries = needToBeMoved(sourceEntries, targetEntry, location);

                            if (needToBeMovedEntries.size() != 0)
                            {
                                // Tracks parent identifiers already expanded, so a parent shared
                                // by several moved entries is expanded once.
                                JSMap<String> expandedParents = new JSMap<String>();
                                for(IViewEntry<?> sourceEntry : needToBeMovedEntries)
                                {
                                    IViewEntry<?> parentEntry = readAccessor.getParent(sourceEntry);

                                    if (!expandedParents.contains(parentEntry.getIdentifier()))
                                    {
                                        expandedParents.put(parentEntry.getIdentifier(), "true");
                                        model.getViewer().setExpandedState(parentEntry, true);
                                    }
                                }
                                // The policy decides for the whole set at once: either all entries
                                // are moved or the drop is rejected as a whole.
                                if (policy.canMove(needToBeMovedEntries, targetEntry, location))
                                {
                                    policy.move(needToBeMovedEntries, targetEntry, location);
                                    model.getViewer().setExpandedState(targetEntry, true);
                                }
                                else
                                {
                                    // remove from plan
                                    isValidDrop = false;
                                    // Rejection undoes the add in this order: plan elements out of
                                    // the model, cached attributes restored or new items evicted,
                                    // then the view rows removed.
                                    planModel.removePlanElements(planElements);
                                    rollbackRejectedElements(planModel, identifiersForRollback);
                                    removeEntriesFromViewer(model, sourceEntries);
                                    // A single entry gets the singular message. For example, three
                                    // rejected entries get the plural one.
                                    if (needToBeMovedEntries.size()== 1)
                                    {
                                        dropStatusNotifier.showDropNotification("The work item cannot be dropped at this location.");
                                    }
                                    else
                                    {
                                        dropStatusNotifier.showDropNotification("The work items cannot be dropped at this location.");
                                    }
                                }
                            }
                        }

                        // Releases the lock from beginUpdate whether the drop was accepted or
                        // rejected; it must run before the reveal so that the moved rows are
                        // drawn.
                        model.getViewer().endUpdate();

                        if (isValidDrop)
                        {
                            if (finishedCallback != null) {
                                finishedCallback.call(null);
                            }
                            // Marks the source plan in local storage so that other pages can
                            // notice the drop.
                            setupCrossPlanNotification(sourcePlanId);
                        	// The last added element is revealed, using the navigator obtained
                        	// before any move.
                        	IViewEntry<IPlanElement> elementEntry = navigator.findPrimaryEntry(planElements[planElements.length-1]);
                        	revealEntry(model, elementEntry);
                        }
                        return null;
                    }
                });
            }

        };
        // Items reported as belonging to another project are ignored here.
        IFuture.IResultCallback<IWorkItem[]> itemsInOtherProjectCallback = new IFuture.IResultCallback<IWorkItem[]>() {

            @Override
            public void call(IWorkItem[] result) {
            }

        };


        //hold viewer updates until the drop is finished
        if (handles.length != 0)
        {
            model.getViewer().beginUpdate();
            // The final true argument is passed to WorkItemUtil.addWorkItemsToPlan, which is
            // called only when at least one handle was collected.
            WorkItemUtil.addWorkItemsToPlan(handles, planModel, attributeDependent, progressService, successCallback, errorCallback, itemsInOtherProjectCallback,true);
        }
        //no work items were added to the plan, so reveal the one already included
        else if (existingElement != null) {
        	// Reached only when every dragged item is already included; if handles and
        	// existingElement are both empty, nothing happens.
        	revealExisting(model, existingElement, dropStatusNotifier);
        }

    }

    /**
     * Uses the work item cache to decide how the item would be undone: restore attributes if it
     * has any recorded, otherwise evict it by numeric id.
     */
    private static void collectElementForRollback(DragAndDropItem<?> dragDropItem,
            IdentifiersForRollback identifiersForRollback){
        OriginalAttributes originalAttributes = null;
        String itemId = dragDropItem.getWorkItemUUID();

        WorkItemProxy itemProxy = (WorkItemProxy) Cache.getItemByItemId(itemId);
        if(itemProxy != null){
            originalAttributes = getOriginalAttributes(itemProxy);
        }

        if(originalAttributes != null){
            identifiersForRollback.itemIdToAttributes.put(itemId, originalAttributes);
        } else {
            // An item missing from the cache, or cached with neither iteration nor category, is
            // treated as new.
            String workItemId = JSNumbers.toString(dragDropItem.getWorkItemId());
            identifiersForRollback.newWorkItemIds.push(workItemId);
        }
    }

    /**
     * Returns null when both attributes are missing, which makes the caller treat the item as new.
     */
    private static OriginalAttributes getOriginalAttributes(WorkItemProxy itemProxy){
        OriginalAttributes originalAttributes = null;
        IIteration iteration = getIteration(itemProxy);
        ICategory category = getCategory(itemProxy);
        if(iteration != null || category != null){
            originalAttributes = new OriginalAttributes(iteration, category);
        }
        return originalAttributes;
    }

    /**
     * Removes each given entry row from the viewer; the cast is needed because the viewer's remove
     * takes IMappable entries.
     */
    static void removeEntriesFromViewer(ViewModel model, List<IViewEntry<?>> sourceEntries) {
        for(IViewEntry<?> viewEntry : sourceEntries)
        {
           model.getViewer().remove((IViewEntry<IMappable>)viewEntry);
        }
    }

    /**
     * Restores existing items first, then evicts new ones from the cache.
     */
    static void rollbackRejectedElements(IPlanModel planModel, IdentifiersForRollback identifiersForRollback){
        rollbackExistingElements(planModel, identifiersForRollback.itemIdToAttributes);
        rollbackNewElements(planModel, identifiersForRollback.newWorkItemIds);
    }

    /* remove from cache new items reject in the drag and drop action */
    private static void rollbackNewElements(IPlanModel planModel, JSArray<String> workItemIds){
        // Pops until empty, so the id list is used up and a second rollback with the same object
        // would evict nothing.
        while(workItemIds.length != 0){
            String workItemId = workItemIds.pop();
            Cache.removeItem(workItemId);
        }
    }

    /* reset existing work items to original attributes */
    private static void rollbackExistingElements(IPlanModel planModel, JSMap<OriginalAttributes> itemIdToAttributes){

        // Each recorded item is looked up again in the cache by UUID, and its working copy is
        // changed in place.
        String[] itemIds = itemIdToAttributes.keys();
        for(String itemId : itemIds){
            WorkItemProxy itemByItemId = (WorkItemProxy)Cache.getItemByItemId(itemId);
            WorkItemWorkingCopy workingCopy = ((WorkItemProxy)Cache.getItemByItemId(itemId)).getWorkingCopy();
            OriginalAttributes originalAttributes = itemIdToAttributes.get(itemId);

            // Only attributes that were non-null at capture time are written back; a null one
            // leaves the current value as is.
            if(originalAttributes.iteration != null){
                workingCopy.setValue(TARGET, originalAttributes.iteration);
            }
            if(originalAttributes.category != null){
                workingCopy.setValue(CATEGORY, originalAttributes.category);
            }
        }

    }

    /**
     * An iteration is read only when the proxy has a working copy and its target attribute is set;
     * the value comes from the working copy, not the proxy.
     */
    private static IIteration getIteration(WorkItemProxy cachedWorkItem){
        IIteration iteration = null;
        WorkItemWorkingCopy workingCopy = cachedWorkItem.getWorkingCopy();
        if(workingCopy != null && cachedWorkItem.getAttribute(TARGET) != null){
            iteration = (IIteration)workingCopy.getValue(TARGET);
        }
        return iteration;
    }

    /**
     * Same rule as getIteration, applied to the category attribute.
     */
    private static ICategory getCategory(WorkItemProxy cachedWorkItem){
        ICategory category = null;
        WorkItemWorkingCopy workingCopy = cachedWorkItem.getWorkingCopy();
        if(workingCopy != null && cachedWorkItem.getAttribute(CATEGORY) != null){
            category = (ICategory)workingCopy.getValue(CATEGORY);
        }
        return category;
    }

    /**
     * Picks the source entries that are not yet where a Child drop wants them. For other
     * locations, or with no target, the input list itself is returned unchanged. An entry already
     * directly under the target is skipped. If the target is a group element, an entry anywhere
     * below it is also skipped, so a work item nested two levels under a group needs no move.
     */
    static List<IViewEntry<?>> needToBeMoved(List<IViewEntry<?>>sourceEntries, IViewEntry<?> targetEntry, IModificationPolicy.Location location) {
        List<IViewEntry<?>>result = null;

        if (targetEntry != null && (location == IModificationPolicy.Location.Child))
        {
            JSArray<IViewEntry<?>> entriesWithIncorrectParent = JSArray.<IViewEntry<?>>create();
            for(IViewEntry<?> sourceEntry : sourceEntries)
            {
                if (!sourceEntry.isMyParent(targetEntry) && (!(targetEntry.getElement() instanceof IGroupElement) || !sourceEntry.isMyAncestor(targetEntry)))
                {
                    entriesWithIncorrectParent.push(sourceEntry);
                }
            }
            result = entriesWithIncorrectParent.toList();
        }
        else
        {
            result = sourceEntries;
        }

        return result;
    }


    /**
     * Unsubscribes the shared plan-saved listener if one is active.
     */
    public void destroy() {
        if (fOnPlanSavedHandle != null) {
            dojo.unsubscribe(fOnPlanSavedHandle);
        }

    }


    /**
     * Writes "dropped" under the plan id, then subscribes once to the plan-saved topic. When that
     * topic fires, the value is changed to "refresh" and the subscription is removed. While a
     * subscription is active, later calls only write "dropped"; the listener keeps the plan id
     * from the call that created it. Without local storage support, nothing is done.
     */
    static void setupCrossPlanNotification(final String planId) {
        if (HTML5Features.LocalStorage.isSupported()) {
            BrowserEnvironment.window.localStorage.setItem(planId, "dropped"); //$NON-NLS-1$
            if (fOnPlanSavedHandle == null) {
                fOnPlanSavedHandle = dojo.subscribe("rtc/plans/page/plan/menu/saved", //$NON-NLS-1$
                        null, new dojo.ITopicListener() {
                            public void topicInvoked(Object... args) {
                                // The first topic argument must match the saved topic name before
                                // the entry is switched to refresh and the handle is cleared.
                                if ("rtc/plans/page/plan/menu/saved".equals(args[0])) { //$NON-NLS-1$
                                    BrowserEnvironment.window.localStorage.setItem(planId, "refresh"); //$NON-NLS-1$
                                    dojo.unsubscribe(fOnPlanSavedHandle);
                                    fOnPlanSavedHandle = null;
                                }
                            }
                        });
            }
        }

    }

    /**
     * Shows the already-exists notice and reveals the element, falling back to its first element
     * entry when no primary entry is found.
     */
    private static void revealExisting(final ViewModel model, final IPlanElement planElement, final DropStatusNotifier dropStatusNotifier)
    {
        model.readModel(new IViewModelReadFunction<Void, RuntimeException>() {

            @Override
            public Void run(IViewModelReader readAccessor) throws RuntimeException {
            	dropStatusNotifier.showDropNotification("The work item already exists in the plan"); 
                IViewModelNavigator entryNavigator = readAccessor.getEntryNavigator(true);
                IViewEntry<IPlanElement> viewEntry = entryNavigator.findPrimaryEntry(planElement);
                if (viewEntry == null) {
                    List<IViewEntry<IPlanElement>> elementEntries = readAccessor.getElementEntries(planElement);
                    if (!elementEntries.isEmpty()) {
                        viewEntry = elementEntries.get(0);
                    }
                }
                revealEntry(model, viewEntry);
                return null;
            }
        });
    }

    /**
     * Linear search of all values of the item type attribute for a matching identifier; returns
     * null when none matches.
     */
    private static IWorkItemType getWorkItemType(String workItemTypeId, IPlanModel planModel) {
        IPlanningAttributeValueSet valueSet = planModel.findAttribute(IPlanItem.ITEM_TYPE).getValueSet(null);
        IWorkItemType[] types = (IWorkItemType[])valueSet.getAllValues();
        for (IWorkItemType type : types) {
            if (type.getIdentifier().equals(workItemTypeId)) {
                return type;
            }
        }

        return null;
    }

    /**
     * Does nothing for a null entry or for a viewer that is neither a GridViewer nor a
     * TableViewer. In a GridViewer, only gadgets that implement IDropRevealer are revealed,
     * scrolled and focused.
     */
    static void revealEntry(final ViewModel model, IViewEntry<IPlanElement> viewEntry) {
        if (viewEntry != null) {
            IViewModelViewer viewer = model.getViewer();
            if (viewer instanceof GridViewer) {
                final ViewEntryGadget viewEntryGadget = ((GridViewer) viewer).getViewEntryGadget(viewEntry);
                if (viewEntryGadget instanceof IDropRevealer) {
                    ((GridViewer) viewer).reveal(viewEntry);
                    ((IDropRevealer) viewEntryGadget).scrollIntoView();
                    // Focus is deferred with a zero-delay timeout, so it runs after the current
                    // browser task finishes.
                    BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {

                        @Override
                        public void run() {
                            ((IDropRevealer) viewEntryGadget).focusFromDrop();

                        }
                    }, 0);

                }
            } else if (viewer instanceof TableViewer) {
                // Table rows are only scrolled into view through dijit; they are not focused.
                IHTMLGadget htmlGadget = ((TableViewer) viewer).getViewEntryGadget(viewEntry);
                dijit.scrollIntoView(htmlGadget.getHTMLElement());
            }
        }
    }
}
