package com.ibm.team.rtc.foundation.web.ui.gadgets;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * Static message class for web components
 */
@LocalizationBundle
public class Messages extends DojoObject {

	//key : ErrorGadget_CELL_LABEL
	//default : Error
	//description : text label to displayed in Gadget cell if an error occurs
	public static final String ErrorGadget_CELL_LABEL = "Error";
	
	//key : ScrollOverTextGadget_PLACEHOLDER
	//default : (${0})
	public static final String ScrollOverTextGadget_PLACEHOLDER ="(${0})";	
}
