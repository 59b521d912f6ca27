/*
 * Wraps an extension configuration element named functionalUserLicense and exposes its required id
 * attribute as a license id; checkElement adds the id check on top of the base element checks.
 */
package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

public class FunctionalUserLicenseElementDescriptor extends
		AbstractElementDescriptor
{
	public static final String ELEMENT_FUNCTIONAL_USER_LICENSE = "functionalUserLicense";
	public static final String ATTRIBUTE_ID = "id";

	protected FunctionalUserLicenseElementDescriptor(
			IConfigurationElement element)
	{
		super(element, ELEMENT_FUNCTIONAL_USER_LICENSE);
	}

	protected void checkElement()
	{
		super.checkElement();
		checkAttributeIsSet(getAttribute(ATTRIBUTE_ID), ATTRIBUTE_ID);
	}

	public String getLicenseId()
	{
		return getAttribute(ATTRIBUTE_ID);
	}

}
