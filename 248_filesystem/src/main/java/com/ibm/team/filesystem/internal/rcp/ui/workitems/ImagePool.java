/*
 * Gathers the icons used by this package's UI as public ImageDescriptor constants, each created
 * once, in declaration order, when the class is first initialized. Every constant comes from
 * getImage, so none is ever null.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ImagePool {

	private ImagePool() {}

	public static final ImageDescriptor DELIVER_AND_FIX_WIZBAN = getImage("icons/wizban/deliver_and_fix_wizban.gif"); //$NON-NLS-1$

	public static final ImageDescriptor SUBMIT_FOR_REVIEW_WIZBAN = getImage("icons/wizban/submit_for_review_wizban.gif"); //$NON-NLS-1$

	public static final ImageDescriptor COMBINE_CHANGES_WIZBAN = getImage("icons/wizban/combine_changes_wizban.png"); //$NON-NLS-1$

	public static final ImageDescriptor EMPTY = getImage("icons/obj16/empty.gif"); //$NON-NLS-1$

	public static final ImageDescriptor DELETE_IMAGE_DESCRIPTOR = getImage("icons/copied/elcl16/rem_co.gif"); //$NON-NLS-1$

	public static final ImageDescriptor INFO_ICON = getImage("/icons/obj16/info.gif"); //$NON-NLS-1$
	
	public static final ImageDescriptor DATE = getImage("/icons/obj16/date_obj.gif"); //$NON-NLS-1$

	/**
	 * Looks the path up in the bundle named by ScmWorkItemUi.PLUGIN_ID. On a null result it logs
	 * with a new Exception, whose stack trace shows which access triggered class loading, and
	 * returns the platform's missing-image descriptor so callers still get something drawable.
	 */
	private static ImageDescriptor getImage(String pathname) {
		ImageDescriptor descr = AbstractUIPlugin.imageDescriptorFromPlugin(ScmWorkItemUi.PLUGIN_ID, pathname);
		JazzResources.registerPath(descr, "com.ibm.team.filesystem.ide.ui", pathname); //$NON-NLS-1$
		if (descr == null) {
			descr = ImageDescriptor.getMissingImageDescriptor();
			StatusUtil.log(ImagePool.class, NLS.bind("Missing image descriptor {0} - replaced with error icon", pathname), //$NON-NLS-1$
				new Exception());
		}
		return descr;
	}
}
