/*
 * Widget type marked @Stub, with an empty constructor and a parameters class that adds nothing to
 * the base widget parameters.
 */
package com.ibm.team.workitem.web.ui2.internal.widget;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class AbstractEditor extends _Widget {
	public static class AbstractEditorParameters extends _Widget._WidgetParameters {

	}

	public AbstractEditor(AbstractEditorParameters parameters) {

	}
}
