/*
 * Works out rank positions for one plan element among all elements of its plan. An element counts
 * as ranked only if its NEW_RANKING value is specified and is not UNRANKED. Its displayed number
 * comes from the HUMAN_READABLE_NEW_RANKING attribute. getLargestAssignableRank gives the highest
 * rank the element may take. getNewNeighbors finds the ranked elements that should sit just before
 * and after a target rank. moveItemToFinalPosition passes those two elements to
 * NewRankCalculator's integer-based move.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.shared.client.internal.model.PlanModel;
import com.ibm.team.apt.shared.client.internal.model.attributes.HumanReadableNewRankingAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.NewRankingAttribute;
import com.ibm.team.apt.shared.ui.internal.sorting.NewRankCalculator;

public class ExplicitRankingGadgetHelper extends DojoObject {
	private IPlanElement fPlanElement;

	public ExplicitRankingGadgetHelper(IPlanElement element) {
		this.fPlanElement = element;
	}
	
	/**
	 * Shows the browser's confirm dialog about a ranking gap; returns true only when the user
	 * accepts.
	 */
	public boolean confirmUseHighestRank(int highestRank){
		return BrowserEnvironment.window.confirm(
				NLS.bind("The number entered creates a gap in the plan ranking." +
						" Proceed with assigning the next available rank (${0}) to the plan item?", 
						highestRank));
	}

	/**
	 * Example: with 4 ranked elements, the result is 5 if this element is unranked, since ranking
	 * it adds one. It is 4 if the element is already one of the 4.
	 */
	public int getLargestAssignableRank() {
		IPlanElement[] result = fPlanElement.getPlanModel().getPlanModel().getAllPlanElements();
		int numberOfRankedElements = 0;
		for (IPlanElement planElement : result){
			if (isRanked(planElement)){
				numberOfRankedElements++;
			}
		}
		
		// check to see if the item is going to get ranked when we are done
		if (!isRanked(fPlanElement)){
			numberOfRankedElements++;
		}
		return numberOfRankedElements;
	}

	public void moveItemToFinalPosition(int finalItemRank) {
		// Either neighbor may be null at the ends of the ranking, for example when the target rank
		// is 1.
		Neighbors neighbors = getNewNeighbors(finalItemRank);	
		NewRankCalculator.fromPlan(fPlanElement.getPlanModel()).moveItemIntegerBased(fPlanElement,
				neighbors.predecessor, neighbors.successor);
	}
	
	public static class Neighbors{
		public Neighbors(IPlanElement predecessor, IPlanElement successor) {
			this.predecessor = predecessor;
			this.successor = successor;
		}
		public IPlanElement predecessor;
		public IPlanElement successor;
	}
	
	public Neighbors getNewNeighbors(int rank) {
		IPlanElement[] allPlanElements = ((PlanModel)fPlanElement.getPlanModel()).getAllPlanElements();
		// The moving element is left out so that its own current rank is never chosen as a
		// neighbor.
		IPlanElement[] rankedElementList = getRankedElements(allPlanElements, fPlanElement);
		
		String oldValue = getNumericRank(fPlanElement);
		// True when the element is unranked or is moving to a smaller number, meaning up the
		// ranking.
		boolean finalRankIsLower =  (oldValue == null || rank < JSNumbers.parseInt(oldValue));
		
		// Example: moving from 7 to 3 looks for neighbors at 2 and 3, so the current holder of 3
		// ends up after the element. Moving from 2 to 5 looks for 5 and 6; with the element
		// excluded, the items at 3 to 5 each close up by one.
		int expectedRankOfPredecessor = finalRankIsLower ? rank-1 : rank;
		int expectedRankOfSuccessor = expectedRankOfPredecessor + 1;
		
		IPlanElement closestPredecessor = null;
		// The starting values lie below and above every possible rank, so any matching element
		// replaces them.
		int closestPredecessorRank = -1;
		
		IPlanElement closestSuccessor = null;
		int closestSuccessorRank = rankedElementList.length + 2;  // bigger than the bigest possible given value
		
		// search through and pick out the pred and succ such that the are right around this item		
		for (IPlanElement element : rankedElementList) {
			int elementRank = JSNumbers.parseInt(getNumericRank(element));
			
			// Keeps the highest rank at or below the expected predecessor rank. Gaps are allowed,
			// and if nothing qualifies the predecessor stays null.
			if (elementRank <= expectedRankOfPredecessor) {
				if (elementRank > closestPredecessorRank) {
					closestPredecessorRank = elementRank;
					closestPredecessor = element;
				}
			}

			// Likewise keeps the lowest rank at or above the expected successor rank.
			if (elementRank >= expectedRankOfSuccessor) {
				if (elementRank < closestSuccessorRank) {
					closestSuccessorRank = elementRank;
					closestSuccessor = element;
				}
			}
			
			// if we have already gotton the element we want, get out of the loop early
			if (closestPredecessorRank == expectedRankOfPredecessor &&
				closestSuccessorRank == expectedRankOfSuccessor) {
				break;
			}			
		}
		return new Neighbors(closestPredecessor, closestSuccessor);
	}
	
	private String getNumericRank(IPlanElement element) {
		HumanReadableNewRankingAttribute.RankInfo rankingAttributeValue = (HumanReadableNewRankingAttribute.RankInfo) element.getAttributeValue(IPlanItem.HUMAN_READABLE_NEW_RANKING);
		// Returns null for an element with no human-readable ranking value.
		return rankingAttributeValue == null ? null : rankingAttributeValue.getAbsoluteRank();
	}

	private IPlanElement[] getRankedElements(IPlanElement[] elements, final IPlanElement sourceElement) {
		return dojo.filter(elements, new dojo.Selector<IPlanElement>() {
			public boolean select(IPlanElement element,
					int index, IPlanElement[] elements) {
				if (!element.getIdentifier().equals(sourceElement.getIdentifier())) { 
					return isRanked(element);
				}
				return false;
			}});
	}

	private boolean isRanked(IPlanElement element) {
		NewRankingAttribute.Value rankingAttributeValue = (NewRankingAttribute.Value) element
				.getAttributeValue(IPlanItem.NEW_RANKING);
		// A null value is treated as unranked.
		return rankingAttributeValue != null && rankingAttributeValue.isSpecified() 
				&& !rankingAttributeValue.equals(NewRankingAttribute.Value.UNRANKED);
	}
}
