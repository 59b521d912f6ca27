/*
 * Renders a form button whose main link either runs a supplied action or, when no action is given,
 * opens a popup menu itself; with an action, a separate arrow link opens the menu. The constructor
 * copies the parameters, then postCreate builds the DOM and accessibility attributes and wires the
 * mouse handlers, so setLabel and setIconUrl rely on fActionLink existing and must run after
 * postCreate. The hover handlers and the menu close callback share fPopupIsVisible and
 * fMouseIsOver, so the hover style stays while the menu is open and is cleared once it closes with
 * the pointer outside. The menu is built on first open, reused afterwards and torn down by
 * destroy.
 */
package com.ibm.team.rtc.foundation.web.ui.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.Menu;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dijit.popup;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.rtc.foundation.api.ui.actions.IAbstractItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.web.ui.toolbar.PopupMenu;
import com.ibm.team.rtc.foundation.web.ui.util.PopupMenuManager;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

/**
 * A button with an attached drop-down menu.
 */
public class DropDownButton extends AbstractFormWidget {
    /**
     * CSS class names set on the generated elements; disabled, checked and hover are toggled at
     * run time to show state, the others mark the fixed parts.
     */
    private static final String CLASS_BUTTON = "button"; //$NON-NLS-1$
    private static final String CLASS_DISABLED = "disabled"; //$NON-NLS-1$
    private static final String CLASS_CHECKED = "checked"; //$NON-NLS-1$
    private static final String CLASS_ACTION = "action"; //$NON-NLS-1$
    private static final String CLASS_DROP_DOWN = "dropDown"; //$NON-NLS-1$
    private static final String CLASS_HOVER = "hover"; //$NON-NLS-1$
    private static final String CLASS_LABEL = "label"; //$NON-NLS-1$

    /**
     * ARIA role and state names passed to dijit.setWaiRole and dijit.setWaiState on the clickable
     * links.
     */
    private static final String WAI_ROLE_BUTTON = "button"; //$NON-NLS-1$
    private static final String WAI_STATE_LABEL = "label"; //$NON-NLS-1$
    private static final String WAI_STATE_HASPOPUP = "haspopup"; //$NON-NLS-1$

    /**
     * DOM nodes built in postCreate; fDropDownLink stays null in single-button mode.
     */
    private HTMLElement fButton;
    private HTMLElement fActionLink;
    private HTMLElement fDropDownLink;
    private HTMLElement fLabelSpan;

    private final String fName;
    private final String fIconUrl;
    private String fLabel;
    /**
     * Action run by a click on the main link; when null the widget is in single-button mode and
     * that link opens the menu instead.
     */
    private final IAbstractItem fOnActionClick;
    /**
     * Supplies the menu manager; it is asked only the first time the menu is opened.
     */
    private final IPopupMenuCreator fPopupMenuCreator;
    /**
     * True from the moment the menu is shown until its close callback runs; while set, mouse-out
     * leaves the hover style in place.
     */
    private boolean fPopupIsVisible;
    /**
     * Tracks whether the pointer is over the widget, so the close callback knows whether to clear
     * hover and move focus back.
     */
    private boolean fMouseIsOver;
    private boolean fEnabled;
    private boolean fIsSingleButton;
    /**
     * Menu and its close callback, created together on the first popup and reused for every later
     * one.
     */
    private Menu fMenu;
    private popup.IPopupCallback fOnMenuClose;
    private HTMLElement fIcon;

    /**
     * Factory for the popup menu contents, called lazily from createPopup.
     */
    public static interface IPopupMenuCreator extends IJSFunction {
        IPopupMenuManager getPopupMenu();
    }

    public static class DropDownButtonParams extends _Widget._WidgetParameters {
        String fName;

        String fIconUrl;

        public String fLabel;

        public IAbstractItem fOnActionClick;

        public IPopupMenuCreator fPopupMenuCreator;

        public DropDownButtonParams(String name, String iconUrl) {
        }
    }

    public DropDownButton(DropDownButtonParams attrs) {
        fName = attrs.fName;
        fIconUrl = attrs.fIconUrl;
        fLabel = attrs.fLabel;
        fOnActionClick = attrs.fOnActionClick;
        fPopupMenuCreator = attrs.fPopupMenuCreator;
        fPopupIsVisible = false;
        fEnabled = true;
        // A missing action means a single-button layout, where the arrow sits inside the action
        // link and that link opens the menu.
        fIsSingleButton = fOnActionClick == null;
    }

    @Override
    public void postCreate() {
        String iconUrl = String.valueOf(fIconUrl);
        dojo.addClass(domNode, "com-ibm-team-rtc-foundation-web-ui-widgets-DropDownButton"); //$NON-NLS-1$
        fButton = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(CLASS_BUTTON));
        fActionLink = (HTMLElement) dojo.create(HTMLTags.A,
                new HTMLAnchorElement.HTMLAnchorElementAttrs().href("#").title(fName).className(CLASS_ACTION), fButton); //$NON-NLS-1$
        fIcon = Sprites.create(ImageSource.fromIconUri(iconUrl), new HTMLElement.HTMLElementAttrs().title(fName), fActionLink);
        // Appends the label span after the icon inside the action link, if a label was given.
        setLabel(fLabel);
        // Single-button mode puts the arrow inside the action link; otherwise a second link holds
        // the arrow, so the action and the menu have separate click targets.
        if (fIsSingleButton) {
            dojo.addClass(fIcon, "singleButtonDropdown"); //$NON-NLS-1$
            dojo.place(Sprites.create(com.ibm.team.rtc.foundation.web.ui.gridviewer.ImagePool.DROPDOWN_MENU_ARROW), fActionLink);
        } else {
            fDropDownLink = (HTMLElement) dojo.create(HTMLTags.A,
                    new HTMLAnchorElement.HTMLAnchorElementAttrs().href("#").className(CLASS_DROP_DOWN), fButton); //$NON-NLS-1$
            dojo.place(Sprites.create(com.ibm.team.rtc.foundation.web.ui.gridviewer.ImagePool.DROPDOWN_MENU_ARROW), fDropDownLink);
        }

        dijit.setWaiRole(fActionLink, WAI_ROLE_BUTTON);
        dijit.setWaiState(fActionLink, WAI_STATE_LABEL, fName);
        // Only the link that opens the menu is marked haspopup.
        if (fIsSingleButton) {
            dijit.setWaiState(fActionLink, WAI_STATE_HASPOPUP, "true"); //$NON-NLS-1$
        } else {
            dijit.setWaiRole(fDropDownLink, WAI_ROLE_BUTTON);
            dijit.setWaiState(fDropDownLink, WAI_STATE_LABEL, fName);
            dijit.setWaiState(fDropDownLink, WAI_STATE_HASPOPUP, "true"); //$NON-NLS-1$
        }
        // In split mode fDropDownLink must already exist here, since connectHandlers attaches a
        // click handler to it.
        connectHandlers();
        dojo.place(fButton, domNode, dojo.Position.last);
    }

    /**
     * A null label leaves any existing label text untouched; otherwise the first call creates the
     * span and later calls replace its single text child, e.g. setLabel("Save") then
     * setLabel("Run") leaves one "Run" node.
     */
    public void setLabel(String label) {
        fLabel = label;
        if (fLabel != null) {
            if (fLabelSpan == null) {
                fLabelSpan = (HTMLElement) dojo.create(HTMLTags.SPAN,
                        new HTMLElement.HTMLElementAttrs().className(CLASS_LABEL), fActionLink, dojo.Position.last);
                fLabelSpan.appendChild(dojo.doc.createTextNode(fLabel));
            } else {
                dojo.place(dojo.doc.createTextNode(fLabel), fLabelSpan, dojo.Position.only);
            }
        }
    }

    /**
     * Builds a fresh sprite and swaps it in place of the current icon node, reapplying the
     * single-button class; fActionLink and fIcon must exist, so this needs postCreate to have run.
     */
    public void setIconUrl(String iconUrl) {
        HTMLElement newIcon = Sprites.create(ImageSource.fromIconUri(iconUrl), new HTMLElement.HTMLElementAttrs().title(fName));
        if (fIsSingleButton) {
            dojo.addClass(newIcon, "singleButtonDropdown"); //$NON-NLS-1$
        }
        fActionLink.replaceChild(newIcon, fIcon);
        fIcon = newIcon;
    }

    /**
     * The whole button gets hover; in split mode the arrow link also gets hover only when the
     * pointer target lies inside it, and that part is frozen while the menu is open.
     */
    private void onMouseOver(Node target) {
        dojo.addClass(fButton, CLASS_HOVER);
        if (!fPopupIsVisible && !fIsSingleButton) {
            dojo.toggleClass(fDropDownLink, CLASS_HOVER, dojo.isDescendant(target, fDropDownLink));
        }
    }

    /**
     * Returns early while the menu is open, so the button keeps its highlighted look until the
     * close callback calls this again.
     */
    private void onMouseOut() {
        if (fPopupIsVisible) {
            return;
        }
        dojo.removeClass(fButton, CLASS_HOVER);
        if (!fIsSingleButton) {
            dojo.removeClass(fDropDownLink, CLASS_HOVER);
        }
    }

    /**
     * Does nothing without a menu creator. The element to refocus is captured by the close
     * callback on the first call only, because the callback is created once and reused by later
     * opens.
     */
    private void createPopup(final HTMLElement elementToFocusOnClose) {
        if (fPopupMenuCreator == null) {
            return;
        }

        if (fMenu == null) {
            fMenu = new PopupMenu(fPopupMenuCreator.getPopupMenu()).create();
            fOnMenuClose = new popup.IPopupCallback() {
                @Override
                public void run() {
                    fPopupIsVisible = false;
                    if (!fMouseIsOver) {
                        onMouseOut();
                        // Ensure the widget still has focus when the menu is
                        // closed.
                        dijit.focus(elementToFocusOnClose);
                    }
                }
            };
        }

        // Positions the menu around the whole widget root rather than around the clicked link.
        popup.PopupArgs args = new popup.PopupArgs().around(domNode).popup(fMenu).onClose(fOnMenuClose);

        PopupMenuManager.INSTANCE.show(args);
        // Marked visible and then focused after showing, so keyboard input goes to the open menu.
        fPopupIsVisible = true;
        fMenu.focus();
    }

    private void connectHandlers() {
        connect(domNode, MouseEventType.MOUSE_OVER, new IEventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                fMouseIsOver = true;
                onMouseOver(event.target);
            }
        });

        connect(domNode, MouseEventType.MOUSE_OUT, new IEventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                fMouseIsOver = false;
                onMouseOut();
            }
        });

        // The default navigation to "#" is always suppressed; a disabled button swallows the
        // click, the action runs only if canHandle agrees, and with no action the menu opens.
        connect(fActionLink, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                event.preventDefault();
                if (!fEnabled) {
                    return;
                }
                if (fOnActionClick != null) {
                    if (fOnActionClick.canHandle()) {
                        fOnActionClick.handle();
                    }
                } else {
                    createPopup(fActionLink);
                }
            }
        });

        if (!fIsSingleButton) {
            // The arrow link only ever opens the menu, behind the same disabled check.
            connect(fDropDownLink, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    event.preventDefault();
                    if (!fEnabled) {
                        return;
                    }
                    createPopup(fDropDownLink);
                }
            });
        }

    }

    @Override
    public void setEnabled(boolean enabled) {
        fEnabled = enabled;
        dojo.toggleClass(fButton, CLASS_DISABLED, !enabled);
    }

    public void setChecked(boolean checked) {
        dojo.toggleClass(fButton, CLASS_CHECKED, checked);
    }

    /**
     * The menu created by createPopup is destroyed with this widget, before the superclass
     * teardown.
     */
    @Override
    public void destroy(boolean preserveDom) {
        if (fMenu != null) {
            fMenu.destroy(preserveDom);
        }
        super.destroy(preserveDom);
    }
}
