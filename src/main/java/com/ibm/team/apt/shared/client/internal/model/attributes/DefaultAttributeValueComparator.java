/*
 * Chooses an ordering for a planning attribute's values according to the attribute's declared
 * type. The ordering rules live in private nested subclasses of AbstractValueComparator.
 * createComparator switches on the type from the attribute description and wraps the attribute in
 * the matching subclass; each subclass passes false to the base constructor and defines doCompare
 * for two values. EnumerationComparator also overrides compareValues so that its own null handling
 * is used. Attribute types with no case produce null, so callers must cope with a null comparator.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.client.IAttributeValueComparator;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.api.common.workitem.IEnumerationElement;
import com.ibm.team.apt.api.common.workitem.IWorkflowResolution;

/**
 * DefaultAttributeValueComparator
 */
public class DefaultAttributeValueComparator extends DojoObject {

    /**
     * Several types share a comparator: INTEGER and FLOAT both get NumberComparator, and
     * WORKITEM_TYPE, WORKFLOW_STATE and ITEM share the item branch. Each cast is unchecked and
     * relies on the attribute's declared type matching its runtime value type.
     */
    public static IAttributeValueComparator createComparator(IPlanningAttribute<?> attribute) {
        switch (attribute.getDescription().getAttributeType()) {
        case STRING:
        case HTML:
            return new StringComparator((IPlanningAttribute<String>) attribute);
        case INTEGER:
        case FLOAT:
            return new NumberComparator((IPlanningAttribute<Number>) attribute);
        case BOOLEAN:
            return new BooleanComparator((IPlanningAttribute<Boolean>) attribute);
        case INSTANT:
            return new InstantComparator((IPlanningAttribute<IInstant>) attribute);
        case DURATION:
            return new DurationComparator((IPlanningAttribute<IDuration>) attribute);
        case TIMESPAN:
            return new TimespanComparator((IPlanningAttribute<ITimespan>) attribute);
        case WORKITEM_TYPE:
        case WORKFLOW_STATE:
        case ITEM: {
            // Only the attribute with exactly this id is ordered by contributor name; every other
            // item-like attribute is ordered by item id.
            if (attribute.getId().equals("com.ibm.team.apt.attribute.owner"))
                return new OwnerComparator((IPlanningAttribute<IContributor>) attribute);
            return new ItemComparator((IPlanningAttribute<IUIItem>) attribute);
        }
        case WORKFLOW_RESOLUTION:
            return new WorkflowResolutionComparator((IPlanningAttribute<IWorkflowResolution>) attribute);
        case REFERENCE:
            return new ReferenceComparator((IPlanningAttribute<IReferences>) attribute);
        case ENUMERATION:
            return new EnumerationComparator((IPlanningAttribute<IEnumerationElement>) attribute);
        }
        // Reached for any attribute type not listed above.
        return null;
    }

    private static class StringComparator extends AbstractValueComparator<String> {

        public StringComparator(IPlanningAttribute<String> attribute) {
            super(attribute, false);
        }

        @Override
        protected int doCompare(String valueA, String valueB) {
            // Case is ignored, so "abc" against "ABD" is negative and "Abc" against "aBC" is 0.
            return valueA.compareToIgnoreCase(valueB);
        }
    }

    private static class NumberComparator extends AbstractValueComparator<Number> {

        public NumberComparator(IPlanningAttribute<Number> attribute) {
            super(attribute, false);
        }

        @Override
        protected int doCompare(Number valueA, Number valueB) {
            // Both values are treated as Double and compared numerically; for example, 2.5 against
            // 3.0 returns -1 and equal values return 0.
            if ((Double) valueA < (Double) valueB)
                return -1;
            if ((Double) valueA > (Double) valueB)
                return 1;
            return 0;
        }
    }

    private static class BooleanComparator extends AbstractValueComparator<Boolean> {

        public BooleanComparator(IPlanningAttribute<Boolean> attribute) {
            super(attribute, false);
        }

        @Override
        protected int doCompare(Boolean valueA, Boolean valueB) {
            // When the values differ, the true one ranks higher: A=false and B=true returns -1, so
            // false sorts before true.
            if (valueA != valueB)
                return valueA ? 1 : -1;
            return 0;
        }
    }

    private static class InstantComparator extends AbstractValueComparator<IInstant> {

        public InstantComparator(IPlanningAttribute<IInstant> attribute) {
            super(attribute, false);
        }

        @Override
        protected int doCompare(IInstant valueA, IInstant valueB) {
            // Ordering is delegated to IInstant's own compareTo; the duration and timespan
            // comparators below follow the same pattern.
            return valueA.compareTo(valueB);
        }
    }

    private static class DurationComparator extends AbstractValueComparator<IDuration> {

        public DurationComparator(IPlanningAttribute<IDuration> attribute) {
            super(attribute, false);
        }

        @Override
        protected int doCompare(IDuration valueA, IDuration valueB) {
            return valueA.compareTo(valueB);
        }
    }

    private static class TimespanComparator extends AbstractValueComparator<ITimespan> {

        public TimespanComparator(IPlanningAttribute<ITimespan> attribute) {
            super(attribute, false);
        }

        @Override
        protected int doCompare(ITimespan valueA, ITimespan valueB) {
            return valueA.compareTo(valueB);
        }
    }

    private static class ItemComparator extends AbstractValueComparator<IUIItem> {

        public ItemComparator(IPlanningAttribute<IUIItem> attribute) {
            super(attribute, false);
        }

        @Override
        protected int doCompare(IUIItem valueA, IUIItem valueB) {
            // Items are ordered by item id, ignoring case, rather than by any display text.
            return valueA.getItemId().compareToIgnoreCase(valueB.getItemId());
        }
    }

    private static class OwnerComparator extends AbstractValueComparator<IContributor> {

        public OwnerComparator(IPlanningAttribute<IContributor> attribute) {
            super(attribute, false);
        }

        @Override
        protected int doCompare(IContributor contributorA, IContributor contributorB) {
            // Unlike the id-based comparators, owner names are compared case-sensitively.
            return contributorA.getName().compareTo(contributorB.getName());
        }
    }

    private static class WorkflowResolutionComparator extends AbstractValueComparator<IWorkflowResolution> {

        public WorkflowResolutionComparator(IPlanningAttribute<IWorkflowResolution> attribute) {
            super(attribute, false);
        }

        @Override
        protected int doCompare(IWorkflowResolution valueA, IWorkflowResolution valueB) {
            // Resolutions are ordered by id, ignoring case.
            return valueA.getId().compareToIgnoreCase(valueB.getId());
        }
    }

    private static class ReferenceComparator extends AbstractValueComparator<IReferences> {

        public ReferenceComparator(IPlanningAttribute<IReferences> attribute) {
            super(attribute, false);
        }

        @Override
        protected int doCompare(IReferences valueA, IReferences valueB) {
            IReference[] refsA = valueA.getReferences();
            IReference[] refsB = valueB.getReferences();
            // A longer reference list ranks higher: 2 references against 3 returns -1, whatever
            // the references are.
            if (refsA.length != refsB.length)
                return refsA.length > refsB.length ? 1 : -1;
            // The lengths are equal here, so indexing refsA with refsB's bound stays in range. The
            // first pair that is not isEqual decides the result through compareValue; if every
            // pair is equal, the result is 0.
            for (int i = 0; i < refsB.length; i++) {
                IReference refA = refsA[i];
                IReference refB = refsB[i];
                if (!refA.isEqual(refB)) {
                    return compareValue(refA).compareTo(compareValue(refB));
                }
                
            }
            return 0;
        }
        
        /**
         * Builds the sort key for a reference: the handle value if there is a handle, otherwise
         * the URI, otherwise an empty string. The key is therefore never null, and compareTo can
         * always be called on it.
         */
        private static String compareValue(IReference reference) {
            String result = null;
            
            IUIItemHandle<IUIItem> handle = reference.getItemHandle();
            if (handle != null)
                result = handle.getHandleValue();
            
            if (result == null)
                result = reference.getUri();
            
            if (result == null)
                result = ""; //$NON-NLS-1$
            
            return result;
        }
    }
    
    private static class EnumerationComparator extends AbstractValueComparator<IEnumerationElement> {

        public EnumerationComparator(IPlanningAttribute<IEnumerationElement> attribute) {
            super(attribute, false);
        }

        @Override
        public int compareValues(IEnumerationElement valueA, IEnumerationElement valueB) {
            return doCompare(valueA, valueB);
        }

        @Override
        protected int doCompare(IEnumerationElement valueA, IEnumerationElement valueB) {
            // A null value sorts before a non-null one: (null, X) gives -1 and (null, null) gives
            // 0. When A is non-null, A's compareTo decides the result, even if B is null.
            if (valueA == null && valueB != null)
                return -1;
            else if (valueA != null)
                return valueA.compareTo(valueB);
            return 0;
        }
    }

}
