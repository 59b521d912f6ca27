package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.apt.api.client.IAttributeValueComparator;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.shared.client.internal.model.PlanModel;
import com.ibm.team.apt.shared.client.internal.model.util.ITreeHelper;

/**
 * Ranks plan elements for display from NEW_RANKING. With no reference attribute the ranks are flat
 * numbers. With one they are dotted paths such as "2.3". An element gets one relative rank per
 * parent when it has several parents or its parent was itself ranked relatively.
 */
public class HumanReadableNewRankingAttribute extends SharedPlanningAttribute<HumanReadableNewRankingAttribute.RankInfo> implements IPlanningAttributeDependent, IPlanningAttributeListener {

	/**
	 * A rank that holds only inside one parent, so an element under several parents carries one of
	 * these per parent.
	 */
	public static class RelativeRank extends DojoObject {
		public String fChildRank; //relative to parent
		public String fParentIdentifier; //identifier of parent element

		public RelativeRank(String childRank, IPlanElement parentElement) {
			fChildRank = childRank;
			fParentIdentifier = parentElement.getIdentifier();
		}
	}

	/**
	 * Holds possible rank information for an element.
	 * If for instance relative rank information for a parent is available, this parent assigns relative ranks for all its children
	 */
	public static class RankInfo extends DojoObject {
		/**
		 * Exactly one kind applies: relative when fRelativeRank is non-null, otherwise absolute.
		 * In flat ranking the absolute rank is null for elements without a specified NEW_RANKING.
		 */
		private final String fAbsoluteRank;
		private final RelativeRank[] fRelativeRank;

		public RankInfo(String absoluteRank, RelativeRank[] relativeRank) {
			fAbsoluteRank = absoluteRank;
			fRelativeRank = relativeRank;
		}

		public boolean isRelativeRank(){
			return fRelativeRank != null;
		}

		public boolean isAbsoluteRank() {
			return fRelativeRank == null;
		}

		public String getAbsoluteRank() {
			return fAbsoluteRank;
		}

		public RelativeRank[] getRelativeRank() {
			return fRelativeRank;
		}
	}

	/**
	 * fHasBeenRanked is reset at the start of every hierarchical pass. A true value means the
	 * element was already reached under another parent in the same pass.
	 */
	public static class SortablePlanElement extends DojoObject {
		public IPlanElement fElement;
		public NewRankingAttribute.Value fRanking;
		public RankInfo fHumanReadableRanking;
		public boolean fHasBeenRanked;

		public SortablePlanElement(IPlanElement element, NewRankingAttribute.Value ranking, RankInfo humanReadableRanking) {
			fElement = element;
			fRanking = ranking;
			fHasBeenRanked = false;
			fHumanReadableRanking = humanReadableRanking;
		}
	}

	private static class RankComparator extends DojoObject implements IAttributeValueComparator {
		@Override
		public int compareTo(final IPlanElement a, final IPlanElement b) {
			final NewRankingAttribute.Value a_ranking = (NewRankingAttribute.Value) a.getAttributeValue(IPlanItem.NEW_RANKING);
			final NewRankingAttribute.Value b_ranking = (NewRankingAttribute.Value) b.getAttributeValue(IPlanItem.NEW_RANKING);
			// The result is negated, so the order is the reverse of Value.compareTo. An element
			// with a ranking comes before one without.
			return -compareRank(a_ranking, b_ranking);
		}

		private int compareRank(final NewRankingAttribute.Value a_ranking, final NewRankingAttribute.Value b_ranking) {
			if(a_ranking != null) {
				if(b_ranking != null) {
					return a_ranking.compareTo(b_ranking);
				}
				return 1;
			}

			if(b_ranking != null) {
				return -1;
			}

			return 0;
		}
	}

	private static class RootsAndDescendants {
		public JSArray<SortablePlanElement> roots;
		public JSArray<SortablePlanElement> descendants;
	}

	/**
	 * Flag indicating whether multiple parents are supported by the current reference attribute
	 */
	private boolean fMultipleParentsSupported = false;

	private final RankComparator fRankComparator = new RankComparator();

	public HumanReadableNewRankingAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext planContext) {
		super(description, planningClient, planContext);
		fPlanElements = new JSArray<SortablePlanElement>();
	}

	@Override
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		// The reference attribute is added only in hierarchical mode, so that parent changes reach
		// onChange.
		IPlanningAttributeIdentifier[] result = new IPlanningAttributeIdentifier[] { IPlanItem.ID, IPlanItem.NEW_RANKING };
		if(fReferenceAttribute != null) {
			JSArrays.push(result, fReferenceAttribute);
		}
		return result;
	}

	@Override
	public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
		fPlanModel = planModel;
		for(IPlanElement planElement: planElements) {
			NewRankingAttribute.Value ranking = (NewRankingAttribute.Value) planElement.getAttributeValue(IPlanItem.NEW_RANKING);
			int index = -1;

			// Existing entries are looked up only on refresh. Otherwise every element is appended,
			// and a repeated element would appear twice.
			if(Flag.contains(flags, Flag.Refresh)) {
				index = indexOf(planElement);
			}

			if(index != -1) {
				fPlanElements.get(indexOf(planElement)).fRanking = ranking;
			} else if(isNotPlanModel(planElement)) {
				// The placeholder absolute rank "0" gives rankChangeNotificationRequired an old
				// value to compare on the first delta pass.
				fPlanElements.push(new SortablePlanElement(planElement, ranking, new RankInfo("0", null))); //$NON-NLS-1$
			}
		}
		// A null delta builder writes ranks directly, without change notifications.
		assignHumanReadableRanking(null);
		future.callback(null);
	}

	private void assignHumanReadableRanking(IPlanModelDeltaBuilder deltaBuilder) {
		if(fReferenceAttribute == null) {
			assignFlatRanking(deltaBuilder);
		} else {
			assignHierarchicalRanking(deltaBuilder);
		}
	}

	private void assignFlatRanking(IPlanModelDeltaBuilder deltaBuilder) {
		sortPlanElements();
		int rank = 1;
		for(int i = 0; i < fPlanElements.length; i++) {
			final SortablePlanElement element = fPlanElements.get(i);
			// Only elements with a specified ranking use up a number. For example, specified,
			// unspecified, specified gives "1", null, "2".
			final String newRank = element.fRanking.isSpecified() ? (new StringBuilder().append(rank++).append("")).toString() : null; //$NON-NLS-1$
			setRankOfElement(deltaBuilder, element, new RankInfo(newRank, null));
		}
	}

	private void setRankOfElement(IPlanModelDeltaBuilder deltaBuilder, final SortablePlanElement element, final RankInfo newRank) {
		if(deltaBuilder == null) {
			element.fHumanReadableRanking = newRank;
			element.fElement.define(this, newRank);
		} else {
			// With a builder, unchanged ranks send no notification. The old rank must reach
			// changed() before fHumanReadableRanking is overwritten.
			if(rankChangeNotificationRequired(element.fHumanReadableRanking, newRank)) {
				element.fElement.define(this, newRank);
				deltaBuilder.changed(element.fElement, this, element.fHumanReadableRanking, newRank);
				element.fHumanReadableRanking = newRank;				
			}
		}
	}

	/**
	 * Determines whether a rank change happened in such a way that a rank change notification has to be send.
	 * This is not the case, if both ranks are AbsoluteRanks and correspond.
	 */
	private boolean rankChangeNotificationRequired(RankInfo oldRank, RankInfo newRank) {
		// Any relative rank counts as a change. Only two absolute ranks can be found equal.
		if(oldRank.isAbsoluteRank() && newRank.isAbsoluteRank()) {
			if(oldRank.getAbsoluteRank() != newRank.getAbsoluteRank()) {
				return true;
			}
		} else {
			return true; //at least one rank is relative.
		}
		return false;
	}

	/**
	 * Roots are elements with no parent under the reference attribute. When checkTree is set, the
	 * tree helper's roots that are still unplaced are added as well. Everything left becomes a
	 * descendant. Both lists come back sorted by fComparator.
	 */
	private RootsAndDescendants getRootAndDedscendants(boolean checkTree) {
		RootsAndDescendants value = new RootsAndDescendants();
		JSMap<SortablePlanElement> elementMap = new JSMap<SortablePlanElement>();
		for(SortablePlanElement sortablePlanElement: fPlanElements.toArray()) {
			sortablePlanElement.fHasBeenRanked = false; // initialize
			elementMap.put(sortablePlanElement.fElement.getIdentifier(), sortablePlanElement);
		}

		value.roots = new JSArray<SortablePlanElement>();
		for(SortablePlanElement element: (SortablePlanElement[]) elementMap.values()) {

			boolean noParents = false;
			// For RELATED, only references that qualify under isRelatedParent count as parents.
			if(RelatedAttributeUtils.isRelatedReference(fReferenceAttribute)) {
				if(!RelatedAttributeUtils.hasRelatedParents(element.fElement)) {
					noParents = true;
				}
			} else {
				final IReferences parentReferences = (IReferences) element.fElement.getAttributeValue(fReferenceAttribute);
				if(parentReferences == null || parentReferences.getReferences().length == 0) {
					noParents = true;
				}
			}
			if(noParents){
			
					value.roots.push(element);
					elementMap.remove(element.fElement.getIdentifier());
			}
		}

		if(checkTree) {
			for(IPlanElement root: fTreeHelper.getRoots()) {
				if(elementMap.contains(root.getIdentifier())) {
					value.roots.push((HumanReadableNewRankingAttribute.SortablePlanElement) elementMap.get(root.getIdentifier()));
					elementMap.remove(root.getIdentifier());
				}
			}
		}

		value.roots.sort(fComparator);
		// Descendants are sorted here so that each parent's child list in childMap is filled in
		// rank order. The sibling rank depends on that order.
		value.descendants = new JSArray<SortablePlanElement>((SortablePlanElement[]) elementMap.values());
		value.descendants.sort(fComparator);
		return value;
	}

	/**
	 * Orders by NEW_RANKING and breaks ties by ID, so equal rankings still sort in a fixed order.
	 */
	private JSArray.IComparator<SortablePlanElement> fComparator = new JSArray.IComparator<SortablePlanElement>() {

		@Override
		public int compare(SortablePlanElement left, SortablePlanElement right) {
			int result = left.fRanking.compareTo(right.fRanking);
			if(result == 0) {
				final int leftId = (Integer) left.fElement.getAttributeValue(IPlanItem.ID);
				final int rightId = (Integer) right.fElement.getAttributeValue(IPlanItem.ID);
				result = leftId - rightId;
			}
			return result;
		}

	};

	private void assignHierarchicalRanking(IPlanModelDeltaBuilder deltaBuilder) {
		sortPlanElements();

		// Tree-helper roots are added only on a full pass, not when applying a delta.
		final RootsAndDescendants rootsAndDescendants = getRootAndDedscendants(deltaBuilder == null);

		JSMap<JSArray<SortablePlanElement>> childMap = new JSMap<JSArray<SortablePlanElement>>();
		for(SortablePlanElement descendant: rootsAndDescendants.descendants.toArray()) {
			IReference[] parentReferences;
			if(RelatedAttributeUtils.isRelatedReference(fReferenceAttribute)) {
				// For related, ensure we find only references to parent elements
				parentReferences = RelatedAttributeUtils.getRelatedParentRefs(descendant.fElement);
			} else {
				final IReferences parentReferenceList = (IReferences) descendant.fElement.getAttributeValue(fReferenceAttribute);
				parentReferences = parentReferenceList.getReferences();
			}
			
			for(IReference parent: parentReferences) {
				// childMap is keyed by item id. assignRankRecursive looks children up by
				// getIdentifier(), so the two must match for children to be found.
				String parentItemId = parent.getItemHandle() == null ? null : parent.getItemHandle().getItemId();
				JSArray<SortablePlanElement> childrenOfParent = (JSArray<SortablePlanElement>) childMap.get(parentItemId);
				if(childrenOfParent == null) {
					childrenOfParent = new JSArray<SortablePlanElement>();
					childMap.put(parentItemId, childrenOfParent);
				}
				// A descendant with several parents is listed under each of them.
				childrenOfParent.push(descendant);
			}
		}

		assignRankRecursive(rootsAndDescendants.roots, new SortablePlanElement[0], childMap, deltaBuilder);
	}

	/**
	 * Ranks depth-first. ancestorElements holds the current path from the root; it is pushed
	 * before each recursion and popped after it.
	 */
	private void assignRankRecursive(JSArray<SortablePlanElement> elements, SortablePlanElement[] ancestorElements, JSMap<JSArray<SortablePlanElement>> childMap, IPlanModelDeltaBuilder deltaBuilder) {
		final SortablePlanElement parentElement = ancestorElements.length == 0 ? null : ancestorElements[ancestorElements.length - 1];
		for(int index = 0; index < elements.length; index++) {
			final SortablePlanElement element = elements.get(index);
			// Reference cycles would otherwise recurse without end.
			if(elementIsOwnAncestor(element, ancestorElements)) {
				continue; //don't assign ranking to ancestor, since this would lead to endless recursions.
			}

			// The sibling rank is the 1-based position in the sorted list. Unspecified elements
			// still take up a position but show "-". For example, the third child gets "3".
			final String siblingRank = element.fRanking.isSpecified() ? JSNumbers.toString(index + 1) : "-"; //$NON-NLS-1$
			RankInfo rank;

			if((parentElement != null) && (requiresRelativeRank(parentElement) || hasMultipleParents(element.fElement))) {
				// there are two cases, in which we need to calculate relative rankings:
				// 1. if the parent has been ranked relatively
				// 2. if the child has multiple parents

				final RelativeRank relativeRank = new RelativeRank(siblingRank, parentElement.fElement);

				if(!element.fHasBeenRanked) {
					// if the element has not been ranked, assign relative rank to element
					rank = new RankInfo(null, new RelativeRank[] {relativeRank });
				} else {
					// we've ranked this element before, which means it had multiple parents
					// now add relative rank to get more parent elements to this
					//(Note that it's not necessary to get the current HumanReadableNewRanking attribute from the deltaBuilder, since in case of multiple parents there's always
					//the same parents relative ranking)
					RankInfo currentRankInfo = (RankInfo) element.fElement.getAttributeValue(IPlanItem.HUMAN_READABLE_NEW_RANKING);
					// On a later visit the new relative rank is appended in place to the array of
					// the already defined value.
					if(currentRankInfo.fRelativeRank != null) {
						JSArrays.push(currentRankInfo.fRelativeRank, relativeRank);
					}

					rank = currentRankInfo; //reassign rank
				}
			} else {
				// element itself can always be assigned an absolute ranking
				String newAbsoluteRank = parentElement == null ? siblingRank : new StringBuilder(String.valueOf(parentElement.fHumanReadableRanking.getAbsoluteRank())).append(".").append(siblingRank).toString(); //$NON-NLS-1$
				rank = new RankInfo(newAbsoluteRank, null);
			}

			setRankOfElement(deltaBuilder, element, rank);

			// assign rank to the current element
			element.fHasBeenRanked = true;

			// handle rank of all children
			JSArray<SortablePlanElement> children = childMap.get(element.fElement.getIdentifier());
			if(children != null) {
				JSArrays.push(ancestorElements, element);
				assignRankRecursive(children, ancestorElements, childMap, deltaBuilder);
				JSArrays.pop(ancestorElements);
			}
		}
	}

	private boolean elementIsOwnAncestor(final SortablePlanElement element, SortablePlanElement[] ancestorElements) {
		for(int index = 0; index < ancestorElements.length; index++) {
			if(element == ancestorElements[index]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Once a parent is relative, all of its descendants are ranked relatively too.
	 */
	private boolean requiresRelativeRank(SortablePlanElement parentElement) {
		return (parentElement != null && parentElement.fHumanReadableRanking.isRelativeRank());
	}

	private boolean isNotPlanModel(IPlanElement planElement) {
		return !(planElement instanceof IPlanModel);
	}

	@Override
	public void onChange(IPlanModelDeltaBuilder deltaBuilder, IPlanElementDelta delta) {
		if(delta.getAttributeDelta(IPlanItem.NEW_RANKING) != null) {
			// Only the cached ranking is updated here; a full re-ranking follows.
			fPlanElements.get(indexOf(delta.getPlanElement())).fRanking = (NewRankingAttribute.Value) delta.getAttributeDelta(IPlanItem.NEW_RANKING).getNewValue();
		} else if(!hasStructureChange(delta)) {
			return;
		}
		assignHumanReadableRanking(deltaBuilder);
	}

	private boolean hasStructureChange(IPlanElementDelta delta) {
		if(fReferenceAttribute == null) {
			return false;
		}
		if(delta.getAttributeDelta(fReferenceAttribute) != null) {
			return true;
		}
		return false;
	}

	private int indexOf(IPlanElement planElement) {
		for(int i = 0; i < fPlanElements.length; i++) {
			if(fPlanElements.get(i).fElement == planElement) {
				return i;
			}
		}
		return -1;
	}

	private void sortPlanElements() {
		// The model receives this same sorted array.
		fPlanElements.sort(fComparator);
		((PlanModel) fPlanModel).setSortedPlanElements(fPlanElements);
	}

	@Override
	public RankInfo getValue(IPlanElement receiver) {
		// Deferred re-ranking after setReferenceAttribute. It runs without notifications on the
		// next read.
		if(fReferenceAttributeChanged) {
			fReferenceAttributeChanged = false;
			assignHumanReadableRanking(null);
		}
		return super.getValue(receiver);
	}

	private ITreeHelper fTreeHelper;
	private JSArray<SortablePlanElement> fPlanElements;
	private IPlanModel fPlanModel;
	private IPlanningAttributeIdentifier fReferenceAttribute = null;
	private boolean fReferenceAttributeChanged = false;

	/**
	 * Sets the attribute to used to define the structure in a hierarchical ranking. This may either be the parent attribute or a list attribute such as
	 * related or a category attribute.
	 * 
	 * @param referenceAttribute
	 *            attribute to be used for hierarchy ranking or null if flat ranking is to be assigned
	 */
	public void setReferenceAttribute(IPlanningAttributeIdentifier referenceAttribute, ITreeHelper treeHelper) {
		// The tree helper is replaced even when the reference attribute stays the same.
		fTreeHelper = treeHelper;
		if(!useHierarchicalRanking(referenceAttribute)) {
			referenceAttribute = null;
		}
		if(referenceAttribute != fReferenceAttribute) {
			fReferenceAttributeChanged = true;
			fReferenceAttribute = referenceAttribute;
			if(fPlanModel != null) { // may be called at an early stage when the plan model is not yet initialized
				((PlanModel) fPlanModel).updateDependenciesForAttribute(getId());
			}
			// PARENT allows at most one parent; any other reference attribute may give several.
			fMultipleParentsSupported = referenceAttribute != null && !referenceAttribute.getId().equals(IPlanItem.PARENT.getId());
		}
	}

	/**
	 * Determines if hierarchical ranking is required in a given reference attribute configuration.
	 * 
	 * @param referenceAttribute
	 *            this may either be the parent attribute or a list attribute such as related or a category attribute.
	 * @return <code>boolean</code> true if hierarchical ranking is required for the given reference attribute.
	 */
	private boolean useHierarchicalRanking(IPlanningAttributeIdentifier referenceAttribute) {
		return referenceAttribute != null;
	}

	private boolean hasMultipleParents(IPlanElement element) {
		// Always false when the reference attribute is PARENT or absent.
		if(!fMultipleParentsSupported) {
			return false;
		}
		IReference[] parentReferences;

		if(RelatedAttributeUtils.isRelatedReference(fReferenceAttribute)) {
			// For related, ensure we find only references to parent elements
			parentReferences = RelatedAttributeUtils.getRelatedParentRefs(element);
		} else {
			IReferences parents = (IReferences) element.getAttributeValue(fReferenceAttribute);
			parentReferences = parents.getReferences();
		}
		return (parentReferences != null && parentReferences.length >= 1);
	}

	public IPlanningAttributeIdentifier getReferenceAttribute() {
		return fReferenceAttribute;
	}

	@Override
	public <A> A getAdapter(Class<A> interfaceType) {
		// Exposes the NEW_RANKING comparator for sorting by this attribute.
		if(interfaceType == IAttributeValueComparator.class) {
			return Types.cast(fRankComparator, interfaceType);
		}
		return super.getAdapter(interfaceType);
	}

}
