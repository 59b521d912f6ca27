/*
 * Shows a small menu cue inside the widget's node and opens a popup menu beside it when the cue is
 * clicked. The constructor stores the CardMenuCreator. postCreate then tags the node, builds the
 * indicator and cue divs and connects the click, mouse-over and mouse-out handlers, in that order,
 * because the handlers use the divs. Hovering swaps the cue between a normal and a hover sprite
 * class. A click marks the indicator active and builds a new menu, and leaving the node clears
 * both the hover look and the active mark.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.Menu;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.popup;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.CommonPlanImagePool;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.CardMenuCreator;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractWidgetHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.toolbar.PopupMenu;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimplePopupMenuManager;
import com.ibm.team.rtc.foundation.web.ui.util.PopupMenuManager;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;

public class CardMenuGadget extends AbstractWidgetHTMLGadget {

    private static final String MENU_CUE_CLICKED_INDICATOR = "menuCueClickedIndicator";
    private static final String MENU_CUE_CLICKED_INDICATOR_ACTIVE = "clicked";
    private static final String MENU_CUE_CLASS = "menuCue";
    
    /**
     * Sprite class names for the cue's normal and hover images, taken from the image pool URLs;
     * setMenuCueClass keeps exactly one of them on the cue.
     */
    private final String MENU_CUE_CLASS_NAME = Sprites.cssClassName(CommonPlanImagePool.MENU_CUE_URL);
    
    private final String MENU_CUE_HOVER_CLASS_NAME = Sprites.cssClassName(CommonPlanImagePool.MENU_CUE_HOVER_URL);
    
    private HTMLElement fMenuCue;

    private HTMLElement fMenuCueClickedIndicator;

    private final CardMenuCreator fCardMenuCreator;
    
    private static final String CLASS_NAME = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-gadgets-CardMenuGadget";
    
    public static class CardMenuGadgetParameters extends _Widget._WidgetParameters {
        public CardMenuCreator fCardMenuCreator;

        /**
         * Chaining setter that returns the parameters object, so the creator can be set inline
         * while the arguments are built.
         */
        public native CardMenuGadgetParameters fCardMenuCreator(CardMenuCreator cardMenuCreator);
        
    }
    
    public CardMenuGadget(CardMenuGadgetParameters args) {
        super(args);
        fCardMenuCreator = args.fCardMenuCreator;
    }

    public void postCreate() {
        addGadgetClass(domNode);
        initializeGadget();
        initializeEventHandlers();
    }

    public void initializeEventHandlers() {
        // Each connection handle is passed to own so it is released together with the widget.
        own(connect(domNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                onMouseClick(event);
            }
        }));
        
        own(connect(domNode, MouseEventType.MOUSE_OVER, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                onMouseEnter(event);
            }
        }));
        
        own(connect(domNode, MouseEventType.MOUSE_OUT, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                onMouseLeave(event);
            }
        }));
    }
    
    public boolean onMouseClick(MouseEvent event) {
        // Only a click whose target is the cue div itself opens the menu; clicks on the indicator
        // or elsewhere in the node return false.
        if (event.target == fMenuCue) {
            // Make the menu cue look like it's in 'active' state during the
            // popup.
            dojo.addClass(fMenuCueClickedIndicator, MENU_CUE_CLICKED_INDICATOR_ACTIVE);
            showPopupMenu();
            return true;
        }
        return false;
    }
    
    public boolean onMouseEnter(MouseEvent event) {
        setMenuCueClass(true);
        return false;
    }
    
    public boolean onMouseLeave(MouseEvent event) {
        setMenuCueClass(false);
        // Nothing else in this class removes the active mark, so the clicked look lasts until the
        // pointer leaves the node.
        dojo.removeClass(fMenuCueClickedIndicator, MENU_CUE_CLICKED_INDICATOR_ACTIVE);
        return false;
    }

    private void showPopupMenu() {
        // A new manager and menu are built on every click, so the creator's current entries are
        // read each time. The menu is anchored around the cue and shown through the shared
        // PopupMenuManager, then started and focused so keyboard input goes to the open menu.
        IPopupMenuManager manager = new SimplePopupMenuManager();
        fCardMenuCreator.fillMenu(manager);
        
        Menu menu = new PopupMenu(manager).create();
        popup.PopupArgs popupArgs = new popup.PopupArgs();
        popupArgs.popup = menu;
        popupArgs.around = fMenuCue;
        PopupMenuManager.INSTANCE.show(popupArgs);
        menu.startup();
        menu.focus();
    }
    
    protected void addGadgetClass(HTMLElement domNode) {
        dojo.addClass(domNode, CLASS_NAME);
    }
    
    protected void initializeGadget() {
        fillGadgetHTML();
    }
    
    protected void fillGadgetHTML() {
        // Emptying the node first lets this run again without duplicating children;
        // setMenuCueClass(false) then gives the new cue its normal sprite.
        dojo.empty(domNode);
        fMenuCueClickedIndicator = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs()
                .className(MENU_CUE_CLICKED_INDICATOR), domNode);
        fMenuCue = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(MENU_CUE_CLASS), domNode);
        setMenuCueClass(false);
    }

    private void setMenuCueClass(boolean hover) {
        dojo.toggleClass(fMenuCue, MENU_CUE_CLASS_NAME, !hover);
        dojo.toggleClass(fMenuCue, MENU_CUE_HOVER_CLASS_NAME, hover);
    }
    
    @Override
    public void uninitialize() {
        super.uninitialize();
    }

}
