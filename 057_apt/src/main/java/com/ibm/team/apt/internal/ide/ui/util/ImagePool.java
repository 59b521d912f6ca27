/*
 * Holds shared image descriptors for icons in this plug-in, built once when the class loads from
 * paths relative to the plug-in's root, so callers reference the static fields instead of looking
 * paths up.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ImagePool {

    private ImagePool() {
        // private to prevent instantiation
    }

    /**
     * The descriptor is looked up by plug-in id plus relative path, so the plug-in must be known
     * when these static fields are initialised.
     */
    private static ImageDescriptor getImage(String pathname) {
        return AbstractUIPlugin.imageDescriptorFromPlugin(PlanningUIPlugin.getPluginId(), pathname);
    }

    public final static ImageDescriptor STATUS_OFFLINE      = getImage("icons/obj16/presence_offline.gif"); //$NON-NLS-1$

    public final static ImageDescriptor ARCHIVED_CONTRIBUTOR = getImage("icons/ovr16/archived_contributor_co.gif"); //$NON-NLS-1$
}
