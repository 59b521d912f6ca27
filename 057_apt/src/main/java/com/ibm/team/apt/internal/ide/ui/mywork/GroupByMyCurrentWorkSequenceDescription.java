/*
 * Defines the my-work grouping of a personal plan view. Its transformer keeps plan items whose
 * target is one of the plan's planned iterations and that are neither new nor auxiliary, adds the
 * plan's out-of-office absences, and files each element under a single TimeElement built from its
 * scheduled time and resolved flag. A post-update function, registered on each new view model in
 * inputChanged, puts a message into the current-work group when that group has no entries and
 * removes the message once real work appears. isElementIncluded and that function read fields set
 * in onBeginRefresh.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.IScheduleItem;
import com.ibm.team.apt.internal.client.OutOfOfficeItem;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedPersonalPlan;
import com.ibm.team.apt.internal.common.Timespan;
import com.ibm.team.apt.internal.common.util.ItemSet;
import com.ibm.team.apt.internal.ide.ui.common.MessageElement;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.structure.AbstractJavaPlanModelTransformer;
import com.ibm.team.apt.internal.ide.ui.common.structure.CommonGroupBySequenceDescription;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.ItemMovePolicy;
import com.ibm.team.apt.internal.ide.ui.common.structure.PlanModelSequenceTransformer;
import com.ibm.team.apt.internal.ide.ui.common.structure.PlanModelTransformer;
import com.ibm.team.apt.internal.ide.ui.common.structure.SequenceItemMovePolicy;
import com.ibm.team.apt.internal.ide.ui.common.structure.SortMode;
import com.ibm.team.apt.internal.ide.ui.common.structure.TimeElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.TimeSpanFactory;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineItem;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Describes how to fill the view for grouping by the user's current work.
 */
public class GroupByMyCurrentWorkSequenceDescription extends CommonGroupBySequenceDescription {

    /**
     * A sequence transformer for putting work items in the current work group.
     */
    static class CurrentWorkGroupingTransformer extends PlanModelSequenceTransformer {

        /**
         * A view model function that makes sure that either the "no current work" message or the current work group contain items.
         */
        class NoCurrentWorkMessageManager implements IViewModelUpdateFunction<Void, RuntimeException> {
            /**
             * Private, so only the enclosing transformer creates it; its single instance is kept
             * in fNoCurrentWorkMessageManager and registered on each view model.
             */
            private NoCurrentWorkMessageManager() {
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public Void run(IViewModelUpdater updateAccessor) {
                // check whether we already have entries for the current work group element
                IViewEntry<TimeElement> groupEntry = getFirstEntry(updateAccessor.getElementEntries(fCurrentWorkGroupElement));

                // No entry exists for the current-work group, so the message is added with the
                // group as its parent path; the group's entries are then looked up again and the
                // first one, if any, is expanded.
                if (groupEntry == null) {
                    // we don't have any entries for the group element at all
                    // add an entry for the no current work message
                    updateAccessor.addEntry(IViewModel.Domain.Content, new Object[] { fCurrentWorkGroupElement }, fNoCurrentWorkMessage);

                    // we added the first entry for the current group. Now expand the group
                    final IViewEntry<TimeElement> toExpand = getFirstEntry(updateAccessor.getElementEntries(fCurrentWorkGroupElement));
                    // Captured in a final local so the deferred function can reach the view model;
                    // the expansion runs only after the current update has finished.
                    final PlanViewModel viewModel = getViewModel();
                    if (toExpand != null) {
                        updateAccessor.executeAfterUpdate(new IViewModelFunction() {
                            public void run() {
                                viewModel.setEntryExpandState(toExpand, true);
                            }
                        });
                    }
                } else {
                    // we have entries for the group element. Check whether there are more than just
                    // the "no active items" message.
                    IViewEntry<MessageElement> messageEntry = getFirstEntry(updateAccessor.getElementEntries(fNoCurrentWorkMessage));
                    List<IViewEntry<?>> currentWorkEntries = updateAccessor.getChildren(groupEntry);
                    // Example: children are the message and one work item, so the size is 2 and
                    // the message is removed; with only the message, or only one work item, the
                    // size is 1 and nothing changes.
                    if (currentWorkEntries.size() > 1 && messageEntry != null) {
                        // we have more than the no active items. Remove that message.
                        updateAccessor.removeEntry(messageEntry);
                    }
                }

                return null;
            }

            /**
             * Returns the first entry the iterator yields, or null for an empty collection;
             * callers read null as the element having no entry in the view.
             */
            private <T> IViewEntry<T> getFirstEntry(Collection<IViewEntry<T>> entries) {
                Iterator<IViewEntry<T>> iterator = entries.iterator();
                return iterator.hasNext() ? iterator.next() : null;
            }
        }

        /**
         * Message shown inside the current-work group while it holds no work; created once per
         * transformer.
         */
        private final MessageElement fNoCurrentWorkMessage;
        private final NoCurrentWorkMessageManager fNoCurrentWorkMessageManager;
        /**
         * Planned iterations of the current plan, set in onBeginRefresh and null when there is no
         * plan, in which case isElementIncluded rejects every plan item.
         */
        private ItemSet<IIteration> fPlannedIntervals;
        /**
         * Group for work starting at the sequence's work start, rebuilt on each refresh that has a
         * plan.
         */
        private TimeElement fCurrentWorkGroupElement;
        /**
         * Handle from registering the message manager on a view model; the asserts in inputChanged
         * require it to be non-null exactly while a model is attached.
         */
        private IViewModel.IPostUpdateRunnerHandle fNoCurrentWorkMessageManagerToken;

        public CurrentWorkGroupingTransformer(TimeSpanFactory timeSpanFactory) {
            // getGroups reads structure values 0 and 1 as Timespan and Boolean, matching the first
            // two attributes in this list.
            super(timeSpanFactory, Arrays.asList(new IPlanningAttributeIdentifier[] { IScheduleItem.SCHEDULED_TIME, IScheduleItem.RESOLVED, IScheduleItem.SEQUENCE_VALUE }));
            fNoCurrentWorkMessage = new MessageElement(Messages.GroupByMyCurrentWorkSequenceDescription_MSG_NO_WORK);
            fNoCurrentWorkMessageManager = new NoCurrentWorkMessageManager();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void inputChanged(IViewModel newModel, Object newInput) {
            // The manager is unregistered from the old model before being registered on the new
            // one, so it is never attached to two models at once.
            PlanViewModel oldModel = getViewModel();
            if (oldModel != null) {
                Assert.isNotNull(fNoCurrentWorkMessageManagerToken);
                oldModel.removePostUpdateRunnable(fNoCurrentWorkMessageManagerToken);
                fNoCurrentWorkMessageManagerToken = null;
            }
            if (newModel != null) {
                Assert.isTrue(fNoCurrentWorkMessageManagerToken == null);
                fNoCurrentWorkMessageManagerToken = newModel.addPostUpdateRunnable(fNoCurrentWorkMessageManager, true);
            }
            // The superclass learns of the new input only after the registration has been
            // switched.
            super.inputChanged(newModel, newInput);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onBeginRefresh() {
            ResolvedPersonalPlan plan = (ResolvedPersonalPlan) getPlan();
            if (plan != null) {
                Date workStart = plan.getItemSequenceManager().getWorkStart();
                // A zero-length timespan at the work start picks the time span holding that
                // instant; with resolved set to false this matches how getGroups builds the group
                // of an unresolved item scheduled then.
                fCurrentWorkGroupElement = new TimeElement(getPlanOwner(), findTimeSpan(new Timespan(workStart, workStart), false));
                fPlannedIntervals = plan.getPlannedIterations();
            } else {
                fPlannedIntervals = null;
            }
            super.onBeginRefresh();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected Collection<PlanElement> getAllPlanElements() {
            // Copies the superclass result so absences can be appended to it; absences that are
            // not PlanElements are skipped because the collection holds only plan elements.
            Collection<PlanElement> result = new ArrayList<PlanElement>(super.getAllPlanElements());
            // add all absences of the plan
            for (IScheduleItem fixScheduledItem : ((ResolvedPersonalPlan) getPlan()).getItemSequenceManager().getAbsences()) {
                if (fixScheduledItem instanceof PlanElement) {
                    result.add((PlanElement) fixScheduledItem);
                }
            }
            return result;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected boolean isElementIncluded(PlanElement element) {
            // Anything the superclass rejects stays excluded before the type-specific rules apply.
            if (!super.isElementIncluded(element)) {
                return false;
            }
            // Example: an item targeted at an iteration outside the planned set, or a newly
            // created item, gives false; an out-of-office item that passed the superclass check is
            // always kept; any other element type is dropped.
            if (element instanceof PlanItem) {
                PlanItem item = (PlanItem) element;
                IIteration target = item.getTarget();
                if (target != null && fPlannedIntervals != null &&
                    fPlannedIntervals.contains(target) && !item.isNewItem() && !item.isAuxiliaryPlanItem()) {
                    return true;
                } else {
                    return false;
                }
            } else if (element instanceof OutOfOfficeItem) {
                return true;
            }
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected Collection<GroupElement[]> getGroups(List<AbstractJavaPlanModelTransformer.ElementInfo> elementInfoPath) {
            // Only the first element info of the path is used, and a one-element result places
            // each element in exactly one TimeElement chosen by its scheduled time and resolved
            // flag.
            Assert.isTrue(elementInfoPath.size() >= 1);
            Object[] structureValues = elementInfoPath.get(0).getStructureValues();
            Timespan scheduledTime = (Timespan) structureValues[0];
            boolean isResolved = (Boolean) structureValues[1];
            return Collections.singleton(new GroupElement[] { new TimeElement(getPlanOwner(), findTimeSpan(scheduledTime, isResolved)) });
        }

        /**
         * Casts the current plan to ResolvedPersonalPlan, like the other plan accesses in this
         * transformer.
         */
        private IContributor getPlanOwner() {
            return ((ResolvedPersonalPlan) getPlan()).getPlanOwner();
        }

    }

    /**
     * Empty, so this grouping offers no selectable sort modes, while getDefaultSortMode still
     * reports PRIORITY.
     */
    private static final List<SortMode> DEFAULT_SORT_MODES = Collections.emptyList();

    public GroupByMyCurrentWorkSequenceDescription() {
        super(Messages.GroupByMyCurrentWorkSequenceDescription_LABEL);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PlanModelTransformer createModelTransformer(TimeSpanFactory timeSpanFactory) {
        // Each call builds a fresh transformer with its own message element and registration
        // handle.
        return new CurrentWorkGroupingTransformer(timeSpanFactory);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ItemMovePolicy createItemMovePolicy() {
        // Sequence-based move policy whose itemAdded shows the details of a newly added item and
        // opens it in the work item editor.
        return new SequenceItemMovePolicy() {
            /**
             * {@inheritDoc}
             */
            @Override
            protected void itemAdded(PlanItem newPlanItem, OutlineItem newOutlineItem) {
                // when adding a new work item show its details in my work
                if (newOutlineItem instanceof MyWorkOutlineItem) {
                    ((MyWorkOutlineItem) newOutlineItem).setShowDetails(true);
                }

                // and open it in the work item editor
                IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                // Opens the new work item by its handle on the active page of the active workbench
                // window.
                WorkItemUI.open(activePage, newPlanItem.getWorkItemHandle());
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<SortMode> getSortModes() {
        return DEFAULT_SORT_MODES;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SortMode getDefaultSortMode() {
        return SortMode.PRIORITY;
    }

}
