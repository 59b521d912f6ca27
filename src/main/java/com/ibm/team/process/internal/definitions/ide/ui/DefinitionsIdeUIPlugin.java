package com.ibm.team.process.internal.definitions.ide.ui;

import com.ibm.team.process.internal.definitions.ide.ui.deliver.TestRunManager;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The workbench plugin class for the definitions UI.
 */
public class DefinitionsIdeUIPlugin extends AbstractUIPlugin {
	/**
	 * Bundle symbolic name; used as the log status plug-in ID and to resolve image paths.
	 */
	public static final String PLUGIN_ID = "com.ibm.team.process.definitions.ide.ui"; //$NON-NLS-1$

	/**
	 * Set by the constructor, so getDefault returns null until the workbench has created the
	 * plug-in, and again after stop.
	 */
	private static DefinitionsIdeUIPlugin plugin;

	private TestRunManager fTestRunManager;

	public DefinitionsIdeUIPlugin() {
		plugin = this;
	}

	/**
	 * super.start must come first so the bundle is active before the test run manager starts.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Creates the manager if it does not exist yet, so it is always started here.
		TestRunManager manager = getTestRunManager();
		manager.start();
	}

	/**
	 * The manager is stopped before super.stop while the bundle is still active. Clearing it means
	 * a later getTestRunManager() builds a fresh manager that is not started.
	 */
	public void stop(BundleContext context) throws Exception {
		if (fTestRunManager != null) {
			fTestRunManager.stop();
			fTestRunManager = null;
		}
		plugin = null;
		super.stop(context);
	}
	
	/**
	 * Accessor for the default plugin
	 * @return Returns the default plugin
	 */
	public static DefinitionsIdeUIPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Logs the specified status to this plug-in's log.
	 *
	 * @param status status to log
	 */
	public void log(IStatus status) {
		getLog().log(status);
	}

	/**
	 * Logs the specified throwable with this plug-in's log.
	 *
	 * @param t throwable to log 
	 */
	public void log(Throwable t) {
		log(Messages.DefinitionsIdeUIPlugin_0, t);
	}

	/**
	 * Logs the specified message and throwable with this plug-in's log.
	 *
	 * @param message
	 * @param t throwable to log 
	 */
	public void log(String message, Throwable t) {
		// Every entry goes in at ERROR severity with code 0, whatever the message.
		log(new Status(IStatus.ERROR, PLUGIN_ID, 0, message, t));
	}

	/**
	 * Lazily creates the manager on first use; a manager created this way before start() is the
	 * one start() starts.
	 */
	public TestRunManager getTestRunManager() {
		if (fTestRunManager == null) {
			fTestRunManager = new TestRunManager();
		}
		return fTestRunManager;
	}

	/**
	 * Returns an image decriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// The path is resolved inside this plug-in's bundle, for example "icons/obj16/x.gif".
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
}
