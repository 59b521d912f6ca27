package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

/**
 * Assigns one team area, chosen in a dialog, to every selected category.
 */
public class CategoriesAssociateAllAction extends CategoriesActionHelper.CategoriesAction {

	private static final String ID = Types
			.getName(CategoriesAssociateAllAction.class);

	/**
	 * Associate a team area to all selected entries.
	 */
	public CategoriesAssociateAllAction(
			IViewEntry<CategoriesModel.CategoryEntry> rowEntry) {
		fRowEntry = rowEntry;
		setCanHandle(true);
		super.setName("Associate All Selected...");
	}

	/**
	 * Implement IAction
	 */
	public String getId() {
		return ID;
	}

	/**
	 * Implement IPopupMenuItem
	 * 
	 * @see com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuItem#getStyle
	 */
	public int getStyle() {
		return 1;
	}

	/* (non-Javadoc)
	 * @see jazz.ui.model.IAbstractAction#getName()
	 */
	public String getName() {
		return super.getName();
	}

	public String getIconUrl() {
		return null;
	}

	/**
	 * Return true when team areas are available and the row is part of the
	 * selection.
	 * 
	 * @return True when team areas are available and the selection contains
	 *         this row
	 */
	public boolean canHandle() {
		// Disabled when there is no row, the selection is empty, the model shows no team areas, or
		// this row is not part of the selection.
		if (fRowEntry == null
				|| (fRowEntry.getModel().getSelectedEntries().size() == 0)) {
			return false;
		} else if (((CategoriesModel) fRowEntry.getModel().getInput())
				.teamAreasViewSize() == 0) {
			return false;
		} else if (fRowEntry.getModel().getSelectedEntries().size() > 0) {
			if (!fRowEntry.getModel().isSelected(fRowEntry)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Pops up the team area selection dialog which allows users to select a team
	 * area. A selection by the user updates the selected elements with the new
	 * team area.
	 * 
	 * @see com.ibm.team.rtc.foundation.api.ui.actions.IAction#handle()
	 */
	public void handle() {
		// Nothing changes until the dialog's OK. The callback reads the selection at that moment,
		// so it applies to the rows selected then.
		if (canHandle()) {
			CategoriesTeamAreaDialog.CategoriesTeamAreaDialogParameters parms = new CategoriesTeamAreaDialog.CategoriesTeamAreaDialogParameters();
			parms.categoriesModel = (CategoriesModel) fRowEntry.getModel()
					.getInput();
			// The dialog is seeded with this row's category. Both team area ids it reports are
			// passed on to the helper.
			parms.selectedCategory = (CategoriesModel.CategoryEntry) fRowEntry
					.getElement();
			parms.onOK = new CategoriesTeamAreaDialog.ICategoriesTeamAreaDialogCallback() {
				public void invoke(final String initialTeamAreaId,
						final String finalTeamAreaId) {
					final IViewEntry[] selectedRows = (IViewEntry[]) fRowEntry
							.getModel().getSelectedEntries().toArray();
					if (selectedRows == null) {
						return;
					}
					// The association and the pending-changes flag happen within one model update.
					fRowEntry.getModel().updateModel(
							new IViewModelUpdateFunction<Void,RuntimeException>() {
								public Void run(
										IViewModelUpdater updateAccessor) throws RuntimeException {
									CategoriesActionHelper.associateAllItems(
											updateAccessor, selectedRows,
											initialTeamAreaId, finalTeamAreaId);
									((CategoriesModel) fRowEntry.getModel().getInput()).setPendingChanges(true);
									return null;
								}
							});
				}
			};

			CategoriesTeamAreaDialog dialogBox = new CategoriesTeamAreaDialog(
					parms);
			dialogBox.show();
		}
	}
}
