package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;

/**
 * Toggles the archived state of the row's category. The label and icon follow the current state,
 * and "Archive" is the fallback when there is no row.
 */
public class CategoryArchiveUnArchiveAction extends CategoriesActionHelper.CategoriesAction {
	
	private static final String ID= Types.getName(CategoryArchiveUnArchiveAction.class);
	
	public CategoryArchiveUnArchiveAction(IViewEntry<CategoriesModel.CategoryEntry> rowEntry) {
		fRowEntry = rowEntry;
		super.setName("Archive"); //$NON-NLS-1$
	}

	public String getId() {
		return ID;
	}

	@Override
	public String getName() {
		if (fRowEntry == null) {
			return super.getName();
		}
		return (fRowEntry.getElement()).fCategory.isArchived ? "Unarchive" : "Archive"; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	@Override
	public String getIconUrl() {
		if (fRowEntry != null && fRowEntry.getElement().fCategory.isArchived) {
			return ImagePool.UNARCHIVE_CATEGORY.toUri();
		}
		return ImagePool.ARCHIVE_CATEGORY.toUri();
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
			// The root category can never be archived.
			if (fRowEntry.getElement().isRootCategory()) {
				return false;
			} else {
				return true;
			}
		}		
		return false;
	}

	@Override
	public void handle() {
		if (canHandle()) {
			fRowEntry.getModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
				public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
					// The new state is the inverse of the current one. The model is flagged as
					// having pending changes so the edit is kept until saved.
					boolean isArchived = !fRowEntry.getElement().fCategory.isArchived;
					CategoriesActionHelper.archiveItem(updateAccessor, fRowEntry, isArchived);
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
