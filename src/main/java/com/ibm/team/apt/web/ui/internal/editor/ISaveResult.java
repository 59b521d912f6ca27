/*
 * Callback, usable as a JavaScript function, that receives the Status when a save finishes.
 */
package com.ibm.team.apt.web.ui.internal.editor;

import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.apt.api.common.Status;

public interface ISaveResult extends IJSFunction {
	public void saveCompleted(Status status);
}
