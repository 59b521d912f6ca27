/*
 * Stub widget type that exposes only a native addSection call taking a widget and an id.
 */
package com.ibm.team.workitem.web.ui.internal.view.layout;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class TwoColumnLayout extends _Widget{
	public native void addSection(_Widget page, String id);
}
