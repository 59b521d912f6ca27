/*
 * Shows a master list of item titles beside a slave pane that displays the contents of the
 * selected item. setItems builds one title link per item, maps each gallery item to its internal
 * record and sizes the list to the widest title. Clicking a title or calling setActive leads to
 * activateItem, which moves the selected class, swaps the slave contents and saves the item
 * identifier in local storage under the gallery's identifier. setActive may come before or after
 * setItems: the fIsActive flag makes setItems choose a default selection once items arrive.
 */
package com.ibm.team.rtc.foundation.web.ui.widgets;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.MeasureUtil;
import com.ibm.team.rtc.foundation.web.ui.util.HTML5Features;

public class Gallery extends _Widget {
    /**
     * Item supplied by the caller; its identifier is what gets saved to local storage and matched
     * on restore.
     */
    public static interface GalleryItem extends IMappable {

        @Override
        String getIdentifier();

        public Node getContents();

        public String getTitle();

        public void destroy(boolean preserveDom);
    }

    /**
     * Callback that receives a batch of gallery items.
     */
    public static interface IGalleryOnItems extends IJSFunction {
        void callback(GalleryItem[] galleryItems);
    }

    /**
     * Loader that is handed an IGalleryOnItems callback through which to deliver items.
     */
    public static interface IGalleryOnLoad extends IJSFunction {
        void onLoad(IGalleryOnItems callback);
    }

    /**
     * Per-item record: the DOM container and title link, the cached title used for width
     * measuring, and the click connection to disconnect on destroy.
     */
    private static class Item {
        private GalleryItem fGalleryItem;

        private HTMLElement fContainer;

        private String fTitle;

        private HTMLElement fTitleElement;

        private ConnectHandle fConnectHandle;
    }

    public static class GalleryParameters extends _WidgetParameters {
        private String identifier;

        public GalleryParameters(String identifier) {
        }
    }

    /**
     * Also used as the local storage key for the last selected item.
     */
    private String fIdentifier;

    private Item[] fItems;

    /**
     * Lookup from a gallery item to its record; setActive also queries it with an identifier
     * string read from storage.
     */
    private TypedJSMap<GalleryItem, Item> fGalleryItemsMap;

    private Item fActiveItem;

    /**
     * Set by setActive, so a later setItems knows to select a default item.
     */
    private boolean fIsActive;

    private HTMLElement fMasterElement;

    private HTMLElement fSlaveElement;

    public Gallery(GalleryParameters params) {
        super(params);
        fIdentifier = params.identifier;
    }

    @Override
    public void postCreate() {
        dojo.addClass(domNode, "com-ibm-team-rtc-foundation-web-ui-widgets-Gallery"); //$NON-NLS-1$
        fMasterElement = (HTMLElement) dojo.create(HTMLTags.DIV,
                new HTMLElement.HTMLElementAttrs().className("master inline-block"), domNode); //$NON-NLS-1$
        fSlaveElement = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("slave inline-block"), domNode); //$NON-NLS-1$
    }

    public void setItems(GalleryItem[] galleryItems) {
        assert fItems == null && fGalleryItemsMap == null : "Gallery.setItems can't be called twice"; //$NON-NLS-1$
        fItems = new Item[0];
        fGalleryItemsMap = new TypedJSMap<GalleryItem, Item>();
        for (GalleryItem galleryItem : galleryItems) {
            Item item = createItem(galleryItem);
            JSArrays.push(fItems, item);
            fGalleryItemsMap.put(galleryItem, item);
            fMasterElement.appendChild(item.fContainer);
        }
        // The list width is computed once, here, from all titles.
        adjustWidth();
        
        // Covers setActive having run before any items existed, when it found none and selected
        // nothing.
        if (fIsActive) {
            setActive(null);
        }
    }

    private Item createItem(final GalleryItem galleryItem) {
        final Item item = new Item();
        item.fGalleryItem = galleryItem;
        item.fContainer = (HTMLElement) dojo.create(HTMLTags.DIV, null);
        item.fTitleElement = (HTMLElement) dojo.create(HTMLTags.A, new HTMLAnchorElement.HTMLAnchorElementAttrs().href("#") //$NON-NLS-1$
                .className("item"), item.fContainer); //$NON-NLS-1$
        // stopEvent both cancels navigation to "#" and keeps the click from bubbling further.
        item.fConnectHandle = connect(item.fTitleElement, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                dojo.stopEvent(event);
                activateItem(galleryItem);
            }
        });
        item.fTitle = galleryItem.getTitle();
        dojo.place(dojo.doc.createTextNode(item.fTitle), item.fTitleElement, dojo.Position.only);
        return item;
    }

    /**
     * Disconnects each title handler and destroys each supplied item before the widget's own
     * teardown.
     */
    @Override
    public void destroy(boolean preserveDom) {
        // Items may not have been set yet
        if (fItems != null) {
            for (Item item : fItems) {
                disconnect(item.fConnectHandle);
                item.fGalleryItem.destroy(preserveDom);
            }
        }
        super.destroy(preserveDom);
    }

    /**
     * Given an item, selects it directly. Given null, keeps any current selection, otherwise picks
     * the item saved in local storage if it is still present, else the first item; with no items,
     * nothing is selected until setItems runs.
     */
    public void setActive(GalleryItem galleryItem) {
        fIsActive = true;
        if (galleryItem != null) {
            activateItem(galleryItem);
        } else {
            if (fActiveItem != null) {
                //Depend on activateItem to update the selected item style
                return;
            }
            if (fItems != null && fItems.length > 0) {
                galleryItem = fItems[0].fGalleryItem;
                if (HTML5Features.LocalStorage.isSupported()) {
                    String galleryItemKey = BrowserEnvironment.window.
                            localStorage.getItem(getStorageName());
                    if (galleryItemKey != null) {
                        Item item = fGalleryItemsMap.get(galleryItemKey);
                        if (item != null) {
                            galleryItem = item.fGalleryItem;
                        }
                    }
                }
                activateItem(galleryItem);
            }
        }
    }

    private String getStorageName() {
        return fIdentifier;
    }

    /**
     * Takes the widest measured title and adds 20 percent, e.g. a widest title of 150 px sets the
     * list to 180px; null titles are skipped and an empty list yields 0px.
     */
    private void adjustWidth() {
        int maxWidth = 0;
        for (Item item : fItems) {
            if (item.fTitle != null) {
                maxWidth = JSMath.max(maxWidth, MeasureUtil.INSTANCE.getTextWidth(item.fTitle));
            }
        }
        dojo.style(fMasterElement, new CSS2Properties.CSS2Attrs().width(maxWidth * 1.2 + "px")); //$NON-NLS-1$
    }

    /**
     * Clears the previous selection style, marks the new record, replaces everything in the slave
     * pane with the item's contents and records the choice so a later setActive(null) can restore
     * it.
     */
    protected void activateItem(GalleryItem galleryItem) {
        if (fActiveItem != null) {
            dojo.removeClass(fActiveItem.fContainer, "selected"); //$NON-NLS-1$
        }
        fActiveItem = fGalleryItemsMap.get(galleryItem);
        dojo.addClass(fActiveItem.fContainer, "selected"); //$NON-NLS-1$

        parser.removeChildren(fSlaveElement);
        fSlaveElement.appendChild(galleryItem.getContents());
        if (HTML5Features.LocalStorage.isSupported()) {
            BrowserEnvironment.window.
                    localStorage.setItem(getStorageName(), galleryItem.getIdentifier());
        }
    }
}
