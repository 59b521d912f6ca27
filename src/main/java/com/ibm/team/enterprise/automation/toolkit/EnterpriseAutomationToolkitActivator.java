/*
 * OSGi bundle activator that keeps the running instance in a static field, set after the
 * superclass start and cleared before the superclass stop, so getDefault returns null outside that
 * window.
 */
package com.ibm.team.enterprise.automation.toolkit;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class EnterpriseAutomationToolkitActivator extends Plugin {

	public static final String PLUGIN_ID = "com.ibm.team.enterprise.automation.toolkit"; //$NON-NLS-1$
	private static EnterpriseAutomationToolkitActivator plugin; 
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}
	
	public static EnterpriseAutomationToolkitActivator getDefault() {
		return plugin;
	}
	
	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

}
