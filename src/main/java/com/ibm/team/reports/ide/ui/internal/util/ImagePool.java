/*
 * Holds the plugin's icon descriptors as constants built once, when the class is initialized, each
 * through getImage, which looks the path up in the plugin and registers it with JazzResources; a
 * path that cannot be found still yields a usable placeholder and a logged status.
 */
package com.ibm.team.reports.ide.ui.internal.util;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.rcp.ui.utils.StatusUtil;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * A collection of images used by this plugin.
 */
public class ImagePool {

    /**
     * Only static constants are offered, so no instances are made.
     */
    private ImagePool() {
    }

    public static final ImageDescriptor REPORTS = getImage("icons/obj16/reports_obj.gif"); //$NON-NLS-1$

    public static final ImageDescriptor REPORT = getImage("icons/obj16/report_obj.gif"); //$NON-NLS-1$

    public static final ImageDescriptor REPORT_TEMPLATE = getImage("icons/obj16/reporttemplate_obj.gif"); //$NON-NLS-1$

    public static final ImageDescriptor FOLDER = getImage("icons/obj16/folder_obj.gif"); //$NON-NLS-1$

    private static ImageDescriptor getImage(String pathname) {
        ImageDescriptor descr = AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.reports.ide.ui", pathname); //$NON-NLS-1$
        JazzResources.registerPath(descr, "com.ibm.team.reports.ide.ui", pathname); //$NON-NLS-1$
        // Swapping in the missing-image descriptor keeps every constant non-null; the new
        // Exception only supplies a stack trace for the log entry.
        if (descr == null) {
            descr = ImageDescriptor.getMissingImageDescriptor();
            StatusUtil.log(ImagePool.class, NLS.bind(Messages.getString("ImagePool.5"), pathname), new Exception()); //$NON-NLS-1$
        }
        return descr;
    }
}
