/*
 * Offers a per-row action that toggles whether a category is the default for its mapped team area,
 * with a label that names the opposite of the current state. Instances start in toggle mode.
 * setToggleDefaultAction(false) switches to checkbox mode, which skips the selection check in
 * canHandle and shows a checked or unchecked icon. handle flips the default flag inside a model
 * update and then flags the categories model as having pending changes.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;

public class CategoryDefaultAction extends CategoriesActionHelper.CategoriesAction {
	
	private static final String ID= Types.getName(CategoryDefaultAction.class);
	
	/**
	 * True (toggle mode) makes canHandle depend on the row selection and makes getIconUrl return
	 * no icon.
	 */
	private boolean fToggleDefaultAction;
	
	public CategoryDefaultAction(IViewEntry<CategoriesModel.CategoryEntry> rowEntry) {
		fRowEntry = rowEntry;
		setCanHandle(true);
		fToggleDefaultAction = true;
	}

	public String getId() {
		return ID;
	}

	@Override
	public String getName() {
		// A null row entry falls through to the "Set" label.
		if (fRowEntry != null && (fRowEntry.getElement()).fCategory.isDefault) {
			return "Remove category as default for mapped team area"; //$NON-NLS-1$
		}else {
			return "Set category as default for mapped team area"; //$NON-NLS-1$
		}
	}
	
	public boolean canHandle() {
		if (fRowEntry == null) {
			return false;
		}
		/*
		 * The idea is by default (when using keyboard) the currently selected row in
		 * TreeGrid becomes selected. In case the current row is in selected row set,
		 * don't consider the current row alone. This way the focus is only an accessibility
		 * construct.
		 */
		if (!fToggleDefaultAction || (fRowEntry.getModel().getSelectedEntries().size() <= 0 || !fRowEntry.getModel().isSelected(fRowEntry))) {
			// Passes either in checkbox mode or when the current row is not part of a non-empty
			// selection set.
			return true;
		}		
		return false;
	}
	
	public void handle() {
		if (canHandle()) {
			fRowEntry.getModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
				public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
					// The negated current flag is passed, so each run reverses the state: a
					// default category stops being default, and any other becomes default.
					CategoriesActionHelper.setCategoryAsDefault(updateAccessor, fRowEntry,!fRowEntry.getElement().fCategory.isDefault);
					((CategoriesModel)fRowEntry.getModel().getInput()).setPendingChanges(true);
					return null;
				}
	        });
		}
	}
	
	public int getStyle() {
		return 1;
	}
	
	public void setToggleDefaultAction(boolean toggle) {
		fToggleDefaultAction = toggle;
	}
	
	@Override
	public String getIconUrl() {
		if (fToggleDefaultAction) {
			return null;
		}
		// Only reached when fToggleDefaultAction is false, so XOR with false leaves isDefault
		// unchanged: a default category gets the checked icon and any other gets the unchecked
		// one.
		if(fRowEntry != null && !(fRowEntry.getElement().fCategory.isDefault ^ fToggleDefaultAction)) {
			return ImagePool.CHECKBOX_UNCHECKED.toUri();
		}
		return ImagePool.CHECKBOX_CHECKED.toUri();
	}
}
