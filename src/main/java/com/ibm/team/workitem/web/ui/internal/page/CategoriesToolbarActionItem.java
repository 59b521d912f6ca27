/*
 * Supplies toolbar actions for a categories view model. When handled, CategoriesToolbarActionItem
 * builds its configured action class from the first selected entry and runs it. An
 * archive/unarchive-all action is instead applied to the whole selection inside a model update
 * that marks the input as having pending changes. CategoriesActionMenuWrapper sets its menu input
 * again each time the popup menu is requested. ShowArhivedCategories toggles a checked flag and
 * adds or removes an entry filter.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.lang.ScopeVariable;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryFilter;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.model.ViewEntry;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesActionHelper;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesActionMenu;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesArchiveUnArchiveAllAction;
import com.ibm.team.workitem.web.ui.internal.page.categories.CategoriesModel;

public class CategoriesToolbarActionItem extends AbstractAction {
    /**
     * The action class that handle instantiates through Types.newInstance, with the chosen entry
     * as its only constructor argument; getId is also derived from its name.
     */
    Class<?> fAction;
	/**
	 * Set by updateViewModel; while it is null, handle does nothing.
	 */
	IViewModel fModel;
	int fStyle;
	
	public CategoriesToolbarActionItem(Class<?> action, String actionName,String actionIcon,int style)
	{
		fAction = action;
		fStyle =style;
		super.setName(actionName);
		super.setIconUrl(actionIcon);
		super.setCanHandle(true);
	}

	public String getId() {
		return Types.getName(fAction);
	}

	@Override
	public void handle() {
		if(!super.canHandle())
			return;
		if(fModel == null)
			return;
		// An empty selection does nothing; with several entries only the first reaches
		// setActionHandle, though the archive path rereads the whole selection.
		if(fModel.getSelectedEntries().size()>0)
		{
			setActionHandle((IViewEntry<CategoriesModel.CategoryEntry>)fModel.getSelectedEntries().get(0));
		}
	}

	private void setActionHandle(IViewEntry<CategoriesModel.CategoryEntry> category)
	{
		if(category == null)
			return;
		// The instance is built before its type is checked, so an archive/unarchive-all action is
		// created but its own handle is never called.
		Object action = Types.newInstance(fAction, new Object[] { category });
		if(action instanceof CategoriesArchiveUnArchiveAllAction)
		{
			final boolean archiveAction = getName()=="Archive Selected";
			
			// The update function reads the model through this holder rather than through the
			// field.
			final ScopeVariable<IViewModel> scopedModel = new ScopeVariable<IViewModel>(null);
			scopedModel.value = fModel;
			
			fModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>(){
				public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
					// Copies the current selection into an array of the same size; for example,
					// three selected entries give a three-slot array that goes to the helper with
					// the archive flag.
					ViewEntry[] entrys = new ViewEntry[scopedModel.value.getSelectedEntries().size()];
					IViewEntry[] array = (IViewEntry[]) scopedModel.value.getSelectedEntries().toArray(entrys);
					CategoriesActionHelper.archiveAllItems(updateAccessor, array, archiveAction);
					((CategoriesModel)scopedModel.value.getInput()).setPendingChanges(true);
					return null;
				}});
		}
		else 
		{
			((AbstractAction)action).handle();
		}
	}

	public int getStyle() {
		return fStyle;
	}

	public void updateViewModel(IViewModel model) {
		fModel = model;
	}
	
	public static class CategoriesActionMenuWrapper extends CategoriesActionMenu
	{
		private IViewModel fViewModel;
		public CategoriesActionMenuWrapper() {
			super();
		}
		public String getId() {
			return super.getId();
		}
		
		public boolean canHandle() {
			return super.canHandle();
		}
		
		public void handle() {
			super.handle();
		}
		
		/**
		 * Must be called before setItemsInput or getPopupMenu, because both dereference the stored
		 * model.
		 */
		public void setModel(IViewModel model)
		{
			fViewModel = model;
			setItemsInput();
		}
		public void setItemsInput()
		{
			// With no selection, the input falls back to the first child of the content root, and
			// only if that child wraps a CategoryEntry; a missing root or an empty child list
			// leaves the input unchanged.
			if(fViewModel.getSelectedEntries().size()==0)
			{
				fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>(){

					public Void run(IViewModelReader readAccessor)
							throws RuntimeException {
						IViewEntry<?> rootEntry = readAccessor.getRootEntry(IViewModel.Domain.Content);
						if(rootEntry != null)
						{
							Object[] children = readAccessor.getChildren(rootEntry).toArray();
							if(children != null && children.length>0){
								if(children[0] instanceof IViewEntry
								 && ((IViewEntry<?>)children[0]).getElement() instanceof CategoriesModel.CategoryEntry)
								{
									setInput((IViewEntry<CategoriesModel.CategoryEntry>)children[0], true);
								}
							}
						}
						return null;
					}});

						
		}
		else
		{
			setInput((IViewEntry<CategoriesModel.CategoryEntry>)fViewModel.getSelectedEntries().get(0), true);
		}
		}
		public int getStyle() {
			return super.getStyle();
		}

		/**
		 * Sets the input again on every request so the menu follows the current selection.
		 */
		public IPopupMenuManager getPopupMenu() {
			setItemsInput();
			return super.getPopupMenu();
		}
	}
	
	public static class ShowArhivedCategories extends AbstractAction {
		private IViewModel fModel;
		private boolean fIsChecked=false;
	    IViewEntryFilter fArchiveFilter; 

		public ShowArhivedCategories(IViewEntryFilter filter)
		{
			fArchiveFilter = filter;
		}
		public void updateViewModel(IViewModel model) {
			fModel = model;
		}

		public String getId() {
			return Types.getName(ShowArhivedCategories.class);
		}

		public String getName() {
			return "Show Archived";
		}

		public String getIconUrl() {
			return null;
		}

		public boolean canHandle() {
			return true;
		}

		public void handle() {
			// The flag flips before the guards, so with no input or no filter the checked state
			// changes without touching the model; fModel itself must already be set.
			fIsChecked = !fIsChecked;
			if(fModel.getInput() == null)
				return;
			if(fArchiveFilter == null)
				return;
			// When checked, the filter is removed; when unchecked, it is added back.
			if(fIsChecked)
			{
				fModel.removeFilter(fArchiveFilter);
			}
			else
			{
				fModel.addFilter(fArchiveFilter);
			}
		}

		public int getStyle() {
			return 4;
		}

		public boolean isChecked() {
			return fIsChecked;
		}
		public void setIsChecked(boolean isChecked) {
			fIsChecked = isChecked;
		}
	}
}
