/*
 * Wraps one contentHashProvider extension element, keeping its extensionService child and using it
 * to get, start and stop the IContentHashProvider implementation that the child names for its
 * component id.
 */
package com.ibm.team.repository.service.internal.validity;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.validity.nls.Messages;
import com.ibm.team.repository.service.validity.IContentHashProvider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

public class ContentHashProviderDescriptor extends AbstractElementDescriptor 
implements IContentHashProviderDescriptor {

	private static final Log LOGGER = LogFactory.getLog(ContentHashProviderDescriptor.class);

	private static final String CANNOT_CREATE_EXTENSION = Messages.getServerString("ContentHashProviderDescriptor.CannotCreateExtension");
	private static final String ELEMENT = "contentHashProvider";

	/**
	 * Kept only so that the error message can name the class that failed to load.
	 */
	private String implementationClass = null; // implements IContentHashProvider 

	/**
	 * Stays null until an extensionService child has been processed; the getters and the start and
	 * stop methods below rely on it having been set.
	 */
	IExtensionServiceElementDescriptor<IContentHashProvider> extensionServiceDescriptor;

	public ContentHashProviderDescriptor(IConfigurationElement element) {
		super(element, ELEMENT); 
	}

	protected void initialize() {
		super.initialize();
	}

	protected void checkElement() {
		super.checkElement();
	}

	protected void processChild(IConfigurationElement child) {

		String name = child.getName();
		// Only the extensionService child is handled here; every other child goes to the
		// superclass.
		if ("extensionService".equals(name))
		{
			extensionServiceDescriptor = new ExtensionServiceElementDescriptor<IContentHashProvider>(child, IContentHashProvider.class);
			implementationClass = extensionServiceDescriptor.getImplementationClassAttribute();
		} else {
			super.processChild(child);
		}
	}

	public String getComponentId() {
		// The registry uses this component id as its map key.
		return extensionServiceDescriptor.getComponentIdAttribute();
	}

	public IContentHashProvider getContentHashProvider() {
		try {
			// A creation failure is logged with the implementation class name and turned into a
			// null return rather than an exception, so callers must check for null.
			return extensionServiceDescriptor.getImplementation();
		} catch (TeamServiceRegistryException e) {
			final String msg = NLS.bind(CANNOT_CREATE_EXTENSION, implementationClass);
			LOGGER.error(msg, e);
			return null;
		}
	}

	/**
	 * The registry calls this before publishing the descriptor, and it calls stopExtensionService
	 * only after removing it.
	 */
	public void startExtensionService() throws TeamServiceRegistryException {
		extensionServiceDescriptor.start();
	}

	public void stopExtensionService() throws TeamServiceRegistryException {
		extensionServiceDescriptor.stop();
	}


}
