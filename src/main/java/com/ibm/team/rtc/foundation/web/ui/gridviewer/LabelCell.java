/*
 * Grid cell that shows an optional icon and a text label, drawn as a link when a URL was set, and
 * that opens that link when Enter is pressed.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class LabelCell extends CellGadget implements IKeyboardHandler {

    private final String fLabel;
    private final String fIconUrl;
    /**
     * Not final because setLink may assign it after construction, but only until the cell's node
     * has been built.
     */
    private String fLinkUrl;

    public LabelCell(String label, String iconUrl, IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry,
            GridViewer viewer) {        
        super(column, rowEntry, viewer);
        fLabel = label;
        fIconUrl = iconUrl;
    }
    
    public void setLink(String url) {
        // The assert requires that no gadget node exists yet, because doCreateCellContent reads
        // the URL only when it builds the content.
        assert fGadgetNode == null;
        fLinkUrl = url;
    }
    
    @Override
    protected void doCreateCellContent(HTMLElement cellContainer) {
        
        if (fIconUrl != null) {
            Sprites.create(ImageSource.fromIconUri(fIconUrl), new HTMLElement.HTMLElementAttrs().className("icon"),
                    cellContainer);
        }

        HTMLElement textContainer;
        // Linked and plain labels both get the "label" class. The text is added as a text node, so
        // any markup in the label is shown literally rather than parsed.
        if (fLinkUrl != null) {
            textContainer = (HTMLElement) dojo.create(HTMLTags.A, new HTMLAnchorElement.HTMLAnchorElementAttrs().href(fLinkUrl), cellContainer);
        } else {
            textContainer = (HTMLElement) dojo.create(HTMLTags.SPAN, null, cellContainer);
        }

        dojo.addClass(textContainer, "label");
        textContainer.appendChild(dojo.doc.createTextNode(fLabel));
    }

    /**
     * Enter on a linked cell replaces the current location with the link, which adds no history
     * entry for the page being left. It reports the key as handled, so the keyboard handler skips
     * its own handling. Any other key, or Enter without a link, returns false.
     */
    public boolean onKeyDown(KeyboardEvent event) {
        switch (event.keyCode) {
        case 13: // enter
            if (fLinkUrl != null) {
                BrowserEnvironment.window.location.replace(fLinkUrl);
                event.preventDefault();
                return true;
            }
        }
        return false;
    }
}
