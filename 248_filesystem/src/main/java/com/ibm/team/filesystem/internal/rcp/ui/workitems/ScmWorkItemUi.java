/*
 * Eclipse UI plugin activator that records the instance it is constructed as for getDefault,
 * creates a WorkItemActivationListener in start and disposes of it in stop.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class ScmWorkItemUi extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.team.filesystem.rcp.ui.workitems"; //$NON-NLS-1$
	
	private WorkItemActivationListener activationListener;
	
	private static ScmWorkItemUi plugin;
	
	public ScmWorkItemUi() {
		plugin = this;
	}
	
	public static ScmWorkItemUi getDefault() {
		return plugin;
	}
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		activationListener = new WorkItemActivationListener();
	}
	
	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// Runs after super.stop; clearing the field afterwards drops the plugin's reference to the
		// disposed listener.
		activationListener.dispose();
		activationListener = null;
	}
}
