/*
 * Text gadget for the blocked reason that adds its own CSS class, always reports its attribute as
 * supported, and announces each value set on it through fOnGadgetValue.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.team.rtc.foundation.web.EventSource;

public class BlockedReasonGadget extends TaskboardSummaryGadget {

    public final EventSource<String> fOnGadgetValue = new EventSource<String>();
    
    private static final String CLASS_NAME = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-gadgets-BlockedReasonGadget";
    
	public BlockedReasonGadget(AttributeGadgetParameters args) {
		super(args);
	}
	
    @Override
	protected void addGadgetClass(HTMLElement domNode) {
		super.addGadgetClass(domNode);
        dojo.addClass(domNode, CLASS_NAME);
	}
	
	@Override
	protected boolean isUnsupportedAttribute() {
		return false;
	}

    @Override
    protected void _setGadgetValue(String value) {
        super._setGadgetValue(value);
        // Fired after the superclass has stored the value, so listeners such as the blocked
        // gadget's tooltip update receive the new text.
        fOnGadgetValue.fire(value);        
    }

}
