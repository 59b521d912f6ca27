/*
 * Groups plan items along a timeline: the transformer is built from a time-span factory chosen by
 * the options' TimeSpansMode, moves follow a sequence policy, and the only sort mode is scheduled
 * time. The nested sorter ranks entries by category first (scheduled items, unscheduled items,
 * time elements, other group elements, then anything else). Within a category it orders by start
 * time and sequence value, by tags and the item comparator, by time span, or by the group
 * element's own comparison. Subclasses supply the transformer for a given factory.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.client.IScheduleItem;
import com.ibm.team.apt.internal.common.Timespan;
import com.ibm.team.apt.internal.common.util.Dates;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.mywork.TimeSpansMode;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Description of a grouping by timeline (= schedule sequence), with plan items sorted by their scheduled
 * time.
 *
 */
public abstract class CommonGroupBySequenceDescription extends GroupByDescription {
    public static final String ID = "TIMELINE"; //$NON-NLS-1$

    /**
     * A single-element list, so callers get exactly one sort mode; Collections.singletonList is
     * immutable.
     */
    private final List<SortMode> SEQUENCE_SORT_MODE = Collections.<SortMode> singletonList(SortMode.SCHEDULED);

    /**
     * Create the group-by description
     *
     * @param label the UI label for this group-by description
     */
    public CommonGroupBySequenceDescription(String label) {
        super(ID, label);
    }

    @Override
    public PlanModelTransformer createModelTransformer(IAdaptable options) {
        // Progressive applies only when options is null; otherwise the adapter's result replaces
        // it.
        TimeSpansMode timeSpanMode = TimeSpansMode.Progressive;
        if (options != null) {
            timeSpanMode = (TimeSpansMode) options.getAdapter(TimeSpansMode.class);
        }

        return createModelTransformer(timeSpanMode.createTimeSpanFactory());
    }

    protected abstract PlanModelTransformer createModelTransformer(TimeSpanFactory timeSpanFactory);

    @Override
    protected ItemMovePolicy createItemMovePolicy() {
        return new SequenceItemMovePolicy();
    }

    @Override
    public PartialViewerSorter createSorter() {
        return new ScheduledTimeSorter();
    }

    @Override
    public List<SortMode> getSortModes() {
        return SEQUENCE_SORT_MODE;
    }

    @Override
    public SortMode getDefaultSortMode() {
        return SortMode.SCHEDULED;
    }

    private static class ScheduledTimeSorter extends PartialViewerSorter {

        private static final int CATEGORY_ITEM = 1;

        private static final int CATEGORY_ITEM_UNSCHEDULED = 2;

        private static final int CATEGORY_ELEMENT_TIME = 3;

        private static final int CATEGORY_ELEMENT_GENERIC = 4;

        private static final int CATEGORY_UNKNOWN = Integer.MAX_VALUE;

        public ScheduledTimeSorter() {
            super(true);
        }

        @Override
        public int category(IViewEntry<?> entry, IViewModelReader readAccessor) {
            // Tests run in this order, so an entry matching several types takes the first match;
            // an item's category depends only on whether it has a scheduled time.
            if (EntryUtils.isType(entry, IScheduleItem.class)) {
                if (((IScheduleItem) entry.getElement()).getScheduledTime() != null) {
                    return CATEGORY_ITEM;
                }
                return CATEGORY_ITEM_UNSCHEDULED;
            } else if (EntryUtils.isType(entry, TimeElement.class)) {
                return CATEGORY_ELEMENT_TIME;
            } else if (EntryUtils.isType(entry, GroupElement.class)) {
                return CATEGORY_ELEMENT_GENERIC;
            }
            return CATEGORY_UNKNOWN;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> int compare(int category, IViewEntry<T> e1, IViewEntry<T> e2, IViewModelReader readAccessor) {
            switch (category) {
                case CATEGORY_ITEM: {
                    IScheduleItem s1 = ((IScheduleItem) e1.getElement());
                    IScheduleItem s2 = ((IScheduleItem) e2.getElement());
                    Timespan t1 = s1.getScheduledTime();
                    Timespan t2 = s2.getScheduledTime();

                    // With t1 null and t2 set the result is 1 - 0 = 1, putting the one without a
                    // time after the other; both null give 0.
                    if (t1 == null || t2 == null) {
                        return ((t1 == null)?1:0) - ((t2 == null)?1:0);
                    }

                    // Start times decide first; equal starts fall back to the sequence value, so
                    // items starting together keep their sequence order.
                    int result = Dates.compareTo(t1.getStart(), t2.getStart());
                    if (result == 0) {
                        result = s1.getSequenceValue().compareTo(s2.getSequenceValue());
                    }
                    return result;
                }
                case CATEGORY_ITEM_UNSCHEDULED: {
                    // Unscheduled items are ordered by their tags first, then by the item
                    // comparator when tags tie.
                    int result = compareTags(e1, e2, getTagComparator());
                    if (result == 0) {
                        result = compareElements(e1.getElement(), e2.getElement(), getItemComparator());
                    }
                    return result;
                }
                case CATEGORY_ELEMENT_TIME: {
                    TimeSpanDefinition t1 = ((TimeElement)e1.getElement()).getTimeSpan();
                    TimeSpanDefinition t2 = ((TimeElement)e2.getElement()).getTimeSpan();
                    // UNSCHEDULED sorts after any other time span: for t1 UNSCHEDULED and t2 not,
                    // 1 - 0 = 1; two UNSCHEDULED spans compare equal.
                    if (t1 == TimeSpanDefinition.UNSCHEDULED || t2 == TimeSpanDefinition.UNSCHEDULED) {
                        return ((t1 == TimeSpanDefinition.UNSCHEDULED)?1:0) - ((t2 == TimeSpanDefinition.UNSCHEDULED) ? 1 : 0);
                    }
                    return t1.compareTo(t2);
                }
                case CATEGORY_ELEMENT_GENERIC: {
                    GroupElement g1 = (GroupElement) e1.getElement();
                    GroupElement g2 = (GroupElement) e2.getElement();
                    // Other group elements use their own compareTo, by default a collator
                    // comparison of labels.
                    return g1.compareTo(g2);
                }
            }
            // Unknown entries and any unmatched category compare as equal.
            return 0;
        }

    }

}
