package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.dijit.Menu;
import com.ibm.jdojo.dom.HTMLElement;

/**
 * A common interface for dealing with menus
 */
public interface IMenuManager {

    /**
     * Called from AbstractGridMenu.open with the originating gadget's node as element.
     */
    public void showMenu(Menu menu, HTMLElement element);

}
