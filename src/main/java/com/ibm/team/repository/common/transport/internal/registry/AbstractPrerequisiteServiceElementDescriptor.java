/*
 * Base for registry descriptors of a prerequisite service element, naming an interface and an
 * optional filter. initialize reads the "interface" and "filter" attributes from the configuration
 * element into fields, checkElement adds a check that the interface is present, and printOn
 * appends both for display. Subclasses pass their element name to the constructor, and that name
 * appears in the validation message.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IConfigurationElement;

abstract class AbstractPrerequisiteServiceElementDescriptor
		extends AbstractElementDescriptor
		implements
		IPrerequisiteServiceElementDescriptor
{
	private String				interfaceAttribute;
	private String				filterAttribute;

	protected AbstractPrerequisiteServiceElementDescriptor(
		IConfigurationElement element,
		String elementName)
	{
		super(element, elementName);
	}

	/* @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#checkElement() */
	@Override
	protected void checkElement()
	{
		super.checkElement();
		// Runs the superclass checks first, so their failures are reported before a missing
		// interface.
		checkInterface();
	}

	/**
	 * Reads the stored field, so it only gives a meaningful result after initialize has set it.
	 */
	private void checkInterface()
	{
		String value = getInterfaceAttribute();
		// Null and the empty string both fail; any other text, whitespace included, passes.
		boolean valid = value != null && value.length() != 0;
		if (valid)
			return;
		String pattern = "<{0}> element has a missing or invalid \"{1}\" attribute"; //$NON-NLS-1$
		String elementName = getElementName();
		String message = NLS.bind(pattern, elementName, new Object[] { "interface" }); //$NON-NLS-1$
		// The message names the element and the "interface" attribute.
		throw new IllegalArgumentException(message);
	}

	/* @see com.ibm.team.repository.common.transport.internal.registry.IPrerequisiteServiceElementDescriptor#getFilterAttribute() */
	@Override
	public final String getFilterAttribute() {
		return filterAttribute;
	}

	/* @see com.ibm.team.repository.common.transport.internal.registry.IPrerequisiteServiceElementDescriptor#getInterfaceAttribute() */
	@Override
	public final String getInterfaceAttribute() {
		return interfaceAttribute;
	}

	/* @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#initialize() */
	@Override
	protected void initialize()
	{
		super.initialize();
		// The filter may be absent; only the interface is validated by checkElement.
		setFilterAttribute(getAttribute("filter")); //$NON-NLS-1$
		setInterfaceAttribute(getAttribute("interface")); //$NON-NLS-1$
	}

	private void printFilterAttributeOn(StringBuffer sb)
	{
		String value = getFilterAttribute();
		printOn(sb, "filter", value); //$NON-NLS-1$
	}

	private void printInterfaceAttributeOn(StringBuffer sb)
	{
		String value = getInterfaceAttribute();
		printOn(sb, "interface", value); //$NON-NLS-1$
	}

	/* @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#printOn(java.lang.StringBuffer) */
	@Override
	protected void printOn(StringBuffer sb)
	{
		// Output order is the superclass's content, then interface, then filter.
		super.printOn(sb);
		printInterfaceAttributeOn(sb);
		printFilterAttributeOn(sb);
	}

	/**
	 * @param filterAttribute the filterAttribute to set
	 */
	private void setFilterAttribute(String filterAttribute)
	{
		this.filterAttribute = filterAttribute;
	}

	/**
	 * @param interfaceAttribute the interfaceAttribute to set
	 */
	private void setInterfaceAttribute(String interfaceAttribute)
	{
		this.interfaceAttribute = interfaceAttribute;
	}

}
