/*
 * Wraps one authHandler configuration element. checkElement requires its realm attribute, and
 * processChild keeps the extensionService child as a typed service descriptor for IAuthHandler.
 * The getters either read attributes or resolve the handler through that child.
 */
package com.ibm.team.repository.internal.servlet.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.auth.IAuthHandler;

import org.eclipse.core.runtime.IConfigurationElement;

public class AuthHandlerDescriptor extends AbstractElementDescriptor implements IAuthHandlerDescriptor
{
	/**
	 * Set only when processChild sees an extensionService child and null until then; a later such
	 * child replaces an earlier one.
	 */
	private IExtensionServiceElementDescriptor<IAuthHandler> extensionServiceElementDescriptor;

	public AuthHandlerDescriptor(IConfigurationElement element)
	{
		super(element,ELEMENT);
	}

	private void checkRealmAttributeIsSet()
	{
		String aliasAttribute = getRealmAttribute();
		// AuthHandlerRegistry files descriptors under the realm value, so checkElement requires it
		// to be set.
		checkAttributeIsSet(aliasAttribute, REALM_ATTRIBUTE);
	}
	
	@Override
	protected void checkElement()
	{
		super.checkElement();
		checkRealmAttributeIsSet();
	}

	public String getRealmAttribute() 
	{
		return getAttribute(REALM_ATTRIBUTE);
	}

	public String getDisplayNameAttribute() 
	{
		return getAttribute(DISPLAY_NAME_ATTRIBUTE);
	}

	public IExtensionServiceElementDescriptor<IAuthHandler> getExtensionServiceElementDescriptor()
	{
		return extensionServiceElementDescriptor;
	}
	
	@Override
	protected void processChild(IConfigurationElement child)
	{
		String name = child.getName();

		// The name test ignores case, so "ExtensionService" is also accepted; other children go to
		// the base class.
		if (name.equalsIgnoreCase("extensionService")) //$NON-NLS-1$
		{
			extensionServiceElementDescriptor = new ExtensionServiceElementDescriptor<IAuthHandler>(child,IAuthHandler.class);
		}
		else 
		{
			super.processChild(child);
		}
	}

	public IAuthHandler getImplementation() 
	{
		// A registry failure prints a stack trace and returns null, which
		// AuthHandlerRegistry.getAuthService turns into an IOException.
		try {
			return extensionServiceElementDescriptor.getImplementation();
		} catch (TeamServiceRegistryException exception) {
			exception.printStackTrace();
			return null;
		}
	}
}
