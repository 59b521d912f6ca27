/*
 * Declares, as a stub with no Java body, an object with a string message map and a native validate
 * method.
 */
package com.ibm.team.workitem.web.process.ui.internal.view.enumeration;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.util.JSMap;

@Stub
public class AddEnumerationContent extends DojoObject {
	public JSMap<String> messages;

	/**
	 * Takes the values to check, success and error callbacks, and a context map.
	 */
	public native void validate(
			JSMap<Object> values, IJSFunction onSuccess,
			IJSFunction onError, JSMap<Object> context);

}
