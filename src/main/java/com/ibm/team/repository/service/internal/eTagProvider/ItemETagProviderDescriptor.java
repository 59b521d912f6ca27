/*
 * Wraps one extension configuration element that describes an eTag provider. While the base class
 * walks the element's children, processChild keeps the extensionService child as a typed
 * descriptor and records its implementation class for error messages. The other methods delegate
 * to that descriptor, so processChild must have seen such a child before they are called. The
 * provider instance is created lazily on the first request and reused after that.
 */
package com.ibm.team.repository.service.internal.eTagProvider;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IItemETagProvider;
import com.ibm.team.repository.service.internal.nls.Messages;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

public class ItemETagProviderDescriptor
        extends AbstractElementDescriptor
        implements IItemETagProviderDescriptor {
    private static final Log LOGGER = LogFactory.getLog(ItemETagProviderDescriptor.class);
    
    private static final String CANNOT_CREATE_EXTENSION = Messages.getServerString("RepositoryItemAccessValidatorDescriptor.CannotCreateExtension"); //$NON-NLS-1$
    
    private static final String ELEMENT = "eTagProvider"; //$NON-NLS-1$
    
    private String implementationClass = null;
    
    /**
     * Set by processChild. It stays null when the element has no extensionService child, and a
     * later such child replaces an earlier one.
     */
    IExtensionServiceElementDescriptor<IItemETagProvider> extensionServiceDescriptor;

    private IItemETagProvider eTagProvider = null;
    
    public ItemETagProviderDescriptor(IConfigurationElement element) {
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
        if ("extensionService".equals(name)) { //$NON-NLS-1$
            extensionServiceDescriptor = new ExtensionServiceElementDescriptor<IItemETagProvider>(child, IItemETagProvider.class);
            implementationClass = extensionServiceDescriptor.getImplementationClassAttribute();
        } else {
            super.processChild(child);
        }
    }
    
	@Override
	public String getComponentId() {
		return extensionServiceDescriptor.getComponentIdAttribute();
	}
	
	@Override
	public IItemETagProvider getETagProvider() {
		// The instance lock makes concurrent first calls create the provider only once. If
		// creation throws, the error is logged and null is returned. The field stays null, so the
		// next call tries again.
		synchronized(this) {
	        if (eTagProvider == null) {
	        	try {
	                eTagProvider = extensionServiceDescriptor.getImplementation();
	        	} catch (TeamServiceRegistryException e) {
	                String errMsg = NLS.bind(CANNOT_CREATE_EXTENSION, implementationClass);
	                LOGGER.error(errMsg, e);
	        	}
	        }
	        return eTagProvider;
		}
	}
	
    /**
     * The registry calls this before it publishes the descriptor, and any exception thrown here
     * propagates to that caller.
     */
    public void startExtensionService() throws TeamServiceRegistryException {
        extensionServiceDescriptor.start();
    }

    public void stopExtensionService() throws TeamServiceRegistryException {
        extensionServiceDescriptor.stop();
    }
}
