package com.ibm.team.internal.filesystem.ui.util;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Utility methods for working with Menus and MenuManagers
 */
public class MenuUtil {
    /**
     * Static helpers only.
     */
    private MenuUtil() {}
    
    /**
     * Set the default item programmatically for a Menu Manager by using the ID
     * of the action. A disabled item is not made the default.
     */
    public static void setDefaultAction(MenuManager menuMgr, final String actionId) {
        // The menu must already exist when this is called, because the listener is added to it
        // directly.
        final Menu menu = menuMgr.getMenu();
        menu.addMenuListener(new MenuAdapter() {
            // Recomputed every time the menu is shown, since enablement can change between
            // showings. Passing null clears an earlier default.
            public void menuShown(MenuEvent e) {
                MenuItem menuItem= findItemForAction(menu,actionId);
                if (menuItem != null && !menuItem.isEnabled())
                    menuItem= null;
                menu.setDefaultItem(menuItem);
            }
        });
    }
    
    /**
     * Find the menu item in a menu with given action id, or null if no such item
     * can be found.
     * 
     * @param menu The menu to search.
     * @param actionId The id of the action to look for.
     * @return MenuItem or <code>null</code> if not found
     */
    public static MenuItem findItemForAction(Menu menu, String actionId) {
        // Only top-level items are searched, and the first match wins.
        for (MenuItem menuItem : menu.getItems()) {
            Object data= menuItem.getData();
            // Items from a sub-manager wrap the real contribution item, so its id is checked
            // instead.
            if (data instanceof SubContributionItem)
                data= ((SubContributionItem)data).getInnerItem();
            if (data instanceof IContributionItem) {
                IContributionItem ci= (IContributionItem)data;
                // actionId must not be null, while an item's id may be.
                if (actionId.equals(ci.getId()))
                    return menuItem;
            }
        }
        return null;
    }
    
}
