/*
 * Provides the popup menu a categories toolbar shows for one row, listing category actions in the
 * order of the CategoriesActionMenuItems enum with separators between groups. setInput stores the
 * row and calls refresh, which builds the menu once and on later calls only hands the new row to
 * existing actions. Choosing the menu entry itself runs the add action for the stored row.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.rtc.foundation.api.ui.actions.IAbstractItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimplePopupMenuManager;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;

/**
 * Defines the popUpMenu for the toolbar
 * 
 */
public class CategoriesActionMenu extends AbstractAction implements
		IPopupMenuItem {

	private SimplePopupMenuManager fMenuManager;

	/**
	 * fIndex matches declaration order and drives where separators go in createItems.
	 */
	enum CategoriesActionMenuItems {		
		ADD(CategoryAddAction.class,0), 
		EDIT(CategoryEditAction.class,1),		
		VISIBILITY(CategoryVisibilityAction.class,2),
		VISIBILITYALL(CategoriesFilterAllAction.class,3),
		READ_ACCESS(CategoryReadAccessAction.class,4),
		READ_ACCESS_ALL(CategoriesReadAccessAllAction.class,5),
		ARCHIVED(CategoryArchiveUnArchiveAction.class,6),
		ARCHIVEALL(CategoriesArchiveUnArchiveAllAction.class,7),
		PROMOTE(CategoriesPromoteAction.class,8),
		DEMOTE(CategoriesDemoteAction.class,9),		
		ASSOCIATE(CategoryAssociateAction.class,10),
		ASSOCIATEALL(CategoriesAssociateAllAction.class,11),
		DISASSOCIATE(CategoryDisassociateAction.class,12),
		DISASSOCIATEALL(CategoriesDisassociateAllAction.class,13);

		public Class<? extends AbstractAction> fActionClass;
		public int fIndex;
		CategoriesActionMenuItems(Class<? extends AbstractAction> actionClass, int index) {
			fActionClass = actionClass;
			fIndex = index;
		}

	}

	/**
	 * Uses the class's reflected name as the action id.
	 */
	private static final String ID = Types
			.getName(CategoriesActionMenu.class);

	private IViewEntry<CategoriesModel.CategoryEntry> fRowEntry;

	public CategoriesActionMenu() {
		setName("Action Menu");
		setIcon(ImagePool.ADD);
		setCanHandle(true);
	}
	
	/**
	 * Must be called before the menu is used, since createItems reads fRowEntry's model in simple
	 * toolbar mode.
	 */
	public void setInput(IViewEntry<CategoriesModel.CategoryEntry> rowEntry, boolean isSimpleToolbar){
		fRowEntry = rowEntry;
		refresh(isSimpleToolbar);
	}
	
	public void addItem(IMenuItem item, Integer index) {
		if (index != null) {
			fMenuManager.addItemAt(index, item);
		} else {
			fMenuManager.addItem(item);
		}
		// Keeps the menu enabled only while it holds at least one item.
		setCanHandle(!fMenuManager.isEmpty());
	}
	/**
	 * Implement IAction
	 */
	public String getId() {
		return ID;
	}

	public void handle() {
		// Does nothing until setInput has supplied a row.
		if ((canHandle()) && (fRowEntry != null)) {
			CategoryAddAction add = new CategoryAddAction(fRowEntry);
			add.handle();
		}
	}

	/**
	 * Implement IAction
	 */
	public boolean canHandle() {
		return (super.canHandle());
	}

	/**
	 * Implement IPopupMenuItem
	 * 
	 * @see com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuItem#getStyle
	 */
	public int getStyle() {
		return 8;
	}

	public IPopupMenuManager getPopupMenu() {
		return fMenuManager;
	}

	/**
	 * isSimpleToolbar only matters on the first call; later calls keep the original item set and
	 * just update inputs.
	 */
	public void refresh(boolean isSimpleToolbar) {
		if (fMenuManager == null) {
			fMenuManager = new SimplePopupMenuManager();
			createItems(isSimpleToolbar);
		} else {
			updateItems();
		}
	}

	private void createItems(boolean isSimpleToolbar) {
		int itemCount = 0;
		CategoriesActionMenuItems[] items = CategoriesActionMenuItems.values();
		for (int i=0;i<items.length;i++){
			// A separator goes before the items with index 2, 8 and 10, and is added even when
			// that item is skipped below, so a full menu has 17 entries and a simple one 13.
			if ((items[i].fIndex == 2) || (items[i].fIndex == 8) || (items[i].fIndex == 10)){
				addItem(new SeparatorMenuItem(), itemCount);
				itemCount++;
			}
			// Simple toolbars drop the four single-row actions and keep the "all" variants.
			if (isSimpleToolbar  && ((items[i] == CategoriesActionMenuItems.VISIBILITY) ||(items[i] == CategoriesActionMenuItems.ARCHIVED) || (items[i] == CategoriesActionMenuItems.ASSOCIATE) || (items[i] == CategoriesActionMenuItems.DISASSOCIATE))){
				continue;
			}
			AbstractAction action;
			// In a simple toolbar, a row outside the selection gives every action except ADD a
			// null row entry.
			if (isSimpleToolbar && !fRowEntry.getModel().isSelected(fRowEntry) && (items[i] != CategoriesActionMenuItems.ADD)){
				IViewEntry<CategoriesModel.CategoryEntry> rowEntry = null;
				// Actions are built by reflection, so each listed class needs a constructor taking
				// one row entry.
				action = (AbstractAction) Types.newInstance(items[i].fActionClass, new Object[] {rowEntry});
			} else {
				action = (AbstractAction) Types.newInstance(items[i].fActionClass, new Object[] {fRowEntry});
			}
			addItem(action, itemCount);
			itemCount++;
		}
	}

	private void updateItems() {
        for(IMenuItem item : fMenuManager.getItems()) {
            // Separators and other non-CategoriesAction items are skipped; only category actions
            // get the new row.
            if(item instanceof CategoriesActionHelper.CategoriesAction) {
            	CategoriesActionHelper.CategoriesAction popUpMenuItem = (CategoriesActionHelper.CategoriesAction) item;
            	popUpMenuItem.setInput(fRowEntry);           
            }
        }
	}
	
	public IAbstractItem getDefaultAction() {
		return null;
	}

}
