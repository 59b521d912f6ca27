/*
 * Action that switches the read-access restriction on or off for all selected categories at once.
 * The new state is the inverse of the clicked row's own category flag, so a mixed selection is set
 * uniformly. getName picks one of four labels from that flag and the toggle mode. canHandle
 * requires a non-empty selection that contains the row. handle applies the change through
 * CategoriesActionHelper inside a model update and marks the model as having pending changes.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesModel.CategoryEntry;

public class CategoriesReadAccessAllAction extends CategoriesActionHelper.CategoriesAction
{
	private static final String ID = Types.getName(CategoriesReadAccessAllAction.class);

	/**
	 * True, the constructor default, selects the "for Selected Categories" labels; false selects
	 * the single-item labels.
	 */
	private boolean fToggleReadAccessAction;

	public CategoriesReadAccessAllAction(final IViewEntry<CategoryEntry> rowEntry) {
		fRowEntry = rowEntry;
		setCanHandle( true );
		fToggleReadAccessAction = true;
		setName("Restrict Work Items Access to only Members of this Team for Selected Categories");
	}

	public String getId()
	{
		return ID;
	}

	@Override
	public String getName()
	{
		if (fRowEntry == null)
			return super.getName();
		// Casts without an instanceof check, so the row's element must be a CategoryEntry.
		if (((CategoriesModel.CategoryEntry)fRowEntry.getElement()).fCategory.isReadAccessEnabled)
		{
			if (!fToggleReadAccessAction)
				return "Restore Work Item Access to All Teams";
			else
				return "Restore Work Item Access to All Teams for Selected Categories";
		}
		else
		{
			if (!fToggleReadAccessAction)
				return "Restrict Work Items Access to only Members of this Team";
			else
				return "Restrict Work Items Access to only Members of this Team for Selected Categories";
		}
	}

	@Override
	public String getIconUrl()
	{
		return null;
	}

	@Override
	public boolean canHandle()
	{
		// An empty selection disables the action even when a row is given.
		if ((fRowEntry == null) || (fRowEntry.getModel().getSelectedEntries().size() == 0))
		{
			return false;
		}

		// do not toggle if there is a selection that does not include the row entry
		if ((fRowEntry.getModel().getSelectedEntries().size() > 0) && (!(fRowEntry.getModel().isSelected(fRowEntry)))) {
			return false;
		}
		return true;
	}

	@Override
	public void handle() {

		if (!canHandle()) {
			return;
		}

		// The selection is copied to an array before the update runs; the update function checks
		// the live selection size again before applying it.
		final IViewEntry[] selectedRows = (IViewEntry[])fRowEntry.getModel().getSelectedEntries().toArray();
		if (selectedRows == null) {
			return;
		}

		fRowEntry.getModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {

			@Override
			public Void run(final IViewModelUpdater updateAccessor) throws RuntimeException {
				if ( fRowEntry.getModel().getSelectedEntries().size() > 0){
					// Every selected row gets the inverse of the clicked row's flag; for example,
					// if the clicked row is restricted (true), all selected rows are set to false.
					CategoriesActionHelper.readAccessAllItems(updateAccessor, selectedRows, !((CategoriesModel.CategoryEntry)fRowEntry.getElement()).fCategory.isReadAccessEnabled);
					// Set pending changes flag to true
					((CategoriesModel)fRowEntry.getModel().getInput()).setPendingChanges(true);
				}
				return null;
			}
		});
	}

	public int getStyle() {
		return  1;
	}

	/**
	 * Setter for indicating whether this is merely a toggle action
	 *
	 * @param toggle
	 */
	public void setToggleReadAccessAction(boolean toggle)
	{
		fToggleReadAccessAction = toggle;
	}
}
