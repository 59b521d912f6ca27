/*
 * A grid row for one team-area entry, with single-selection click handling. When its content is
 * rendered, it marks rows tagged with UnfilteredChildrenTag with a CSS class. A click clears every
 * other selection and toggles this row. Once a timeline index above zero is chosen, clicks on the
 * project-area row are ignored.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.tags.UnfilteredChildrenTag;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;

public class CategoriesTeamAreaGridRow extends GridRow implements IMouseClickHandler {

	/**
	 * Columns of the team-area grid; the identifier keys both the transformer's column and the
	 * factory's cell-class lookup, and the label is the header text.
	 */
	public static enum CategoriesTeamAreaColumns implements IMappable {
		TEAM_AREA("com.ibm.team.workitem.web.ui.columns.teamarea",  "Team Area"); //$NON-NLS-1$ //$NON-NLS-2$
		 
		
		private final String fId;
		private final String fLabel;

		private CategoriesTeamAreaColumns(String id, String label) {
			fId = id;
			fLabel = label;
		}

		public String getIdentifier() {
			return fId;
		}

		public String getLabel() {
			return fLabel;
		}
	}
	
	public CategoriesTeamAreaGridRow(IViewEntry<? extends IMappable> entry, IEntryColumn entryColumn, IViewModelReader readAccessor, IGridGadgetFactory gadgetFactory, GridViewer viewer) {
		super((IViewEntry) entry, entryColumn, readAccessor, gadgetFactory, viewer);
	}
	
	@Override
	protected HTMLElement doCreateContent() {
		// The class is toggled on or off from the tag each time content is created, so a row whose
		// tag went away loses the styling.
		HTMLElement result = super.doCreateContent();
		if(result != null) {
			dojo.toggleClass(result, "unfilteredChildren", fViewEntry.hasTag(UnfilteredChildrenTag.INSTANCE)); //$NON-NLS-1$
		}
		return result;
	}

	public boolean onMouseClick(MouseEvent event) {		
		IViewModel viewModel = fViewEntry.getModel();
		CategoriesModel dataModel = ((CategoriesModel) fViewEntry.getModel().getInput());		
		
		// With a timeline index above zero, a click on the row whose team-area item id equals the
		// project area id is consumed without changing any selection.
		if (dataModel.getSelectedTimelineIndex() > 0 && ((CategoriesModel.TeamAreaEntry) fViewEntry.getElement()).fTeamArea.itemId.equals(dataModel.getProjectAreaId()) ){
			return true;
		}

		// The old state must be read before the loop below clears all selections. Otherwise a
		// selected row would always read as unselected and could never be deselected by clicking
		// it. Example: row already selected, isSelected is true, the loop clears it, then it is
		// set to false.
		boolean isSelected = viewModel.isSelected(this.fViewEntry);
		if (fViewEntry.getModel().getSelectedEntries().size() > 0)	{
			//clear previous selection, we only allow one
			for (IViewEntry<?> categoryEntry : fViewEntry.getModel().getSelectedEntries())
				fViewEntry.getModel().setSelected(categoryEntry, false);
		}
			
		viewModel.setSelected(this.fViewEntry, !isSelected);
		
		return true;
	}
	

}
