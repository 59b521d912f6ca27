/*
 * Offers a "rank above" command for one plan entry. When run, it builds a rank calculator from the
 * plan model behind the entry's view model and ranks that entry above. It is never offered in
 * board plan modes, and its fuller availability check also requires the selected elements to be
 * plan items from one project area.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.shared.ui.internal.sorting.NewRankCalculator;
import com.ibm.team.apt.web.ui.internal.editor.config.ResolvedPlanMode;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

public class RankAboveAction extends PlanSelectionAction {
    public static final String ID = Types.getName(RankAboveAction.class);

	private final IViewEntry<?> fEntry;
	private final ResolvedPlanMode fPlanMode;
	
	
	public RankAboveAction(IViewEntry<?> entry, ResolvedPlanMode planMode) {
		super(entry);
		fEntry=entry;
		setIcon(EditorActionsImagePool.RANK_ABOVE);
		setName("Apply Rank Above");
		fPlanMode=planMode;
	}

	@Override
	public String getId() {
		return ID;
	}
	
	public int getStyle() {
		return 1;
	}

	@Override
	protected boolean computeCanHandle() {
		if (!isSingleSelection()) {
			return false;
		}
		
		JSArray<IPlanElement> elements=getSelectedElements();
		if (allPlanItems(elements) && allSameProjectArea(elements)){
			return true;
		}
		return false;
	}

	@Override
	public boolean canHandle() {
		// Board modes never offer the action; other modes require only a single selection, without
		// the plan item and project area checks done in computeCanHandle.
		if (!fPlanMode.isBoard()) {
		    return isSingleSelection();
		} 
		return false;
	}
	
	private NewRankCalculator getRankCalculator() {
	    // The view model's input is cast to IPlanModel, so the entry must belong to a plan view; a
	    // new calculator is built on each call.
	    return NewRankCalculator.fromPlan((IPlanModel)fEntry.getModel().getInput());
	}

	@Override
	public void handle() {
	    getRankCalculator().rankAbove(fEntry);
	}
}
