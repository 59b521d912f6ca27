/*
 * Static helpers that apply archive, filter, read-access, team-area and move edits to category
 * rows of a tree view model through an IViewModelUpdater. Each single-row method changes the row's
 * CategoryEntry, marks it dirty, calls update, then uses iterateDescendants to push the new value
 * down the subtree, and finally schedules an expand of the row with executeAfterUpdate. The "All"
 * variants loop over a selection and call the single-row method for each selected row, skipping
 * roots or rows already in the target state where they check for it. Moves rebuild path-style
 * category ids and re-add the moved subtree under its new parent before removing the old rows.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.ScopeVariable;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.workitem.web.client.dtos.WorkItemCategoryDTO;

/**
 * Holds only static members and nested types; callers never need an instance.
 */
public abstract class CategoriesActionHelper extends DojoObject {
	/**
	 * Category ids are paths built as parent id + name + separator, so a parent id "P/" and name
	 * "Q" give "P/Q/".
	 */
	public static final String CATEGORY_PATH_SEPARATOR = "/";

	/**
	 * Base for row actions; setInput must be called with the target row before the action runs,
	 * since fRowEntry starts out null.
	 */
	public static abstract class CategoriesAction extends AbstractAction {
		IViewEntry<CategoriesModel.CategoryEntry> fRowEntry;

		public void setInput(IViewEntry<CategoriesModel.CategoryEntry> rowEntry) {
			fRowEntry = rowEntry;
		}
	}
	
	/**
	 * Callback run once per visited descendant, receiving the descendant and its direct parent so
	 * it can copy values from the parent.
	 */
	public interface IIterateDescendantsAction extends IJSFunction {
		void action(IViewEntry<CategoriesModel.CategoryEntry> iEntry, IViewEntry<CategoriesModel.CategoryEntry> parentEntry);
	}
	
	/**
	 * Walks the subtree depth-first, calling the action on each child before recursing into it, so
	 * by the time a grandchild is visited its parent already holds the new value; callbacks that
	 * copy from the parent therefore spread a change through every level. Children whose element
	 * is not a CategoryEntry are skipped together with their whole subtree, and each visited child
	 * is refreshed with update right after its action.
	 */
	public static void iterateDescendants (IViewModelUpdater updateAccessor, final IViewEntry<CategoriesModel.CategoryEntry> rowEntry, final IIterateDescendantsAction action) {
		IViewModelNavigator navigator = updateAccessor.getEntryNavigator(false);
		if (navigator == null || navigator.childEntries(rowEntry).size() == 0) {
			return;
		}

		for (IViewEntry<?> eachRow : navigator.childEntries(rowEntry)) {
			if (eachRow.getElement() instanceof CategoriesModel.CategoryEntry) {
				action.action((IViewEntry<CategoriesModel.CategoryEntry>) eachRow, rowEntry);
				updateAccessor.update(eachRow, null);
				iterateDescendants(updateAccessor, (IViewEntry<CategoriesModel.CategoryEntry>) eachRow, action);
			}
		}
	}

	/**
	 * Sets the archived flag on one non-root row and its descendants; null and root rows are left
	 * unchanged.
	 */
	public static void archiveItem(IViewModelUpdater updateAccessor, IViewEntry<CategoriesModel.CategoryEntry> rowEntry,
			boolean isArchived) {
		if(rowEntry == null || rowEntry.getElement().isRootCategory()) { //Can't archive root categories!
			return;
		}
	
		// Unarchiving a row also unarchives its direct parent when that parent is archived and not
		// a root; only one level up is touched.
		if (!isArchived) {
			IViewEntry<?> parentRow = updateAccessor.getParent(rowEntry);
			if ( !((CategoriesModel.CategoryEntry) parentRow.getElement()).isRootCategory() && ((CategoriesModel.CategoryEntry) parentRow.getElement()).fCategory.isArchived ) {
				final CategoriesModel.CategoryEntry parentRowEntry = (CategoriesModel.CategoryEntry) parentRow.getElement();
				parentRowEntry.fCategory.isArchived = isArchived;
				parentRowEntry.setDirty();
				updateAccessor.update(parentRow, null);
			}
		}

		final CategoriesModel.CategoryEntry eachrowEntry = rowEntry.getElement();
		eachrowEntry.setDirty();
		eachrowEntry.fCategory.isArchived = isArchived;
		eachrowEntry.setIsModified(true);
		updateAccessor.update(rowEntry, null);

		// Descendants still holding the opposite of the new value are set to their parent's value,
		// which is already the new value because the walk is pre-order; e.g. archiving makes every
		// unarchived descendant archived, and every visited descendant ends up equal to
		// isArchived.
		final boolean initialArchiveValue = !isArchived;
		iterateDescendants(updateAccessor, rowEntry, new IIterateDescendantsAction() {
			public void action(IViewEntry<CategoriesModel.CategoryEntry> iEntry, IViewEntry<CategoriesModel.CategoryEntry> parentEntry) {
				if (iEntry.getElement().fCategory.isArchived == initialArchiveValue) {
					iEntry.getElement().fCategory.isArchived = parentEntry.getElement().fCategory.isArchived;
				}
				iEntry.getElement().setDirty();
			}
		});
		
		// The holder carries the row into the deferred function, which expands the row once the
		// updater has applied the queued changes so the changed children stay visible.
		final ScopeVariable<IViewEntry<? extends IMappable>> addEntry = new ScopeVariable<IViewEntry<? extends IMappable>>(null);
		addEntry.value = rowEntry;		
		updateAccessor.executeAfterUpdate(	new IViewModelFunction() {
			public void run() {
				addEntry.value.getModel().setEntryExpandState(addEntry.value, true);
			}
			
		});
	}
	
	/**
	 * The XOR skips rows already in the requested state, and root rows are skipped; a null array
	 * does nothing.
	 */
	public static void archiveAllItems(IViewModelUpdater updateAccessor, IViewEntry<CategoriesModel.CategoryEntry>[] selectedRowEntries, boolean isArchived) {
		if(selectedRowEntries == null) { 
			return;
		}
		for (IViewEntry<CategoriesModel.CategoryEntry> eachSelectedRowEntry : selectedRowEntries) {
			if (!eachSelectedRowEntry.getElement().isRootCategory() && eachSelectedRowEntry.getElement().fCategory.isArchived ^ isArchived) {				
				archiveItem(updateAccessor, eachSelectedRowEntry, isArchived);
			}
		}
	}

	/**
	 * Moves the row from initialTeamAreaId to finalTeamAreaId in the model, then moves every
	 * descendant that still has initialTeamAreaId the same way; descendants with a team area of
	 * their own keep it. iterateDescendants refreshes each visited child after the callback.
	 */
	public static void associateItem(IViewModelUpdater updateAccessor, final IViewEntry<CategoriesModel.CategoryEntry> rowEntry, final String initialTeamAreaId, final String finalTeamAreaId) { 
		CategoriesModel model = (CategoriesModel) rowEntry.getModel().getInput();
		model.updateCategoryTeamAreaTimelineView(rowEntry.getElement(), initialTeamAreaId, finalTeamAreaId);

		final CategoriesModel.CategoryEntry eachRowEntry = rowEntry.getElement();
		eachRowEntry.setDirty();
		eachRowEntry.setIsModified(true);
		updateAccessor.update(rowEntry, null);
		
		iterateDescendants(updateAccessor,rowEntry, new IIterateDescendantsAction() {
			public void action(IViewEntry<CategoriesModel.CategoryEntry> child, IViewEntry<CategoriesModel.CategoryEntry> parent ) {
				CategoriesModel model = (CategoriesModel) child.getModel().getInput();
				String teamAreaId = model.getCategoryTeamAreaId(child.getElement());
				if (teamAreaId == initialTeamAreaId) {
					model.updateCategoryTeamAreaTimelineView(child.getElement(), initialTeamAreaId, finalTeamAreaId);
					child.getElement().setDirty();
				}
			}
		});
		final ScopeVariable<IViewEntry<? extends IMappable>> addEntry = new ScopeVariable<IViewEntry<? extends IMappable>>(null);
		addEntry.value = rowEntry;	
		updateAccessor.executeAfterUpdate(new IViewModelFunction() {
			public void run() {
				addEntry.value.getModel().setEntryExpandState(addEntry.value, true);
			}
		});
	}
	
	/**
	 * Unlike the other bulk methods, this one neither skips roots nor skips rows already
	 * associated with finalTeamAreaId.
	 */
	public static void associateAllItems(IViewModelUpdater updateAccessor, IViewEntry<CategoriesModel.CategoryEntry>[] selectedRowEntries, String initialTeamAreaId, String finalTeamAreaId) {
		if(selectedRowEntries == null) { 
			return;
		}
		for (IViewEntry<CategoriesModel.CategoryEntry> eachSelectedRowEntry : selectedRowEntries) {
			associateItem(updateAccessor, eachSelectedRowEntry, initialTeamAreaId, finalTeamAreaId);
		}
	}

	/**
	 * A root row loses its team area, its final id being null. A non-root row takes its parent's
	 * current team area, falling back to the parent's default team area, and is left alone when
	 * the parent row is missing or not a category.
	 */
	public static void disassociateItem(IViewModelUpdater updateAccessor, IViewEntry<CategoriesModel.CategoryEntry> rowEntry) {
		if (rowEntry == null ) { 
			return;
		}

		if (rowEntry.getElement().isRootCategory()) {
			String initialTeamAreaId = rowEntry.getElement().getCurrentTeamAreaId();
			String finalTeamAreaId = null;
			
			associateItem(updateAccessor, rowEntry, initialTeamAreaId, finalTeamAreaId);
		} else {
			IViewEntry<?> parentEntry = updateAccessor.getParent(rowEntry);
			if (parentEntry != null && parentEntry.getElement() instanceof CategoriesModel.CategoryEntry) {
				String finalTeamAreaId = ((CategoriesModel.CategoryEntry) parentEntry.getElement()).getCurrentTeamAreaId();
				String defaultTeamAreaId = ((CategoriesModel.CategoryEntry) parentEntry.getElement()).fCategory.defaultTeamArea;
				
				// Example: parent current id "" and default "T1" give "T1"; if both are empty the
				// row ends with null.
				if (finalTeamAreaId == null || finalTeamAreaId.length() == 0) {
					if (defaultTeamAreaId != null && defaultTeamAreaId.length() > 0) {
						finalTeamAreaId = defaultTeamAreaId;
					} else {
						finalTeamAreaId = null;
					}
				}  
				
				String initialTeamAreaId = rowEntry.getElement().getCurrentTeamAreaId();
				// associateItem runs only when the row's current id differs from the chosen one.
				if (initialTeamAreaId != finalTeamAreaId) {
					associateItem(updateAccessor, rowEntry, initialTeamAreaId, finalTeamAreaId);
				}
			}
		}
	}
	
	/**
	 * Root rows are skipped here, so clearing a root's team area only happens through a direct
	 * disassociateItem call.
	 */
	public static void disassociateAllItems(IViewModelUpdater updateAccessor, IViewEntry<CategoriesModel.CategoryEntry>[] selectedRowEntries) {
		if(selectedRowEntries == null) { 
			return;
		}
		for (IViewEntry<CategoriesModel.CategoryEntry> eachSelectedRowEntry : selectedRowEntries) {
			if (!eachSelectedRowEntry.getElement().isRootCategory())  {
				disassociateItem(updateAccessor, eachSelectedRowEntry);
			}
		}
	}
	
	/**
	 * Rows already in the requested filter state are skipped; root rows are not excluded.
	 */
	public static void filterAllItems(IViewModelUpdater updateAccessor, IViewEntry<CategoriesModel.CategoryEntry>[] selectedRowEntries, boolean isFiltered) {
		if(selectedRowEntries== null) { 
			return;
		}
		for (IViewEntry<CategoriesModel.CategoryEntry> eachSelectedRowEntry : selectedRowEntries) {
			if (eachSelectedRowEntry.getElement().fCategory.isFiltered ^ isFiltered) {				
				filterItem(updateAccessor, eachSelectedRowEntry, isFiltered);
			}
		}
	}
	
	/**
	 * Unfiltering a non-root row first clears the filter on each filtered ancestor, walking up
	 * until the first unfiltered ancestor or a non-category entry; e.g. unfiltering C in A/B/C
	 * with A and B filtered unfilters B and then A.
	 */
	public static void filterItem(IViewModelUpdater updateAccessor, IViewEntry<CategoriesModel.CategoryEntry> rowEntry,
			boolean isFiltered) {
		if (!isFiltered && !rowEntry.getElement().isRootCategory()) {
			IViewEntry<?> parentRowEntry = updateAccessor.getParent(rowEntry);
			while (parentRowEntry != null && parentRowEntry.getElement() instanceof CategoriesModel.CategoryEntry) {
				if(((CategoriesModel.CategoryEntry) parentRowEntry.getElement()).fCategory.isFiltered){
					updateParentFilter(updateAccessor, parentRowEntry, isFiltered);
				} else {
					break;
				}
				parentRowEntry = updateAccessor.getParent(parentRowEntry);
			}
		}

		final CategoriesModel.CategoryEntry eachrowEntry = rowEntry.getElement();
		eachrowEntry.setDirty();
		eachrowEntry.fCategory.isFiltered = isFiltered;
		eachrowEntry.setIsModified(true);
		updateAccessor.update(rowEntry, null);

		// Descendants copy the parent's value unconditionally, so the whole subtree ends equal to
		// isFiltered.
		iterateDescendants(updateAccessor, rowEntry, new IIterateDescendantsAction () {
			public void action(IViewEntry<CategoriesModel.CategoryEntry> iEntry, IViewEntry<CategoriesModel.CategoryEntry> parentEntry) {
				iEntry.getElement().fCategory.isFiltered = parentEntry.getElement().fCategory.isFiltered;			
				iEntry.getElement().setDirty();
			}
		});
		
		final ScopeVariable<IViewEntry<? extends IMappable>> addEntry = new ScopeVariable<IViewEntry<? extends IMappable>>(null);
		addEntry.value = rowEntry;
		updateAccessor.executeAfterUpdate(	new IViewModelFunction() {
			public void run() {
				addEntry.value.getModel().setEntryExpandState(addEntry.value, true);
			}

		});
	}
	
	/**
	 * Rows whose read-access flag already matches the requested value are skipped.
	 */
	public static void readAccessAllItems(IViewModelUpdater updateAccessor, IViewEntry<CategoriesModel.CategoryEntry>[] selectedRowEntries, boolean isReadAccessEnabled) {
		if(selectedRowEntries== null) { 
			return;
		}
		for (IViewEntry<CategoriesModel.CategoryEntry> eachSelectedRowEntry : selectedRowEntries) {
			if (eachSelectedRowEntry.getElement().fCategory.isReadAccessEnabled ^ isReadAccessEnabled) {				
				readAccessItem(updateAccessor, eachSelectedRowEntry, isReadAccessEnabled);
			}
		}
	}
	
	/**
	 * Disabling read access on a non-root row also disables it on each enabled ancestor, walking
	 * up until the first ancestor where it is already disabled; enabling affects only the row and
	 * its subtree.
	 */
	public static void readAccessItem(IViewModelUpdater updateAccessor, IViewEntry<CategoriesModel.CategoryEntry> rowEntry,
			boolean isReadAccessEnabled) {
		if (!isReadAccessEnabled && !rowEntry.getElement().isRootCategory()) {
			IViewEntry<?> parentRowEntry = updateAccessor.getParent(rowEntry);
			while (parentRowEntry != null && parentRowEntry.getElement() instanceof CategoriesModel.CategoryEntry) {
				if(((CategoriesModel.CategoryEntry) parentRowEntry.getElement()).fCategory.isReadAccessEnabled){
					updateParentReadAccess(updateAccessor, parentRowEntry, isReadAccessEnabled);
				} else {
					break;
				}
				parentRowEntry = updateAccessor.getParent(parentRowEntry);
			}
		} 
		final CategoriesModel.CategoryEntry eachrowEntry = rowEntry.getElement();
		eachrowEntry.setDirty();
		eachrowEntry.fCategory.isReadAccessEnabled = isReadAccessEnabled;
		eachrowEntry.setIsModified(true);
		updateAccessor.update(rowEntry, null);

		// Every descendant is set to the row's new value, overriding its previous setting.
		iterateDescendants(updateAccessor, rowEntry, new IIterateDescendantsAction() {
			public void action(IViewEntry<CategoriesModel.CategoryEntry> iEntry, IViewEntry<CategoriesModel.CategoryEntry> parentEntry) {
				iEntry.getElement().fCategory.isReadAccessEnabled = parentEntry.getElement().fCategory.isReadAccessEnabled;			
				iEntry.getElement().setDirty();
			}
		});
		
		final ScopeVariable<IViewEntry<? extends IMappable>> addEntry = new ScopeVariable<IViewEntry<? extends IMappable>>(null);
		addEntry.value = rowEntry;
		updateAccessor.executeAfterUpdate(	new IViewModelFunction() {
			public void run() {
				addEntry.value.getModel().setEntryExpandState(addEntry.value, true);
			}
		});
	}
	
	/**
	 * Re-homes a moved row and its subtree under the new parent given by the move response; root
	 * rows are never moved.
	 */
	public static void moveItem(IViewModelUpdater updateAccessor, CategoriesMoveHandler.MoveResponseData responseData) {
		CategoriesModel.CategoryEntry eachMovedItem = responseData.getCurrentElement().getElement();
		if(eachMovedItem.isRootCategory()) {
			return;
		}
		CategoriesModel.CategoryEntry oldParentEntry = responseData.getOldParent().getElement();
		CategoriesModel.CategoryEntry newParentEntry = responseData.getNewParent().getElement();
		final String oldCategoryId = eachMovedItem.fCategory.categoryId;			
		
		// The new id is the new parent's id followed by the row's name and the separator.
		eachMovedItem.fCategory.categoryId = newParentEntry.fCategory.categoryId;
		// Archived, filtered and read-access flags are turned on when the new parent has them on,
		// and are never turned off by a move.
		if ( newParentEntry.fCategory.isArchived &&  !eachMovedItem.fCategory.isArchived) {
			eachMovedItem.fCategory.isArchived = newParentEntry.fCategory.isArchived;
		}
		if ( newParentEntry.fCategory.isFiltered &&  !eachMovedItem.fCategory.isFiltered) {
			eachMovedItem.fCategory.isFiltered = newParentEntry.fCategory.isFiltered;
		}
		if ( newParentEntry.fCategory.isReadAccessEnabled &&  !eachMovedItem.fCategory.isReadAccessEnabled) {
			eachMovedItem.fCategory.isReadAccessEnabled = newParentEntry.fCategory.isReadAccessEnabled;
		}
		eachMovedItem.fCategory.categoryId += eachMovedItem.fCategory.name + CATEGORY_PATH_SEPARATOR;
		eachMovedItem.fCategory.isModified = true;
		eachMovedItem.setDirty();

		((CategoriesModel)responseData.getCurrentElement().getModel().getInput()).updateCategoryEntry(oldCategoryId, eachMovedItem);

		CategoriesModel.CategoryEntry[] allExisting = ((CategoriesModel)responseData.getCurrentElement().getModel().getInput()).getAllCategoriesOnPath(eachMovedItem.fCategory.categoryId); 
		final ScopeVariable<IViewEntry<CategoriesModel.CategoryEntry>> addEntry = new ScopeVariable<IViewEntry<CategoriesModel.CategoryEntry>>(null);			
		// The path lookup yields the entries along the new id; all but the last form the hierarchy
		// under which the row is added again. With a single entry nothing is added and the holder
		// keeps null.
		if ( allExisting.length > 1) {
			CategoriesModel.CategoryEntry[] hierarchy = JSArrays.slice(allExisting, 0, allExisting.length -1);
			addEntry.value = updateAccessor.addEntry(IViewModel.Domain.Content, hierarchy, eachMovedItem);
			((CategoriesModel)addEntry.value.getModel().getInput()).setPendingChanges(true);
		} 

		// Pre-order walk: each child's id is rebuilt from its parent's already updated id, e.g.
		// moved "P/Q/" with child "R" yields "P/Q/R/", and it is re-keyed and re-added under the
		// new path like the moved row.
		iterateDescendants(updateAccessor, responseData.getCurrentElement(), new IIterateDescendantsAction() {
			public void action(IViewEntry<CategoriesModel.CategoryEntry> child, IViewEntry<CategoriesModel.CategoryEntry> parent) {
				CategoriesModel.CategoryEntry childEntry = child.getElement();
				final String oldCategoryId = childEntry.fCategory.categoryId;				
				
				childEntry.fCategory.categoryId = parent.getElement().fCategory.categoryId;
				childEntry.fCategory.categoryId += childEntry.fCategory.name + CATEGORY_PATH_SEPARATOR;
				
				if ( parent.getElement().fCategory.isArchived &&  !childEntry.fCategory.isArchived) {
					childEntry.fCategory.isArchived = parent.getElement().fCategory.isArchived;
				}
				if ( parent.getElement().fCategory.isFiltered &&  !childEntry.fCategory.isFiltered) {
					childEntry.fCategory.isFiltered = parent.getElement().fCategory.isFiltered;
				}
				if ( parent.getElement().fCategory.isReadAccessEnabled &&  !childEntry.fCategory.isReadAccessEnabled) {
					childEntry.fCategory.isReadAccessEnabled = parent.getElement().fCategory.isReadAccessEnabled;
				}

				childEntry.setDirty();
				
				((CategoriesModel) child.getModel().getInput()).updateCategoryEntry(oldCategoryId, childEntry);
				
				CategoriesModel.CategoryEntry[] allExisting = ((CategoriesModel) child.getModel().getInput()).getAllCategoriesOnPath(childEntry.fCategory.categoryId); 
				if ( allExisting.length > 1) {
					CategoriesModel.CategoryEntry[] hierarchy = JSArrays.slice(allExisting, 0, allExisting.length -1);
					updateAccessor.addEntry(IViewModel.Domain.Content, hierarchy, childEntry);
				} 
			}
		});

		// The old rows are removed only after the new ones exist; removeEntry deletes the children
		// and hands back the top row, which is removed here.
		IViewEntry<?> removed = CategoriesActionHelper.removeEntry(updateAccessor,responseData.getCurrentElement());
		if (removed != null) {
			updateAccessor.removeEntry(removed);
		}

		// If the moved row shares its old parent's team area, it is treated as inherited and is
		// re-derived from the new parent through disassociateItem.
		if (addEntry != null && (oldParentEntry.getCurrentTeamAreaId() == addEntry.value.getElement().getCurrentTeamAreaId())) {
			disassociateItem(updateAccessor, addEntry.value);
		}
		updateAccessor.executeAfterUpdate(
				new IViewModelFunction() {
					public void run() {
						addEntry.value.getModel().setEntryExpandState(addEntry.value, true);
					}
				});
	}
	
	/**
	 * When the row is not part of a non-empty selection, the answer is just whether the row itself
	 * is a root. Otherwise it is true if any selected entry is a root category.
	 */
	public static boolean selectedEntriesHasRoot (IViewEntry<CategoriesModel.CategoryEntry> rowEntry) {
		if (rowEntry == null || !rowEntry.getModel().isSelected(rowEntry) || rowEntry.getModel().getSelectedEntries().size() == 0) {
			return rowEntry.getElement().isRootCategory();
		}

		for (Object eachElement : rowEntry.getModel().getSelectedEntries().toArray()) {
			if (eachElement instanceof IViewEntry<?>
					&& ((IViewEntry<?>) eachElement).getElement() instanceof CategoriesModel.CategoryEntry &&
					   ((CategoriesModel.CategoryEntry) ((IViewEntry<?>) eachElement).getElement()).isRootCategory()) {
					return true;
			}
		}
	
		return false;
	}
	
	/**
	 * Removes the subtree bottom-up: a leaf returns itself, and an inner entry removes each entry
	 * returned by its children and then returns itself, so every entry is removed exactly once by
	 * its caller and the top entry is left for the caller to remove.
	 */
	private static IViewEntry<?> removeEntry (IViewModelUpdater updateAccessor,IViewEntry<?> parentEntry) {		
		if (updateAccessor.getChildren(parentEntry) == null || updateAccessor.getChildren(parentEntry).size() == 0) {
			return parentEntry;
		}			
		for (IViewEntry<?> eachEntry : updateAccessor.getChildren(parentEntry)) {
			IViewEntry<?> child = removeEntry (updateAccessor, eachEntry);
			if (child != null) {
				updateAccessor.removeEntry(child);
			}
		}
		return parentEntry;
	}
	
	/**
	 * Sets the filter flag on an ancestor row and refreshes it; the row is marked dirty but not
	 * flagged as modified, unlike the row the user acted on.
	 */
	private static void updateParentFilter(IViewModelUpdater updateAccessor, IViewEntry<?> rowEntry,
			boolean isFiltered) {
		CategoriesModel.CategoryEntry rowElement = (CategoriesModel.CategoryEntry)rowEntry.getElement();
		rowElement.fCategory.isFiltered = isFiltered;
		rowElement.setDirty();
		updateAccessor.update(rowEntry, null);
	}
	
	/**
	 * Read-access counterpart of updateParentFilter, likewise marking the ancestor dirty without
	 * flagging it as modified.
	 */
	private static void updateParentReadAccess(IViewModelUpdater updateAccessor, IViewEntry<?> rowEntry,
			boolean isReadAccessEnabled) {
		CategoriesModel.CategoryEntry rowElement = (CategoriesModel.CategoryEntry)rowEntry.getElement();
		rowElement.fCategory.isReadAccessEnabled = isReadAccessEnabled;
		rowElement.setDirty();
		updateAccessor.update(rowEntry, null);
	}	
}
