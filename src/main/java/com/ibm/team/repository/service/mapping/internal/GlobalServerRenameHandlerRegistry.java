/*
 * Tracks the globalServerRenameHandler extensions of the repository service plug-in and turns them
 * into handler instances. When an extension is added, its descriptor is built, recorded in a list
 * and its extension service started. When an extension is removed, its descriptor is taken off the
 * list and stopped. getGlobalServerRenameHandler collects the current implementations from the
 * recorded descriptors, and a shared INSTANCE is provided.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

public class GlobalServerRenameHandlerRegistry extends ExtensionRegistryReader<GlobalServerRenameHandlerDescriptor> {
    private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
    private static final String EXTENSION_POINT = GlobalServerRenameHandlerDescriptor.ELEMENT;
    public static final GlobalServerRenameHandlerRegistry INSTANCE = new GlobalServerRenameHandlerRegistry();

    private static final Log LOGGER = LogFactory.getLog(GlobalServerRenameHandlerRegistry.class);

    /**
     * Add and remove synchronize on this list itself while changing it.
     */
    private List<GlobalServerRenameHandlerDescriptor> handlerDescriptors;

    public GlobalServerRenameHandlerRegistry()
    {
        super(PLUGIN_ID, EXTENSION_POINT);
        // Initial capacity of 1; the list grows as extensions are added.
        setGlobalServerRenameHandlerDescriptors(new ArrayList<GlobalServerRenameHandlerDescriptor>(1));
    }

    private void setGlobalServerRenameHandlerDescriptors(List<GlobalServerRenameHandlerDescriptor> descriptors)
    {
        this.handlerDescriptors = descriptors;
    }

    @Override
    protected GlobalServerRenameHandlerDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception
    {
        GlobalServerRenameHandlerDescriptor descriptor = null;
        // A descriptor whose construction throws IllegalArgumentException is logged and skipped by
        // returning null.
        try
        {
            descriptor = new GlobalServerRenameHandlerDescriptor(element);
        }
        catch (IllegalArgumentException exception)
        {
            LOGGER.error(exception.getMessage(), exception);
            return null;
        }

        synchronized (handlerDescriptors)
        {
        	handlerDescriptors.add(descriptor);
        }

        // The service is started only after the descriptor has been recorded; if start throws, the
        // error is logged and null is returned.
        IExtensionServiceElementDescriptor<IGlobalServerRenameHandler> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();

        try
        {
            extensionServiceElementDescriptor.start();
        }
        catch (Exception exception)
        {
            String message = exception.getMessage();
            LOGGER.error(message, exception);
            return null;
        }

        return descriptor;
    }

    @Override
    protected void handleExtensionRemoved(IConfigurationElement element, GlobalServerRenameHandlerDescriptor descriptor) throws Exception
    {
        synchronized (handlerDescriptors)    {
            handlerDescriptors.remove(descriptor);
        }

        IExtensionServiceElementDescriptor<IGlobalServerRenameHandler> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();

        try
        {
            // A failure to stop is logged and swallowed, and the descriptor has already been
            // removed from the list by then.
            extensionServiceElementDescriptor.stop();
        }
        catch (Exception exception)
        {
            String message = exception.getMessage();
            LOGGER.error(message, exception);
            // swallow the exception
        }
    }

    /**
     * Builds a new list on each call and leaves out descriptors whose implementation is null or
     * cannot be obtained. Example: three descriptors with one failing lookup yield a list of two
     * handlers.
     */
    public List<IGlobalServerRenameHandler> getGlobalServerRenameHandler()
    {
        List<IGlobalServerRenameHandler> serverRenameHandlers = new ArrayList<IGlobalServerRenameHandler>(handlerDescriptors.size());
        for (GlobalServerRenameHandlerDescriptor descriptor : this.handlerDescriptors)
        {
            IGlobalServerRenameHandler handler = this.getGlobalServerRenameHandler(descriptor);
            if (handler != null) {
                serverRenameHandlers.add(handler);
            }

        }
        return serverRenameHandlers;
    }

    /**
     * A TeamServiceRegistryException is logged and leaves handler null, so the caller drops it
     * just like a null implementation.
     */
    private IGlobalServerRenameHandler getGlobalServerRenameHandler(GlobalServerRenameHandlerDescriptor descriptor)
    {
        IExtensionServiceElementDescriptor<IGlobalServerRenameHandler> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
        IGlobalServerRenameHandler handler = null;

        try
        {
            handler = extensionServiceElementDescriptor.getImplementation();
            if (handler == null)
            {
                return null;
            }
        }
        catch (TeamServiceRegistryException exception)
        {
            String message = exception.getMessage();
            LOGGER.error(message, exception);
        }

        return handler;
    }
}
