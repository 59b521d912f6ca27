/*
 * Builds comparators that sort work items, or attribute values, by one work item attribute,
 * choosing the ordering from the attribute's identifier or type. createComparator picks a subclass
 * from fgProviders, or falls back to the enumeration or string comparator, creates it by
 * reflection, and calls init before handing it out. Each subclass first passes both inputs through
 * the shared getValue. getValue reads the attribute from a preloaded or plain work item, maps the
 * attribute to the item's own project area, and fetches full items for handles using the profiles
 * in fgComparatorProfiles. All comparators except WorkItemComparator sort missing values last, and
 * reverseComparator flips any ordering.
 */
package com.ibm.team.workitem.rcp.ui.internal.attribute;

import com.ibm.icu.text.Collator;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.expression.QueryableWorkItemAttribute;
import com.ibm.team.workitem.common.internal.model.DefaultModel;
import com.ibm.team.workitem.common.internal.model.Deliverable;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttributeComparatorFactory {

	/**
	 * Holds the attribute being sorted on and a per project area lookup shared by all concrete
	 * comparators; subclasses supply compare and call getValue to turn each element into the value
	 * they compare.
	 */
	static abstract class AttributeComparator implements IAttributeComparator {
		
		private IQueryableAttribute fAttribute;		
		/**
		 * Caches, by project area item id, the attribute with the same identifier in that area; a
		 * null entry records that the area lacks it, so the area is not looked up again.
		 */
		private final Map<UUID, IQueryableAttribute> fEquivalentAttributeMap = new HashMap<UUID, IQueryableAttribute>();
		
		public AttributeComparator() {
		}
		
		/**
		 * Must be called before any compare, because getValue on work items and equals both
		 * dereference fAttribute.
		 */
		public void init(IQueryableAttribute attribute) {
			fAttribute= attribute;
		}
		
		/**
		 * A ResolvedWorkItem yields its preloaded value, or null if the attribute was not loaded.
		 * A plain IWorkItem is read through the attribute of its own project area, and a failed
		 * read leaves the work item itself as the value. Any resulting item handle is fetched from
		 * its repository, so comparators see full objects; other inputs pass through as the value.
		 */
		protected Object getValue(Object element) {
			if (element instanceof ResolvedWorkItem) {
				ResolvedWorkItem resolved= (ResolvedWorkItem) element;
				if (!resolved.contains(fAttribute.getIdentifier())) {
					return null;
				}
				return resolved.getValue(fAttribute.getIdentifier());
			}
			
			if (element instanceof IWorkItem) {
				IQueryableAttribute attribute= getEquivalentAttribute(getProjectArea(element));
				if (attribute == null) {
					return null;
				}
				try {
					element= attribute.getValue(element, null, null);
				} catch (TeamRepositoryException e) {
					// ignored, the element is used unchanged
				}
			}
			if (element instanceof IAuditableHandle) {
				IAuditableHandle handle= (IAuditableHandle) element;
				return resolve(handle);
			}
			return element;
		}
		
		/**
		 * Values that are not work items fall back to the sorted attribute's own project area, or
		 * to null when the attribute is not a QueryableWorkItemAttribute.
		 */
		protected IProjectAreaHandle getProjectArea(Object element) {
			if (element instanceof ResolvedWorkItem) {
				ResolvedWorkItem resolvedItem= ((ResolvedWorkItem) element);
				IWorkItem workItem= resolvedItem.getWorkItem();
				return workItem.getProjectArea();				
			}
			if (element instanceof IWorkItem) {
				return ((IWorkItem) element).getProjectArea();
			}
			
			IAttribute attribute= getAttribute();
			return (attribute != null) ? attribute.getProjectArea() : null;
		}
		
		protected IAttribute getAttribute() {
			return (fAttribute instanceof QueryableWorkItemAttribute) ? ((QueryableWorkItemAttribute) fAttribute).getAttribute() : null;
		}
		
		/**
		 * Two comparators are equal when they sort on the same attribute identifier, whatever
		 * their concrete class.
		 */
		@Override
		public boolean equals(Object obj) {
			if(! (obj instanceof AttributeComparator)) {
				return false;
			}
			return fAttribute.getIdentifier().equals(((AttributeComparator) obj).fAttribute.getIdentifier());
		}

		/**
		 * The handle's origin is taken as its repository, and the item profile chosen by item type
		 * decides which properties are fetched.
		 */
		private Object resolve(IAuditableHandle handle) {
			AuditableResolver resolver= new AuditableResolver((ITeamRepository) handle.getOrigin());
			return resolver.resolve(handle, getItemProfile(handle.getItemType()), null);
		}

		/**
		 * Work items from the attribute's own project area use fAttribute directly; for any other
		 * area the attribute with the same identifier is looked up once and cached.
		 */
		private IQueryableAttribute getEquivalentAttribute(IProjectAreaHandle projectArea) {
			if (projectArea.sameItemId(getAttribute().getProjectArea())) {
				return fAttribute;
			}
			
			if (!fEquivalentAttributeMap.containsKey(projectArea.getItemId())) {
				try {
					IWorkItemClient workItemClient= (IWorkItemClient) ClientUtils.getClientLibrary(projectArea, IWorkItemClient.class);
					IAttribute attribute= workItemClient.findAttribute(projectArea, fAttribute.getIdentifier(), null);
					IQueryableAttribute equivalentAttribute= (attribute != null) ? new QueryableWorkItemAttribute(attribute) : null;
					// Null is stored as well, and the containsKey test above is what makes such
					// null entries count as cached.
					fEquivalentAttributeMap.put(projectArea.getItemId(), equivalentAttribute);
				} catch (TeamRepositoryException e) {
					WorkItemRCPUIPlugin.getDefault().log(Messages.AttributeComparatorFactory_ERROR_RESOLVING_ATTRIBUTE, e);
					// Falls back to the original attribute without caching anything, so the lookup
					// is tried again on the next call.
					return fAttribute;
				}
			}
			
			return fEquivalentAttributeMap.get(projectArea.getItemId());
		}
	}
	/**
	 * Orders deliverables by descending sequence value, with missing ones last. For sequence
	 * values 3 and 5, index2.compareTo(index1) is 5 against 3, which is positive, so the
	 * deliverable with 5 comes first.
	 */
	public static class DeliverableComparator extends AttributeComparator {
		public int compare(Object d1, Object d2) {
			d1= getValue(d1);
			d2= getValue(d2);

			Deliverable deliverable1= (Deliverable) d1;
			Deliverable deliverable2= (Deliverable) d2;
			
			if (deliverable1 == null && deliverable2 == null) {
				return 0;
			}
			if (deliverable1 == null) {
				return 1;
			}
			if (deliverable2 == null) {
				return -1;
			}
			
			Integer index1= deliverable1.getSequenceValue();
			Integer index2= deliverable2.getSequenceValue();
			return index2.compareTo(index1);
		}
	}

	/**
	 * Orders enumeration literals by their position in the attribute's enumeration. When either
	 * side has no position, it falls back to a locale-sensitive comparison of the identifier
	 * strings. Values may be Identifier or ILiteral; anything else counts as missing and sorts
	 * last.
	 */
	public static class EnumerationComparator extends AttributeComparator {
		private final Collator fCollator= Collator.getInstance();
		/**
		 * The cached literal-to-index map, together with the project area and the time it was last
		 * served; getOrdinalMap keeps these three fields in step.
		 */
		private Map<Identifier, Integer> fOrdinalMap;
		private long fLastAccessed;
		private IProjectAreaHandle fLastProjectArea;
		
		public EnumerationComparator() {
			super();
		}
		
		public int compare(Object v1, Object v2) {
			Identifier id1= getIdentifier(v1);
			Identifier id2= getIdentifier(v2);
			
			if (id1 == null && id2 == null) {
				return 0;
			}
			if (id1 == null) {
				return 1;
			}
			if (id2 == null) {
				return -1;
			}
			
			IProjectAreaHandle pa1= getProjectArea(v1);
			IProjectAreaHandle pa2= getProjectArea(v2);
			Integer ordinal1= getOrdinal(id1, pa1);
			Integer ordinal2= getOrdinal(id2, pa2);
			// Example: for literals listed as low, medium, high the ordinals are 0, 1, 2, so high
			// sorts after low even though its identifier comes first alphabetically.
			if (ordinal1 != null && ordinal2 != null) {
				return ordinal1.compareTo(ordinal2);
			}
			
			return fCollator.compare(id1.getStringIdentifier(), id2.getStringIdentifier());
		}


		private Identifier getIdentifier(Object object) {
			Object value= getValue(object);
			
			if (value instanceof Identifier) {
				return (Identifier) value;
			}
			
			if (value instanceof ILiteral) {
				return ((ILiteral) value).getIdentifier2();
			}
			
			return null;
		}
		
		/**
		 * A null project area gives no ordinal, which forces the collator fallback.
		 */
		private Integer getOrdinal(Identifier id, IProjectAreaHandle projectArea) {
			if (projectArea == null) {
				return null;
			}
			
			Map<Identifier, Integer> ordinalMap= getOrdinalMap(projectArea);
			return ordinalMap.get(id);
		}

		private Map<Identifier, Integer> getOrdinalMap(IProjectAreaHandle projectArea) {
			// Rebuilds the map when more than 1000 ms have passed since the last access, or when
			// the project area differs. A burst of compare calls within one sort therefore reuses
			// one map. Each access resets the timer, and alternating project areas rebuild the map
			// on every call.
			if (System.currentTimeMillis() - fLastAccessed > 1000 || fLastProjectArea == null || !fLastProjectArea.sameItemId(projectArea)) {
				fOrdinalMap= createOrdinalMap(projectArea);
				fLastProjectArea= projectArea;
			}
			
			fLastAccessed= System.currentTimeMillis();
			return fOrdinalMap;
		}

		/**
		 * Each literal's index i in the enumeration's list becomes its ordinal. The map stays
		 * empty when the attribute is not a QueryableWorkItemAttribute, so every lookup misses and
		 * the collator decides.
		 */
		private Map<Identifier, Integer> createOrdinalMap(IProjectAreaHandle projectArea) {
			Map<Identifier, Integer> ordinalMap= new HashMap<Identifier, Integer>();
		
			IAttribute attribute= getAttribute();
			if (attribute != null) {
				IWorkItemClient client= (IWorkItemClient) ClientUtils.getClientLibrary(attribute, IWorkItemClient.class);
				IEnumeration<? extends ILiteral> enumeration= client.findCachedEnumeration(attribute);
				List<? extends ILiteral> literals= enumeration.getEnumerationLiterals();
				for (int i= 0; i < literals.size(); i++) {
					ordinalMap.put(literals.get(i).getIdentifier2(), i);
				}
			}
			
			return ordinalMap;
		}
	}

	/**
	 * Orders categories by the natural order of their category ids, with missing categories last;
	 * a value that is not an ICategory fails the cast.
	 */
	public static class CategoryComparator extends AttributeComparator {
		public int compare(Object c1, Object c2) {
			c1= getValue(c1);
			c2= getValue(c2);

			ICategory category1= (ICategory) c1;
			ICategory category2= (ICategory) c2;

			if(category1 == null && category2 == null) return 0;
			if(category1 == null) return 1;
			if(category2 == null) return -1;
			return category1.getCategoryId().compareTo(category2.getCategoryId());
		}
	}

	/**
	 * Orders iterations by start date, then end date, then name. At each date step, an iteration
	 * that lacks the date sorts after one that has it, and when neither has it the next step
	 * decides.
	 */
	public static class IterationComparator extends AttributeComparator {
		private final Collator fCollator= Collator.getInstance();
		
		public int compare(Object i1, Object i2) {
			i1= getValue(i1);
			i2= getValue(i2);

			IIteration iteration1= (IIteration) i1;
			IIteration iteration2= (IIteration) i2;
			if(iteration1 == null && iteration2 == null) return 0;
			if(iteration1 == null) return 1;
			if(iteration2 == null) return -1;
			Date iterationStart1 = iteration1.getStartDate();
			Date iterationStart2 = iteration2.getStartDate();
			if(iterationStart1 == null && iterationStart2 != null) return 1;
			if(iterationStart1 != null && iterationStart2 == null) return -1;
			if(iterationStart1 != null && iterationStart2 != null) {
				if(!iterationStart1.equals(iterationStart2)){
					// The earlier date sorts first: for start times 100 and 200,
					// iterationStart2.after(iterationStart1) is true, so the result is -1 and the
					// first iteration comes first.
					return iterationStart2.after(iterationStart1) ? -1:1;
				}
			}
			//end start date
			//endDate
			Date iterationEnd1 = iteration1.getEndDate();
			Date iterationEnd2 = iteration2.getEndDate();
			if(iterationEnd1 == null && iterationEnd2 != null) return 1;
			if(iterationEnd1 != null && iterationEnd2 == null) return -1;
			if(iterationEnd1 != null && iterationEnd2 != null) {
				if(!iterationEnd1.equals(iterationEnd2)){
					return iterationEnd2.after(iterationEnd1) ? -1:1;
				}
			}
			// Equal or absent dates fall through to a collator comparison of the names from
			// IterationLabelProvider.getIterationName.
			return fCollator.compare(AttributeLabelProviderFactory.IterationLabelProvider.getIterationName(iteration1),
					AttributeLabelProviderFactory.IterationLabelProvider.getIterationName(iteration2));
		}
	}
	
	/**
	 * Compares values by their natural order after turning Identifier values into their string
	 * ids, with missing values last. Both values must be Comparable with each other, otherwise the
	 * cast or compareTo throws ClassCastException.
	 */
	public static class ComparableComparator extends AttributeComparator {
		public int compare(Object c1, Object c2) {
			c1= getValue(c1);
			c2= getValue(c2);

			if (c1 instanceof Identifier) {
				c1= ((Identifier) c1).getStringIdentifier();
			}
			
			if (c2 instanceof Identifier) {
				c2= ((Identifier) c2).getStringIdentifier();
			}

			if(c1 == null && c2 == null) return 0;
			if(c1 == null) return 1;
			if(c2 == null) return -1;

			Comparable comparable1= (Comparable) c1;
			return comparable1.compareTo(c2);
		}	
	}

	/**
	 * Orders contributors by collated name. The placeholder with
	 * DefaultModel.NULL_CONTRIBUTOR_ITEM_ID sorts before every real contributor, and a missing
	 * contributor sorts after all of them.
	 */
	public static class ContributorComparator extends AttributeComparator {
		private final Collator fCollator= Collator.getInstance();
		
		public int compare(Object c1, Object c2) {
			c1= getValue(c1);
			c2= getValue(c2);

			IContributor contributor1= (IContributor) c1;
			IContributor contributor2= (IContributor) c2;
			if(contributor1 == null && contributor2 == null) return 0;
			if(contributor1 == null) return 1;
			if(contributor2 == null) return -1;

			if (DefaultModel.NULL_CONTRIBUTOR_ITEM_ID.equals(contributor1.getItemId())) {
				if (DefaultModel.NULL_CONTRIBUTOR_ITEM_ID.equals(contributor2.getItemId())) {
					return 0;
				}
				return -1;
			}
							
			if (DefaultModel.NULL_CONTRIBUTOR_ITEM_ID.equals(contributor2.getItemId())) {
				return 1;
			}
			
			return fCollator.compare(contributor1.getName(), contributor2.getName());
		}	
	}
	
	/**
	 * Orders work items by numeric id. Unlike the other comparators, a missing work item sorts
	 * before a present one, and any value that is not an IWorkItem counts as missing.
	 */
	public static class WorkItemComparator extends AttributeComparator {
		public int compare(Object e1, Object e2) {
			e1= getValue(e1);
			e2= getValue(e2);
			
			IWorkItem item1= e1 instanceof IWorkItem ? (IWorkItem) e1 : null;
			IWorkItem item2= e2 instanceof IWorkItem ? (IWorkItem) e2 : null;
			if (item1==null && item2==null) return 0;
			if (item2==null) return 1;
			if (item1==null) return -1;
			// Ids 7 and 12 give -5, so item 7 sorts first.
			return item1.getId()-item2.getId();	
		}	
	}

	/**
	 * Default comparator for attributes without a mapped class. It renders both values with
	 * AttributeExpression.toString and compares them with a locale-sensitive collator, null
	 * strings last.
	 */
	public static class StringComparator extends AttributeComparator {
		private final Collator fCollator= Collator.getInstance();
	
		public int compare(Object e1, Object e2) {
			String value1= AttributeExpression.toString(getValue(e1));
			String value2= AttributeExpression.toString(getValue(e2));
			
			if (value1 == null && value2 == null) {
				return 0;
			}
			
			if (value1 == null) {
				return 1;
			}
			
			if (value2 == null) {
				return -1;
			}

			return fCollator.compare(value1, value2);
		}	
	}
	
	/**
	 * Keys are attribute identifiers, checked first, or attribute type names. Values are
	 * comparator classes created by reflection, so each needs an accessible no-argument
	 * constructor.
	 */
	private static HashMap<String, Class> fgProviders= new HashMap<String, Class>();
	static {
		fgProviders.put("integer", ComparableComparator.class);
		fgProviders.put("long", ComparableComparator.class);
		fgProviders.put("decimal", ComparableComparator.class);
		fgProviders.put("timestamp", ComparableComparator.class);

		fgProviders.put("category", CategoryComparator.class);
		fgProviders.put("deliverable", DeliverableComparator.class);
		fgProviders.put("interval", IterationComparator.class);

		fgProviders.put("severity", ComparableComparator.class);
		fgProviders.put("priority", ComparableComparator.class);
		fgProviders.put("type", ComparableComparator.class);
		fgProviders.put("contributor", ContributorComparator.class);
		fgProviders.put("workItem", WorkItemComparator.class);
		fgProviders.put(IWorkItem.STATE_PROPERTY, ComparableComparator.class);
		fgProviders.put(IWorkItem.RESOLUTION_PROPERTY, ComparableComparator.class);
		fgProviders.put("score", ComparableComparator.class);
		fgProviders.put("duration", ComparableComparator.class);		
	}

	/**
	 * Item profiles used when fetching handles of these four item types; any other type gets a
	 * full profile in getItemProfile.
	 */
	private static HashMap<String, ItemProfile> fgComparatorProfiles= new HashMap<String, ItemProfile>();
	static {
		fgComparatorProfiles.put(getItemTypeKey(IContributor.ITEM_TYPE), ItemProfile.CONTRIBUTOR_DEFAULT);
		fgComparatorProfiles.put(getItemTypeKey(ICategory.ITEM_TYPE), ICategory.SMALL_PROFILE);
		fgComparatorProfiles.put(getItemTypeKey(IIteration.ITEM_TYPE), ItemProfile.ITERATION_DEFAULT);
		fgComparatorProfiles.put(getItemTypeKey(IDeliverable.ITEM_TYPE), IDeliverable.SMALL_PROFILE);
	}	
	
	
	/**
	 * Namespace URI plus type name identifies an item type regardless of which IItemType instance
	 * is passed.
	 */
	private static String getItemTypeKey(IItemType type) {
		return type.getNamespaceURI() + type.getName();
	}
	
	private static ItemProfile getItemProfile(IItemType type) {
		ItemProfile profile= fgComparatorProfiles.get(getItemTypeKey(type));
		if (profile == null) {
			profile= ItemProfile.createFullProfile(type);		
		}
		return profile;
	}
	
	public static Comparator<Object> createComparator(IAttribute attribute) {
		return createComparator(new QueryableWorkItemAttribute(attribute));
	}
	
	/**
	 * Lookup order is the attribute identifier first, then the attribute type, with list types
	 * reduced to their element type and any enumeration type mapped to EnumerationComparator. For
	 * example, a list-of-enumeration attribute with an unmapped identifier gets
	 * EnumerationComparator. Anything unmatched, including a null attribute, gets
	 * StringComparator.
	 */
	public static Comparator<Object> createComparator(IQueryableAttribute attribute) {
		Class providerClass= null;
		
		if (attribute != null) {
			providerClass= (Class) fgProviders.get(attribute.getIdentifier());
		}
		
		if (providerClass == null && attribute != null) {
			String attributeType= attribute.getAttributeType();
			if (AttributeTypes.isListAttributeType(attributeType)) {
				attributeType= AttributeTypes.getContainedType(attributeType);
			}
			if (AttributeTypes.isEnumerationAttributeType(attributeType)) {
				providerClass= EnumerationComparator.class;
			} else {
				providerClass= (Class) fgProviders.get(attributeType);
			}
		}
		AttributeComparator comparator;
		if (providerClass == null) {
			comparator= new StringComparator();
		} else {
			try {
				comparator= (AttributeComparator) providerClass.newInstance();
			} catch (InstantiationException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		// init runs on every path, including the StringComparator fallback.
		comparator.init(attribute);
		return comparator;
	}
	
	public static <T> Comparator<T> reverseComparator(Comparator<T> comparator) {
		return new ReverseComparator<T>(comparator);
	}
	
	static class ReverseComparator<T> implements Comparator<T> {
		private final Comparator<T> fComparator;
		
		public ReverseComparator(Comparator<T> comparator) {
			fComparator= comparator;
		}
		
		public int compare(T o1, T o2) {
			int cmp= fComparator.compare(o1, o2);
			// Negates without overflow: cmp | (cmp >>> 1) keeps the sign and zero but turns
			// Integer.MIN_VALUE (0x80000000) into 0xC0000000, whose negation is positive. For
			// example, 1 gives -1, -1 gives 1, and 0 stays 0.
			return -(cmp | (cmp >>> 1));
		}
	}
	
}
