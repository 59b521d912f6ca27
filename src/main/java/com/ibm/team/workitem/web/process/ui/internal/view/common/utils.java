/*
 * Declares two static native helpers with no Java bodies: one returns a boolean for an id string,
 * the other an HTMLElement for an action object.
 */
package com.ibm.team.workitem.web.process.ui.internal.view.common;

import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;

/**
 * common util functions
 */
@Stub
public class utils extends DojoObject{
	
	public static native boolean isValidIdentifier(String id);
	public static native HTMLElement createActionIcon(Object actionObj);
}
