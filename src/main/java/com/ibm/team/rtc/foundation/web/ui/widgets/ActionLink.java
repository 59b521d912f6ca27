/*
 * Renders a label as an anchor inside the widget node and replaces its text when a Name property
 * change arrives; other property changes are ignored.
 */
package com.ibm.team.rtc.foundation.web.ui.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.team.rtc.foundation.api.ui.actions.Property;

/**
 * A widget showing a label as a link. Its text follows changes of the
 * action's name.
 */
public class ActionLink extends _Widget {

    public static class ActionLinkParameters extends _WidgetParameters {

        public String label;

        public IEventHandler<MouseEvent> onClick;
    }

    private final ActionLinkParameters fParams;
    private HTMLAnchorElement fLink;

    public ActionLink(ActionLinkParameters params) {
        super(params);
        fParams = params;
        // postCreate writes this label into the link as its first text.
        assert fParams.label != null;
    }

    @Override
    public void postCreate() {
        super.postCreate();
        fLink = (HTMLAnchorElement) dojo.create(HTMLTags.A, new HTMLAnchorElement.HTMLAnchorElementAttrs().href("#")); //$NON-NLS-1$
        dojo.place(dojo.doc.createTextNode(fParams.label), fLink);
        domNode.appendChild(fLink);
    }

    /**
     * Must run after postCreate, because it writes into fLink.
     */
    public void update(Property property, Object value) {
        switch (property) {
        case Name:
            // Position only replaces all current content of the link, so the old label does not
            // stay beside the new one; a null value shows as the text "null".
            dojo.place(dojo.doc.createTextNode(String.valueOf(value)), fLink, dojo.Position.only);
            break;
        default:
            // ignore
        }
    }
}
