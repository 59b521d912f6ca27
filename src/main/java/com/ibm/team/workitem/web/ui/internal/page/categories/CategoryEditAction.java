/*
 * Edits one category row through a dialog and then rewrites its stored data. handle() fills the
 * dialog with the category's name, path, description and the names of the categories under the
 * same parent. When the dialog reports OK, updateEditedEntry changes the name and description. It
 * rebuilds the category id from the parent id and recomputes the id of every descendant. Each old
 * id is passed to CategoriesModel.updateCategoryEntry so the model can re-key its entries.
 * fRowEntry is inherited from CategoriesAction and set by the constructor; every method reads the
 * category through it.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesActionHelper.CategoriesAction;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesActionHelper.IIterateDescendantsAction;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesModel.CategoryEntry;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoryAddEditDialog.CategoriesAddEditDialogParameters;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoryAddEditDialog.ICategoriesAddEditDialogCallback;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;

public class CategoryEditAction extends CategoriesAction {
	private static final String ID = Types.getName(CategoryEditAction.class);
	
	public CategoryEditAction(IViewEntry<CategoryEntry> rowEntry)
	{
		fRowEntry = rowEntry;
		setCanHandle(true);
	}
	
	public String getId()
	{
		return ID;
	}
	
	public String getName() {
		return "Edit Category..."; 
	}

	public String getIconUrl() {
		return ImagePool.EDIT_CATEGORY.toUri();
	}
	
	public boolean canHandle() {
		// A missing row or the root category cannot be edited, so handle() does nothing for
		// either.
		if (fRowEntry == null || ((CategoryEntry) fRowEntry.getElement()).isRootCategory())
			return false;
		return true;
	}
	
	public void handle() {
		if (canHandle()) {		
			CategoriesAddEditDialogParameters parms = new CategoriesAddEditDialogParameters();
			parms.CategoryName = ((CategoryEntry) fRowEntry.getElement()).fCategory.name;			
			// The first element returned by parseCategory is removed before joining. For example,
			// if it returns [X, Parent, Child], the dialog shows "Parent/Child". An empty result
			// joins to an empty path.
			String[] pathElements = ((CategoriesModel) fRowEntry.getModel().getInput()).parseCategory(((CategoryEntry) fRowEntry.getElement()).fCategory.categoryId);
			if (pathElements.length >= 1) {
				JSArrays.splice(pathElements, 0, 1);
            }
			parms.CategoryPath = JSArrays.join(pathElements, "/"); //$NON-NLS-1$
			parms.CategoryDescription = ((CategoryEntry) fRowEntry.getElement()).fCategory.description; 
			parms.DialogBoxTitle = "Edit Category";
						 						
			// Sibling names are gathered inside a read transaction. The parent's children include
			// the edited row itself, so its own current name is in the list. Only children whose
			// element is a CategoryEntry count. With no parent, Siblings is an empty array.
			fRowEntry.getModel().readModel(new IViewModelReadFunction<Void, RuntimeException>() {
				public Void run(IViewModelReader readAccessor) throws RuntimeException {
					IViewEntry<?> parent = readAccessor.getParent(CategoryEditAction.this.fRowEntry);
					JSArray<String> categorySiblingsName= new JSArray<String>();
					Object[] children;
					if (parent == null) {
						//No direct siblings
                    } else {
	    				children = readAccessor.getChildren(parent).toArray();
	    				if (children != null) {
	    					for (Object child : children) {
	    						if (((IViewEntry<?>)child).getElement() instanceof CategoryEntry) {
	    							categorySiblingsName.push(((CategoryEntry)((IViewEntry<?>)child).getElement()).fCategory.name);
	                            }
	                        }
	                    }
                    }
					parms.Siblings = (String[]) categorySiblingsName.toArray();
					return null;
                }
			});
			// This callback runs only when the dialog confirms. It passes the dialog's raw,
			// untrimmed values on to updateEditedEntry.
			parms.onOK = new ICategoriesAddEditDialogCallback() {
				public void invoke(String categoryName, String categoryPath, String categoryDescription) {
					updateEditedEntry(categoryName, categoryPath, categoryDescription);
                }};
			CategoryAddEditDialog diag = new CategoryAddEditDialog(parms);
			diag.show();
        }
	}
	
	public int getStyle() {
		return 1;
    }
	
	// categoryName here is just the name of the category, not its path
	private void updateEditedEntry(final String categoryName, String categoryPath, final String categoryDescription) {
		// An empty name never leads to an update. Otherwise a differing name or description starts
		// an update transaction.
		final boolean isEdited = (categoryName.length() > 0) 
	    		&& ((((CategoryEntry) fRowEntry.getElement()).fCategory.name != categoryName) 
	    			|| (((CategoryEntry) fRowEntry.getElement()).fCategory.description != categoryDescription));
		if (isEdited) {
			fRowEntry.getModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
				public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
					// The change is checked again against the trimmed values. However, the
					// untrimmed name and description are what get stored below.
					if (((CategoryEntry) fRowEntry.getElement()).fCategory.name != dojo.trim(categoryName)
							|| ((CategoryEntry) fRowEntry.getElement()).fCategory.description != dojo.trim(categoryDescription)) {
						// oldKey must be read before categoryId is overwritten, because the model
						// re-keys the entry under it. The new id is the parent's id plus the name
						// plus "/". For example, parent "A/" and name "C" give "A/C/".
						String oldKey = ((CategoryEntry) fRowEntry.getElement()).fCategory.categoryId;						
						
						//Update element attributes					
						((CategoryEntry) fRowEntry.getElement()).setDirty();
						((CategoryEntry) fRowEntry.getElement()).setIsModified(true);	
						((CategoryEntry) fRowEntry.getElement()).fCategory.name = categoryName; 
						((CategoryEntry) fRowEntry.getElement()).fCategory.categoryId = ((CategoryEntry)updateAccessor.getParent(fRowEntry).getElement()).fCategory.categoryId +
								categoryName + "/"; //$NON-NLS-1$
						((CategoryEntry) fRowEntry.getElement()).fCategory.description = categoryDescription;
	
						//Update view
						updateAccessor.update(fRowEntry, null);				
						
						//Update map
						((CategoriesModel)fRowEntry.getModel().getInput()).updateCategoryEntry(oldKey, (CategoryEntry) fRowEntry.getElement());
						((CategoriesModel)fRowEntry.getModel().getInput()).setPendingChanges(true);						

					   
						//Update all parent/children path
						CategoriesActionHelper.iterateDescendants(updateAccessor, fRowEntry, new IIterateDescendantsAction() {
							// The edited entry's id is rewritten before this walk, so ids built
							// under it use the new prefix. For example, after renaming "A/B/" to
							// "A/C/", a child "A/B/D/" becomes "A/C/D/".
							public void action(IViewEntry<CategoryEntry> childEntry,
									IViewEntry<CategoryEntry> parentEntry) {
			                    // The child's id is captured before being replaced so the model
			                    // can be re-keyed from it.
			                    String oldPath = childEntry.getElement().fCategory.categoryId;
			                    String parentPath = parentEntry.getElement().fCategory.categoryId;
			                    
			                    // Only the name and the parent's current id are used, so the
			                    // child's own old prefix is discarded.
			                    String path = parentPath +
			                    	childEntry.getElement().fCategory.name + "/"; //$NON-NLS-1$
			                    
			        			//Update element attributes					
			                	childEntry.getElement().fCategory.categoryId = path;
			        								
			        			//Update map
			        			((CategoriesModel)fRowEntry.getModel().getInput()).updateCategoryEntry(oldPath, childEntry.getElement());	            
		                }});
	                }		
					return null;
                }});
        }
    }
}
