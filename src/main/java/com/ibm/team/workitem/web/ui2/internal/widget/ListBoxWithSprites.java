/*
 * Extends ListBox, passing constructor parameters straight through, and overrides _addIcon so an
 * entry icon is drawn as a sprite image inside an entry-icon span.
 */
package com.ibm.team.workitem.web.ui2.internal.widget;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLDocument;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.jazz.ui.ListBox;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class ListBoxWithSprites extends ListBox {
	
	public ListBoxWithSprites(ListBoxConstructorParameters params){
		super(params);
	}
	
    protected void _addIcon(HTMLElement parent, String iconPath) {
        // A null path appends nothing to the parent, so the entry gets no icon markup.
        if (iconPath == null)
            return;

        HTMLDocument document = BrowserEnvironment.window.document;

        HTMLElement icon = (HTMLElement) document.createElement("span");
        dojo.addClass(icon, "entry-icon");
        
        // The sprite comes from an ImageSource built from the icon URI and is tagged entry-image
        // for styling.
        HTMLElement image = Sprites.<ImageSource> create(ImageSource.fromIconUri(iconPath));
		dojo.addClass(image, "entry-image");

        icon.appendChild(image);

        parent.appendChild(icon);
    }	
}
