/*
 * Callback type for attribute changes. The event carries the new value, a validation status and an
 * ignoreChange flag.
 */
package com.ibm.team.workitem.web.client.internal;

import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.rtc.foundation.api.common.IStatus;

public interface IAttributeListener extends IJSFunction {
	
	public class AttributeChangeEvent {
		public Object attributeValue;
		
		public IStatus validationStatus;

		public boolean ignoreChange;
	}

	void handleAttributeChanged(AttributeChangeEvent event);

	
}
