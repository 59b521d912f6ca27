/*
 * Widget type marked @Stub with an empty constructor and a parameters class adding nothing to the
 * base parameters; it exposes a working-copy item proxy and an attribute id as public fields.
 */
package com.ibm.team.workitem.web.ui2.internal.widget;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;

@Stub
public class AbstractWidget extends _Widget {
	public static class AbstractWidgetParameters extends _Widget._WidgetParameters {

	}

	public AbstractWidget(AbstractWidgetParameters parameters) {

	}

	public ItemProxy workingCopy;
	
	public String attributeId;
}
