/*
 * Offers an "Associate..." row action that opens a team-area dialog for the row's category and
 * applies the chosen association to the view model. canHandle gates handle, and the model update
 * runs only when the dialog invokes its onOK callback with the initial and final team area ids.
 * After the update, the categories model is flagged as having pending changes.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;

public class CategoryAssociateAction extends CategoriesActionHelper.CategoriesAction {
	
	private static final String ID= Types.getName(CategoryAssociateAction.class);
	
	public CategoryAssociateAction(IViewEntry<CategoriesModel.CategoryEntry> rowEntry) {
		fRowEntry = rowEntry;
	}

	public String getId() {
		return ID;
	}

	@Override
	public String getName() {
		return "Associate..."; //$NON-NLS-1$
	}
	
	@Override
	public String getIconUrl() {
		return ImagePool.ASSOCIATE_CATEGORY.toUri();
	}

	@Override
	public boolean canHandle() {
		/*
		 * The idea is by default (when using keyboard) the currently selected row in
		 * TreeGrid becomes selected. In case the current row is in selected row set,
		 * don't consider the current row alone. This way the focus is only an accessibility
		 * construct.
		 */
		if (fRowEntry != null && (fRowEntry.getModel().getSelectedEntries().size() <= 0 || !fRowEntry.getModel().isSelected(fRowEntry))) {
			// With no team areas in the model's view there is nothing to associate with, so the
			// action is refused even for an eligible row.
			if(((CategoriesModel)fRowEntry.getModel().getInput()).teamAreasViewSize() == 0)
				return false;
			else
				return true;
		}
		return false;
	}

	@Override
	public void handle() {
		if (canHandle()) {
			CategoriesTeamAreaDialog.CategoriesTeamAreaDialogParameters parms	= new CategoriesTeamAreaDialog.CategoriesTeamAreaDialogParameters();
			// The dialog receives the categories model (the view model's input) and the row's
			// category entry.
			parms.categoriesModel = (CategoriesModel)fRowEntry.getModel().getInput();
			parms.selectedCategory = fRowEntry.getElement();
			parms.onOK = new CategoriesTeamAreaDialog.ICategoriesTeamAreaDialogCallback() {
				
				// The ids are final so the inner update function can capture them; the model is
				// not changed until the dialog calls this callback.
				public void invoke(final String initialTeamAreaId, final String finalTeamAreaId) {
					fRowEntry.getModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
						public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
							CategoriesActionHelper.associateItem(updateAccessor, fRowEntry, initialTeamAreaId, finalTeamAreaId);
							((CategoriesModel)fRowEntry.getModel().getInput()).setPendingChanges(true);
							return null;
						}
			        });
					
				}
			};

			CategoriesTeamAreaDialog dialogBox	= new CategoriesTeamAreaDialog(parms);
			// The dialog is shown only after its callback has been set in the parameters.
			dialogBox.show();
		}
	}
	
	public int getStyle() {
		return 1;
	}
}
