/*
 * Keeps the running bundle's activator in a static field from start until stop, so getDefault
 * returns it while the bundle is active and null before start or after stop.
 */
package com.ibm.team.enterprise.deployment.toolkit;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class EnterpriseDeploymentActivator extends Plugin {
	public static final String PLUGIN_ID = "com.ibm.team.enterprise.deployment.toolkit";
	private static EnterpriseDeploymentActivator plugin;
    
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }
    public static EnterpriseDeploymentActivator getDefault() {
        return plugin;
    }
    @Override
    public void stop(BundleContext context) throws Exception {
        plugin=null;
        super.stop(context);
    }
}
