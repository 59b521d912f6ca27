/*
 * Tracks migration handlers contributed to the extension point named above. Each added extension
 * is wrapped in a descriptor whose service is started before the descriptor is kept. Removing an
 * extension drops its descriptor and stops its service. getMigrationHandlers builds one proxy per
 * kept descriptor, in the order the descriptors were added. The descriptor list is the state these
 * calls share.
 */
package com.ibm.team.jfs.sdk.storage.internal;

import com.ibm.team.jfs.sdk.storage.IOnlineMigrationHandler;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.JazzLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * The registry for online migration handlers
 */
public class OnlineMigrationHandlerRegistry extends ExtensionRegistryReader<IOnlineMigrationHandlerDescriptor>
{

    private static final String PLUGIN_ID = "com.ibm.team.jfs.sdk.storage";
    private static final String MIGRATION_EXTENSION_POINT = "jfsOnlineMigrationHandler";
    
    public static final OnlineMigrationHandlerRegistry INSTANCE = new OnlineMigrationHandlerRegistry();
    
    private final JazzLog log = JazzLog.getLog(OnlineMigrationHandlerRegistry.class);
    /**
     * Holds only descriptors whose service started without throwing, appended in arrival order.
     */
    private List<IOnlineMigrationHandlerDescriptor> descriptors = new LinkedList<IOnlineMigrationHandlerDescriptor>();

    public OnlineMigrationHandlerRegistry()
    {
        super(PLUGIN_ID, MIGRATION_EXTENSION_POINT);
    }

    @Override
	protected IOnlineMigrationHandlerDescriptor handleExtensionAdded(IConfigurationElement element)
    {
        IOnlineMigrationHandlerDescriptor descriptor = new OnlineMigrationHandlerDescriptor(element);
        IExtensionServiceElementDescriptor<IOnlineMigrationHandler> serviceDescriptor = descriptor.getExtensionServiceElementDescriptor();
        try {
            // If start throws, the error is logged and null is returned before the add below, so a
            // handler that failed to start is never offered by getMigrationHandlers.
            serviceDescriptor.start();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
        descriptors.add(descriptor);
        return descriptor;
    }

  
	@Override
	protected void handleExtensionRemoved(IConfigurationElement element, IOnlineMigrationHandlerDescriptor descriptor) throws Exception
	{
		IExtensionServiceElementDescriptor<IOnlineMigrationHandler> serviceDescriptor = descriptor
				.getExtensionServiceElementDescriptor();
		// The descriptor leaves the list before stop is attempted, so a stop that throws (only
		// logged) still keeps it out of later getMigrationHandlers results.
		descriptors.remove(descriptor);
		try
		{
			serviceDescriptor.stop();
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
	}
	
	public List<OnlineMigrationHandlerProxy> getMigrationHandlers() throws TeamRepositoryException {
		List<OnlineMigrationHandlerProxy> handlers = new ArrayList<OnlineMigrationHandlerProxy>();
		for (IOnlineMigrationHandlerDescriptor descriptor: descriptors) {
			String id = descriptor.getId();
			IExtensionServiceElementDescriptor<IOnlineMigrationHandler> serviceDescriptor = descriptor.getExtensionServiceElementDescriptor();
			try {
				// One failing getImplementation aborts the whole call with a
				// TeamRepositoryException, so callers get either every handler or none.
				IOnlineMigrationHandler handler = serviceDescriptor.getImplementation();
				handlers.add(new OnlineMigrationHandlerProxy(id, handler));
			} catch (TeamServiceRegistryException e) {
				throw new TeamRepositoryException("Error occurred while trying to create implementation for INewTypeHandler", e); //$NON-NLS-1$
			}
		}
		return handlers;
	}

}
