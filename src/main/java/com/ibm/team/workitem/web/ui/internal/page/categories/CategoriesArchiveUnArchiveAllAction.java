package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

/**
 * Defines the action to archive or unarchive all selected categories.
 *
 */
public class CategoriesArchiveUnArchiveAllAction extends CategoriesActionHelper.CategoriesAction{
	
	private static final String ID = Types.getName(CategoriesArchiveUnArchiveAllAction.class);
	
	public CategoriesArchiveUnArchiveAllAction(IViewEntry<CategoriesModel.CategoryEntry> rowEntry){
		fRowEntry = rowEntry;
		setCanHandle(true);
		setName("Archive All Selected");
	}
	
	/**
	 * Implement IAction
	 */
	public String getId(){
		return ID;
	}
	
    /* (non-Javadoc)
     * @see jazz.ui.model.IAbstractAction#getName()
     * 
     * Returns Unarchive when the row's category is already archived
     */
    public String getName() {
    	// The label follows this row's category: an archived row offers Unarchive. With no row,
    	// the name set in the constructor is used.
    	if (fRowEntry==null)
    		return super.getName();
    	if(!((CategoriesModel.CategoryEntry)fRowEntry.getElement()).fCategory.isArchived)
    		return ("Archive All Selected");
    	else
    		return ("Unarchive All Selected");
    }
    
    public String getIconUrl() {  	
    	return null;
    }	
 
    /**
     * Returns true when there are elements selected and neither of the selected
     * elements is a root element.
     * 
     * @return true when the selected rows do not contain the root element 
     */
    public boolean canHandle(){
    	// Enabled only when a row is set, something is selected, this row is part of the
    	// selection, and the selection holds no root entry.
    	if (fRowEntry == null ||  (fRowEntry.getModel().getSelectedEntries().size() == 0)){
    		return false;
    	} else if (fRowEntry.getModel().getSelectedEntries().size() > 0){
    		if (!fRowEntry.getModel().isSelected(fRowEntry)){
    			return false;
    		}
    	}
    	return !CategoriesActionHelper.selectedEntriesHasRoot(fRowEntry);
    }
	
    /**
     * archive or unarchive all selected entries
     * @see com.ibm.team.rtc.foundation.api.ui.actions.IAction#handle()
     */
    public void handle() {
		if (canHandle()){
			// The target state is the inverse of this row's state. It is applied to every selected
			// row, so a mixed selection ends up uniform.
			final boolean isArchived = !((CategoriesModel.CategoryEntry) fRowEntry
					.getElement()).fCategory.isArchived;
			final IViewEntry[] selectedRows = (IViewEntry[]) fRowEntry
					.getModel().getSelectedEntries().toArray();

			if (selectedRows == null) {
				return;
			}
			fRowEntry.getModel().updateModel(
					new IViewModelUpdateFunction<Void,RuntimeException>() {
						public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
							// The selection is read again inside the update, so the rows changed
							// are the ones selected when the update runs.
							IViewEntry[] selectedRowEntries = (IViewEntry[]) fRowEntry.getModel().getSelectedEntries().toArray();
							// Archiving and the pending-changes flag happen within the same model
							// update.
							CategoriesActionHelper
									.archiveAllItems(updateAccessor,
											selectedRowEntries, isArchived);
							((CategoriesModel) fRowEntry.getModel().getInput()).setPendingChanges(true);
							return null;
						}
					});

    	}
	}
	/**
	 * Implement IPopupMenuItem
	 * 
	 * @see com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuItem#getStyle
	 */
	public int getStyle() {
		return 1;
	}	
}
