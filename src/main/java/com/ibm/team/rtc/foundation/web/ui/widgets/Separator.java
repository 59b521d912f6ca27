/*
 * Widget whose only behaviour is tagging its DOM node with a CSS class, leaving its look to
 * stylesheets.
 */
package com.ibm.team.rtc.foundation.web.ui.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;

public class Separator extends _Widget {
    @Override
    public void postCreate() {
        super.postCreate();
        dojo.addClass(this.domNode, "com-ibm-team-rtc-foundation-web-ui-widgets-Separator"); //$NON-NLS-1$
    }
}
