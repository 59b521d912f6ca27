/*
 * Describes one interop extension element and builds the service descriptor for its implementation
 * on demand. It overrides three base-class hooks. processChild keeps an "extensionService" child,
 * initialize reads the id attribute, and checkElement rejects a missing or empty id with
 * IllegalArgumentException. The id check reads the field that initialize sets, so initialize has
 * to run first.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IConfigurationElement;

class InteropExtensionDescriptor<T> extends AbstractElementDescriptor implements IInteropExtensionDescriptor<T>
{
	private Class<T> interfaceClass;

	/**
	 * Set only by processChild, and stays null when the element has no matching child.
	 */
	private IConfigurationElement extensionConfig;

	private static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$

	private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$

	/**
	 * Created on first request and guarded by the instance lock.
	 */
	private IExtensionServiceElementDescriptor<T> fExtensionServiceElementDescriptor;
	private String fIdAttribute;

	public InteropExtensionDescriptor(IConfigurationElement aConfigElement, String anElementName, Class<T> aServiceInterfaceClass)
	{
		super(aConfigElement, anElementName);

		// check the service implementation interface
		if (aServiceInterfaceClass == null)
			throw new IllegalArgumentException("The interfaceClass must not be null"); //$NON-NLS-1$

		this.interfaceClass = aServiceInterfaceClass;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.interop.service.internal.IInteropExtensionDescriptor#getExtensionServiceElementDescriptor()
	 */
	public IExtensionServiceElementDescriptor<T> getExtensionServiceElementDescriptor()
	{
		// The lock makes concurrent first callers share one descriptor instead of each building
		// its own.
		synchronized (this)
		{
			// Returns null when no extensionService child was recorded.
			if (fExtensionServiceElementDescriptor == null && extensionConfig != null)
			{
				fExtensionServiceElementDescriptor = new ExtensionServiceElementDescriptor<T>(extensionConfig, interfaceClass);
			}
			return fExtensionServiceElementDescriptor;
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.interop.service.internal.IInteropExtensionDescriptor#getIdAttribute()
	 */
	public String getIdAttribute()
	{
		return fIdAttribute;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.interop.service.internal.IInteropExtensionDescriptor#getNameAttribute()
	 */
	public String getNameAttribute()
	{
		return getAttribute(NAME_ATTRIBUTE);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.interop.service.internal.IInteropExtensionDescriptor#getAttributeByName(java.lang.String)
	 */
	public String getAttributeByName(String name)
	{
		return getAttribute(name);
	}

	@Override
	protected void checkElement()
	{
		super.checkElement();
		checkIdAttribute();
	}

	@Override
	protected void initialize()
	{
		super.initialize();
		fIdAttribute = getAttribute(ID_ATTRIBUTE);
	}

	@Override
	protected void processChild(IConfigurationElement aChildElement)
	{
		// The match ignores case, and a later matching child replaces an earlier one.
		if (aChildElement.getName().equalsIgnoreCase("extensionService")) //$NON-NLS-1$
		{
			extensionConfig = aChildElement;
		}
		else
		{
			super.processChild(aChildElement);
		}
	}

	/**
	 * If fIdAttribute is still null because initialize has not run, this throws as if the id were
	 * missing.
	 */
	private void checkIdAttribute()
	{
		String idAttribute = getIdAttribute();
		if (idAttribute == null || idAttribute.length() == 0)
		{
			throw new IllegalArgumentException(NLS.bind("<{0}> element has a missing or invalid id attribute", //$NON-NLS-1$
					getElementName(), new Object[] {}));
		}
	}
}
