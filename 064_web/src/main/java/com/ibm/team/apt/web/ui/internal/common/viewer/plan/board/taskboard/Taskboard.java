package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.taskboard;

import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.common.workitem.IWorkflowStateGroup;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.AbstractBoard;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.LabelGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableColumn;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.TableRow;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.styled.StyledTableColumn;

/**
 * Board with one row per story plus a trailing empty row, and one story column placed ahead of the
 * workflow state group columns.
 */
public class Taskboard extends AbstractBoard {

	protected static final String STORY_CLASS = "story";
	protected static final String STORY_COLUMN_ID = "StoryColumn"; //$NON-NLS-1$

	private StyledTableColumn fStoryColumn;
	private TableRow fEmptyStoryRow;
	private JSMap<TaskboardStateGroupHeaderGadgetFactory> fHeaderGadgetFactoryMap = new JSMap<TaskboardStateGroupHeaderGadgetFactory>();

	protected static final String TASKBOARD_CSS_CLASS = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-board-taskboard-Taskboard";

	/**
	 * Constructor,
	 * @param id
	 * @param model
	 */
	public Taskboard(String id, IPlanModel model) {
		super(id, model);
		fBoard.setDefaultCellFactory(new TaskboardCellGadgetFactory(fModel));
		fBoard.addClass(TASKBOARD_CSS_CLASS);

		// add row for reference adding
		fEmptyStoryRow = fBoard.addRow(null, null);
	}

	@Override
	public TableColumn addStateGroup(StateGroupProperties stateGroupProperties) {
		// create story column
		if (fStoryColumn == null) {
			// Created on the first state group, whatever its kind, so it comes before every state
			// group column; later calls reuse it.
			fStoryColumn = fBoard.addColumn(STORY_COLUMN_ID, null, new LabelGadgetFactory(Messages.TASKBOARD_StoryColumnLabel), null);
			fStoryColumn.addClass(STORY_CLASS);
			fStoryColumn.addCellClass(STORY_CLASS);
			fStoryColumn.addClass("state-group");
		}

		// any state group other than a workflow state group maps to the story column
		if (!(stateGroupProperties.stateGroup instanceof IWorkflowStateGroup)) return fStoryColumn;

		return super.addStateGroup(stateGroupProperties);
	}

	/**
	 * Add a row for the given story, or return the existing one.
	 *
	 * @param story
	 */
	public TableRow addStory(PlanElement story) {

		// null story means the empty row used as drop target for adding plan item references.
		if (story == null)
			return fEmptyStoryRow;

		// create a row for the story
		TableRow row = fBoard.getRow(story.getIdentifier());
		// The empty reference row made in the constructor must stay last, so new stories go just
		// before it: with 3 rows the new one goes at index 2 and the empty row moves to 3.
		if (row == null) {
			row = fBoard.addRow(story.getIdentifier(), fBoard.getRowCount() - 1); // add at end, last row is empty reference teaser row.
		}

		// set the data
		row.setData(story);

		// Data is reset on existing rows too, so calling again with an updated element refreshes
		// the row.
		return row;
	}

	public TableColumn getStoryColumn() {
		return fStoryColumn;
	}

	/**
	 * Lookup only: unlike addStory, this returns null for a story that has no row yet.
	 */
	public TableRow getRow(PlanElement story) {
		if (story == null)
			return fEmptyStoryRow;
		return fBoard.getRow(story.getIdentifier());
	}

	@Override
	protected IHTMLGadgetFactory<?> getStateGroupHeaderFactory(StateGroupProperties stateGroupProperties) {
		TaskboardStateGroupHeaderGadgetFactory gadgetFactory = new TaskboardStateGroupHeaderGadgetFactory(stateGroupProperties);
		// Keyed by state group id so setStateGroupProperties can find this header later; a second
		// header for the same id replaces the entry.
		fHeaderGadgetFactoryMap.put(stateGroupProperties.stateGroup.getId(), gadgetFactory);
		gadgetFactory.setProperties(stateGroupProperties);
		return gadgetFactory;
	}

	// adds the given excluded counts to the header of the matching state group
	@Override
	public void setStateGroupProperties(StateGroupProperties stateGroupProperties) {
		TaskboardStateGroupHeaderGadgetFactory gadgetFactory = fHeaderGadgetFactoryMap.get(stateGroupProperties.stateGroup.getId());
		// Groups whose header was not made by getStateGroupHeaderFactory are ignored.
		if (gadgetFactory != null) {
			StateGroupProperties oldStateGroupProperties = gadgetFactory.getProperties();
			// accumulate into the old properties
			oldStateGroupProperties.excludedCount.total += stateGroupProperties.excludedCount.total;
			oldStateGroupProperties.excludedCount.visible += stateGroupProperties.excludedCount.visible;

			gadgetFactory.setProperties(oldStateGroupProperties);
			// If no header has been created yet, the counts still show later, because createGadget
			// reads the stored properties.
			if (gadgetFactory.getLastCreatedGadget() != null) {
				gadgetFactory.getLastCreatedGadget().setExcludedCount(oldStateGroupProperties.excludedCount);
			}
		}
	}
}
