/*
 * Workbench advisor for the compare-only workbench. It opens windows in PlainPerspective with an
 * ApplicationWorkbenchWindowAdvisor, creates the four window icons once in initialize, and
 * disposes them after shutdown. An icon that cannot be found in the plug-in falls back to the
 * missing-image descriptor, so createImage never runs on null.
 */
package com.ibm.team.filesystem.cli.client.ui.compare.internal;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class PlainWorkbenchAdvisor extends WorkbenchAdvisor {
	public static final String PLUGIN_ID = "com.ibm.team.filesystem.cli.client.ui"; //$NON-NLS-1$

	public final static ImageDescriptor RTC_16 = getImage("images/RTC_16.png"); //$NON-NLS-1$
	public final static ImageDescriptor RTC_32 = getImage("images/RTC_32.png"); //$NON-NLS-1$
	public final static ImageDescriptor RTC_48 = getImage("images/RTC_48.png"); //$NON-NLS-1$
	public final static ImageDescriptor RTC_64 = getImage("images/RTC_64.png"); //$NON-NLS-1$
	/**
	 * Filled in by initialize and shared with the window advisor; its entries stay null until
	 * then, which postShutdown allows for.
	 */
	public static Image windowImages[] = new Image[4];

	private static ImageDescriptor getImage(String pathname) {
		ImageDescriptor descr = AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, pathname);
		if (descr == null) {
			descr = ImageDescriptor.getMissingImageDescriptor();
		}
		return descr;
	}

	public String getInitialWindowPerspectiveId() {
		return PlainPerspective.ID;
	}

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	public void initialize(IWorkbenchConfigurer configurer) {
		// Tells the configurer to save the workbench and associated windows,
		// pages and
		// perspectives when #close() is called.
		configurer.setSaveAndRestore(true);

		// The workbench stays up when its last window closes; CompareRestClient closes it
		// explicitly when its own job started it.
		configurer.setExitOnLastWindowClose(false);

		windowImages[0]=RTC_16.createImage();
		windowImages[1]=RTC_32.createImage();
		windowImages[2]=RTC_48.createImage();
		windowImages[3]=RTC_64.createImage();
	}
	
	@Override
	public void postShutdown() {
		super.postShutdown();
		for (int i = 0; i < windowImages.length; i++) {
			Image image = windowImages[i];
			if (image != null && !image.isDisposed()) {
				image.dispose();
			}
		}
	}
	
	/**
	 * Always reports the windows as opened.
	 */
	public boolean openWindows() {
		// Without a call to super, no window is restored or opened at startup; CompareRestClient
		// opens the compare window when it is needed.
		return true;
	}	
}
