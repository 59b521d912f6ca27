/*
 * Holds shared image descriptors for this plug-in's icons. Each is resolved once, when the class
 * is first loaded, from a path inside the com.ibm.team.process.rcp.ui bundle.
 */
package com.ibm.team.process.internal.rcp.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ImagePool {
	
	private ImagePool() {}		// this is a constants class
	
	public static final ImageDescriptor LOGGEDIN_REPOSITORY = getImage("icons/obj16/team_server_con.gif"); //$NON-NLS-1$
	public static final ImageDescriptor LOGGEDOUT_REPOSITORY =  getImage("icons/obj16/team_server_dis.gif"); //$NON-NLS-1$
	public static final ImageDescriptor KEYLOCK_IMAGE = getImage("icons/wizban/keylock.gif"); //$NON-NLS-1$
	public static final ImageDescriptor ERROR_TICK = getImage("icons/ovr16/error_co.gif"); //$NON-NLS-1$
	public final static ImageDescriptor USER = getImage("icons/obj16/user_obj.gif"); //$NON-NLS-1$
	public final static ImageDescriptor ARCHIVED_USER = getImage("icons/obj16/user_archived_obj.gif"); //$NON-NLS-1$
	public final static ImageDescriptor STATUS_OFFLINE = getImage("icons/obj16/presence_offline.gif"); //$NON-NLS-1$

	/**
	 * Delegates to AbstractUIPlugin.imageDescriptorFromPlugin, which returns null when the bundle
	 * or file cannot be found, so a constant may be null.
	 */
	private static ImageDescriptor getImage(String pathname) {
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.process.rcp.ui", pathname); //$NON-NLS-1$
	}			
}
