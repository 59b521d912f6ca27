package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.shared.client.internal.model.attributes.HumanReadableNewRankingAttribute;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

public class RankFormatter extends DojoObject {

	public RankFormatter() {
		super();
	}

	/*
	 * Determines whether the specified Rank value is the default value of Rank
	 */
	public static boolean isDefaultValue(Object value) {
			// A null value counts as default. A relative rank is never default. An absolute rank
			// is default only when it carries no absolute value.
			HumanReadableNewRankingAttribute.RankInfo rank = (HumanReadableNewRankingAttribute.RankInfo)value;
			if (rank != null &&
					(! rank.isAbsoluteRank() ||
					 rank.getAbsoluteRank() != null)) {
				return false;
			}
			return true;
		}

	/*
	 * Get the human-readable ranking value as a string. The read accessor may be null
	 * (common for rendering operations), in which case the view model is read to resolve relative ranks.
	 */
	public static String getFormattedRank(HumanReadableNewRankingAttribute.RankInfo rankInfo, IViewEntry<?> viewEntry, IViewModelReader readAccessor) {
		// Default or missing ranks show as "-" before any model lookup.
		if (isDefaultValue(rankInfo)) {
			return "-";
		}
		
		// If the human readable rank is absolute return that value
		if (rankInfo.isAbsoluteRank()) {
			return rankInfo.getAbsoluteRank();
		}
		
		// Without an accessor, a read is opened on the row's own view model to walk the parents.
		if (readAccessor == null) {
			return resolveRelativeRank(rankInfo,viewEntry);
		}
		
		return resolveRelativeRankWithAccessor(rankInfo,viewEntry,readAccessor);
	}

	/*
	 * Create a rank by looking at the parent of the current viewEntry, and getting its formatted rank.
	 */
	private static String resolveRelativeRank(final HumanReadableNewRankingAttribute.RankInfo rank, final IViewEntry<?> rowEntry) {
		return (String)rowEntry.getModel().readModel(new IViewModelReadFunction<String,RuntimeException>(){

			@Override
			public String run(IViewModelReader readAccessor)
					throws RuntimeException {
				return resolveRelativeRankWithAccessor(rank, rowEntry, readAccessor);
			}
			
		});
	}

	/*
	 * Create a rank by looking at the parent of the current viewEntry, and getting its formatted rank.
	 */
	private static String resolveRelativeRankWithAccessor(HumanReadableNewRankingAttribute.RankInfo rank, IViewEntry<?> rowEntry, IViewModelReader readAccessor) {
		if (rank.isAbsoluteRank()) {
			return rank.getAbsoluteRank();
		}
		// The dotted form depends on the row's parent in the view tree, not only on the plan data.
		IViewEntry<?> viewParent = readAccessor.getParent(rowEntry);
		if (viewParent == null || !(viewParent.getElement() instanceof IPlanElement)) {
			// A top-level row, or a parent that is not a plan element, cannot anchor a relative
			// rank.
			return "?"; //$NON-NLS-1$
		}
		IPlanElement parentElement = (IPlanElement)viewParent.getElement();
		HumanReadableNewRankingAttribute.RelativeRank[] relativeRank = rank.getRelativeRank();
		for (int index = 0; index < relativeRank.length; ++index) {
			HumanReadableNewRankingAttribute.RelativeRank candidateRank = relativeRank[index];
			// Only the entry for the current view parent counts; the item may list entries for
			// several parents.
			if (candidateRank.fParentIdentifier.equals(parentElement.getIdentifier())) {
				HumanReadableNewRankingAttribute.RankInfo parentRank = (HumanReadableNewRankingAttribute.RankInfo)parentElement.getAttributeValue(IPlanItem.HUMAN_READABLE_NEW_RANKING);
				// The parent's rank is resolved first, so a parent ranked "2" and a child rank of
				// 3 yield "2.3". Nesting recurses once per level.
				return resolveRelativeRankWithAccessor(parentRank,viewParent,readAccessor) + "." + candidateRank.fChildRank; //$NON-NLS-1$
				
			}
		}
		// this shouldn't happen
		Console.log("Error resolving rank. View model and plan model are inconsistent.");
		// When no relative entry matches the view parent, the result is an empty label.
		return ""; //$NON-NLS-1$
	}

}
