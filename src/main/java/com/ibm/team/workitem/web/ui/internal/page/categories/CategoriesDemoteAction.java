/*
 * Moves one category a level down by making it a child of the entry just before it, or of the
 * entry just after it when there is none before. canHandle checks this move inside a read
 * function, using the model's modification policy. handle performs the same move inside an update
 * function and picks the new parent the same way, so it relies on canHandle having returned true.
 * The action is never available for the root category or for a row that is part of a multi-row
 * selection.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy.Location;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesActionHelper.CategoriesAction;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesModel.CategoryEntry;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;

import java.util.ArrayList;
import java.util.List;

/**
 * Demote a category
 */
public class CategoriesDemoteAction extends CategoriesAction {

	/**
	 * Id
	 */
	private static final String ID = Types.getName(CategoriesDemoteAction.class);

	/**
	 * Constructor
	 * 
	 * @param rowEntry
	 */
	public CategoriesDemoteAction(IViewEntry<CategoryEntry> rowEntry) {
		this.fRowEntry = rowEntry;
		// The base flag is fixed to true; canHandle recomputes availability on each call.
		this.setCanHandle(true); /* decided within the canHandle method */
		this.setName("Demote");
		this.setIcon(ImagePool.DEMOTE_CATEGORY);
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
		return super.getIconUrl();
	}

	/**
	 * @return true if the category can be moved below its predecessor or successor
	 */
	public boolean canHandle() {
		// Rows without a CategoryEntry and the root category can never be demoted.
		if (this.fRowEntry == null || !(this.fRowEntry.getElement() instanceof CategoryEntry) || ((CategoryEntry)fRowEntry.getElement()).isRootCategory())
			return false;
		
		// A selected row inside a selection of two or more rows is refused. For example, if rows A
		// and B are selected, demoting A returns false; an unselected row or a one-row selection
		// goes on to the neighbour check.
		if (this.fRowEntry.getModel().getSelectedEntries().size() > 1 && this.fRowEntry.getModel().isSelected(this.fRowEntry))
			return false;
		
		return (Boolean) this.fRowEntry.getModel().readModel(new IViewModelReadFunction<Boolean, RuntimeException>() {
			public Boolean run(IViewModelReader readAccessor) throws RuntimeException {
				final IViewModelNavigator n = readAccessor.getEntryNavigator(true);
				// The predecessor is preferred, and the successor is tested only when there is no
				// predecessor. This is the same order handle uses, so the check and the move agree
				// on the new parent.
				IViewEntry<?> predecessorEntry = n.predecessorEntry(fRowEntry);
				IViewEntry<?> successorEntry = n.successorEntry(fRowEntry);
				if (predecessorEntry != null) {
					IModificationPolicy modificationPolicy = fRowEntry.getModel().getModificationPolicy();
					List<IViewEntry<?>> toMove = new ArrayList<IViewEntry<?>>();
					toMove.add(fRowEntry);
					// The move is checked as a one-element list placed as a child (Location.Child)
					// of the neighbour.
					return modificationPolicy.canMove(toMove, predecessorEntry, Location.Child);
				} else if (successorEntry != null) {
					IModificationPolicy modificationPolicy = fRowEntry.getModel().getModificationPolicy();
					List<IViewEntry<?>> toMove = new ArrayList<IViewEntry<?>>();
					toMove.add(fRowEntry);
					return modificationPolicy.canMove(toMove, successorEntry, Location.Child);
				}
				// With neither a predecessor nor a successor, there is no entry to demote under.
				return false;
			}
		});
	}

	/**
	 * Demote a category
	 */
	public void handle() {
		// The move runs inside updateModel, so the navigator and the policy act on the model under
		// update access.
		this.fRowEntry.getModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
			public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
				final IViewModelNavigator n = updateAccessor.getEntryNavigator(true);
				final IModificationPolicy modificationPolicy = fRowEntry.getModel().getModificationPolicy();
				IViewEntry<?> newParentEntry = n.predecessorEntry(fRowEntry);
				// Falls back to the successor in the same way canHandle does.
				if (newParentEntry == null) {
					// no predecessor, use the successor as new parent
					newParentEntry = n.successorEntry(fRowEntry);
				}
				List<IViewEntry<?>> toMove = new ArrayList<IViewEntry<?>>();
				toMove.add(fRowEntry);
				modificationPolicy.move(toMove, newParentEntry, Location.Child);
				return null;
			}
		});		
	}

	public int getStyle() {
		return 1;
	}

}
