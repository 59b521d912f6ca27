package com.ibm.team.collaboration.internal.ui;

import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.service.ICollaborationService;
import com.ibm.team.collaboration.core.service.ICollaborationServiceContext;
import com.ibm.team.collaboration.internal.ui.context.DefaultCollaborationServiceContext;
import com.ibm.team.collaboration.internal.ui.manager.CollaborationMeetingViewerManager;
import com.ibm.team.collaboration.internal.ui.preference.CollaborationAccountUIRegistry;
import com.ibm.team.collaboration.internal.ui.preference.CollaborationPreferenceUIRegistry;
import com.ibm.team.collaboration.internal.ui.viewer.CollaborationViewerUIRegistry;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

@SuppressWarnings("nls")
public final class CollaborationUIPlugin extends AbstractUIPlugin {

	/**
	 * Set by the constructor and cleared in stop, so getInstance returns null before construction
	 * and after shutdown.
	 */
	private static CollaborationUIPlugin fgPlugin;

	private static ImageRegistry fgRegistry;

	public final static String PLUGIN_ID = "com.ibm.team.collaboration.rcp.ui"; //$NON-NLS-1$

	/**
	 * Returns the image registered with the given key, loading it from this
	 * plugin if it is not registered yet.
	 */
	public static Image getImage(String key) {
		// Created lazily because it needs the workbench display, so this must only be called once
		// the workbench is running.
		if (fgRegistry == null) {
			fgRegistry = new ImageRegistry(PlatformUI.getWorkbench().getDisplay());
		}
		Image image = fgRegistry.get(key);
		if (image == null) {
			ImageDescriptor id = AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, key);
			// Registering the descriptor lets later calls reuse one Image. The registry owns that
			// Image, so callers must not dispose it.
			fgRegistry.put(key, id);
			image = fgRegistry.get(key);
		}
		return image;
	}

	/**
	 * Returns the image descriptor registered with the given key, loading it
	 * from this plugin if it is not registered yet.
	 */
	public static ImageDescriptor getImageDescriptor(String key) {
		if (fgRegistry == null) {
			fgRegistry = new ImageRegistry(PlatformUI.getWorkbench().getDisplay());
		}
		ImageDescriptor id = fgRegistry.getDescriptor(key);
		if (id == null) {
			id = AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, key);
			fgRegistry.put(key, id);
		}
		return id;
	}

	/**
	 * Returns the singleton instance of the collaboration plugin.
	 * 
	 * @return the instance of the plugin
	 */
	public static CollaborationUIPlugin getInstance() {
		return fgPlugin;
	}

	private ICollaborationServiceContext fPreviousContext;

	/**
	 * Creates a new <code>CollaborationUIPlugin</code>.
	 */
	public CollaborationUIPlugin() {
		super();
		// Captured here so stop has a context to restore even if start never replaced it. start
		// overwrites this value with the context it displaces.
		fPreviousContext = CollaborationCore.getCollaborationService().getServiceContext();
		fgPlugin = this;
	}

	/**
	 * Adds the given status to this plugins log.
	 * 
	 * @param status the <code>IStatus</code> to log
	 */
	public void log(IStatus status) {
		getLog().log(status);
	}

	/**
	 * Method to output error messages to the log with custom information.
	 * 
	 * @param message the messages to log
	 */
	public void log(String message) {
		// Code 10001 separates plain message entries from throwable entries, which use
		// IStatus.ERROR as their code.
		log(new Status(IStatus.ERROR, PLUGIN_ID, 10001, message, null));

	}

	/**
	 * Method to output a stack trace to the log
	 * 
	 * @param throwable either the throwable that occurred, or the throwable you
	 *        want to display the stack trace for
	 */
	public void log(Throwable throwable) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, "Internal Error", throwable)); //$NON-NLS-1$
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		CollaborationMeetingViewerManager manager = CollaborationMeetingViewerManager.getInstance();
		ICollaborationService service = CollaborationCore.getCollaborationService();
		service.addSessionListener(manager);
		service.addPresenceListener(manager);
		// setServiceContext returns the displaced context, which is kept so stop can put it back.
		fPreviousContext = service.setServiceContext(new DefaultCollaborationServiceContext());
		CollaborationAccountUIRegistry.getInstance().start();
		CollaborationPreferenceUIRegistry.getInstance().start();
		CollaborationViewerUIRegistry.getInstance().start();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		CollaborationMeetingViewerManager manager = CollaborationMeetingViewerManager.getInstance();
		ICollaborationService service = CollaborationCore.getCollaborationService();
		// Listeners are removed in the reverse order of start, before the service context is
		// swapped back.
		service.removePresenceListener(manager);
		service.removeSessionListener(manager);
		// Restores the saved context and keeps the default one that was replaced.
		fPreviousContext = service.setServiceContext(fPreviousContext);
		CollaborationAccountUIRegistry.getInstance().stop();
		CollaborationPreferenceUIRegistry.getInstance().stop();
		CollaborationViewerUIRegistry.getInstance().stop();
		super.stop(context);
		// Disposing the registry frees every Image handed out by getImage; none of them may be
		// used after this.
		if (fgRegistry != null)
			fgRegistry.dispose();
		fgPlugin = null;
	}

}
