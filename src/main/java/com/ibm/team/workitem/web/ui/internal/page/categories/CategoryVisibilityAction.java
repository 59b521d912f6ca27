/*
 * An action that flips whether a category is filtered to its team. The flip goes through
 * CategoriesActionHelper.filterItem inside an update transaction and marks pending changes.
 * fToggleVisibilityAction starts true; in that mode no icon is shown and the action is refused for
 * a selected row. When the flag is false, the icon is a checkbox showing isFiltered.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesActionHelper.CategoriesAction;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesModel.CategoryEntry;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;

public class CategoryVisibilityAction extends CategoriesAction {
	private static final String ID = Types.getName(CategoryVisibilityAction.class);
	private boolean fToggleVisibilityAction;
	
	public CategoryVisibilityAction(IViewEntry<CategoryEntry> rowEntry) {
		fRowEntry = rowEntry;
		setCanHandle(true);
		fToggleVisibilityAction = true;
    }
			
	public void setToggleVisiblityAction(boolean toggle) {
		fToggleVisibilityAction = toggle;
    }

	public String getId() {
		return ID;
	}

	public String getName() {
		// Both branches of the toggle flag return the same text, so the label depends only on
		// isFiltered.
		if (fRowEntry != null && ((CategoryEntry) fRowEntry.getElement()).fCategory.isFiltered) {
			if (!fToggleVisibilityAction)
				return "Restore Category Visibility to All Teams";
			return "Restore Category Visibility to All Teams";
        }
		if (!fToggleVisibilityAction)
			return "Hide Category Visibility from All but Members of this Team";
		return "Hide Category Visibility from All but Members of this Team";			 
	}

	public String getIconUrl() {
		if (fToggleVisibilityAction)
			return null;
		// The flag is false here, so the box is unchecked exactly when the category is not
		// filtered.
		if (fRowEntry != null && !(((CategoryEntry) fRowEntry.getElement()).fCategory.isFiltered ^ fToggleVisibilityAction))
			return ImagePool.CHECKBOX_UNCHECKED.toUri();
		
		return ImagePool.CHECKBOX_CHECKED.toUri();
	}
	
	public boolean canHandle() {
		if (fRowEntry == null)
			return false;
		// In toggle mode a selected row, within a non-empty selection, cannot run the action.
		if (fToggleVisibilityAction && fRowEntry.getModel().getSelectedEntries().size() > 0 
			&& fRowEntry.getModel().isSelected(fRowEntry))
				return false;
		return true;
	}
	public void handle() {
		if (canHandle()) {
			 fRowEntry.getModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
					public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
						// Passing the negated isFiltered value means every call flips visibility.
						CategoriesActionHelper.filterItem(updateAccessor, fRowEntry, !((CategoryEntry) fRowEntry.getElement()).fCategory.isFiltered);
						((CategoriesModel)fRowEntry.getModel().getInput()).setPendingChanges(true);	
						return null;
                    }});
        }
    }
	
	public int getStyle() {
		return 1;
    }
}
