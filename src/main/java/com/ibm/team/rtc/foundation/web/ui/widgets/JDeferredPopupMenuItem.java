/*
 * Menu item whose submenu contents are loaded on demand through an IDeferredPopupMenuManager. The
 * first hover or click shows a progress icon and asks the manager to load, passing this item as
 * the OnLoad callback. When call() runs, it restores the icon and, if the item still has focus,
 * updates the manager and replays the pending hover or click. Three flags track the cycle:
 * loading, loaded, and an update owed to the next mouse event when focus moved away during
 * loading.
 */
package com.ibm.team.rtc.foundation.web.ui.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.Menu;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.team.rtc.foundation.api.ui.actions.IDeferredPopupMenuManager;

public class JDeferredPopupMenuItem extends JPopupMenuItem implements IDeferredPopupMenuManager.OnLoad {

    public static class JDeferredPopupMenuItemAttrs extends JPopupMenuItemAttrs {
        IDeferredPopupMenuManager manager;

        public JDeferredPopupMenuItemAttrs(String label, String iconURL, IDeferredPopupMenuManager manager){
            super(label, iconURL);
            this.manager = manager;
        }

        @Override
        public native JDeferredPopupMenuItemAttrs popup(Menu menu);
    }

    /**
     * Progress image shown in place of the normal icon while a load is pending; it is resolved
     * once from the module path.
     */
    private static final String LOADING_ICON_URL = String.valueOf(dojo.moduleUrl("com.ibm.team.rtc.foundation.web.ui", "widgets/images/progress.gif"));


    private final IDeferredPopupMenuManager fManager;
    private boolean fIsLoading;
    private boolean fDidLoad;
    private boolean fShouldUpdateOnNextEvent;
    /**
     * A click that arrived before loading finished is kept here so call() can replay it through
     * onItemClick, and is cleared afterwards.
     */
    private MouseEvent fMouseClick;

    public JDeferredPopupMenuItem(JDeferredPopupMenuItemAttrs params) {
        super(params);
        fManager = (params).manager;
        fShouldUpdateOnNextEvent = false;
        fIsLoading = false;
        fDidLoad = false;
        fMouseClick = null;
    }

    @Override
    public void postCreate() {
        super.postCreate();

        final JDeferredPopupMenuItem that = this;
        connect(domNode, MouseEventType.MOUSE_OVER, new IEventHandler<MouseEvent>(){
            public void handle(MouseEvent event) {
                if (fDidLoad) {
                    if (fShouldUpdateOnNextEvent){
                        fManager.update();
                        fShouldUpdateOnNextEvent = false;
                    }
                } else {
                    dojo.addClass(domNode, "dijitMenuItemHover");
                    getParent().focusChild(that);
                    // The guard makes repeated hovers during a pending load start only one
                    // manager.load call.
                    if (!fIsLoading){
                        fIsLoading = true;
                        setIcon(LOADING_ICON_URL);
                        fManager.load(that);
                    }
                }
            }});

        connect(domNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>(){
            public void handle(MouseEvent event) {
                if (fDidLoad) {
                    if (fShouldUpdateOnNextEvent){
                        fManager.update();
                        fShouldUpdateOnNextEvent = false;
                    }
                } else {
                    // The click is swallowed now and replayed once loading completes.
                    fMouseClick = event;
                    dojo.stopEvent(event);
                    getParent().focusChild(that);
                    if (!fIsLoading){
                        fIsLoading = true;
                        setIcon(LOADING_ICON_URL);
                        fManager.load(that);
                    }
                }
            }});
    }

    public void call() {
        resetIcon();
        // If focus left this item while loading, the update is not run here but deferred to the
        // next hover or click through fShouldUpdateOnNextEvent.
        if (getParent().focusedChild == this) {
            fManager.update();
            if (fMouseClick != null){
                getParent().onItemClick(this, fMouseClick);
                fMouseClick = null;
            } else
                getParent().onItemHover(this);
        } else
            fShouldUpdateOnNextEvent = true;
        fDidLoad = true;
        fIsLoading = false;
    }
}
