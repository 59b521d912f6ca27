/*
 * An Eclipse UI plugin activator that stores the most recently constructed instance in a static
 * field so that getDefault can return it. It writes errors to the plugin log as ERROR statuses and
 * resolves image descriptors from this bundle.
 */
package com.ibm.team.enterprise.process.internal.definitions.ide.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class DefinitionsIdeUIPlugin extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.ibm.team.enterprise.process.definitions.ide.ui"; //$NON-NLS-1$
	private static DefinitionsIdeUIPlugin plugin;
	
	public DefinitionsIdeUIPlugin() {
		super();
		plugin = this;
	}
	
	/**
	 * Returns null until the framework has constructed the plugin.
	 */
	public static DefinitionsIdeUIPlugin getDefault() {
		return plugin;
	}
	/**
	 * Uses a fixed localized message from Messages; every log overload ends in log(IStatus).
	 */
	public void log(Throwable t) {
		log(Messages.DefinitionsIdeUIPlugin_0, t);
	}
	
	public void log(String message, Throwable t) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, 0, message, t));
	}

	public void log(IStatus status) {
		getLog().log(status);
	}
	
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
