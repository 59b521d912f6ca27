/*
 * Orders view entries for a plan viewer. category() puts plan elements, group elements and all
 * other entries into separate numeric categories. compare() then ranks entries in one category by
 * their tags through the configured TagComparer and, on a tie, by their elements through the
 * configured ElementComparer, while group-element entries take their order from
 * GroupElement.compareTo instead. Both comparers are optional and are set after construction. A
 * missing comparer, or an element outside a comparer's declared class, counts as equal, and
 * isSorterProperty reports whether an attribute change can alter element order.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.ide.ui.common.model.EntrySorter;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryTag;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Sorter which orders entries by category, then by tags and elements using the configured comparers.
 */
public class PartialViewerSorter extends EntrySorter {

    /**
     * Compares the lists of tags of one tag class that two entries carry; compareTags fetches
     * those lists using getTagClass. isAffectedBy defaults to false, so a subclass that depends on
     * attributes must override it.
     */
    public abstract static class TagComparer<T extends EntryTag<?>> implements Comparator<List<T>> {

        private final Class<T> fTagClass;

        public TagComparer(Class<T> elementClass) {
            fTagClass = elementClass;
        }

        public Class<T> getTagClass() {
            return fTagClass;
        }

        public boolean isAffectedBy(String attributeName) {
            return false;
        }
    }

    /**
     * Compares elements of one declared class; compareElements checks both elements against
     * getElementClass before calling compare, so compare never receives other types through that
     * path.
     */
    public abstract static class ElementComparer<T> implements Comparator<T> {

        private final Class<T> fElementClass;

        public ElementComparer(Class<T> elementClass) {
            fElementClass = elementClass;
        }

        public Class<T> getElementClass() {
            return fElementClass;
        }

        public boolean isAffectedBy(String attributeName) {
            return false;
        }
    }

    /**
     * Chains element comparers in list order and is declared for Object so it accepts any element,
     * while each inner comparer still sees only elements of its own class. The list is copied, so
     * later changes to the caller's list have no effect.
     */
    public static class CompositeElementComparer extends ElementComparer<Object> {

        private final List<ElementComparer<?>> fComparers;

        public CompositeElementComparer(List<ElementComparer<?>> comparers) {
            super(Object.class);
            fComparers = new ArrayList<ElementComparer<?>>(comparers);
        }

        @Override
        public boolean isAffectedBy(String attributeName) {
            for (ElementComparer<?> comparer : fComparers) {
                if (comparer.isAffectedBy(attributeName)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int compare(Object o1, Object o2) {
            int result = 0;
            Iterator<ElementComparer<?>> comparers = fComparers.iterator();
            // Stops at the first non-zero result: if the first comparer returns 0 and the second
            // returns -3, the answer is -3 and later comparers are not asked.
            while (result == 0 && comparers.hasNext()) {
                result = compareElements(o1, o2, comparers.next());
            }
            return result;
        }
    }

    protected static final int CATEGORY_PLANITEM = 100;
    protected static final int CATEGORY_PROGRESSITEM = 110;
    protected static final int CATEGORY_GROUPELEMENT = 1000;
    protected static final int CATEGORY_USER_DEFINED = 10000;
    protected static final int CATEGORY_UNKNOWN = Integer.MAX_VALUE;

    private ElementComparer<?> fItemComparator;
    private TagComparer<?> fTagComparator;

    private final boolean fEnforceElementSortOrder;

    public PartialViewerSorter(boolean enforceElementSortOrder) {
        fEnforceElementSortOrder = enforceElementSortOrder;
    }

    public void setItemComparator(ElementComparer<?> comparator) {
        fItemComparator = comparator;
    }

    public ElementComparer<?> getItemComparator() {
        return fItemComparator;
    }

    public void setTagComparator(TagComparer<?> comparator) {
        fTagComparator = comparator;
    }

    public TagComparer<?> getTagComparator() {
        return fTagComparator;
    }

    @Override
    public boolean isSorterProperty(String property) {
        // Without an item comparator, no property change is reported as affecting the order.
        return fItemComparator != null ? fItemComparator.isAffectedBy(property) : false;
    }

    @Override
    public int category(IViewEntry<?> entry, IViewModelReader dataAccessor) {
        // Plan elements are tested first; an entry that is neither a plan element nor a group
        // element falls into CATEGORY_UNKNOWN.
        if (EntryUtils.isType(entry, PlanElement.class)) {
            return CATEGORY_PLANITEM;
        }
        if (EntryUtils.isType(entry, GroupElement.class)) {
            return CATEGORY_GROUPELEMENT;
        }
        return CATEGORY_UNKNOWN;
    }

    @Override
    protected boolean enforceElementSort(int category) {
        return fEnforceElementSortOrder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> int compare(int category, IViewEntry<T> e1, IViewEntry<T> e2, IViewModelReader dataReader) {
        // Tags decide first; element comparison runs only when the tags tie.
        int result = compareTags(e1, e2, fTagComparator);
        if (result == 0) {
            result = compareElements(e1.getElement(), e2.getElement(), fItemComparator);
        }
        // For group elements the tag and item results are discarded and GroupElement.compareTo
        // decides; the casts rely on category() assigning this category only to GroupElement
        // entries.
        if (category == CATEGORY_GROUPELEMENT) {
            GroupElement g1 = (GroupElement) e1.getElement();
            GroupElement g2 = (GroupElement) e2.getElement();
            result = g1.compareTo(g2);
        }
        return result;
    }

    /**
     * Returns 0 when there is no comparer or when either element is not an instance of its class,
     * for example a PlanItem comparer given one PlanItem and one GroupElement.
     */
    protected static final <T> int compareElements(Object e1, Object e2, ElementComparer<T> comparer) {
        if (comparer != null) {
            Class<T> comparatorType = comparer.getElementClass();
            if (comparatorType.isInstance(e1) && comparatorType.isInstance(e2)) {
                return comparer.compare(comparatorType.cast(e1), comparatorType.cast(e2));
            }
        }
        return 0;
    }

    protected static final <T extends EntryTag<?>> int compareTags(IViewEntry<?> e1, IViewEntry<?> e2, TagComparer<T> comparer) {
        if (comparer != null) {
            Class<T> tagType = comparer.getTagClass();
            List<T> t1 = e1.getTags(tagType);
            List<T> t2 = e2.getTags(tagType);
            return comparer.compare(t1, t2);
        }
        return 0;
    }
}
