/*
 * Declares, as a stub, an object with a message map and a native validate method.
 */
package com.ibm.team.workitem.web.process.ui.internal.view.workflow;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.util.JSMap;

@Stub
public class AddWorkflowContent extends DojoObject {
	public JSMap<Object> messages;

	/**
	 * Unlike the enumeration counterpart, context is typed as any Object.
	 */
	public native void validate(JSMap<Object> values, IJSFunction onSuccess,
			IJSFunction onError, Object context);
}
