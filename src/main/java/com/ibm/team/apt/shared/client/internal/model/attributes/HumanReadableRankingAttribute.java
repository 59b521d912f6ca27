/*
 * Derives a consecutive, 1-based display rank for plan elements from their ranking values.
 * initialize records each element's ranking in a shared list, sorts it and defines a rank on every
 * element. onChange later updates one element's ranking from a delta, re-sorts the list and
 * reports each changed rank to the delta builder. Elements whose ranking is not specified get null
 * and do not use up a number. Ties in ranking are broken by the element's ID attribute, so both ID
 * and RANKING are declared as dependencies.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.util.JSArray;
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

/**
 * A planning attribute, that provides a human readable ranking attribute based
 * on the RankingAttribute's ranking value. The human readable ranking is used
 * for providing a meaningful presentation of planning elements in the UI. It is
 * updated dynamically.
 */
public class HumanReadableRankingAttribute extends SharedPlanningAttribute<Integer>
    implements IPlanningAttributeDependent,	// depends on rank and id
        IPlanningAttributeListener				// plan must notify us when their ranking attribute changed

{
	/**
	 * Pairs an element with its cached ranking and the display rank last defined on it; onChange
	 * compares new ranks against this cached rank.
	 */
	private static class SortablePlanElement {
		public IPlanElement fElement;
		public RankingAttribute.Value fRanking;
		public Integer fHumanReadableRanking;
		
		public SortablePlanElement(final IPlanElement fElement, final RankingAttribute.Value fRanking, final Integer fHumanReadableRanking) {
			this.fElement= fElement;
			this.fRanking= fRanking;
			this.fHumanReadableRanking= fHumanReadableRanking;
		}
	}

	/**
	 * Shared by initialize and onChange and left in sorted order after either runs; entries are
	 * matched to elements by reference identity.
	 */
	private JSArray<SortablePlanElement> fPlanElements= new JSArray<SortablePlanElement>();

	/**
	 * Creates a new described attribute with the specified attribute
	 * description.
	 *
	 * @param description a non-null planning attribute description.
	 */
	public HumanReadableRankingAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext planContext) {
		super(description, planningClient, planContext);
	}

	/**
	 * @return a non-null array with (non-null) dependent planning
	 *         attribute identifiers.
	 */
	@Override
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		return new IPlanningAttributeIdentifier[] {
			IPlanItem.ID,
			IPlanItem.RANKING
		};
	}
	
	/** {@inheritDoc} */
	@Override
	public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, final Flag... flags) {
		for (final IPlanElement planElement : planElements) {
			final RankingAttribute.Value ranking= (RankingAttribute.Value)planElement.getAttributeValue(IPlanItem.RANKING);
			int index = -1;
			// An existing entry is looked up only on refresh, so without that flag every element
			// is appended as a new entry.
			if (Flag.contains (flags, Flag.Refresh)) {
				index= indexOf(planElement);
			}
			if (index != -1) {
				fPlanElements.get(indexOf(planElement)).fRanking= ranking;
			} else {
				final SortablePlanElement newElement= new SortablePlanElement(planElement, ranking, 0);
				
				fPlanElements.push(newElement);
			}
		}
		
		sortPlanElements();

		// Example: rankings A before B with C unspecified give A=1, B=2 and C=null, because the
		// counter advances only for specified rankings.
		int rank= 1;
		for (int i= 0; i < fPlanElements.length; ++i) {
			final SortablePlanElement element= fPlanElements.get(i);
			element.fHumanReadableRanking= element.fRanking.isSpecified() ? Integer.valueOf(rank++) : null;
			element.fElement.define(this, element.fHumanReadableRanking);
		}
		
		// The future completes synchronously, once every rank has been defined.
		future.callback(null);
	}

	/** {@inheritDoc} */
	@Override
	public void onChange(IPlanModelDeltaBuilder deltaBuilder, IPlanElementDelta delta) {
		// A delta without a ranking change leaves all display ranks as they are.
		if (delta.getAttributeDelta(IPlanItem.RANKING) == null) {
			return;
		}

		// The changed element must already be in the list from initialize, since indexOf returns
		// -1 for an element it does not hold.
		fPlanElements.get(indexOf(delta.getPlanElement())).fRanking= (RankingAttribute.Value)delta.getAttributeDelta(IPlanItem.RANKING).getNewValue();

		sortPlanElements();
		
		int rank= 1;
		for (int i= 0; i < fPlanElements.length; ++i) {
			final SortablePlanElement element= fPlanElements.get(i);
			final Integer newValue= element.fRanking.isSpecified() ? Integer.valueOf(rank++) : null;
			if (element.fHumanReadableRanking != newValue) {
				element.fElement.define(this, newValue);
				// The old rank is reported before the cached rank is overwritten, so the delta
				// carries both the old and the new value.
				deltaBuilder.changed(element.fElement, this, element.fHumanReadableRanking, newValue);
				element.fHumanReadableRanking= newValue;
			}
		}
	}

	/**
	 * Linear search by reference identity; returns -1 when the element is not held.
	 */
	private int indexOf(final IPlanElement planElement) {
		for (int i= 0; i < fPlanElements.length; ++i) {
			if (fPlanElements.get(i).fElement == planElement) {
				return i;
			}
		}
		return -1;
	}

	private void sortPlanElements() {
		fPlanElements.sort(new JSArray.IComparator<SortablePlanElement>() {
			@Override
			public int compare(final SortablePlanElement left, final SortablePlanElement right) {
				int result= left.fRanking.compareTo(right.fRanking);
				// Equal rankings fall back to ascending numeric ID; for example, IDs 7 and 12 give
				// 7-12 = -5, which places 7 first.
				if (result == 0) {
					final int leftId= (Integer)left.fElement.getAttributeValue(IPlanItem.ID);
					final int rightId= (Integer)right.fElement.getAttributeValue(IPlanItem.ID);
					result= leftId-rightId;
				}
				return result;
			}
		});
	}
}
