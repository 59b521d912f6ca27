/*
 * Declares, as a stub, one native static lookup that reads a named property from a widget object.
 */
package com.ibm.team.workitem.web.process.ui.internal.view.presentation.layout;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class LayoutUtil extends DojoObject {

	public static native Object getProperty(Object widget, String propertyName);
}
