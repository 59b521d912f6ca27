package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesActionHelper.CategoriesAction;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesModel.CategoryEntry;

/**
 * Action to disassociate all selected categories from their team areas.
 */
public class CategoriesDisassociateAllAction extends CategoriesAction {

	/**
	 * Id
	 */
	private static final String ID = Types.getName(CategoriesDisassociateAllAction.class);

	/**
	 * Constructor
	 * 
	 * @param rowEntry
	 */
	public CategoriesDisassociateAllAction(IViewEntry<CategoryEntry> rowEntry) {
		fRowEntry = rowEntry;  
		setCanHandle(true);	 
		// No icon is set; getIconUrl() returns null.
		setName("Disassociate All Selected");
	}

	public String getId() {
		return ID;
	}

	@Override
	public String getName() {
		return super.getName();
	}

	@Override
	public String getIconUrl() {
		return null;
	}

	/**
	 * @return true if the selected categories can be disassociated
	 */
	public boolean canHandle() {
		// null is not allowed
		if (fRowEntry == null || fRowEntry.getModel().getSelectedEntries().size() == 0)
			return false;
		
		// no team areas available
		if (((CategoriesModel)fRowEntry.getModel().getInput()).teamAreasViewSize() == 0)
			return false;
		
		// For root we only allow the action if it has a team area
		if (((CategoryEntry)fRowEntry.getElement()).isRootCategory() && 
				(((CategoryEntry)fRowEntry.getElement()).getCurrentTeamAreaId() == null || ((CategoryEntry)fRowEntry.getElement()).getCurrentTeamAreaId().length() == 0))
			return false;
		
		// if the current selected entry is not included in the selection, we don't handle the action
		if (fRowEntry.getModel().getSelectedEntries().size() > 0 && !fRowEntry.getModel().isSelected(fRowEntry) )
			return false;		

		// only allowed if the team area differs from the one of the parent category
		String path = ((CategoryEntry)fRowEntry.getElement()).fCategory.categoryId;
		// The path ends with this category, so entries[length - 2] is its parent; the action is
		// allowed only when this category's team area differs from its parent's.
		CategoryEntry[] entries = ((CategoriesModel)fRowEntry.getModel().getInput()).getAllCategoriesOnPath(path);
		// A single-entry path has no parent category; then the action is allowed unless the
		// selection contains the root.
		if (entries != null && entries.length > 1)
			return ((CategoryEntry)fRowEntry.getElement()).getCurrentTeamAreaId() != entries[entries.length - 2].getCurrentTeamAreaId();
		else
		{
			// root category is a bit special
			return !CategoriesActionHelper.selectedEntriesHasRoot(fRowEntry);
		}
		
	}
	
	public void handle() {
		// canHandle() is rechecked so that an outdated menu entry does nothing.
		if (canHandle()) {
			// The whole selection is captured before the update, so every selected row is
			// disassociated, not only this one.
			final IViewEntry[] selectedRows = (IViewEntry[]) fRowEntry.getModel().getSelectedEntries().toArray();
			if (selectedRows == null)
				return;
	        
			fRowEntry.getModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
		        public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
		       		// The pending-changes flag is set inside the same update as the change.
		       		CategoriesActionHelper.disassociateAllItems(updateAccessor, selectedRows);
					((CategoriesModel)fRowEntry.getModel().getInput()).setPendingChanges(true);
		        	return null;
		        }
			});
		}
	}

	public int getStyle() {
		return 1;
	}
}
