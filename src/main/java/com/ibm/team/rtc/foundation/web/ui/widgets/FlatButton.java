/*
 * Renders a single icon link as a form button that forwards clicks to a supplied handler. The
 * constructor stores the parameters, postCreate builds the button div, link and icon and connects
 * the handlers, and the setters then change CSS classes or titles on those nodes, so they need
 * postCreate to have run. Checked state lives only in a CSS class, which isChecked reads back.
 */
package com.ibm.team.rtc.foundation.web.ui.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class FlatButton extends AbstractFormWidget {
    private static final String CLASS_BUTTON = "button"; //$NON-NLS-1$
    private static final String CLASS_DISABLED = "disabled"; //$NON-NLS-1$
    private static final String CLASS_CHECKED = "checked"; //$NON-NLS-1$
    private static final String CLASS_ACTION = "action"; //$NON-NLS-1$
    private static final String CLASS_HOVER = "hover"; //$NON-NLS-1$

    private static final String WAI_ROLE_BUTTON = "button"; //$NON-NLS-1$
    private static final String WAI_STATE_LABEL = "label"; //$NON-NLS-1$

    private HTMLElement fButton;
    private HTMLElement fActionLink;

    private final String fName;
    private final String fIconUrl;
    /**
     * Receives the raw mouse event; when null, a click does nothing beyond suppressing navigation.
     * Protected so subclasses can read it.
     */
    protected final IClickHandler fOnClickHandler;

    /**
     * Checked only in the click handler; disabling does not stop hover styling.
     */
    private boolean fEnabled;
    private HTMLElement fIcon;

    public static class FlatButtonParameters extends _Widget._WidgetParameters {
        String fName;

        String fIconUrl;

        IClickHandler fOnClickHandler;

        public FlatButtonParameters(String name, String iconUrl, IClickHandler onClickHandler) {
        }
    }

    public FlatButton(FlatButtonParameters params) {
        fName = params.fName;
        fIconUrl = params.fIconUrl;
        fOnClickHandler = params.fOnClickHandler;
        fEnabled = true;
    }

    @Override
    public void postCreate() {
        dojo.addClass(domNode, "com-ibm-team-rtc-foundation-web-ui-widgets-FlatButton"); //$NON-NLS-1$
        fButton = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(CLASS_BUTTON));
        fActionLink = (HTMLElement) dojo.create(HTMLTags.A,
                new HTMLAnchorElement.HTMLAnchorElementAttrs().href("#").title(fName).className(CLASS_ACTION), fButton); //$NON-NLS-1$
        fIcon = Sprites.create(ImageSource.fromIconUri(fIconUrl), new HTMLElement.HTMLElementAttrs().title(fName), fActionLink);
        dijit.setWaiRole(fActionLink, WAI_ROLE_BUTTON);
        dijit.setWaiState(fActionLink, WAI_STATE_LABEL, fName);
        connectHandlers();
        dojo.place(fButton, domNode, dojo.Position.last);
    }

    private void connectHandlers() {

        // mouseover and mouseout bubble, so hover is re-added or removed on every such event from
        // the root or its children.
        connect(domNode, MouseEventType.MOUSE_OVER, new IEventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                dojo.addClass(fButton, CLASS_HOVER);
            }
        });

        connect(domNode, MouseEventType.MOUSE_OUT, new IEventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                dojo.removeClass(fButton, CLASS_HOVER);
            }
        });

        connect(fActionLink, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Stops the browser following the "#" href even when the button is disabled.
                event.preventDefault();
                if (!fEnabled) {
                    return;
                }
                if (fOnClickHandler != null) {
                    fOnClickHandler.handleClick(event);
                }
            }
        });

    }

    /**
     * Reads state straight from the DOM class, so it reflects whatever setChecked last applied.
     */
    public boolean isChecked() {
        return dojo.hasClass(fButton, CLASS_CHECKED);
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
     * The button shows no text, so the label only changes the tooltip titles of the link and icon;
     * the ARIA label set from fName in postCreate is not updated.
     */
    public void setLabel(String newValue) {
        fActionLink.title = newValue;
        fIcon.title = newValue;
    }
}
