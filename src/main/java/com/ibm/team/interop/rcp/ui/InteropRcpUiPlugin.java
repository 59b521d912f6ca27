package com.ibm.team.interop.rcp.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class InteropRcpUiPlugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.team.interop.rcp.ui"; //$NON-NLS-1$
	
	/**
	 * Operation id whose license is asserted before a repository connection is reloaded.
	 */
	public static final String LICENSED_OPERATION_ID = "com.ibm.team.interop.server.saveSyncRule";
	
	/**
	 * Resolved when the class loads. imageDescriptorFromPlugin yields null if the icon path cannot
	 * be found in the bundle.
	 */
	public static final ImageDescriptor PROXY_IMAGE_DESCRIPTOR = AbstractUIPlugin.imageDescriptorFromPlugin(
			PLUGIN_ID, "icons/obj16/proxy_obj.gif");

	public static final ImageDescriptor SYNC_RULE_IMAGE_DESCRIPTOR = AbstractUIPlugin.imageDescriptorFromPlugin(
			PLUGIN_ID, "icons/obj16/syncrule_obj.gif");

	// The shared instance
	private static InteropRcpUiPlugin fPlugin;

	/**
	 * The constructor
	 */
	public InteropRcpUiPlugin() {
		// The platform creates this plug-in. getDefault returns null until that happens.
		fPlugin = this;
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static InteropRcpUiPlugin getDefault() {
		return fPlugin;
	}
	
	/**
	 * Logs an exception with the specified message.
	 * @param e
	 */
	public void log(String message, Throwable e) {
		// Logs at ERROR severity with code 0. The one-argument overload logs at WARNING instead.
		getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, 0,
				message, e));
	}
	
	
	/**
	 * Logs a warning message
	 * @param message
	 */
	public void log(String message) {
		getLog().log(new Status(IStatus.WARNING, PLUGIN_ID, message));
	}
	
	
	/**
	 * Answers the current workbench page.
	 * @return page or <code>null</code> if none can be found
	 */
	public static IWorkbenchPage getWorkbenchPage() {
		// Throws IllegalStateException when no workbench is running.
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		// With no active window, for example when focus is elsewhere, fall back to the first open
		// window.
		if (window == null) {
			if (workbench.getWorkbenchWindowCount() > 0)
				window = workbench.getWorkbenchWindows()[0];
			else
				return null;
		}
		IWorkbenchPage page = window.getActivePage();
		// Pages get the same fallback: the window's first page, or null if it has none.
		if (page == null) {
			if (window.getPages().length > 0)
				page = window.getPages()[0];
			else
				return null;
		}
		return page;
	}
}
