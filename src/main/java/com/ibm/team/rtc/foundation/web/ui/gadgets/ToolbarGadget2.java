/*
 * A toolbar widget that draws one gadget per action inside its DOM node and routes mouse events
 * and action property changes to the matching gadget. addAction stores each action in fActions,
 * subscribes to its property changes and builds a gadget whose kind (push button, checked button,
 * separator or drop-down) is chosen from the action's style bits. postCreate builds gadgets for
 * the actions already stored and wires click, mouseover and mouseout handlers on the root node.
 * Every event is traced from its target up to the element carrying an actionId attribute, whose
 * value keys the gadget in fToolBarGadgets. destroy removes the property listeners and destroys
 * the gadgets before the superclass destroy.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.Menu;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dijit.popup;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLAnchorElement.HTMLAnchorElementAttrs;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.api.ui.actions.IAbstractItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPropertyChangeEventProvider;
import com.ibm.team.rtc.foundation.api.ui.actions.IPropertyListener;
import com.ibm.team.rtc.foundation.api.ui.actions.IToolBarItem;
import com.ibm.team.rtc.foundation.api.ui.actions.Property;
import com.ibm.team.rtc.foundation.web.ui.actions.ActionItem;
import com.ibm.team.rtc.foundation.web.ui.toolbar.PopupMenu;
import com.ibm.team.rtc.foundation.web.ui.util.PopupMenuManager;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

/**
 * Implements IPropertyListener so that addAction can register this toolbar on every action that
 * provides property change events.
 */
public class ToolbarGadget2 extends AbstractWidgetHTMLGadget implements IPropertyListener<IAction, Property> {

    /**
     * Attribute placed on each button element holding the gadget id; findToolBarGadget reads it to
     * map a DOM element back to its gadget.
     */
    private static final String ACTION_ID = "actionId"; //$NON-NLS-1$

    private static final String INTERNAL_CLASS_NAME = "toolbarGadget"; //$NON-NLS-1$

    private static final String CLASS_NAME = "com-ibm-team-rtc-foundation-web-ui-gadgets-ToolbarGadget2"; //$NON-NLS-1$

    /**
     * Every added action, in insertion order; getAction searches it, destroy unsubscribes from it
     * and postCreate builds gadgets from it.
     */
    private JSArray<IAction> fActions;

    private HTMLElement fRootElement;

    /**
     * Gadgets keyed by getId(); onPropertyChange looks them up by the source action's id, while
     * separators are stored under generated ids.
     */
    private JSMap<IToolBarGadget> fToolBarGadgets;

    public ToolbarGadget2() {
        super();
        fActions = new JSArray<IAction>();
        fToolBarGadgets = new JSMap<IToolBarGadget>();
    }

    /**
     * Precondition: no gadget is yet registered under this action's id, otherwise the new gadget
     * would replace the old map entry.
     */
    public void addAction(IAction action) {
        assert (fToolBarGadgets.get(action.getId()) == null);
        fActions.push(action);
        if (action instanceof IPropertyChangeEventProvider) {
            ((IPropertyChangeEventProvider) action).addPropertyListener(this);
        }
        // The gadget is built at once under domNode and placed after any existing gadgets.
        createWidgetForAction(action, domNode);
    }

    /**
     * Linear scan returning the first action with a matching id, or null when none matches.
     */
    public IAction getAction(String id) {
        for (int i = 0; i < fActions.length;i++) {
            IAction a = fActions.get(i);
            if (a.getId() == id) {
                return a;
            }
        }
        return null;
    }

    /**
     * Mouseover bubbles up to the root, so the target can be any descendant of a button; false is
     * returned when the target belongs to no gadget.
     */
    public boolean onMouseEnter(MouseEvent event) {
        final HTMLElement element = Types.cast(event.target, HTMLElement.class);
        IToolBarGadget item = findToolBarGadget(element);
        if (item != null) {
            return item.onMouseEnter(element);
        }
        return false;
    }

    public boolean onMouseLeave(MouseEvent event) {
        final HTMLElement element = Types.cast(event.target, HTMLElement.class);
        IToolBarGadget item = findToolBarGadget(element);
        if (item != null) {
            return item.onMouseLeave(element);
        }
        return false;
    }

    public boolean onMouseClick(MouseEvent event) {
        IToolBarGadget gadget = findToolBarGadget((HTMLElement) event.target);
        if (gadget != null) {
            return gadget.onMouseClick(event);
        }
        return false;
    }

    /**
     * Walks from the element through its ancestors; for example a click on the sprite inside an
     * anchor passes the sprite and the anchor (no actionId) and stops at the button div whose
     * actionId maps to a gadget.
     */
    private IToolBarGadget findToolBarGadget(HTMLElement element) {
        Node target = element;
        // walk up element nodes (nodeType 1) until the toolbar root
        while (target != getHTMLElement() && target != null && target.nodeType == 1) {

            String attrValue = ((Element) target).getAttribute(ACTION_ID);
            // Elements with a missing or empty attribute, or an id with no registered gadget, are
            // skipped and the walk continues upward.
            if (attrValue != null && attrValue.length() > 0) {
                IToolBarGadget result = fToolBarGadgets.get(attrValue);
                if (result != null) {
                    return result;
                }
            }
            target = target.parentNode;
        }
        return null;
    }

    /**
     * Listeners are removed first so no property change reaches a gadget that has already been
     * destroyed.
     */
    @Override
    public void destroy(boolean preserveDom) {
        // Unsubscribe change listeners
        for (int i = 0; i < fActions.length; i++) {
            IAction action = fActions.get(i);
            if (action instanceof IPropertyChangeEventProvider) {
                ((IPropertyChangeEventProvider) action).removePropertyListener(this);
            }
        }

        // Dispose managed widgets
        String[] keys = fToolBarGadgets.keys();
        for (int i = 0; i < keys.length; i++) {
            IToolBarGadget action = fToolBarGadgets.get(keys[i]);
            action.destroy();
        }
        super.destroy(preserveDom);
    }

    /**
     * Styles are tested in a fixed order, so an action carrying both the push and check bits
     * becomes a plain ButtonGadget, and the text bit only decides whether a label is shown.
     */
    private void createWidgetForAction(IAction action, HTMLElement gadgetNode) {
        IToolBarGadget item = null;
        boolean hasTextStyle = hasStyle(action, 32); // text

        // Example: a style of 33 (push plus text) gives a ButtonGadget with a label span.
        if (hasStyle(action, 1)) { // push
            item = new ButtonGadget(action, hasTextStyle);
        } else if (hasStyle(action, 4)) { // check
            item = new CheckedButtonGadget(action, hasTextStyle);
        } else if (hasStyle(action, 16)) { // separator
            item = new Separator();
        } else if (hasStyle(action, 8)) { // drop-down
            item = new ButtonDropDownGadget(action, hasTextStyle);
        } else {
            // With assertions disabled an unsupported style leaves item null, so nothing is drawn
            // or registered for that action.
            assert (false) : "Button Style not supported"; //$NON-NLS-1$
        }
        if (item != null) {
            // Content is created before updateEnabled because updateEnabled writes to the elements
            // createContent builds.
            item.createContent(gadgetNode);
            fToolBarGadgets.put(item.getId(), item);
            item.updateEnabled();
        }

    }

    /**
     * Bitwise test of the requested bit; for instance getStyle() of 36 with style 4 gives 36 & 4 =
     * 4, which is non-zero, so true.
     */
    protected boolean hasStyle(IAction action, int style) {
        if (action instanceof IAbstractItem) {
            if ((((IAbstractItem) action).getStyle() & style) != 0) {
                return true;
            }
            return false;
        } else {
            // plain actions are treated as push buttons
            if (style == 1) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void onPropertyChange(IAction source, Property property, Object newValue) {
        // Changes from actions without a registered gadget are ignored.
        IToolBarGadget action = fToolBarGadgets.get(source.getId());
        if (action != null) {

            switch (property) {
                case Name:
                    action.updateName();
                    break;
                case IconUrl:
                    action.updateIconUrl();
                    break;
                case Enabled:
                    action.updateEnabled();
                    break;
                // Only checked buttons track the checked state; other gadgets ignore this
                // property.
                case Checked:
                    if (action instanceof CheckedButtonGadget) {
                        ((CheckedButtonGadget) action).updateChecked();
                    }
                    break;
            }
        }
    }

    /**
     * Contract between the toolbar and each gadget: createContent draws it, the mouse methods
     * receive dispatched events, and the update methods redraw it after property changes.
     */
    private interface IToolBarGadget extends IToolBarItem {
        boolean onMouseEnter(HTMLElement element);

        boolean onMouseLeave(HTMLElement element);

        boolean onMouseClick(MouseEvent event);

        void createContent(HTMLElement parent);

        void updateEnabled();

        void updateName();

        void updateIconUrl();

        void destroy();
    }

    /**
     * A gadget with no action behind it; it draws only a divider, and its handlers and updates
     * have no effect apart from returning true.
     */
    private static class Separator extends DojoObject implements IToolBarGadget {

        private final String fId;

        /**
         * Static counter shared by all separators and incremented on each construction, giving
         * every separator a distinct map key.
         */
        private static long fIdPool = 0;

        public Separator() {
            // Create artificial ID to store the gadget
            fId = new StringBuilder("com.ibm.team.rtc.foundation.web.ui.gridviewer.Separator.").append(fIdPool++).toString(); //$NON-NLS-1$
        }

        public String getId() {
            return fId;
        }

        public String getName() {
            return fId;
        }

        public String getIconUrl() {
            return null;
        }

        public boolean canHandle() {
            return true;
        }

        public void handle() {
            // nothing to do
        }

        public int getStyle() {
            return 16; // separator
        }

        public boolean isChecked() {
            return false;
        }

        public void createContent(HTMLElement parent) {
            // The divider has no actionId attribute, so mouse events on it resolve to no gadget.
            dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("toolbarGadget-separator"), parent, dojo.Position.last); //$NON-NLS-1$
        }

        public boolean onMouseEnter(HTMLElement element) {
            return true;
        }

        public boolean onMouseLeave(HTMLElement element) {
            return true;
        }

        public boolean onMouseClick(MouseEvent event) {
            return true;
        }

        public void updateEnabled() {
        }

        public void updateName() {
        }

        public void updateIconUrl() {
        }

        public void destroy() {
        }

    }

    /**
     * A single clickable anchor holding a sprite icon and an optional text label, with hover
     * classes and an enabled state.
     */
    private static class ButtonGadget extends ActionItem implements IToolBarGadget {
        private static final String HOVER = "hover"; //$NON-NLS-1$
        private static final String HOVER_ON_PART = "hoverOnPart"; //$NON-NLS-1$
        private HTMLElement fActionLabel;
        protected boolean fIncludeLabel;
        protected HTMLElement fButton;
        private HTMLAnchorElement fActionLink;

        public ButtonGadget(IAction action, boolean includeLabel) {
            super(action);
            fIncludeLabel = includeLabel;
        }

        public void createContent(HTMLElement parent) {
            String name = getName();
            String tooltip = name;
            String iconUrl = String.valueOf(getIconUrl());

            // The container is built detached and only appended to the parent at the end, so
            // gadgets appear in creation order.
            HTMLElement container = dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("toolbarGadget-item"));
            fButton = dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("toolbarGadget-button"), container);
            ((Element) fButton).setAttribute(ACTION_ID, getId());

            fActionLink = dojo.create(HTMLTags.A, new HTMLAnchorElementAttrs().href("#").title(tooltip) //$NON-NLS-1$
                .className("toolbarGadget-action"), fButton); //$NON-NLS-1$
            Sprites.create(ImageSource.fromIconUri(iconUrl), new HTMLElementAttrs().title(tooltip), fActionLink);
            if (fIncludeLabel) {
                fActionLabel = dojo.create(HTMLTags.SPAN, new HTMLElementAttrs().className("toolbarGadget-label"), fActionLink); //$NON-NLS-1$
                dojo.place(dojo.doc.createTextNode(name), fActionLabel);
            }
            dojo.place(container, parent, dojo.Position.last);
        }

        public boolean onMouseEnter(HTMLElement element) {
            dojo.addClass(fButton, HOVER);
            dojo.addClass(fActionLink, HOVER_ON_PART);
            return true;
        }

        public boolean onMouseLeave(HTMLElement element) {
            dojo.removeClass(fButton, HOVER);
            dojo.removeClass(fActionLink, HOVER_ON_PART);
            return true;
        }

        /**
         * A click on a disabled button runs nothing, yet it still returns true.
         */
        public boolean onMouseClick(MouseEvent event) {
            if (canHandle()) {
                handle();
            }
            return true;
        }

        /**
         * Disabled state is shown three ways: a CSS class, the ARIA disabled state, and removal of
         * the link's href; re-enabling restores the href to "#".
         */
        public void updateEnabled() {
            boolean isEnabled = canHandle();
            dojo.toggleClass(fButton, "toolbarGadget-button-disabled", !isEnabled); //$NON-NLS-1$
            dijit.setWaiState(fButton, "disabled", String.valueOf(!isEnabled)); //$NON-NLS-1$

            if (isEnabled) {
                fActionLink.href = "#"; //$NON-NLS-1$
            } else {
                fActionLink.removeAttribute("href"); //$NON-NLS-1$
            }
        }

        /**
         * Only the link's tooltip is refreshed; the label text and the icon title keep the name
         * from createContent.
         */
        public void updateName() {
            String name = getName();
            fActionLink.title = name;
        }

        public void updateIconUrl() {
        }

        public void destroy() {
            // Nothing to do
        }
    }

    /**
     * Adds a pressed class that mirrors isChecked(), set on creation and refreshed by
     * updateChecked when the Checked property changes.
     */
    private static class CheckedButtonGadget extends ButtonGadget {
        public CheckedButtonGadget(IAction action, boolean includeLabel) {
            super(action, includeLabel);
        }

        @Override
        public void createContent(HTMLElement parent) {
            super.createContent(parent);
            dojo.toggleClass(fButton, "toolbarGadget-button-pressed", this.isChecked());
        }

        public void updateChecked() {
            dojo.toggleClass(fButton, "toolbarGadget-button-pressed", this.isChecked());
        }
    }

    /**
     * Split button made of an action anchor and a drop-down arrow anchor, both inside one button
     * element that carries the actionId.
     */
    static class ButtonDropDownGadget extends ActionItem implements IToolBarGadget {
        private static final String HOVER = "hover"; //$NON-NLS-1$
        private static final String HOVER_ON_PART = "hoverOnPart"; //$NON-NLS-1$
        private static final String CLASS_BUTTON_ARROW = "buttonDownArrow"; //$NON-NLS-1$
        private static final String CLASS_SINGLE_ACTION = "buttonDownArrowAction"; //$NON-NLS-1$
        private boolean fIncludeLabel;
        private HTMLElement fButton;
        private HTMLAnchorElement fActionLink;
        private HTMLElement fActionIcon;
        private HTMLElement fActionLabel;
        private HTMLAnchorElement fDropDownLink;
        private HTMLElement fDropDownArrow;
        private boolean fIsSingleButton;

        public ButtonDropDownGadget(IAction action, boolean includeLabel) {
            super(action);
            fIncludeLabel = includeLabel;
            fIsSingleButton = false;
        }

        public void createContent(HTMLElement parent) {
            // Computed only here: a popup item without a default action acts as a single button
            // whose whole face opens the menu; the value is not recomputed later.
            if (getAction() instanceof IPopupMenuItem) {
                fIsSingleButton = ((IPopupMenuItem) getAction()).getDefaultAction() == null;
            }
            String name = getName();
            String tooltip = name;
            String iconUrl = String.valueOf(getIconUrl());

            HTMLElement container = dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("toolbarGadget-item"));
            fButton = dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("toolbarGadget-button"), container);
            ((Element) fButton).setAttribute(ACTION_ID, getId());

            fActionLink = dojo.create(HTMLTags.A, new HTMLAnchorElementAttrs().href("#").title(tooltip) //$NON-NLS-1$
                .className("toolbarGadget-action"), fButton); //$NON-NLS-1$

            fActionIcon = Sprites.create(ImageSource.fromIconUri(iconUrl), new HTMLElementAttrs().title(tooltip), fActionLink);

            if (fIncludeLabel) {
                fActionLabel = dojo.create(HTMLTags.SPAN, new HTMLElementAttrs().className("toolbarGadget-label"), fActionLink); //$NON-NLS-1$
                dojo.place(dojo.doc.createTextNode(name), fActionLabel);
            }

            fDropDownLink = dojo.create(HTMLTags.A, new HTMLAnchorElementAttrs().href("#") //$NON-NLS-1$
                .className("toolbarGadget-dropDown ")//$NON-NLS-1$
                , fButton);
            // The arrow div is a distinct child of the drop-down link, so onMouseEnter must
            // compare against it too.
            fDropDownArrow = dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className(CLASS_BUTTON_ARROW), fDropDownLink);

            dojo.addClass(fActionLink, CLASS_SINGLE_ACTION);

            dojo.place(container, parent, dojo.Position.last);
        }

        public boolean onMouseEnter(HTMLElement element) {
            dojo.addClass(fButton, HOVER);

            dojo.addClass(fDropDownLink, HOVER);
            // Part highlighting only applies to a split button; it marks whichever half, action or
            // arrow, the pointer entered and clears the other.
            if (!this.fIsSingleButton) {
                if (element == fActionLink || element == fActionIcon) {
                    dojo.addClass(fActionLink, HOVER_ON_PART);
                    dojo.removeClass(fDropDownLink, HOVER_ON_PART);
                } else if (element == fDropDownLink || element == fDropDownArrow) {
                    dojo.addClass(fDropDownLink, HOVER_ON_PART);
                    dojo.removeClass(fActionLink, HOVER_ON_PART);
                }
            }
            return true;
        }

        /**
         * The pointer may leave from either half, so every hover class is cleared regardless of
         * the element.
         */
        public boolean onMouseLeave(HTMLElement element) {
            // Always remove both classes
            dojo.removeClass(fButton, HOVER);
            dojo.removeClass(fActionLink, HOVER_ON_PART);
            dojo.removeClass(fDropDownLink, HOVER);
            dojo.removeClass(fDropDownLink, HOVER_ON_PART);
            return true;
        }

        /**
         * Walks up from the target until it reaches fButton; returns false when the click was
         * outside both anchors.
         */
        public boolean onMouseClick(MouseEvent event) {
            Node target = event.target;
            while (target != null && target != fButton) {
                // For a split button a click on the action anchor opens the popup menu too, but
                // only when canHandle() is true; the event is still reported as handled otherwise.
                if (!this.fIsSingleButton && target == fActionLink) {
                    if (canHandle()) {
                        dojo.stopEvent(event);
                        showMenu(new PopupMenu(((IPopupMenuItem) getAction()).getPopupMenu()).create(), fActionLink, true);
                    }
                    return true;
                } else if ((target == fDropDownLink || (this.fIsSingleButton && target == this.fActionLink))
                        && getAction() instanceof IPopupMenuItem) {
                    // stop event from propagating
                    dojo.stopEvent(event);

                    Menu menu = new PopupMenu(((IPopupMenuItem) getAction()).getPopupMenu()).create();
                    showMenu(menu, fActionLink, true);
                    menu.focus();
                    return true;
                }
                // Climbing parents lets a click on the icon or label count as a click on its
                // anchor.
                target = target.parentNode;
            }
            return false;
        }

        /**
         * Shows the menu anchored around the given node; with takeOwnership the menu is destroyed
         * when the popup closes, which suits the new menu built on every click.
         */
        public void showMenu(final Menu menu, HTMLElement gadgetNode, Boolean takeOwnership) {
            popup.PopupArgs args = new popup.PopupArgs();
            if (takeOwnership) {
                args.onClose(new popup.IPopupCallback() {
                    public void run() {
                        menu.destroy(false);
                    }
                });
            }
            args.popup(menu).around(gadgetNode);
            PopupMenuManager.INSTANCE.show(args);
            // startup runs after the popup is shown, and focus then moves keyboard input into the
            // menu.
            menu.startup();

            menu.focus();
        }

        @Override
        public void updateEnabled() {
        }

        @Override
        public void updateName() {
            String name = getName();
            fActionLink.title = name;
        }

        /**
         * Builds a new sprite from the current icon URL and name, then swaps it in place of the
         * old icon, or puts it first in the link if none exists.
         */
        @Override
        public void updateIconUrl() {
            // Remove old icon and create new one
            HTMLElement newIconElement = Sprites.create(ImageSource.fromIconUri(getIconUrl()), new HTMLElementAttrs().title(getName()));

            if (fActionIcon != null) {
                fActionLink.replaceChild(newIconElement, fActionIcon);
            } else {
                dojo.place(newIconElement, fActionLink, dojo.Position.first);
            }

            // Keeping the new element lets the next icon change replace it in turn.
            fActionIcon = newIconElement;
        }

        @Override
        public void destroy() {

        }
    }

    /**
     * Runs once the root node exists; a single handler per event type on the root serves every
     * gadget through findToolBarGadget.
     */
    @Override
    public void postCreate() {
        // Both class names go on the root element, presumably so that styles can target either
        // name.
        dojo.addClass(domNode, CLASS_NAME);
        dojo.addClass(domNode, INTERNAL_CLASS_NAME);
        fRootElement = domNode;

        connect(domNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                ToolbarGadget2.this.onMouseClick(event);
            }
        });
        connect(domNode, MouseEventType.MOUSE_OVER, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                ToolbarGadget2.this.onMouseEnter(event);

            }
        });
        connect(domNode, MouseEventType.MOUSE_OUT, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                ToolbarGadget2.this.onMouseLeave(event);
            }
        });

        // Gadgets are built in insertion order and appended under the root.
        IAction[] actions = fActions.toArray();
        for (IAction action : actions) {
            createWidgetForAction(action, fRootElement);
        }
    }
}
