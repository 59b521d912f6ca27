/*
 * Builds value comparators for planning attributes. createComparator switches on the attribute's
 * planning type and returns one of the nested subclasses of AbstractValueComparator. The inherited
 * compareTo reads both elements' values through the attribute and passes them to compareValues.
 * compareValues handles nulls and calls doCompare only when both values are non-null. Every
 * subclass passes false as nullFirst, so null values sort after non-null ones, except
 * EnumerationComparator, which does its own null handling. Types with no case here get null
 * instead of a comparator.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSBoolean;
import com.ibm.team.apt.api.client.IAttributeValueComparator;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.api.common.workitem.ICategory;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.api.common.workitem.IEnumerationElement;
import com.ibm.team.apt.api.common.workitem.IWorkflowResolution;
import com.ibm.team.workitem.shared.common.BigDecimal;

/**
 * A comparator factory class for creating comparators for default attributes
 */
public class DefaultAttributeValueComparator extends DojoObject {
	
	/**
	 * Callers must check for a null result, which is returned for any type the switch does not
	 * handle. Casting the attribute to a concrete generic type is unchecked, so a value of another
	 * runtime type only fails when compared.
	 */
	public static IAttributeValueComparator createComparator(IPlanningAttribute<?> attribute) {
        @SuppressWarnings("restriction")
		PlanningAttributeType attributeType = attribute.getDescription().getAttributeType();
        
        switch (attributeType) {
            case HTML:
            case STRING:
                return new StringComparator((IPlanningAttribute<String>) attribute);
            case FLOAT:
            case INTEGER:
                return new NumberComparator((IPlanningAttribute<Number>) attribute);
            case DECIMAL:
                return new DecimalComparator((IPlanningAttribute<BigDecimal>) attribute);
            case BOOLEAN:
                return new BooleanComparator((IPlanningAttribute<Boolean>) attribute);
            case INSTANT:
                return new InstantComparator((IPlanningAttribute<IInstant>) attribute);
            case DURATION:
                return new DurationComparator((IPlanningAttribute<IDuration>) attribute);
            case TIMESPAN:
                return new TimespanComparator((IPlanningAttribute<ITimespan>) attribute);
            case ITEM:
            case WORKFLOW_STATE:
            case WORKITEM_TYPE: {
            	// These three types share one branch, so the attribute id picks the comparator:
            	// owner, then category, else a label-based comparator for any other UI item.
            	if (IPlanItem.OWNER.getId().equals(attribute.getId())) {
            		return new OwnerComparator((IPlanningAttribute<IContributor>) attribute);
            	} else if (IPlanItem.CATEGORY.getId().equals(attribute.getId())) {
					return new CategoryComparator((IPlanningAttribute<ICategory>) attribute);
            	} else {
            		// this is for UI items
            		return new LabelComparator((IPlanningAttribute<IUIItem>) attribute);
            	}
            }
            case WORKFLOW_RESOLUTION:
                return new WorkflowResolutionComparator((IPlanningAttribute<IWorkflowResolution>) attribute);
            case REFERENCE:
                return new ReferenceComparator((IPlanningAttribute<IReferences>) attribute);
            case ENUMERATION: 
            	return new EnumerationComparator((IPlanningAttribute<IEnumerationElement>) attribute);
        }
 
        // custom or unhandled attributes
        return null;
    }

    private static class StringComparator extends AbstractValueComparator<String> {
        public StringComparator(IPlanningAttribute<String> attribute) {
            // Passing false makes the base class return -1 for (value, null), so empty strings are
            // still compared here but missing values sort last.
            super(attribute, false);
        }
        
        @Override
        protected int doCompare(String valueA, String valueB) {
            // Ignoring case makes "apple" and "Apple" compare as 0.
            return valueA.compareToIgnoreCase(valueB);
        }
    }


    private static class NumberComparator extends AbstractValueComparator<Number> {
        public NumberComparator(IPlanningAttribute<Number> attribute) {
            super(attribute, false);
        }
        
        @Override
        protected int doCompare(Number valueA, Number valueB) {
            // Both values are cast to Double and compared with < and >, so 2.5 against 3 gives -1
            // and equal values give 0.
            if ((Double) valueA < (Double) valueB) {
                return -1;
            } else if ((Double) valueA > (Double) valueB) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    private static class LabelComparator extends AbstractValueComparator<IUIItem> {
        public LabelComparator(IPlanningAttribute<IUIItem> attribute) {
            super(attribute, false);
        }
        
        @Override
		protected int doCompare(IUIItem left, IUIItem right) {
        	// Labels are compared case-sensitively. Only when a label is missing does
        	// compareStringValuesIgnoreCase take over, and it treats the other side as a String.
        	int result= 0;
        	
        	String leftString = getStringComparisonValue(left);
        	String rightString = getStringComparisonValue(right);
        	
        	if (leftString != null && rightString != null) {
        		// compare by label first
        		result = leftString.compareTo(rightString);
        		// Equal labels are tie-broken by item id, but only when both ids are truthy in the
        		// JavaScript sense. Otherwise the items stay equal.
        		if (result == 0 && JSBoolean.toBoolean(left.getItemId()) && JSBoolean.toBoolean(right.getItemId())) {
        			// compare using item ids if labels are equal
        			result = left.getItemId().compareTo(right.getItemId());

        		}
        		return result;
        	} else {
        		// Reached when at least one label is null. The base method then casts whichever
        		// value lacks a label to String.
        		return compareStringValuesIgnoreCase(left, right, leftString, rightString);
        	}
        }
        
        private String getStringComparisonValue(IUIItem uiItem) {
        	return (uiItem instanceof IUIItem ? uiItem.getLabel(): null);
        }
    }
 
    
    private static class TimespanComparator extends AbstractValueComparator<ITimespan> {
        public TimespanComparator(IPlanningAttribute<ITimespan> attribute) {
            super(attribute, false);
        }
        
        @Override
        protected int doCompare(ITimespan valueA, ITimespan valueB) {
            // Delegates to the value's own compareTo. For Timespan values that compares the
            // midpoints, so spans with the same centre compare as 0.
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

    private static class InstantComparator extends AbstractValueComparator<IInstant> {
        public InstantComparator(IPlanningAttribute<IInstant> attribute) {
            super(attribute, false);
        }
        
        @Override
        protected int doCompare(IInstant valueA, IInstant valueB) {
            // For Instant values, compareTo compares the millisecond times and yields -1, 0 or 1.
            return valueA.compareTo(valueB);
        }
    }



    private static class BooleanComparator extends AbstractValueComparator<Boolean> {
        public BooleanComparator(IPlanningAttribute<Boolean> attribute) {
            super(attribute, false);
        }
        
        @Override
        protected int doCompare(Boolean valueA, Boolean valueB) {
            // When the values differ, false sorts before true: (true, false) gives 1 and (false,
            // true) gives -1.
            if (valueA != valueB) {
                return valueA ? 1 : -1;
            } else {
                return 0;
            }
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
            
            // A list with fewer references sorts first, so 2 references against 3 gives -1 without
            // looking at their contents.
            if (refsA.length != refsB.length) {
                return refsA.length > refsB.length ? 1 : -1;
            }

            // The lengths are equal here, so bounding by refsB indexes refsA safely too. The first
            // pair that isEqual rejects decides the order, and if every pair matches the result is
            // 0.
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
		 * Builds a sort key from the item handle's value, then the URI, then an empty string. The
		 * result is never null, so the compareTo call above cannot fail on a missing key.
		 */
		private static String compareValue(IReference ref){
			String result = null;
			IUIItemHandle<IUIItem> handle = ref.getItemHandle();
			if(handle != null){
				result = handle.getHandleValue();
			}
			if(result == null){
				result = ref.getUri();
			}
			if(result == null){
				result = "";
			}
			return result;
		}
    }

    private static class WorkflowResolutionComparator extends AbstractValueComparator<IWorkflowResolution> {
        public WorkflowResolutionComparator(IPlanningAttribute<IWorkflowResolution> attribute) {
            super(attribute, false);
        }
        
        @Override
		protected int doCompare(IWorkflowResolution valueA, IWorkflowResolution valueB) {
            // Orders resolutions by id, ignoring case, rather than by any label.
            return valueA.getId().compareToIgnoreCase(valueB.getId());
        }
    }
    
    private static class OwnerComparator extends AbstractValueComparator<IContributor> {
        public OwnerComparator(IPlanningAttribute<IContributor> attribute) {
            super(attribute, false);
        }
		@Override
		protected int doCompare(IContributor left, IContributor right) {
        	int result= 0;

        	String leftString = getStringComparisonValue(left);
        	String rightString = getStringComparisonValue(right);
        	
        	// Names are compared case-sensitively. When a name is missing, the case-insensitive
        	// fallback treats the other contributor as a String.
        	if (leftString != null && rightString != null) {
        		result = leftString.compareTo(rightString);
        		return result;
        	} else {
        		return compareStringValuesIgnoreCase(left, right, leftString, rightString);
        	}
		}
        private String getStringComparisonValue(IContributor contributor) {
        	return (contributor instanceof IContributor ? contributor.getName() : null);
        }
    }
    
    private static class CategoryComparator extends AbstractValueComparator<ICategory> {
        public CategoryComparator(IPlanningAttribute<ICategory> attribute) {
            super(attribute, false);
        }
		@Override
		protected int doCompare(ICategory left, ICategory right) {
			int result= 0;
        	String leftString = getStringComparisonValue(left);
        	String rightString = getStringComparisonValue(right);
			// The labels serve only as a check that both values are categories. The order itself
			// comes from the category ids, with ties broken by item id when both ids are truthy.
			if (leftString != null && rightString != null) {
        		// compare the categories if both are categories
				result = left.getCategoryId().compareTo(right.getCategoryId());
				if (result == 0 && JSBoolean.toBoolean(left.getItemId()) && JSBoolean.toBoolean(right.getItemId())) {
					// if the category ids are equal then order by item id
					result = left.getItemId().compareTo(right.getItemId());
				}
        	} else {
        		// Reached when a label is null. The fallback compares by case-insensitive string,
        		// casting the side without a label to String.
        		result = compareStringValuesIgnoreCase(left, right, leftString, rightString);
        	}
			
			return result;
		}
		
        private String getStringComparisonValue(ICategory category) {
        	return (category instanceof ICategory ? category.getLabel() : null);
        }
    }
    
    private static class EnumerationComparator extends AbstractValueComparator<IEnumerationElement>  {
        public EnumerationComparator(IPlanningAttribute<IEnumerationElement> attribute) {
            super(attribute, false);
        }

		/**
		 * Overriding compareValues bypasses the base class null handling, so doCompare also
		 * receives null values here.
		 */
		@Override
		public int compareValues(IEnumerationElement valueA,
				IEnumerationElement valueB) {
			return doCompare(valueA, valueB);
		}
        
        @Override
		protected int doCompare(IEnumerationElement valueA,
				IEnumerationElement valueB) {
        	// a null value sorts before a non-null value
			if (valueA == null && valueB != null) {
				// Unlike the other comparators here, a null element sorts first: (null, element)
				// gives -1 and (null, null) gives 0.
				return -1;
			}
			else if(valueA != null) {
				// A non-null left value delegates straight to the element's compareTo, whether or
				// not the right value is null.
				return valueA.compareTo(valueB);
			}
			return 0;
		}
    }
 
	private static class DecimalComparator extends AbstractValueComparator<BigDecimal> {

		public DecimalComparator(IPlanningAttribute<BigDecimal> attribute) {
			super(attribute, false);
		}

		@Override
		protected int doCompare(BigDecimal valueA, BigDecimal valueB) {
			// Delegates to the decimal's own compareTo. Because the base class checks for null
			// first, both values are non-null here.
			return valueA.compareTo(valueB);
		}
		
	}
}
