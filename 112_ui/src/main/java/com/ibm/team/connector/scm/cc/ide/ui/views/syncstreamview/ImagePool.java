package com.ibm.team.connector.scm.cc.ide.ui.views.syncstreamview;

import com.ibm.team.connector.scm.cc.ide.ui.InteropPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * This class represents the image pool that handles declaration and creation of all View plugin specific images
 *
 */
public class ImagePool {

	/**
	 * Constructor is set private to prevent instantiation
	 */
	private ImagePool() {
	}

	/**
	 * Each descriptor is created once, when the class is first loaded, from a path relative to the
	 * root of the plug-in whose ID InteropPlugin.getID() returns.
	 */
	public static final ImageDescriptor NEW_CCSYNC_STREAM = getImage("icons/etool16/newccsync_tool.gif"); //$NON-NLS-1$

	public static final ImageDescriptor SYNCHRONIZE = getImage("icons/elcl16/synchronize_tool.gif"); //$NON-NLS-1$

	public static final ImageDescriptor EDIT_PATHS = getImage("icons/elcl16/edit_paths_tool.gif"); //$NON-NLS-1$

	public static final ImageDescriptor CHANGE_TEAMAREA = getImage("icons/elcl16/change_teamarea_tool.gif"); //$NON-NLS-1$

	public static final ImageDescriptor IMPORT_WIZ_BAN = getImage("icons/wizban/ccsync_wizban.gif"); //$NON-NLS-1$

	/**
	 * Uses the same banner file as IMPORT_WIZ_BAN, so both wizards show one banner.
	 */
	public static final ImageDescriptor NEW_WIZ_BAN = getImage("icons/wizban/ccsync_wizban.gif"); //$NON-NLS-1$

	public static ImageDescriptor SYNCED_OVRL = getImage("icons/ovr16/synced_ovr.gif"); //$NON-NLS-1$

	public static ImageDescriptor CCSYNC_STREAM_OBJ = getImage("icons/obj16/ccsync_obj.gif"); //$NON-NLS-1$

	public static final ImageDescriptor SYMBOLIC_LINK = getImage("icons/obj16/symbolic_link.gif"); //$NON-NLS-1$

	/**
	 * Every icon constant goes through here, so all of them are resolved against the same plug-in.
	 */
	private static ImageDescriptor getImage(String pathname) {
		ImageDescriptor descr = AbstractUIPlugin.imageDescriptorFromPlugin(InteropPlugin.getID(), pathname);
		return descr;
	}
}
