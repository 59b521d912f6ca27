/*
 * The base class of the page models, declaring two native methods: a config lookup that takes
 * options, a callback and an error callback, and an error handler.
 */
package com.ibm.team.workitem.web.process.ui.internal.page.models;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class _AbstractModel extends DojoObject {
	
	public native void getConfig(Object options, Object callback, Object errorCallback);
	
	public native void onError(Object error);
	
}
