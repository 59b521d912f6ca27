/*
 * Base IMarker whose location message is an empty string; the two markers above override
 * getLocationMessage.
 */
package com.ibm.team.apt.web.ui.internal.common.essentials;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.ui.essentials.IMarker;

public class LocationMarker extends DojoObject implements IMarker {
	
	public String getLocationMessage() {
		return "";
	}

}
