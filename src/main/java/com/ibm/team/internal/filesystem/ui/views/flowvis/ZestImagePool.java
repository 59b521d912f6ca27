/*
 * Loads the flow-visualization toolbar and arrow icons from the com.ibm.team.filesystem.ide.ui
 * plug-in as public constants. The constants are filled when the class is first initialised. Every
 * constant goes through getImage, which looks up the file and registers the path with
 * JazzResources. If the lookup fails, getImage substitutes the missing-image descriptor and logs
 * the missing path, so none of these constants is ever null.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.plugin.AbstractUIPlugin;

@SuppressWarnings("nls")
public class ZestImagePool {
	/**
	 * Static fields initialise in declaration order on first use of the class, so any missing file
	 * is reported then, once per path.
	 */
	public static final ImageDescriptor PLUS = getImage("zest-icons/plus.gif"); //$NON-NLS-1$
	public static final ImageDescriptor MINUS = getImage("zest-icons/minus.gif"); //$NON-NLS-1$
	public static final ImageDescriptor TREE_LAYOUT = getImage("zest-icons/icon_tree_layout.gif"); //$NON-NLS-1$
	public static final ImageDescriptor TREE_LAYOUT_HORIZONTAL = getImage("zest-icons/icon_tree_layout_horizontal.gif"); //$NON-NLS-1$
	public static final ImageDescriptor SPRING_LAYOUT = getImage("zest-icons/icon_spring_layout.gif"); //$NON-NLS-1$
	public static final ImageDescriptor RADIAL_LAYOUT = getImage("zest-icons/icon_radial_layout.gif"); //$NON-NLS-1$

	public static final ImageDescriptor ARROW_RIGHT_GREEN = getImage("icons-flowvis/green-right.png"); //$NON-NLS-1$
	public static final ImageDescriptor ARROW_UP_GREEN = getImage("icons-flowvis/green-up.png"); //$NON-NLS-1$
	public static final ImageDescriptor ARROW_DOWN_GREEN = getImage("icons-flowvis/green-down.png"); //$NON-NLS-1$

	public static final ImageDescriptor ARROW_RIGHT_PURPLE = getImage("icons-flowvis/purple-right.png"); //$NON-NLS-1$
	public static final ImageDescriptor ARROW_UP_PURPLE = getImage("icons-flowvis/purple-up.png"); //$NON-NLS-1$
	public static final ImageDescriptor ARROW_DOWN_PURPLE = getImage("icons-flowvis/purple-down.png"); //$NON-NLS-1$

	private ZestImagePool() {
		// no instances
	}

    /**
     * Registration receives exactly what imageDescriptorFromPlugin returned, because it happens
     * before the null check and the fallback.
     */
    private static ImageDescriptor getImage(String pathname) {
        ImageDescriptor descr = AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.filesystem.ide.ui", pathname);
        JazzResources.registerPath(descr, "com.ibm.team.filesystem.ide.ui", pathname);
        // imageDescriptorFromPlugin returns null when the bundle or the file at that path cannot
        // be found.
        if (descr == null) {
            descr = ImageDescriptor.getMissingImageDescriptor();
            // The Exception is never thrown; it only attaches a stack trace to the log entry
            // showing which initialiser found the file missing.
            StatusUtil.log(ZestImagePool.class, NLS.bind(
                    "Missing image descriptor {0} - replaced with error icon", pathname), new Exception()); //$NON-NLS-1$
        }
        return descr;
    }
}
