/*
 * Supplies display names and icons for notification event categories and event types shown in a
 * JFace viewer. Text comes from each element's own name, while images come from a category's image
 * URL or from a fixed pool image for types. All images are created through one local resource
 * manager, so they are released together when dispose is called.
 */
package com.ibm.team.jface.internal.notifications;

import com.ibm.team.foundation.rcp.core.internal.notification.EventCategory;
import com.ibm.team.foundation.rcp.core.internal.notification.EventType;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.internal.ImagePool;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 *         Label provider for notification event categories and types
 */
public class EventsLabelProvider extends LabelProvider {
    /**
     * Owns every image handed out by getImage; it is layered on the shared JFace resource registry
     * so this provider's images can be freed as a group.
     */
    private LocalResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
    public String getText(Object element) {
        if (element instanceof EventCategory) {
            return ((EventCategory)element).getName(); 
        } else if (element instanceof EventType) {
            return ((EventType)element).getName();
        }
        // Elements that are neither categories nor types fall back to the base label provider's
        // text.
        return super.getText(element);
    }
    
    public Image getImage(Object element) {
        if (element instanceof EventCategory) {
            EventCategory cat = (EventCategory) element;
            if (cat.getImageUrl() != null) {
                URL url;
                try {
                    url = new URL(cat.getImageUrl());
                } catch (MalformedURLException e) {
                    // A malformed URL string yields no icon rather than an exception.
                    return null;
                }
                ImageDescriptor desc = ImageDescriptor.createFromURL(url);
                // The descriptor is resolved through the local manager, so the image stays valid
                // until dispose.
                return JazzResources.getImageWithDefault(fResourceManager, desc);
            }
        } else if (element instanceof EventType) {
            return JazzResources.getImageWithDefault(fResourceManager, ImagePool.NEWINFO_OBJ);
        }
        // Categories without an image URL, and any other element, get no icon.
        return null;
    }
    
    public void dispose() {
        // Frees the images allocated through this manager; images returned earlier must not be
        // used afterwards.
        fResourceManager.dispose();
    }
}
