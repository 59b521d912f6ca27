/*
 * Row action that promotes a category one level up the tree by moving its entry to sit directly
 * after its current parent, so it becomes a sibling of that parent. canHandle rules out null rows,
 * non-category elements, root categories, a multi-selection that includes the row, and a parent
 * that is not a non-root category. It then asks the model's modification policy, inside a model
 * read function, whether that move is allowed. handle performs the same move through the same
 * policy inside a model update function.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesModel.CategoryEntry;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;

import java.util.ArrayList;
import java.util.List;

public class CategoriesPromoteAction extends CategoriesActionHelper.CategoriesAction {

	/**
	 * The id is the class name, so each action class gets its own id.
	 */
	private static final String ID = Types.getName(CategoriesPromoteAction.class);

	public CategoriesPromoteAction(final IViewEntry<CategoryEntry> rowEntry) {
		fRowEntry = rowEntry;
		setCanHandle( true );
	}

	public String getId() {

		return ID;
	}

	@Override
	public String getName() {

		return "Promote";
	}

	@Override
	public String getIconUrl() {

		return ImagePool.PROMOTE_CATEGORY.toUri();
	}

	@Override
	public boolean canHandle() {
		// A null row, a non-category element or the root category can never be promoted, because
		// the root has no category parent to move past.
		if ((fRowEntry == null) || !(fRowEntry.getElement() instanceof CategoryEntry) || (((CategoryEntry)fRowEntry.getElement()).isRootCategory())) {
			return false;
		}

		// do not promote if the selected entries are greater than one and row Entry is part of selection list, return false
		if ((fRowEntry.getModel().getSelectedEntries().size() > 1) && (fRowEntry.getModel().isSelected(fRowEntry))) {
			return false;
		}

		// The check runs through readModel so the navigator and policy see the model inside one
		// read function; a null result counts as not promotable.
		final Boolean canPromote = (Boolean)fRowEntry.getModel().readModel(new IViewModelReadFunction<Boolean, RuntimeException>() {

			@Override
			public Boolean run(final IViewModelReader readAccessor) throws RuntimeException  {
				final IViewModelNavigator navigator = readAccessor.getEntryNavigator(true);
				IViewEntry<?> currentParent = navigator.parentEntry(fRowEntry);

				// Only an entry whose parent is a non-root category can move up; for example, a
				// direct child of the root category is already at the top level, so the result is
				// FALSE.
				if (currentParent.getElement() instanceof CategoryEntry) {
					final CategoryEntry categoryItem = (CategoryEntry)currentParent.getElement();
					if ((categoryItem == null) || categoryItem.isRootCategory()) {
						return Boolean.FALSE;
					}
				} else {
					return Boolean.FALSE;
				}
				final IModificationPolicy modificationPolicy = fRowEntry.getModel().getModificationPolicy();
				final List<IViewEntry<?>> toMove = new ArrayList<IViewEntry<?>>();
				// IMPORTANT: must have as the source the same structure as we will give
				// to modificationPolicy
				toMove.add(fRowEntry);
				// Move after parent
				return Boolean.valueOf(modificationPolicy.canMove(toMove, currentParent, IModificationPolicy.Location.After));
			}
		});
		return (canPromote != null) && canPromote.booleanValue();
	}

	@Override
	public void handle() {

		// The move uses the same one-element source list and After location that canHandle tested,
		// so the policy is asked to perform exactly the move it approved.
		fRowEntry.getModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {

			@Override
			public Void run(final IViewModelUpdater updateAccessor) throws RuntimeException {
				final IViewModelNavigator navigator = updateAccessor.getEntryNavigator(true);
				final IModificationPolicy modificationPolicy = fRowEntry.getModel().getModificationPolicy();
				final IViewEntry<?> currentParent = navigator.parentEntry(fRowEntry);
				final List<IViewEntry<?>> sourceEntry = new ArrayList<IViewEntry<?>>();
				sourceEntry.add(fRowEntry);
				modificationPolicy.move(sourceEntry, currentParent, IModificationPolicy.Location.After);
				return null;
			}
		});
	}

	public int getStyle() {
		return  1;
	}

}
