/*
 * A dijit menu item that shows its icon as a sprite: after the standard menu item DOM is built,
 * the icon image's class is replaced with the sprite class for the given icon URL, and items
 * without a URL keep the default icon.
 */
package com.ibm.team.rtc.foundation.web.ui.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.MenuItem;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class IconUrlMenuItem extends MenuItem {

    public static class IconUrlMenuItemAttrs extends MenuItemAttrs {
        public String iconUrl;

        /**
         * Chainable setter for the icon URL.
         */
        public native IconUrlMenuItemAttrs iconUrl(String iconUrl);

        /**
         * The icon URL travels only on these attributes; the widget constructor copies it for use
         * in postCreate.
         */
        public IconUrlMenuItemAttrs(String label, String iconUrl) {
            super(label);
            this.iconUrl = iconUrl;
        }

        public IconUrlMenuItemAttrs(String label, String iconUrl, IEventHandler<MouseEvent> onClick) {
            super(label, null, onClick);
            this.iconUrl = iconUrl;
        }

    }

    private final String iconUrl;

    public IconUrlMenuItem(IconUrlMenuItemAttrs attrs) {
        super(attrs);
        this.iconUrl = attrs.iconUrl;
    }

    @Override
    public void postCreate() {
        // Must run first so the menu item's icon image exists for the query below.
        super.postCreate();
        dojo.addClass(domNode, "com-ibm-team-rtc-gridDropDownMenu"); //$NON-NLS-1$
        // The first img with the dijitMenuItemIcon class in the item has its whole class list
        // overwritten, keeping that base class and adding the sprite class.
        if (iconUrl != null) {
            // The icon is shown through a sprite CSS class rather than the image URL
            ((HTMLImageElement) dojo.query("img.dijitMenuItemIcon", domNode).get(0)) //$NON-NLS-1$
                    .className = "dijitMenuItemIcon " + Sprites.cssClassName(ImageSource.fromIconUri(iconUrl)); //$NON-NLS-1$
        }
    }
}
