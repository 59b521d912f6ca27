/*
 * Bundle lifecycle hook for the core server plug-in. start publishes the running instance through
 * a static field that getDefault reads. stop clears that field, shuts down the configuration
 * manager and the repeating background jobs, and then hands control back to the framework.
 */
package com.ibm.team.vvc.server.core.bundle;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.core.services.events.ScopeEventRegistrationService;
import com.ibm.team.vvc.server.core.services.indexer.ConfigurationManager;
import com.ibm.team.vvc.server.core.services.internal.deliver.DeliverFrontService;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class CorePlugin extends Plugin {
  
  public static final String PLUGIN_ID = "com.ibm.team.vvc.server.core"; //$NON-NLS-1$
  
  private static CorePlugin plugin;

  public void start(BundleContext context) throws Exception {
    super.start(context);
    plugin = this;
  }

  public void stop(BundleContext context) throws Exception {
    // Cleared first, so getDefault returns null from the moment shutdown begins.
    plugin = null;
    ConfigurationManager.stop();
    // stop the repeating background jobs
    RequestContext systemContext = RequestContext.SYSTEM_CONTEXT;
    // The system context and either service may be absent, so each job is stopped only when its
    // service is found.
    if (systemContext != null) {
      ScopeEventRegistrationService scopeRegistrationService = (ScopeEventRegistrationService) systemContext.getService(ScopeEventRegistrationService.class);
      if (scopeRegistrationService != null) {
        scopeRegistrationService.stopAutoRegistrationJob();
      }
      DeliverFrontService deliverFrontService = (DeliverFrontService) systemContext.getService(DeliverFrontService.class);
      if (deliverFrontService != null) {
        deliverFrontService.stopExpirationJob();
      }
    }
    super.stop(context);
  }

  public static CorePlugin getDefault() {
    return plugin;
  }

}
