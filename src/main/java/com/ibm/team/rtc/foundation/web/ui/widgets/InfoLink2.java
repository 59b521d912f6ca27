package com.ibm.team.rtc.foundation.web.ui.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.jdojo.lang.DojoObject;

/**
 * A variation of InfoLink supporting full hover popup configuration.
 * 
 */
public class InfoLink2 extends DojoObject {
    private static final String className = "com-ibm-team-rtc-foundation-web-ui-widgets-InfoLink2";
    
	private HoverPopup fHoverPopup;
	/**
	 * Initialize the link.
	 * @param elm the element to place the hover popup around.
	 * @param params the hover popup constructor parameters.
	 */
	public InfoLink2(HTMLElement elm, HoverPopup.HoverPopupConstructorParameters params) {
		// Unlike InfoLink, elm only gets the marker class. The popup is placed wherever
		// params.around points, so callers must set that themselves.
		assert(elm != null);
		dojo.addClass(elm, className);
		fHoverPopup = new HoverPopup(params);
	}


    public void destroy(boolean bool) {
        // Destroys only the popup; the class added to elm stays.
        fHoverPopup.destroy(bool);   
    }
}
