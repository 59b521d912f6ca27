/*
 * Adds a child category under a category row through a dialog. handle builds the dialog parameters
 * from the row's category path and the names of the row's current category children, which the
 * dialog receives for duplicate checking. When the dialog reports OK, updateRowEntry creates the
 * category in the CategoriesModel, inserts it into the view model beneath the row's path, marks
 * pending changes, and expands the parent once the update is done. Nothing in the model changes
 * until that callback runs.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.lang.ScopeVariable;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesActionHelper.CategoriesAction;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesModel.CategoryEntry;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoryAddEditDialog.CategoriesAddEditDialogParameters;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoryAddEditDialog.ICategoriesAddEditDialogCallback;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;

public class CategoryAddAction extends CategoriesAction {

	/**
	 * The action id is the runtime type name of this class.
	 */
	private static final String ID = Types.getName(CategoryAddAction.class);
	
	public CategoryAddAction(IViewEntry<CategoryEntry> rowEntry) {		
		fRowEntry = rowEntry;
		
		// by default we can handle things
		setCanHandle(true);
	}

	/**
	 * @see com.ibm.team.rtc.foundation.web.ui.actions.Action#getId()
	 */
	public String getId() {
		return ID;
	}

	/**
	 * @see CategoriesAction#getName()
	 */
	public String getName() {
		return "Add Category...";
	}

	/**
	 * @see CategoriesAction#getIconUrl()
	 */
	public String getIconUrl() {
		return ImagePool.ADD.toUri();
	}	

	/**
	 * @see com.ibm.team.rtc.foundation.web.ui.actions.Action#canHandle()
	 */
	public boolean canHandle() {
		// Whether the action can run depends only on a row entry having been supplied.
		return (fRowEntry != null);
	}
	
	/**
	 * @see com.ibm.team.rtc.foundation.web.ui.actions.Action#handle()
	 */
	public void handle() {
		if (canHandle()) {
			// parseCategory splits the row's category id into path segments; dropping the first
			// one and joining the rest with "/" gives the prefilled path, so segments [x, y, z]
			// become "y/z".
			String[] path = ((CategoriesModel)fRowEntry.getModel().getInput()).parseCategory(((CategoryEntry) fRowEntry.getElement()).fCategory.categoryId);
			
			// Remove first path segment
			JSArrays.splice(path, 0, 1);
			
			final CategoriesAddEditDialogParameters parms = new CategoriesAddEditDialogParameters();
			parms.CategoryName ="";
			parms.CategoryPath = JSArrays.join(path, "/");			
			parms.CategoryDescription ="";
			parms.DialogBoxTitle = "Add Category";
			
			// The row's existing category children become the new entry's siblings, so their names
			// are collected inside a read pass over the view model.
			fRowEntry.getModel().readModel(new IViewModelReadFunction<Void, RuntimeException>() {
				public Void run(IViewModelReader readAccessor)
						throws RuntimeException {			
					// Collect sibling names for duplicate checking
					JSArray<String> categorySiblingsName = new JSArray<String>();
					Object[] children = readAccessor.getChildren(fRowEntry).toArray();
					// Non-category children are skipped, so only category names reach the
					// duplicate list.
					if (children != null) {
						for (Object child : children) {
							if (((IViewEntry<?>)child).getElement() instanceof CategoryEntry) {
								categorySiblingsName.push(((CategoryEntry)((IViewEntry<?>)child).getElement()).fCategory.name);							
							}
						}
					}
					parms.Siblings = (String[]) categorySiblingsName.toArray();
					return null;
				}				
			});			
			// The model update is deferred to this callback, so cancelling the dialog leaves
			// everything unchanged.
			parms.onOK = new ICategoriesAddEditDialogCallback() {
				public void invoke(String categoryName, String categoryPath,
						String categoryDescription) {
					updateRowEntry(categoryName, categoryPath, categoryDescription);		
				}
			};
			
			CategoryAddEditDialog diag = new CategoryAddEditDialog(parms);
			diag.show();
		}
	}	

	public int getStyle() {
		return 1;
	}

	/**
	 * Add a new category below the row entry
	 * @param categoryName			The name of the new category
	 * @param categoryPath			The path of the new category
	 * @param categoryDescription	The description of the new category
	 */
	private void updateRowEntry(final String categoryName, final String categoryPath, final String categoryDescription) {
		// An empty name adds nothing.
		if (categoryName.length() > 0) {
			fRowEntry.getModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
				public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
					// The categories from the root down to this row form the parent path under
					// which the new entry is inserted.
					CategoryEntry[] parents = ((CategoriesModel)fRowEntry.getModel().getInput()).getAllCategoriesOnPath(((CategoryEntry) fRowEntry.getElement()).fCategory.categoryId);
					// Without a parent path the update ends and no category is created.
					if (parents == null) {
						// error
						return null;
					}
						
					CategoryEntry newEntry = ((CategoriesModel)fRowEntry.getModel().getInput()).createNewCategory(categoryName, categoryPath, categoryDescription, (CategoryEntry) fRowEntry.getElement());
					
					// ScopeVariable carries the new entry's parent into the function that runs
					// after the update.
					final ScopeVariable<IViewEntry<? extends IMappable>> addedElement = new ScopeVariable<IViewEntry<? extends IMappable>>(null);
	
					IViewEntry<CategoryEntry> entry = updateAccessor.addEntry(IViewModel.Domain.Content, parents, newEntry);
					// The parent of the added entry, which is the entry that gets expanded
					// afterwards, is taken from the updater.
					addedElement.value = (IViewEntry<? extends IMappable>) updateAccessor.getParent(entry);
					
					((CategoriesModel)fRowEntry.getModel().getInput()).addNewCategoryEntry(newEntry);
					((CategoriesModel)fRowEntry.getModel().getInput()).setPendingChanges(true);

					// Expansion is queued to run after the update completes, so the new child is
					// visible under its parent.
					updateAccessor.executeAfterUpdate(new IViewModelFunction() {
						public void run() {
							((IViewEntry<?>) addedElement.value).getModel().setEntryExpandState((IViewEntry<?>) addedElement.value, true);			}
					});		
					return null;
				}
			});
		}
	}
}
