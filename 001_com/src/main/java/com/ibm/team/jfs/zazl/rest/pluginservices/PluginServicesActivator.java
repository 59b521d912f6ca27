/*
 * Bundle lifecycle hook. start creates a PluginServicesInitializer and passes it the context so it
 * can publish services; stop has it unregister them and then drops the reference.
 */
package com.ibm.team.jfs.zazl.rest.pluginservices;

import unnamed.BundleActivator;
import unnamed.BundleContext;

public class PluginServicesActivator implements BundleActivator {
  protected PluginServicesInitializer servicesInitializer;
  
  public void start(BundleContext _context) throws Exception {
    servicesInitializer = new PluginServicesInitializer();
    servicesInitializer.start(_context);
  }
  
  public void stop(BundleContext _context) throws Exception {
    servicesInitializer.stop(_context);
    servicesInitializer = null;
  }
  
}
