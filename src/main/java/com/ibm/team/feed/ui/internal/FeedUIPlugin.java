/*
 * Bundle activator and static helpers for the feed UI plugin. The constructor publishes the
 * instance for getDefault, and stop clears it, so getDefault returns null before construction and
 * after stop. Image helpers load icons from this plugin and register their paths with
 * JazzResources. Other helpers map relation names, categories and objects to icons, and error
 * logging goes through FoundationLog.
 */
package com.ibm.team.feed.ui.internal;

import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.internal.JFacePlugin;

import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin class of the Feed UI plugin.
 */
public class FeedUIPlugin extends AbstractUIPlugin {

	/**
	 * Used both to locate icon files inside this bundle and as the plugin id of logged statuses.
	 */
	public static final String	PLUGIN_ID	= "com.ibm.team.feed.ui"; //$NON-NLS-1$

	private static FeedUIPlugin fgDefault;

	public FeedUIPlugin() {
		fgDefault = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	public void stop(BundleContext context) throws Exception {
		fgDefault = null;
		super.stop(context);
	}

	public static FeedUIPlugin getDefault() {
		return fgDefault;
	}
	
	/**
	 * Needs only the constant plugin id, not a started instance, so ImagePool can call it during
	 * class initialization.
	 */
	static ImageDescriptor getImageDescriptor(String imageFilePath) {
		ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, imageFilePath);
		JazzResources.registerPath(descriptor, PLUGIN_ID, imageFilePath);
		return descriptor;
	}

	/**
	 * Converts the descriptor to a URL.
	 * 
	 * @param id
	 *            the descriptor to convert
	 * 
	 * @return the URL
	 */
	public static URL createURL(ImageDescriptor id) {
		return JazzResources.createURL(id);
	}

	/**
	 * 
	 * -------------------------------- Image Helper Functions
	 * ---------------------------------
	 * 
	 */

	public static ImageDescriptor getSubjectRelationShipImageDescriptor(String relation) {
		// Matching is exact and case-sensitive. "modifier" maps to the contributor icon, and null
		// or any other name, such as "Owner", falls through to the blank icon.
		if (relation != null) {
			if ("owner".equals(relation)) //$NON-NLS-1$
				return ImagePool.SUBJREL_OWNER;
			else if ("creator".equals(relation)) //$NON-NLS-1$
				return ImagePool.SUBJREL_CREATOR;
			else if ("modifier".equals(relation)) //$NON-NLS-1$
				return ImagePool.SUBJREL_CONTRIBUTOR;
			else if ("subscriber".equals(relation)) //$NON-NLS-1$
				return ImagePool.SUBJREL_SUBSCRIBER;
			else if ("consumer".equals(relation)) //$NON-NLS-1$
				return ImagePool.SUBJREL_CONSUMER;
		}
		return ImagePool.SUBJREL_UNKNOWN;
	}

	/**
	 * Returns the category image descriptor
	 * 
	 * @param category
	 *            the category name (may be <code>null</code>)
	 * 
	 * @return an image descriptor or <code>null</code>
	 */
	public static ImageDescriptor getCategoryImageDescriptor(String category) {
		if (category != null) {
			// Category images come from the shared JFace plugin's item images; a null category
			// gives null.
			return JFacePlugin.getDefault().getItemImage(category);
		}
		return null;
	}

	public static ImageDescriptor getObjectImageDescriptor(Object element) {
		if (element != null) {
			// The match is on the class-name text, so any class whose name contains
			// "HistoryLogItem" gets no image. Every other object, including null, gets the news
			// icon.
			String name = element.getClass().getName();
			if (name.indexOf("HistoryLogItem") >= 0) { //$NON-NLS-1$
				return null;
			}
		}
		return ImagePool.NEWS;
	}

	public void log(String message, Exception x) {
		// Wraps the message and exception in an ERROR status whose code is also ERROR, tagged with
		// this plugin's id.
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, message, x));
	}

	public void log(Status status) {
		FoundationLog.log(status);
	}
	
}
