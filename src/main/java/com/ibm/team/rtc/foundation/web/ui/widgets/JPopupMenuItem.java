/*
 * Popup menu item that draws its icon as a CSS sprite derived from an icon URL. postCreate adds a
 * menu style class and applies the configured icon. setIcon lets subclasses swap the icon for a
 * while, and resetIcon restores the one given at construction.
 */
package com.ibm.team.rtc.foundation.web.ui.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.Menu;
import com.ibm.jdojo.dijit.PopupMenuItem;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class JPopupMenuItem extends PopupMenuItem {
    
    public static class JPopupMenuItemAttrs extends PopupMenuItemAttrs {
    	
    	public String iconUrl;
    	
        public native JPopupMenuItemAttrs iconUrl(String iconUrl);

        public JPopupMenuItemAttrs(String label, String iconUrl) {
            super(label);
            this.iconUrl = iconUrl;
        }
        
        public JPopupMenuItemAttrs(String label, String iconUrl, IEventHandler<MouseEvent> onClick){
        	super(label, null, onClick);
            this.iconUrl = iconUrl;
        }

        @Override
        public native JPopupMenuItemAttrs popup(Menu menu);
    }
    
    /**
     * Icon URL taken from the attributes; resetIcon always returns to this one.
     */
    private final String fIconUrl;

    public JPopupMenuItem(JPopupMenuItemAttrs params) {
        super(params);
        fIconUrl = (params).iconUrl;
    }

    @Override
    public void postCreate() {
        super.postCreate();
        
        // Append our style
        dojo.addClass(domNode, "com-ibm-team-rtc-gridDropDownMenu");
        
        // Put in the normal icon
        resetIcon();
    }

    // Change the icon
    public void setIcon(String iconURL) {
        // A null URL leaves the current icon untouched. Otherwise the first dijitMenuItemIcon
        // image under the item has its whole class list replaced, so any other classes on it are
        // dropped.
        if (iconURL != null) {
            HTMLImageElement iconDomNode = (HTMLImageElement) (Object) dojo.query("img.dijitMenuItemIcon", domNode).get(0);
            iconDomNode.className = "dijitMenuItemIcon " + Sprites.cssClassName(ImageSource.fromIconUri(iconURL));
        }
    }

    public void resetIcon() {
        setIcon(fIconUrl);
    }
}
