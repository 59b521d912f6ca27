/*
 * Hands out SWT images and colors from JFace descriptors through one local resource manager.
 * Everything handed out stays valid only until dispose is called.
 */
package com.ibm.team.internal.filesystem.ui;

import com.ibm.team.filesystem.ui.changes.views.DecorationImageDescriptor;

import org.eclipse.jface.resource.ColorDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class ImageUtil {
    /**
     * Layered on the global JFace registry but tracks its own allocations, so disposing it frees
     * only what this instance requested.
     */
    private ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources());

    public Image getWideImage(ImageDescriptor descriptor) {
        return (Image) resourceManager.get(new DecorationImageDescriptor(descriptor, 0, 2));
    }

    public Image getImage(ImageDescriptor descriptor) {
        return (Image) resourceManager.get(descriptor);
    }

    public Color getColor(ColorDescriptor descriptor) {
        return (Color) resourceManager.get(descriptor);
    }

    /**
     * Releases every image and color obtained here, so callers must stop using them afterwards.
     */
    public void dispose() {
        resourceManager.dispose();
    }
}
