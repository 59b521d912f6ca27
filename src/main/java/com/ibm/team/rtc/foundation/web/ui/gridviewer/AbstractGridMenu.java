package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.dijit.MenuItem;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.Menu;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.rtc.foundation.web.ui.widgets.IconUrlMenuItem;

/**
 * A common base-class for context menus in the grid view.
 */
public abstract class AbstractGridMenu extends DojoObject {

    protected static class GridMenuEntry {

        public String id;

        public String iconUri;

        public String label;
    }

    public static interface ISelectionHandler extends IJSFunction {
        public void onSelect(String id);
    }

    private final IMenuManager fMenuManager;

    private ISelectionHandler fSelectionHandler;

    /**
     * Constructor
     * 
     * @param menuManager
     */
    public AbstractGridMenu(IMenuManager menuManager) {
        fMenuManager = menuManager;
    }

    /**
     * assigns a function to handle selection events for this menu
     * 
     * @param handler
     */
    public void onSelect(ISelectionHandler handler) {
        // Only one handler is kept; a later call replaces the earlier one.
        fSelectionHandler = handler;
    }

    /**
     * displays this menu in the provided context. The context is defined by the
     * originating gadget
     * 
     * @param forGadget
     */
    public void open(GridGadget forGadget) {
        // A new menu is built on every open, so entries reflect getMenuEntries at that moment.
        final Menu menu = new Menu();
        GridMenuEntry[] menuEntries = getMenuEntries();
        for (final GridMenuEntry menuEntry : menuEntries) {
            menu.addChild(createMenuItem(menuEntry));
        }

        fMenuManager.showMenu(menu, forGadget.getGadgetNode());
        // Focus is given only after the manager has shown the menu.
        menu.focus();
    }

    /**
     * @return an array of entries for this menu
     */
    protected abstract GridMenuEntry[] getMenuEntries();

    /**
     * handles selection of a menu item
     * 
     * @param menuEntry
     */
    protected void dispatchSelection(GridMenuEntry menuEntry) {
        // The handler is read at click time, so one assigned after open still receives selections.
        // With no handler, clicks are ignored.
        if (fSelectionHandler != null) {
            fSelectionHandler.onSelect(menuEntry.id);
        }
    }

    /**
     * creates a single menu item
     * 
     * @param menuEntry
     * @return the created menu item
     */
    private MenuItem createMenuItem(final GridMenuEntry menuEntry) {
        // The label is HTML-escaped so it shows as literal text. The icon URI is passed through
        // unchanged.
        return new IconUrlMenuItem(new IconUrlMenuItem.IconUrlMenuItemAttrs(Html
                .escape(menuEntry.label), menuEntry.iconUri, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                dispatchSelection(menuEntry);
            }
        }));
    }

}
