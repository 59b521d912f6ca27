package com.ibm.team.interop.service.internal;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Reads extensions of the given point in the com.ibm.team.interop.service namespace and keeps at
 * most one descriptor per id.
 */
class InteropExtensionRegistry<T> extends ExtensionRegistryReader<IInteropExtensionDescriptor<T>>
{
	InteropExtensionRegistry(String anExtensionPointId, String anElementName, Class<T> aServiceClass)
	{
		super("com.ibm.team.interop.service", anExtensionPointId); //$NON-NLS-1$
		this.fElementName = anElementName;
		this.fServiceClass = aServiceClass;
	}

	IInteropExtensionDescriptor<T> getExtensionDescriptor(String anId)
	{
		return fIdToDescriptorMap.get(anId);
	}

	/**
	 * Returns null for an unknown id, and also when creating the implementation throws
	 * TeamServiceRegistryException.
	 */
	T getExtensionService(String aFactoryId)
	{
		IInteropExtensionDescriptor<T> descriptor = fIdToDescriptorMap.get(aFactoryId);
		if (descriptor == null)
			return null;
		IExtensionServiceElementDescriptor<T> serviceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		T result = null;
		try
		{
			result = serviceElementDescriptor.getImplementation();
		}
		catch (TeamServiceRegistryException e)
		{
		}
		return result;
	}

	Collection<IInteropExtensionDescriptor<T>> getExtensionDescriptors()
	{
		return fIdToDescriptorMap.values();
	}

	@Override
	protected IInteropExtensionDescriptor<T> handleExtensionAdded(IConfigurationElement anElement)
	{
		IInteropExtensionDescriptor<T> result = null;

		// An element that fails validation is skipped by returning null, so it is neither mapped
		// nor started.
		try
		{
			result = new InteropExtensionDescriptor<T>(anElement, fElementName, fServiceClass);
		}
		catch (IllegalArgumentException iae)
		{
			return null;
		}

		// Add the extension to our list of known extension descriptors.
		synchronized (fIdToDescriptorMap)
		{
			String id = result.getIdAttribute();

			// If an extension with this id is already known then we get out.
			if (!fIdToDescriptorMap.containsKey(id))
			{
				fIdToDescriptorMap.put(id, result);
			}
			else
			{
				return result; // don't start the new one
			}
		}

		// Start the extension service (as opposed to the extension point reader).
		IExtensionServiceElementDescriptor<T> serviceElementDescriptor = result.getExtensionServiceElementDescriptor();
		try
		{
			serviceElementDescriptor.start();
		}
		catch (Exception e)
		{
			// Do nothing.
		}

		return result;
	}

	@Override
	protected void handleExtensionRemoved(IConfigurationElement anElement, IInteropExtensionDescriptor<T> anExtensionDescriptor)
	{
		// Remove the extension from our list of known extension descriptors.
		synchronized (fIdToDescriptorMap)
		{
			String id = anExtensionDescriptor.getIdAttribute();
			// The service is stopped only if this id was still mapped when the element was
			// removed.
			if (null == fIdToDescriptorMap.remove(id))
			{
				return;
			}
		}

		// Stop the extension service (as opposed to the extension point reader).
		IExtensionServiceElementDescriptor<T> serviceElementDescriptor = anExtensionDescriptor.getExtensionServiceElementDescriptor();
		try
		{
			serviceElementDescriptor.stop();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Replaces whatever is mapped for the id without starting or stopping any service.
	 */
	protected void updateDescriptorMap(String aDescriptionId, IInteropExtensionDescriptor<T> anExtensionDescriptor)
	{
			synchronized (fIdToDescriptorMap)
			{
				fIdToDescriptorMap.put(aDescriptionId, anExtensionDescriptor);
			}
	}

	/*
	 * Private Data
	 */
	private final Map<String, IInteropExtensionDescriptor<T>> fIdToDescriptorMap = new HashMap<String, IInteropExtensionDescriptor<T>>();
	private final String fElementName;
	private Class<T> fServiceClass;
}
