package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.SelectionCell;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesModel.CategoryEntry;

/**
 * Cell Gadget to show the associated team area of the category element
 */
public class CategoriesAssociatedTeamAreasCell extends SelectionCell implements IKeyboardHandler {

	/**
	 * Associate action for this cell
	 */
	final CategoryAssociateAction fAssociateAction;

	/**
	 * Constructor
	 * 
	 * @param column
	 * @param rowEntry
	 * @param viewer
	 */
	public CategoriesAssociatedTeamAreasCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		// The action reads fRowEntry, so it is created only after the super constructor has run.
		super(column, (IViewEntry) rowEntry, viewer, null);
		this.fAssociateAction = new CategoryAssociateAction((IViewEntry<CategoryEntry>) this.fRowEntry);
	}
	
	/**
	 * Any click on the cell runs the associate action; canHandle is not checked here, and the
	 * method always returns false.
	 */
	public boolean onMouseClick(MouseEvent evt) {
		this.fAssociateAction.handle();
		return false;
	}

	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		// Rows that hold no CategoryEntry get an empty cell; every cast below relies on this
		// check.
		if (this.fRowEntry == null || !(this.fRowEntry.getElement() instanceof CategoryEntry))
			return;
		
		// if the associate action can not handle this category set noTeamArea styleClass 
		if (!this.fAssociateAction.canHandle()) {
			dojo.addClass(cellContainer, "noTeamArea");
		} else {
			if (dojo.hasClass(cellContainer, "noTeamArea"))
				dojo.removeClass(cellContainer, "noTeamArea");
		}
		
		// The container may already carry classes, so "archived" is cleared first and then set
		// only from the current state.
		dojo.addClass(cellContainer, "associatedTeamArea");
		if (dojo.hasClass(cellContainer, "archived"))
			dojo.removeClass(cellContainer, "archived");

		
		CategoryEntry entry = (CategoryEntry) this.fRowEntry.getElement();
		if (entry.fCategory.isArchived) {
			dojo.addClass(cellContainer, "archived");
		}
		
		String name = "";
		String teamAreaId = entry.getCurrentTeamAreaId();
		String defaultTeamAreaId = ((CategoryEntry)this.fRowEntry.getElement()).fCategory.defaultTeamArea;
			
		// A missing or empty team area means the category falls back to the project area, which
		// renders its own text and style.
		if (teamAreaId == null || teamAreaId.length() == 0) {
			setProjectAreaAsTeamArea(cellContainer);
			return;
		}
		
		// outside the first timeline the default team area is marked with [default]
		int timeLine = ((CategoriesModel)getViewModel().getInput()).getSelectedTimelineIndex();
		// Index 0 is the first timeline, where no [default] marker is shown; e.g. on timeline 1 a
		// category set to its default team area shows "<name path> [default]" in archived style.
		if (timeLine > 0 && teamAreaId.equals(defaultTeamAreaId)) {
			// set the selected team area and default
			name = ((CategoriesModel)getViewModel().getInput()).getTeamAreaNamePath(defaultTeamAreaId);

			name += " [default]";
			dojo.place(dojo.doc.createTextNode(name), cellContainer);
			// show it with the archived style
			if (!dojo.hasClass(cellContainer, "archived"))
				dojo.addClass(cellContainer, "archived");
			return;
		} 

		name = ((CategoriesModel)getViewModel().getInput()).getTeamAreaNamePath(teamAreaId);
		String catId = entry.fCategory.categoryId;
		CategoryEntry[] path = ((CategoriesModel)this.fRowEntry.getModel().getInput()).getAllCategoriesOnPath(catId);
		// The path ends with this category, so path[length - 2] is its parent; a path of one entry
		// never shows [inherited].
		if (path != null && path.length > 1 && teamAreaId == path[path.length - 2].getCurrentTeamAreaId()) {
			// If the category got the same team area as the parent then mark it as inherited
			name += " [inherited]";
			if (!dojo.hasClass(cellContainer, "archived"))
				dojo.addClass(cellContainer, "archived");
		}
		// An explicitly associated team area gets no suffix and keeps the normal style unless the
		// category itself is archived.
		dojo.place(dojo.doc.createTextNode(name), cellContainer);
	}
	
	/**
	 * @return true if the parent category has no team area, so the project area is inherited
	 */
	private boolean isProjectAreaInherited() {
		// True only when the parent is a category with no team area; a parent that is not a
		// category entry gives false.
		return (Boolean) getViewModel().readModel(new IViewModelReadFunction<Boolean, RuntimeException>() {
			public Boolean run(IViewModelReader readAccessor) throws RuntimeException {
				IViewEntry<?> parent = readAccessor.getParent(fRowEntry);
				if (!(parent.getElement() instanceof CategoryEntry))
					return false;
				
				if (((CategoryEntry)parent.getElement()).getCurrentTeamAreaId() == null || ((CategoryEntry)parent.getElement()).getCurrentTeamAreaId().length() == 0)
					return true;

				return false;
			}
		});
	}
	/**
	 * @param cellContainer
	 */
	private void setProjectAreaAsTeamArea(HTMLElement cellContainer) {
		String name = ((CategoriesModel)getViewModel().getInput()).getProjectAreaName();
		String defaultTeamAreaId = ((CategoryEntry)this.fRowEntry.getElement()).fCategory.defaultTeamArea;
		
		/*
		 *  [default] indicates this is the default team area
		 *  otherwise we check the inherited part
		 */
		int timeLine = ((CategoriesModel)getViewModel().getInput()).getSelectedTimelineIndex();
		// [default] takes precedence over [inherited], and a root category never shows
		// [inherited].
		if (timeLine > 0 && (defaultTeamAreaId == null || defaultTeamAreaId.length() == 0)) {
			name += " [default]";
		} else if (!((CategoryEntry)this.fRowEntry.getElement()).isRootCategory() && isProjectAreaInherited()) {
			name += " [inherited]";
		}
		dojo.place(dojo.doc.createTextNode(name), cellContainer);
		// The project area fallback is always shown in the archived style.
		if (!dojo.hasClass(cellContainer, "archived"))
			dojo.addClass(cellContainer, "archived");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler#onKeyDown(com.ibm.jdojo.dom.events.KeyboardEvent)
	 */
	public boolean onKeyDown(KeyboardEvent evt) {
		// Only Enter (key code 13) is handled: it runs the action, suppresses the default key
		// behaviour and reports the key as consumed.
		switch (evt.keyCode) {
			case 13: { // Enter
				this.fAssociateAction.handle();
				evt.preventDefault();
				return true;
			}
		}
		return false;
	}

}
