/*
 * Builds a plan view URL from a plan id through a JavaScript helper.
 */
package com.ibm.team.apt.web.ui.editor;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Functions;

public class UrlFactory extends DojoObject {

	public static String createPlanViewUrl(String planId) {
		// Calls getPlanViewURI on the object that dojo.getObject finds by name.
		String uri = (String) Functions.callDirect(dojo.getObject("com.ibm.team.apt.web.client.util"), "getPlanViewURI", new Object[] { planId });	//$NON-NLS-1$ //$NON-NLS-2$
		return uri;
	}

}
