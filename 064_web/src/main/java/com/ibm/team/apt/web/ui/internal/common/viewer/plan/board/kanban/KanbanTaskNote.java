/*
 * A board card for Kanban plans that behaves like a regular TaskNote but supplies Kanban move
 * rules. All other behaviour, including the constructor arguments, passes straight to TaskNote.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.kanban;

import com.ibm.team.apt.api.ui.essentials.tags.CustomMarkerTag;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.CardColorizer;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.CardMenuCreator;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.CardOutplacedMarker;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.TaskNote;
import com.ibm.team.apt.web.ui.internal.util.CardSizeManager;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;

/**
 * An extension of a regular task note, providing custom behavior for Kanban boards.
 */
public class KanbanTaskNote extends TaskNote {

	public KanbanTaskNote(PlanElement workItem, CardSizeManager cardSizeManager, IPropertyColumn[] attributes,
			CardColorizer cardColorizer, CardMenuCreator menuCreator, CardOutplacedMarker cardOutplacedMarker, CustomMarkerTag[] customTags) {
		super(workItem, cardSizeManager, attributes, cardColorizer, menuCreator, cardOutplacedMarker, customTags);
	}

	/**
	 * The shared KanbanMoveHelper instance decides card moves, the same one KanbanViewer returns,
	 * so cards and viewer apply one set of move rules.
	 */
	@Override
	protected KanbanMoveHelper getBoardMoveHelper() {
		return KanbanMoveHelper.INSTANCE;
	}

}
