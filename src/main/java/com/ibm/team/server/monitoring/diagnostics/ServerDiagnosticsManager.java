/*
 * Keeps the set of server diagnostics and a JVM monitor registered as JMX beans, driven by the
 * diagnostics enablement setting. start reads the configuration and, while diagnostics are off,
 * only subscribes to configuration changes. When they are on, it fetches every diagnostic from the
 * REST service, wraps and registers each, then registers a JVM monitor. stop deregisters them all,
 * and configurationChanged calls start or stop when the enablement key flips.
 */
package com.ibm.team.server.monitoring.diagnostics;

import com.ibm.team.repository.common.internal.diagnostic.IDiagnosticRestService;
import com.ibm.team.repository.common.model.DiagnosticTestResultDTO;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.server.monitoring.Activator;
import com.ibm.team.server.monitoring.config.ConfigurationEventDispatcher;
import com.ibm.team.server.monitoring.config.IConfigChange;
import com.ibm.team.server.monitoring.config.IConfigurationListener;
import com.ibm.team.server.monitoring.config.ISmarterServerConfiguration;
import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;
import com.ibm.team.server.monitoring.jvm.JVMMonitor;
import com.ibm.team.server.monitoring.nls.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;

public class ServerDiagnosticsManager implements IConfigurationListener 
{
	private static Log LOGGER = Activator.getLog(ServerDiagnosticsManager.class);    
    
    /**
     * A flag used to inform whether or not this class has been initialized.
     */
    private static boolean initialized = false;
    
    /**
     * Current instance of the ServerDiagnosticsManager {@link ServerDiagnosticsManager}
     */
    public static ServerDiagnosticsManager INSTANCE = new ServerDiagnosticsManager();
    
    /**
     * Currently registered diagnostics
     */
    private List<ManagedServerDiagnostic> diags = new ArrayList<ManagedServerDiagnostic>();    
    
    private JVMMonitor jvmMonitor = null;
    
    /**
     * Package-private constructor 
     */
    ServerDiagnosticsManager() 
    {
    }
    
    /**
     * The service is looked up afresh on each call rather than cached.
     */
    private IDiagnosticRestService diagnosticRestService() throws TeamServiceRegistryException
    {
        return (IDiagnosticRestService)OsgiServicesManager.INSTANCE.getServiceByClass(IDiagnosticRestService.class);
    }
    /**
     * Starts this class.
     */
    public void start() 
    {
    	ISmarterServerConfiguration config = SmarterServerJMX.aspectOf().getConfiguration();
    	if (!config.isDiagnosticsEnabled())
    	{
    		// The listener is added only on this path, so later flips of the enablement key reach
    		// configurationChanged only if start first ran while diagnostics were off.
    		ConfigurationEventDispatcher.INSTANCE.addConfigurationListener(this);
    		return;
    	}
    	
        // The flag is static while the lists are per instance, and it makes a second start a no-op
        // until stop clears it.
        if (initialized) 
        {
            return;
        }
        
        LOGGER.debug("Entering diagnostics manager initialization"); //$NON-NLS-1$

        IDiagnosticRestService diagRestSvc = null;
        try
        {
            diagRestSvc = diagnosticRestService();
        }
        catch (TeamServiceRegistryException ex)
        {
             // A failed lookup is logged only; diagRestSvc stays null, no diagnostics are
             // registered, yet the JVM monitor is still registered and the manager counts as
             // initialized.
             LOGGER.error(Messages.getString("ServerDiagnosticsManager.1"), ex);//$NON-NLS-1$
        }

        if (diagRestSvc != null) 
        {
            try 
            {
                // Each returned result supplies the id, title and description of one diagnostic.
                // If an exception stops the loop, the diagnostics already added stay in diags, so
                // stop can still deregister them.
                for ( DiagnosticTestResultDTO result : diagRestSvc.getAllDiagnosticResults())
                {
                    ManagedServerDiagnostic diagnostic = new ManagedServerDiagnostic(result.getId(), result.getTitle(), result.getDescription());
                    diags.add(diagnostic);
                    SmarterServerJMX.aspectOf().registerBean(diagnostic);
                }
            }
            catch (Exception ex)
            {
                LOGGER.error(Messages.getString("ServerDiagnosticsManager.2"), ex); //$NON-NLS-1$
            }
        }
        
        // A new monitor is built on every successful start, replacing any reference left by an
        // earlier stop.
        jvmMonitor = new JVMMonitor();
        SmarterServerJMX.aspectOf().registerBean(jvmMonitor);
        
        initialized = true;

        LOGGER.debug("Leaving diagnostics manager initialization"); //$NON-NLS-1$
    }

    /**
     * Stops this class.
     */
    public void stop() 
    {
        // Removing through the iterator empties diags while deregistering, so a later start does
        // not register the same diagnostics twice.
        Iterator<ManagedServerDiagnostic> ii = diags.iterator();
        while (ii.hasNext())
        {
            SmarterServerJMX.aspectOf().deregisterBean(ii.next());
            ii.remove();
        }

        if (jvmMonitor != null)
        {
            SmarterServerJMX.aspectOf().deregisterBean(jvmMonitor);
        }
        
        // Clearing the flag lets a later start or enable event initialize again.
        initialized = false;
    }

	@Override
	public void configurationChanged(IConfigChange change) 
	{
		String name = change.getPropertyName();
		// Only the diagnostics enablement key is handled; changes to any other property are
		// ignored.
		if (name.equals("com.ibm.team.server.monitoring.diagnostics.enabled")) //$NON-NLS-1$
		{
			boolean enabled = change.getNewBooleanValue();
			if (enabled)
			{
				// Enabling starts only when not yet initialized; because diagnostics are now on,
				// start goes on to register beans instead of subscribing again.
				if (!initialized)
				{
					start();
				}
			}
			else
			{
				// Disabling stops only an initialized manager, so a disable event before any start
				// does nothing.
				if (initialized)
				{
					stop();
				}
			}
		}
	}
}
