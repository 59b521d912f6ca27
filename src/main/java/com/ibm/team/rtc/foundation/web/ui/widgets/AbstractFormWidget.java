/*
 * Base for form widgets that can be enabled or disabled, with a click callback type that takes the
 * mouse event and returns a boolean.
 */
package com.ibm.team.rtc.foundation.web.ui.widgets;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.lang.IJSFunction;

public abstract class AbstractFormWidget extends _Widget {

	public abstract void setEnabled(boolean condition);

	public interface IClickHandler extends IJSFunction {
		/**
		 * Handle a click on the widget
		 * 
		 * @param event
		 */
		public boolean handleClick(MouseEvent event);
	}
}
