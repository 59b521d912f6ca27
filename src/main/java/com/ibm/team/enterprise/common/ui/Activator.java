/*
 * Manages the plug-in lifecycle and offers static helpers for logging, image lookup and error
 * dialogs. start publishes the running instance in a static field that getDefault returns, and
 * every image helper reaches the registry or resource manager through that instance, so they work
 * only between start and stop. Images come from two sources: the plug-in image registry keyed by
 * path, and a lazily created local resource manager that stop disposes. Error dialogs open on the
 * UI thread, directly when the caller is already on it, or through a scheduled system job
 * otherwise.
 */
package com.ibm.team.enterprise.common.ui;

import com.ibm.team.enterprise.common.ui.nls.Messages;
import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.jface.JazzResources;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.team.enterprise.common.ui"; //$NON-NLS-1$

	// static fields
	private static Activator plugin;

	/**
	 * Resource manager for this plug-ins resources (image and color)
	 */
	private ResourceManager fResourceManager; 

	/**
	 * The constructor
	 */
	public Activator() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		// The base plug-in is initialised before the instance is published, so getDefault stays
		// null until start has finished.
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Disposal and job cancellation sit in the try so that the finally still clears the shared
		// instance and stops the base plug-in if either of them throws.
		try {
            if (fResourceManager != null) {
                fResourceManager.dispose();
                fResourceManager = null;
            }
            // Cancels the jobs whose family is this plug-in instance; it must run before the
            // static field is cleared, because that field is the family key.
            Job.getJobManager().cancel(plugin);
		} finally {
            plugin = null;
            super.stop(context);
		}
	}

	/**
	 * Returns the shared instance
	 */
	public static Activator getDefault() {
		// Null before start and after stop; the static image helpers dereference it, so calling
		// them outside that window fails.
		return plugin;
	}

	/**
	 * Returns the unique identifier for this plug-in.
	 */
	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	/**
	 * Logs the specified {@link Throwable}.
	 * @param e The Throwable to log. May not be <code>null</code>.
	 */
	public static void log(Throwable e) {
		String message = e.getMessage();
		// A throwable without a message is logged with an empty string, and the throwable stays
		// attached to the status.
		if (message == null) message = ""; //$NON-NLS-1$
		log(new Status(IStatus.ERROR, getUniqueIdentifier(), IStatus.ERROR, message, e));
	}

	public static void log(String message) {
		if (message == null) message = ""; //$NON-NLS-1$
		log(new Status(IStatus.ERROR, getUniqueIdentifier(), IStatus.ERROR, message, null));
	}

	public static void log(IStatus status) {
		// The String and Throwable overloads and the instance log method all end up here.
		FoundationLog.log(status);
	}

	/**
	 * Logs the specified message and throwable as an error in the plugin's log.
	 * @param message
	 * @param e
	 */
	public void log(String message, Throwable e) {
		log(new Status(IStatus.ERROR, "com.ibm.team.enterprise.common.ui", IStatus.OK, message, e)); //$NON-NLS-1$
	}

	public static Image getImage(String path) {
		// Images are cached in the registry under their plug-in relative path. The first call for
		// a path registers a descriptor and lets the registry create the image, and later calls
		// get the cached image.
		ImageRegistry imageRegistry = getDefault().getImageRegistry();
		Image image = imageRegistry.get(path);
		if (image == null) {
			ImageDescriptor descriptor=imageDescriptorFromPlugin(getUniqueIdentifier(), path);
			imageRegistry.put(path, descriptor);
			// get the image back from the registry
			image = imageRegistry.get(path);
		}
		return image;
	}

	
	/**
	 * The base class calls this when the registry is first requested, so the IMG_INFO key exists
	 * before any lookup by that key.
	 */
	protected void initializeImageRegistry(ImageRegistry reg) {
		super.initializeImageRegistry(reg);
		ImageDescriptor infoImageDescriptor =
				   imageDescriptorFromPlugin(
				      "com.ibm.team.enterprise.common.ui",
				      "/icons/obj16/info.gif"
				   );
				   reg.put("IMG_INFO", infoImageDescriptor);
	}

	
	public static ImageDescriptor getImageDescriptor(String path) {
		ImageRegistry imageRegistry = getDefault().getImageRegistry();
		// Shares its keys with getImage(String), so a path registered by either method is reused
		// by the other.
		ImageDescriptor descriptor = imageRegistry.getDescriptor(path);
		if (descriptor == null) {
			descriptor=imageDescriptorFromPlugin(getUniqueIdentifier(), path);
			imageRegistry.put(path, descriptor);
		}
		return descriptor;
	}
	private ResourceManager getResourceManager() {
		if (fResourceManager == null) {
			// Created on first use over the JFace global resources; stop disposes it, which
			// releases what was allocated through it.
			fResourceManager= new LocalResourceManager(JFaceResources.getResources());
		}
		return fResourceManager;
	}

	public static Image getImage(ImageDescriptor imageDesc) {
		return JazzResources.getImageWithDefault(getDefault().getResourceManager(), imageDesc);
	}

	
	
	public static void openErrorDialog(final String msg) {
		
		// Display.getCurrent returns null off the UI thread, and SWT dialogs must be created on
		// the UI thread, so the dialog is deferred to a job there and the caller does not wait for
		// it.
		if (Display.getCurrent() == null) {
			// must run on UI thread
			FoundationUIJob uiJob = new FoundationUIJob(msg) {
				public IStatus runProtectedInUI(IProgressMonitor monitor) {
	
					openErrorDialogInUI(msg);
	
					return Status.OK_STATUS;
				}
			};
			
			// A system job is not shown in progress views; schedule returns at once, so the
			// message appears later.
			uiJob.setSystem(true);
			uiJob.schedule();
		}
		else
		{
			openErrorDialogInUI(msg);
		}
	}

	private static void openErrorDialogInUI(final String msg) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		// Falls back to the first open window when none is active; if no window exists at all, the
		// dialog opens with a null parent shell.
		if (window == null && workbench.getWorkbenchWindowCount() > 0) {
			window = workbench.getWorkbenchWindows()[0];
		}
		MessageDialog.openInformation(window != null ? window.getShell() : null, Messages.ErrorDialogTitle, msg);
	}

}
