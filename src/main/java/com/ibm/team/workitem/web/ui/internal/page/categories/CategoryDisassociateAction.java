package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;

public class CategoryDisassociateAction extends CategoriesActionHelper.CategoriesAction {
	
	private static final String ID= Types.getName(CategoryDisassociateAction.class);
	private final IViewEntry<CategoriesModel.CategoryEntry> fRowEntry;
	
	public CategoryDisassociateAction(IViewEntry<CategoriesModel.CategoryEntry> rowEntry) {
		fRowEntry = rowEntry;
	}

	public String getId() {
		return ID;
	}

	@Override
	public String getName() {
		return "Disassociate"; //$NON-NLS-1$
	}
	
	@Override
	public String getIconUrl() {
		return ImagePool.DISASSOCIATE_CATEGORY.toUri();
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
			// Without team areas there is no association to remove.
			if(((CategoriesModel)fRowEntry.getModel().getInput()).teamAreasViewSize() == 0) {
				return false;
			} else if(fRowEntry.getElement().isRootCategory() && (fRowEntry.getElement().getCurrentTeamAreaId() == null || fRowEntry.getElement().getCurrentTeamAreaId().length() == 0))
					return false;
			else {
				String path = fRowEntry.getElement().fCategory.categoryId;
				/*
				 * There is a risk this path might not resolve to anything. This can happen for non-resolved categories - we will not know everything about them. 
				 * This should not affect the rest of categories
				 */
				CategoriesModel.CategoryEntry[] allCategoriesOnPath = ((CategoriesModel)fRowEntry.getModel().getInput()).getAllCategoriesOnPath(path);
				// The path ends with this category, so the entry at length - 2 is its parent. When
				// both share a team area, the association comes from the parent and is not removed
				// here.
				if (allCategoriesOnPath != null && allCategoriesOnPath.length > 1) {
					// compare the team area with last but one in path
					return (fRowEntry.getElement().getCurrentTeamAreaId() != allCategoriesOnPath[allCategoriesOnPath.length - 2].getCurrentTeamAreaId());
				}
				// Allowed when the path does not resolve or the category has no parent on it.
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
					CategoriesActionHelper.disassociateItem(updateAccessor, fRowEntry);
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
