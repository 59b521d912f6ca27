/*
 * Tracks consolidation handlers contributed through the consolidationHandler extension point of
 * the service plug-in and hands out configured instances of them. When an extension is added, a
 * RepoConsolidationDescriptor is built, indexed by its component id, and its extension service
 * descriptor is started; removal undoes both steps. Lookups either walk all descriptors known to
 * the base reader or go through the component map. Every handler returned has its name and
 * component id set from its descriptor.
 */
package com.ibm.team.repository.consolidation.internal.registry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.consolidation.IConsolidationHandler;
import com.ibm.team.repository.consolidation.internal.nls.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

public class RepoConsolidationHandlerRegistry extends ExtensionRegistryReader<RepoConsolidationDescriptor> {

    private static final String NLS_COMPONENT_ID_MUST_NOT_BE_NULL="ConsolidationHandlerRegistry.ComponentIdMustNotBeNull";
    private static final String NLS_ILLEGAL_EXTENSION_DETECTED="ConsolidationHandlerRegistry.ComponentIdMustNotBeNull"; 
    private static final String PLUGIN_ID = "com.ibm.team.repository.service";
    private static final String CONSOLIDATION_HANDLER_EXTENSION_POINT = "consolidationHandler";
    /**
     * Created during class initialization, before LOGGER below is assigned; the constructor shown
     * does not touch LOGGER.
     */
    public static final RepoConsolidationHandlerRegistry INSTANCE = new RepoConsolidationHandlerRegistry();

    private static final Log LOGGER = LogFactory
    .getLog(RepoConsolidationHandlerRegistry.class);

    /**
     * Component id to descriptor. Every read and write in this class synchronizes on the map
     * object itself, so any new access must do the same.
     */
    private Map<String, RepoConsolidationDescriptor> consolidationHandlerDescriptorsByComponentIds;

    public RepoConsolidationHandlerRegistry() {
        super(PLUGIN_ID, CONSOLIDATION_HANDLER_EXTENSION_POINT);
        setConsolidationHandlerDescriptorsByComponentId(new HashMap<String, RepoConsolidationDescriptor>(20));
    }

    private void setConsolidationHandlerDescriptorsByComponentId(
            Map<String, RepoConsolidationDescriptor> descriptors) {
        this.consolidationHandlerDescriptorsByComponentIds = descriptors;
    }

    private Map<String, RepoConsolidationDescriptor> getConsolidationHandlerDescriptorByComponent() {
        return this.consolidationHandlerDescriptorsByComponentIds;
    }

    @Override
    protected RepoConsolidationDescriptor handleExtensionAdded(
            IConfigurationElement element) throws Exception {

        RepoConsolidationDescriptor descriptor = null;
        // If building the descriptor throws IllegalArgumentException, the error is logged and null
        // is returned, and neither the map nor the extension service is touched.
        try {
            descriptor = new RepoConsolidationDescriptor(
                    element);
        }  catch (IllegalArgumentException e) {
            String message = Messages.getServerString(RepoConsolidationHandlerRegistry.NLS_COMPONENT_ID_MUST_NOT_BE_NULL);
            LOGGER.error(message); // log error only
            return null;
        }
        String componentId = descriptor.getComponentIdAttribute();
        // A descriptor without a component id is not put in the map, so
        // getConsolidationHandler(String) cannot find it. A later descriptor with the same id
        // replaces the earlier one in the map.
        if(componentId!=null) {
        	Map<String, RepoConsolidationDescriptor> consolidationHandlerByComponent = this.getConsolidationHandlerDescriptorByComponent();
        	synchronized(consolidationHandlerByComponent) {
        		consolidationHandlerByComponent.put(componentId, descriptor);
        	}
        }
        IExtensionServiceElementDescriptor<IConsolidationHandler> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
        // A failure to start the extension service is logged with its stack trace and null is
        // returned instead of rethrowing.
        try {
            extensionServiceElementDescriptor.start();
        } catch (Exception exception) {
            String message = exception.getMessage();
            LOGGER.error(message, exception);
            return null;
        }
        return descriptor;
    }

    @Override
    protected void handleExtensionRemoved(
            IConfigurationElement element,
            RepoConsolidationDescriptor descriptor) throws Exception {

        // Mirrors handleExtensionAdded: the component entry is removed first and then the service
        // is stopped; a failure while stopping is only logged, so removal always completes.
        String componentId = descriptor.getComponentIdAttribute();
        if(componentId!=null) {
        	Map<String, RepoConsolidationDescriptor> consolidationHandlerDescriptorsByComponent = this.getConsolidationHandlerDescriptorByComponent();
        	synchronized(consolidationHandlerDescriptorsByComponent) {
        		consolidationHandlerDescriptorsByComponent.remove(componentId);
        	}
        }
        IExtensionServiceElementDescriptor<IConsolidationHandler> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
        try {
            extensionServiceElementDescriptor.stop();
        } catch (Exception exception) {
            String message = exception.getMessage();
            LOGGER.error(message, exception);
        }
    }

    /**
     * Provide a list of all instances of all registered implementations of IConsolidationHandler.
     **/
    public List<IConsolidationHandler> getConsolidationHandlers() {

        // Descriptors come from the base reader. Any descriptor whose handler cannot be obtained,
        // because it is null or the lookup raised a registry error, is skipped, so the list can be
        // shorter than the descriptor count.
        Collection<RepoConsolidationDescriptor> descriptors = getDescriptors();
        int size = descriptors.size();
        List<IConsolidationHandler> handlers = new ArrayList<IConsolidationHandler>(size);
        for (RepoConsolidationDescriptor descriptor : descriptors) {
            IConsolidationHandler handler = getConsolidationHandler(descriptor);
            if (handler != null) {
                handlers.add(handler);
            }
        }
        return handlers;
    }

    /**
     * Provide the instance of the IConsolidationHandler registered for the given component,
     * or <code>null</code> if there is none.
     **/
    public IConsolidationHandler getConsolidationHandler(String componentId) {
        RepoConsolidationDescriptor descriptor = this.getConsolidationHandlerDescriptorForComponent(componentId);
        if(descriptor==null) {
            return null;
        }
        return getConsolidationHandler(descriptor);
    }

    private RepoConsolidationDescriptor getConsolidationHandlerDescriptorForComponent(
            String componentId) {
        // A null id is rejected with IllegalArgumentException rather than answered with null, so
        // getConsolidationHandler(String) and getPotentialDuplicateItemTypes both throw on null
        // input, while an unknown id gives null.
        if(componentId==null) {
            String message = Messages.getServerString(NLS_COMPONENT_ID_MUST_NOT_BE_NULL);
            throw new IllegalArgumentException(message);
        }
        Map<String, RepoConsolidationDescriptor> consolidationHandlerDescriptorByComponentIds = this.getConsolidationHandlerDescriptorByComponent();
        RepoConsolidationDescriptor descriptor = null;
        synchronized(consolidationHandlerDescriptorByComponentIds) {
            descriptor = consolidationHandlerDescriptorByComponentIds.get(componentId);
        }
        return descriptor;
    }
    private IConsolidationHandler getConsolidationHandler(RepoConsolidationDescriptor descriptor) {
        IExtensionServiceElementDescriptor<IConsolidationHandler> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
        IConsolidationHandler handler = null; 
        try {
            // A null implementation is returned as is. Otherwise the descriptor's name and
            // component id are written onto the instance on every call. A registry error from
            // getImplementation is logged and leaves handler null, so null is returned.
            handler = extensionServiceElementDescriptor.getImplementation();
            if(handler==null) {
                return null;
            }
            String name = descriptor.getNameAttribute();
            handler.setName(name);
            String componentId = descriptor.getComponentIdAttribute();
            handler.setComponent(componentId);
        } catch (TeamServiceRegistryException exception) {
            String message = exception.getMessage();
            LOGGER.error(message, exception);
        }

        return handler;
    }

    /** 
     * Returns the collision item types declared for the given component,
     * or <code>null</code> if no handler is registered for it.
     */
    public List<String> getPotentialDuplicateItemTypes(String componentId) {
        // Returns null for an unknown component; for a known one it returns the item type names
        // from the descriptor's collisionItemTypes child.
        RepoConsolidationDescriptor descriptor = this.getConsolidationHandlerDescriptorForComponent(componentId);
        if(descriptor==null) {
            return null;
        }

        return descriptor.getCollisionItemTypes();
    }

}
