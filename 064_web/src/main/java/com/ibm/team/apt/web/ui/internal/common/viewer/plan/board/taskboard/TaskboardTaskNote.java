package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.taskboard;

import com.ibm.team.apt.api.ui.essentials.tags.CustomMarkerTag;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.CardColorizer;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.CardMenuCreator;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.CardOutplacedMarker;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.TaskNote;
import com.ibm.team.apt.web.ui.internal.util.CardSizeManager;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableCell;

/**
 * @internal
 *
 */
public class TaskboardTaskNote extends TaskNote {

	public TaskboardTaskNote(PlanElement workItem, CardSizeManager sizeMgr, IPropertyColumn[] groupPropertyAttrs, CardColorizer cardColorizer, CardMenuCreator menuCreator, CardOutplacedMarker cardOutplacedMarker, CustomMarkerTag[] customMarkerTags) {
		super(workItem, sizeMgr, groupPropertyAttrs, cardColorizer, menuCreator, cardOutplacedMarker, customMarkerTags);
	}

	/**
	 * Same shared helper as the cells, so drags from notes and drops onto cells follow one set of
	 * rules.
	 */
	protected TaskboardMoveHelper getBoardMoveHelper() {
		return TaskboardMoveHelper.INSTANCE;
	}

	/**
	 * Returns true if this note represents a plan item rather than a work item.
	 *
	 * If the column of the cell containing this note has no data, the note is a plan item.
	 */
	public boolean isPlanItem() {
		// Expects the note to sit in a TaskboardCellGadget inside a TableCell; canDrop in
		// TaskboardMoveHelper uses the result to give plan items empty drop feedback.
		if ( ((TableCell)((TaskboardCellGadget)this.getParent()).getParent()).getColumn().getData() == null)
			return true;
		return false;
	}
}
