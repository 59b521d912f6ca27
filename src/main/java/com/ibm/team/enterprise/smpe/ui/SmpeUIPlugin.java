package com.ibm.team.enterprise.smpe.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in of the SMP/E packaging user interface: its shared instance, its images, its error
 * log and its error dialog.
 */
public class SmpeUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.team.enterprise.smpe.ui"; //$NON-NLS-1$

	private static SmpeUIPlugin plugin;

	public SmpeUIPlugin() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the shared instance, null while the plug-in is not started
	 */
	public static SmpeUIPlugin getDefault() {
		return plugin;
	}

	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	/**
	 * @return the image at the given path of this plug-in, kept in the plug-in's image registry
	 *         after its first use
	 */
	public static Image getImage(String path) {
		ImageRegistry registry = getDefault().getImageRegistry();
		if (registry.getDescriptor(path) == null) {
			registry.put(path, imageDescriptorFromPlugin(PLUGIN_ID, path));
		}
		return registry.get(path);
	}

	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}

	public static void log(Throwable e) {
		String message = e.getMessage();
		log(message == null ? e.toString() : message, e);
	}

	public static void log(String message, Throwable e) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
	}

	/**
	 * Opens an error dialog with the given title, message and status on the user interface
	 * thread, and waits until it is closed.
	 */
	public static void openErrorDialog(final String title, final String message, final IStatus status) {
		final Display display = Display.getDefault();
		display.syncExec(new Runnable() {
			public void run() {
				ErrorDialog.openError(display.getActiveShell(), title, message, status);
			}
		});
	}
}
