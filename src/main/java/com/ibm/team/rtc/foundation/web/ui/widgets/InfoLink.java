package com.ibm.team.rtc.foundation.web.ui.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.jdojo.lang.DojoObject;

/**
 * A link widget designed to display information in a tooltip/hoverpopup.
 */
public class InfoLink extends DojoObject {
    private static final String className = "com-ibm-team-rtc-foundation-web-ui-widgets-InfoLink";
    
	private HoverPopup fHoverPopup;
	/**
	 * Initialize the link.
	 * @param elm the element to use for this link
	 * @param html the content inside of the tooltip/hover popup
	 */
	public InfoLink(HTMLElement elm, String html) {
		assert(elm != null);
		// The class stays on the element for good, because destroy only tears down the popup.
		dojo.addClass(elm, className);
		HoverPopup.HoverPopupConstructorParameters params = new HoverPopup.HoverPopupConstructorParameters();
		// The popup is anchored to the given element, and html becomes its fixed content.
		params.around = new Node[]{elm};
		params.html = html; 
		fHoverPopup = new HoverPopup(params);
	}


    public void destroy(boolean bool) {
        fHoverPopup.destroy(bool);   
    }
}
