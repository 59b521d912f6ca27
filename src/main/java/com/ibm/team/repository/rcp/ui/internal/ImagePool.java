/*
 * Holds shared image descriptors for icons bundled in this plug-in. Each descriptor is resolved
 * once, when the class loads, through getImage; the private constructor keeps the class a static
 * holder only.
 */
package com.ibm.team.repository.rcp.ui.internal;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ImagePool {

	private ImagePool() {
	}
	
	public static final ImageDescriptor BACK = getImage("icons/elcl16/backward_nav.gif");  //$NON-NLS-1$
	
	public static final ImageDescriptor FORWARD = getImage("icons/elcl16/forward_nav.gif");  //$NON-NLS-1$

	public static final ImageDescriptor PIN_VIEW = getImage("icons/elcl16/pin_view.gif"); //$NON-NLS-1$

	public static final ImageDescriptor LINK_BUTTON = getImage("icons/elcl16/synced.gif");  //$NON-NLS-1$

	public static final ImageDescriptor REMOVE = getImage("icons/elcl16/remove.gif");  //$NON-NLS-1$
	
	public static final ImageDescriptor KEYLOCK_IMAGE = getImage("icons/wizban/keylock.gif"); //$NON-NLS-1$
	
	public static final ImageDescriptor ERROR_TICK = getImage("icons/ovr16/error_co.gif"); //$NON-NLS-1$
	
	public static final ImageDescriptor STATUS_OFFLINE = getImage("icons/obj16/presence_offline.gif"); //$NON-NLS-1$
	
	public static final ImageDescriptor ARCHIVED_CONTRIBUTOR = getImage("icons/ovr16/archived_contributor_co.gif"); //$NON-NLS-1$

	/**
	 * Paths are relative to the plug-in root. imageDescriptorFromPlugin returns null when the
	 * bundle or file cannot be resolved, so a missing icon leaves its field null instead of
	 * throwing.
	 */
	private static ImageDescriptor getImage(String pathname) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(RepositoryUiPlugin.PLUGIN_ID,pathname);
	}
}
