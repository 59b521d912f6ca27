package com.ibm.team.repository.internal.servlet.registry;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.auth.IAuthHandler;

public interface IAuthHandlerDescriptor 
{
	public static final String ELEMENT = "authHandler"; //$NON-NLS-1$
	
	public static final String REALM_ATTRIBUTE = "realm"; //$NON-NLS-1$
	
	public static final String DISPLAY_NAME_ATTRIBUTE = "displayName"; //$NON-NLS-1$
	
	/**
	 * Returns the extension service element descriptor for this element.
	 * 
	 * @return the extension service element descriptor for this element.
	 */
	public IExtensionServiceElementDescriptor<IAuthHandler> getExtensionServiceElementDescriptor();
	
	/**
	 * Returns the realm attribute from the element.
	 * 
	 * @return the realm attribute from the element.
	 */
	public String getRealmAttribute();

	/**
	 * Returns the displayName attribute from the element.
	 * 
	 * @return the displayName attribute from the element.
	 */
	public String getDisplayNameAttribute();

	/**
	 * Gets the instance of IAuthHandler
	 * @return the IAuthHandler instance, or null if it could not be obtained.
	 */
	public IAuthHandler getImplementation();
}
