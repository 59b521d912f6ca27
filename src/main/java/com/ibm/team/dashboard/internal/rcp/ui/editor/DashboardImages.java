/*
 * Supplies dashboard editor images from three sources: icons bundled in this plug-in, images from
 * any plug-in, and images fetched from a repository's image service. All three share the plug-in's
 * ImageRegistry as a cache, so each distinct image is created once and then reused. The registry
 * owns the cached images, so callers should not dispose them.
 */
package com.ibm.team.dashboard.internal.rcp.ui.editor;

import com.ibm.team.dashboard.common.internal.service.IDashboardImageService;
import com.ibm.team.dashboard.internal.rcp.ui.DashboardIdeUIPlugin;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.foundation.rcp.core.IAuthenticatorChecker;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.client.util.FormBasedAuth;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class DashboardImages {

	/**
	 * If the lookup gives null, this logs the file name with a new Exception, whose stack trace
	 * shows where the lookup was made, and returns the missing-image descriptor, so no constant
	 * below is null.
	 */
	private static ImageDescriptor createDescriptor(String filename) {
		ImageDescriptor descr = DashboardIdeUIPlugin.getImageDescriptor(filename);
		JazzResources.registerPath(descr, "com.ibm.team.dashboard.rcp.ui", filename); //$NON-NLS-1$
		if (descr == null) {
			descr = ImageDescriptor.getMissingImageDescriptor();
			DashboardIdeUIPlugin.getDefault().log(NLS.bind(Messages.DashboardImages_missing, filename), new Exception());
		}
		return descr;
	}
	
	/**
	 * Constants are initialised once, in declaration order, when the class loads; the disabled
	 * variant on the next line derives from this descriptor and must stay below it.
	 */
	public static final ImageDescriptor DESC_CATEGORY_OBJ = createDescriptor("icons/obj16/category_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_COLUMN_OBJ_DIS = ImageDescriptor.createWithFlags(DESC_CATEGORY_OBJ, SWT.IMAGE_DISABLE);
	public static final ImageDescriptor DESC_VIEWLET_OBJ = createDescriptor("icons/obj16/viewlet_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_MEMENTO_OBJ = createDescriptor("icons/obj16/memento_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_MEMENTO_PROPERTY_OBJ = createDescriptor("icons/obj16/memento_property_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_MEMENTO_VALUE_OBJ = createDescriptor("icons/obj16/arraytype_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_DASHBOARD_OBJ = createDescriptor("icons/obj16/dashboard_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_PAGE_OBJ = createDescriptor("icons/obj16/contribtemplate_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_COLLECTION_OBJ = createDescriptor("icons/obj16/page_tab_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_COLUMN_OBJ = createDescriptor("icons/obj16/column_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_VIEWLET_CHOOSER = createDescriptor("icons/obj16/tree-category-icon.gif"); //$NON-NLS-1$

	public static final ImageDescriptor DESC_MOVE_UP = createDescriptor("icons/etool16/move_item_up.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_MOVE_DOWN = createDescriptor("icons/etool16/move_item_down.gif"); //$NON-NLS-1$
	
	/**
	 * Caches the descriptor under a key such as p/icons/x.gif for plug-in p. It then hands the
	 * descriptor to the overload below, which caches the Image under a separate hash-code key.
	 */
	public static Image getImage(String pluginId, String filename) {
		String key = pluginId + "/" + filename;
		ImageRegistry imageRegistry = DashboardIdeUIPlugin.getDefault().getImageRegistry();
		ImageDescriptor desc = imageRegistry.getDescriptor(key);
		if (desc == null) {
			desc = AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, filename);
			imageRegistry.put(key, desc);
		}
		Image image = getImage(desc);
		return image;
	}
	
	public static Image getImage(ImageDescriptor desc) {
		if (desc == null)
			return null; // fail gracefully
		// images are cached in the registry, keyed by the descriptor's hash code
		ImageRegistry imageRegistry = DashboardIdeUIPlugin.getDefault().getImageRegistry();
		// A descriptor with hash code 12345 gets the key "12345"; descriptors with equal hash
		// codes share one Image.
		String key = ""+desc.hashCode();
		Image image = imageRegistry.get(key);
		if (image == null)
		{
			image = desc.createImage();
			imageRegistry.put(key, image);
		}
		return image;
	}
	
	/**
	 * Tries to obtain an image from the server. URL has the form: (repo)service/(image service)?path=(pluginId)/(filename)
	 * @param repo the repository URI
	 * @param pluginId the namespace of the image
	 * @param filename the path of the image within the namespace
	 * @return the image, or null if it could not be loaded
	 */
	public static Image getServerImage(String repo, String pluginId, String filename) {
		// For repo R, plug-in p and file x.gif the URL is R + "service/" + this canonical name +
		// "?path=p/x.gif". Nothing is inserted before "service/", so R must end with a slash. The
		// path is appended unencoded.
		String serviceId = IDashboardImageService.class.getCanonicalName();
		String url = repo + "service/" + serviceId + "?path=" + pluginId + '/' + filename; //$NON-NLS-1$
		ImageRegistry imageRegistry = DashboardIdeUIPlugin.getDefault().getImageRegistry();
		// The full URL is the cache key; only successful downloads are stored, so a failed one is
		// retried next call.
		Image image = imageRegistry.get(url);
		if (image == null) {
			try {
				URL netUrl = new URL(url);
				IAuthenticatorChecker checker = (IAuthenticatorChecker) Adapters.getAdapter(netUrl, IAuthenticatorChecker.class);
				if (checker != null)
					checker.ensureAuthenticatorRegistered(); // logon if needed
				URLConnection connection = netUrl.openConnection();
				FormBasedAuth.setupLazySSLSupport(connection);
				// Form-based authentication may return a replacement connection; SSL support is
				// set up again so whichever connection is used has it.
				URLConnection newConnection = FormBasedAuth.handleFormBasedAuthentication(connection, url);
				if (newConnection != null)
					connection = newConnection;
				FormBasedAuth.setupLazySSLSupport(connection);
				InputStream    is = connection.getInputStream();
				// Display.getCurrent() is null on non-UI threads, so call this from the UI thread;
				// any failure here or above lands in the catch and yields null.
				image = new Image(Display.getCurrent(), is);
				imageRegistry.put(url, image);
			} catch (Exception exception) {
				//ignore -- just return null
			}
		}
		return image;
	}
}
