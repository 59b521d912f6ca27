/*
 * Toggles the visibility restriction (isFiltered) on every selected category. The direction is
 * taken from the state of this action's own row. canHandle requires a non-empty selection that
 * includes this row. handle copies the selection into an array, passes it to
 * CategoriesActionHelper.filterAllItems inside a model update, and marks the model as having
 * pending changes. getName picks one of four labels from the row's filtered state and
 * fToggleVisibilityAction.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesActionHelper.CategoriesAction;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesModel.CategoryEntry;

/**
 * Action to toggle the visibility restriction of all selected categories.
 */
public class CategoriesFilterAllAction extends CategoriesAction {

	/**
	 * Id
	 */
	private static final String ID = Types.getName(CategoriesFilterAllAction.class);
	/**
	 * True by default from the constructor, giving the "Selected Categories" labels.
	 * setToggleVisiblityAction(false) switches getName to the single-category wording.
	 */
	private boolean fToggleVisibilityAction;
	
	/**
	 * Constructor
	 * 
	 * @param rowEntry
	 */
	public CategoriesFilterAllAction(IViewEntry<CategoryEntry> rowEntry) {
		this.fRowEntry = rowEntry;  
		setCanHandle(true);	
		fToggleVisibilityAction = true;
		setName("Hide Selected Categories Visibility from All but Members of this Team");
	}

	public String getId() {
		return ID;
	}

	@Override
	public String getName() {
		// Without a row, the name set in the constructor is returned.
		if (this.fRowEntry == null)
			return super.getName();
		
		// Worked case: the row is filtered and the flag is false, so the label is "Restore
		// Category Visibility to All Teams"; with the flag true it would be the "Selected
		// Categories" form.
		if (((CategoryEntry)this.fRowEntry.getElement()).fCategory.isFiltered) {
			if (!this.fToggleVisibilityAction) {
				return "Restore Category Visibility to All Teams";
			} else {
				return "Restore Selected Categories Visibility to All Teams";
			}
		} else {
			if (!this.fToggleVisibilityAction) {
				return "Hide Category Visibility from All but Members of this Team";
			} else {
				return "Hide Selected Categories Visibility from All but Members of this Team";
			}
		}
	}

	@Override
	public String getIconUrl() {
		return null;
	}

	/**
	 * @return true if this entry is part of a non-empty selection
	 */
	public boolean canHandle() {
		// null is not allowed
		if (fRowEntry == null || fRowEntry.getModel().getSelectedEntries().size() == 0)
			return false;
		
		// if the current selected entry is not included in the selection, we don't handle the action
		if (fRowEntry.getModel().getSelectedEntries().size() > 0 && !fRowEntry.getModel().isSelected(fRowEntry) )
			return false;		

		// The row is part of a non-empty selection. No other state, such as the filtered flag,
		// limits the action.
		return true;
	}
	
	public void handle() {
		if (canHandle()) {
			// The selection is copied into an array before the update starts, so the update
			// function works on a fixed set of rows.
			final IViewEntry[] selectedRows = (IViewEntry[]) fRowEntry.getModel().getSelectedEntries().toArray();
			if (selectedRows == null)
				return;
	        
			this.fRowEntry.getModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
		        public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
		       		// The selection size is checked again inside the update before any change is
		       		// made or pending changes are flagged.
		       		if (fRowEntry.getModel().getSelectedEntries().size() > 0) {
		       			// The target value is the negation of this row's own isFiltered. For
		       			// example, if this row is filtered, false is passed for all selected rows,
		       			// whatever their own state is.
		       			CategoriesActionHelper.filterAllItems(updateAccessor, selectedRows, !((CategoryEntry)fRowEntry.getElement()).fCategory.isFiltered);
	       				((CategoriesModel)fRowEntry.getModel().getInput()).setPendingChanges(true);
	       			}
		        	return null;
		        }
			});
		}
	}

	public int getStyle() {
		return 1;
	}
	
	public void setToggleVisiblityAction(boolean value) {
		fToggleVisibilityAction = value;
	}
}
