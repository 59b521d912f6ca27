/*
 * An action that flips a category's read access restriction. The flip goes through
 * CategoriesActionHelper.readAccessItem inside an update transaction and flags the model as having
 * pending changes. fToggleReadAccessAction starts true; in that mode no icon is shown and the
 * action is refused for a selected row. When the flag is false, the icon is a checkbox showing the
 * current state.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesActionHelper.CategoriesAction;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesModel.CategoryEntry;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;

public class CategoryReadAccessAction extends CategoriesAction {
	private static final String ID = Types.getName(CategoryReadAccessAction.class);
	private boolean fToggleReadAccessAction;
	
	public CategoryReadAccessAction(IViewEntry<CategoryEntry> rowEntry) {
		fRowEntry = rowEntry;
		setCanHandle(true);
		fToggleReadAccessAction = true;
    }
			
	public void setToggleReadAccessAction(boolean toggle) {
		fToggleReadAccessAction = toggle;
    }

	public String getId() {
		return ID;
	}

	public String getName() {
		// The label offers the opposite of the current isReadAccessEnabled value.
		if (fRowEntry != null && ((CategoryEntry) fRowEntry.getElement()).fCategory.isReadAccessEnabled)
			return "Restore Work Item Access to All Teams";
		return "Restrict Work Items Access to only Members of this Team";			 
	}

	public String getIconUrl() {
		if (fToggleReadAccessAction)
			return null;
		// A category with no current team area always shows an unchecked box.
		if (fRowEntry != null && fRowEntry.getElement() != null && ((CategoryEntry) fRowEntry.getElement()).getCurrentTeamAreaId() == null)
			return ImagePool.CHECKBOX_UNCHECKED.toUri();
		// The flag is false at this point, so the expression reduces to !isReadAccessEnabled.
		// Disabled shows unchecked and enabled shows checked.
		if (fRowEntry != null && !(((CategoryEntry) fRowEntry.getElement()).fCategory.isReadAccessEnabled ^ fToggleReadAccessAction))
			return ImagePool.CHECKBOX_UNCHECKED.toUri();
		
		return ImagePool.CHECKBOX_CHECKED.toUri();
	}
	
	public boolean canHandle() {
		if (fRowEntry == null)
			return false;
		// In toggle mode the action is refused when there is a selection and this row is part of
		// it.
		if (fToggleReadAccessAction && fRowEntry.getModel().getSelectedEntries().size() > 0 
			&& fRowEntry.getModel().isSelected(fRowEntry))
				return false;
		// Categories without a current team area cannot have their read access changed.
		if (fRowEntry.getElement() != null && ((CategoryEntry)fRowEntry.getElement()).getCurrentTeamAreaId() == null)
				return false;
		return true;
	}
	public void handle() {
		if (canHandle()) {
			 fRowEntry.getModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
					public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
						// The negated current value is passed, so each call flips the restriction.
						CategoriesActionHelper.readAccessItem(updateAccessor, fRowEntry, !((CategoryEntry) fRowEntry.getElement()).fCategory.isReadAccessEnabled);
						((CategoriesModel)fRowEntry.getModel().getInput()).setPendingChanges(true);	
						return null;
                    }});
        }
    }
	
	public int getStyle() {
		return 1;
    }
}
