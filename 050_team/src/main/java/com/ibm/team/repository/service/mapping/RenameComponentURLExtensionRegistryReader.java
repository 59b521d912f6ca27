/*
 * Tracks rename-component URL handler contributions to the renameComponentURLProvider extension
 * point of the com.ibm.team.repository.service plug-in, through one shared INSTANCE. When an
 * extension is added, it is wrapped in a descriptor, recorded in a list and its service element
 * descriptor is started. When an extension is removed, it is dropped from the list and stopped.
 * getRenameComponentURLHandlers resolves each recorded descriptor to its implementation on demand
 * and leaves out those that yield null or fail.
 */
package com.ibm.team.repository.service.mapping;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.mapping.internal.RenameComponentURLHandlerDescriptor;
import com.ibm.team.repository.service.mapping.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

public class RenameComponentURLExtensionRegistryReader extends ExtensionRegistryReader<RenameComponentURLHandlerDescriptor> {

    protected final static String PLUGIN_ID = "com.ibm.team.repository.service";
    protected final static String EXTENSION_POINT = "renameComponentURLProvider";
    /**
     * Shared instance built at class load; RenameURLProviderService reads its handlers through it.
     */
    public final static RenameComponentURLExtensionRegistryReader INSTANCE = new RenameComponentURLExtensionRegistryReader();
    private static final Log LOGGER = LogFactory.getLog(RenameComponentURLExtensionRegistryReader.class);
    private static final String NLS_ILLEGAL_EXTENSION_DETECTED = "RenameComponentURLExtensionRegistryReader.IllegalExtension"; 

    
    /**
     * Add and remove synchronize on this list object itself; it starts with capacity 1.
     */
    protected List<RenameComponentURLHandlerDescriptor> renameComponentURLHandlerDescriptors;
    
    protected RenameComponentURLExtensionRegistryReader() {
        super(PLUGIN_ID, EXTENSION_POINT);
        setRenameVerificationURLHandlerDescriptors(new ArrayList<RenameComponentURLHandlerDescriptor>(1));
    }
    
    private void setRenameVerificationURLHandlerDescriptors(List<RenameComponentURLHandlerDescriptor> descriptors){
        this.renameComponentURLHandlerDescriptors = descriptors;
    }
    
    @Override
    protected RenameComponentURLHandlerDescriptor handleExtensionAdded(IConfigurationElement elem) throws Exception{
        
        RenameComponentURLHandlerDescriptor descriptor = null;
		try {
			// A malformed element makes the descriptor constructor throw IllegalArgumentException.
			// That case is logged with a localized message and returns null, so nothing is
			// recorded.
			descriptor = new RenameComponentURLHandlerDescriptor(elem);
		} catch (IllegalArgumentException e) {
            String msg = Messages.getServerString(NLS_ILLEGAL_EXTENSION_DETECTED);
            LOGGER.error(msg); 
            return null;
		}
        
        // The descriptor is recorded before esd.start(), so when start throws, null is returned
        // but the descriptor remains in the list and is still visited by
        // getRenameComponentURLHandlers.
        synchronized (this.renameComponentURLHandlerDescriptors) {
            this.renameComponentURLHandlerDescriptors.add(descriptor);
        }
        IExtensionServiceElementDescriptor<IRenameComponentURLHandler> esd = descriptor.getExtensionServiceElementDescriptor();
        
        try {
            esd.start();
        } catch (Exception e) {
            String msg = e.getMessage();
            LOGGER.error(msg, e);
            return null;
        }
        
        return descriptor;
    }
    
    @Override
    protected void handleExtensionRemoved(IConfigurationElement elem, RenameComponentURLHandlerDescriptor desc) throws Exception{
        synchronized (this.renameComponentURLHandlerDescriptors) {
            // The descriptor is removed before stopping, so it is already gone from the list even
            // if stop throws; that exception is only logged.
            this.renameComponentURLHandlerDescriptors.remove(desc);
        }
        
        IExtensionServiceElementDescriptor<IRenameComponentURLHandler> esd = desc.getExtensionServiceElementDescriptor();

        try {
            esd.stop();
        } catch (Exception e) {
            String msg = e.getMessage();
            LOGGER.error(msg, e);
        }
    }
    
    public List<IRenameComponentURLHandler>	getRenameComponentURLHandlers(){
        List<IRenameComponentURLHandler> handlers = new ArrayList<IRenameComponentURLHandler>(this.renameComponentURLHandlerDescriptors.size());
        // Each descriptor is resolved at call time, so the result can be shorter than the list
        // when some implementations are null or fail to load.
        for (RenameComponentURLHandlerDescriptor renameComponentURLHandlerDescriptor : this.renameComponentURLHandlerDescriptors) {
            IRenameComponentURLHandler handler = getRenameComponentURLHandler(renameComponentURLHandlerDescriptor);
            if(handler!=null){
                handlers.add(handler);
            }
        }
        return handlers;
    }
    
    protected IRenameComponentURLHandler getRenameComponentURLHandler(RenameComponentURLHandlerDescriptor desc) {
        IExtensionServiceElementDescriptor<IRenameComponentURLHandler> esd = desc.getExtensionServiceElementDescriptor();
        IRenameComponentURLHandler handler = null;
        try {
            // Returns the implementation if non-null. Otherwise it returns null, whether the
            // implementation itself was null or a TeamServiceRegistryException was logged while
            // handler was still null.
            handler = esd.getImplementation();
            if (handler != null) {
                return handler;
            }
        } catch (TeamServiceRegistryException exception) {
            String msg = exception.getMessage();
            LOGGER.error(msg, exception);
            return handler;
        }
        
        return null;
    }

}
