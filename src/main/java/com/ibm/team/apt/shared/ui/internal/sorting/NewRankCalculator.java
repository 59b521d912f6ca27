package com.ibm.team.apt.shared.ui.internal.sorting;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.shared.client.internal.model.attributes.NewRankingAttribute;

/**
 * Ranks the elements of a plan through the plan's rank attribute ({@link IPlanItem#NEW_RANKING}).
 */
public class NewRankCalculator<T extends IPlanElement> extends DojoObject {

	private final NewRankingAttribute fRankingAttribute;

	private NewRankCalculator(NewRankingAttribute rankingAttribute) {
		fRankingAttribute= rankingAttribute;
	}

	public static <T extends IPlanElement> NewRankCalculator<T> fromPlan(IPlanModel planModel) {
		return new NewRankCalculator<T>((NewRankingAttribute) planModel.<NewRankingAttribute.Value> findAttribute(IPlanItem.NEW_RANKING));
	}

	/**
	 * Moves the element to the place between its new neighbours, as the user asked for by typing
	 * its new rank number. A <code>null</code> neighbour stands for the start or the end of the
	 * ranking. The element keeps its rank when that already lies between the neighbours' ranks;
	 * else it gets a rank between them, and an unranked element is ranked that way.
	 */
	public void moveItemIntegerBased(T element, T predecessor, T successor) {
		NewRankingAttribute.Value predecessorRank= predecessor != null ? fRankingAttribute.getValue(predecessor) : null;
		NewRankingAttribute.Value successorRank= successor != null ? fRankingAttribute.getValue(successor) : null;
		fRankingAttribute.setRankIfNecessary(predecessorRank, successorRank, element);
	}
}
