/*
 * Wraps one applicationSetupDescriptor configuration element and exposes its runOrder attribute as
 * a number. checkElement requires runOrder to be present, getRunOrder parses it, and printOn shows
 * the element together with that order.
 */
package com.ibm.team.repository.service.setup;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

public class ApplicationSetupElementDescriptor extends AbstractElementDescriptor {
	public static final Log LOGGER = LogFactory.getLog(ApplicationSetupElementDescriptor.class);

	public static final String ELEMENT_SETUP_PAGE_DESCRIPTOR = "applicationSetupDescriptor";
	public static final String ATTRIBUTE_RUN_ORDER = "runOrder";
	public static final String ELEMENT_TRUE = "true";
	
	protected ApplicationSetupElementDescriptor(IConfigurationElement element) {
		super(element, ELEMENT_SETUP_PAGE_DESCRIPTOR);
	}

	@Override
	protected void checkElement() {
		super.checkElement();
		checkAttributeIsSet(getAttribute(ATTRIBUTE_RUN_ORDER), ATTRIBUTE_RUN_ORDER);
	}

	@Override
	protected void processChild(IConfigurationElement child) {

	}

	public long getRunOrder() {
		// 50 is used only when the attribute is absent. A non-numeric value such as "abc" makes
		// Long.parseLong throw NumberFormatException.
		long order=50;
		String val=getAttribute(ATTRIBUTE_RUN_ORDER);
		if (val!=null) order=Long.parseLong(val);
		return order;
	}
	
	@Override
	protected void printOn(StringBuffer buffer) {
		buffer.append(String.format("[element: %s, %s=%d]", getElement(),
				ATTRIBUTE_RUN_ORDER, getRunOrder()));
		super.printOn(buffer);
	}
}
