/*
 * Labels relation elements in a viewer with their descriptor's name and icon, drawn in bold dark
 * gray. Non-relation elements get no text or image. The icons and the bold font belong to this
 * provider and are freed in dispose.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.jface.JazzResources;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * This LabelProvider is used in Relations View.
 * 
 */
public class RelationLabelProvider extends LabelProvider implements IFontProvider,
        IColorProvider {

    /**
     * Owns every image returned by getImage; they stay valid only until dispose.
     */
    private ResourceManager fResourceManager;
    /**
     * Bold font created lazily on the first getFont call and shared by all elements.
     */
    private Font fFont;

    /**
     * Creates a new RelationLabelProvider.
     */
    public RelationLabelProvider() {
        fResourceManager = new LocalResourceManager(JFaceResources.getResources());
    }

    /**
     * @see org.eclipse.jface.viewers.ILabelProvider#getText(Object)
     */
    public String getText(Object element) {
        if (element instanceof IRelation) {
            IRelation relation = (IRelation) element;
            // The label is the descriptor's name, so every relation with the same descriptor shows
            // the same text.
            return relation.getDescriptor().getName();
        } else {
            return null;
        }
    }

    /**
     * @see org.eclipse.jface.viewers.ILabelProvider#getImage(Object)
     */
    public Image getImage(Object element) {
        if (element instanceof IRelation) {
            IRelation relation = (IRelation) element;
            ImageDescriptor descriptor = relation.getDescriptor().getIcon();
            // The image is cached by the resource manager, so repeated calls for the same
            // descriptor reuse one image.
            return JazzResources.getImageWithDefault(fResourceManager, descriptor);
        } else {
            return null;
        }
    }

    /**
     * @see org.eclipse.jface.viewers.IFontProvider#getFont(java.lang.Object)
     */
    public Font getFont(Object element) {
        if (fFont == null) {
            // Highlight Relation Name
            Font defaultFont = JFaceResources.getDefaultFont();
            // getFontData returns copies, so setting BOLD on them leaves the shared default font
            // unchanged.
            FontData[] data = defaultFont.getFontData();
            for (int i = 0; i < data.length; i++) {
                data[i].setStyle(SWT.BOLD);
            }
            // Uses the current thread's display, so the first getFont call must happen on the UI
            // thread.
            fFont = new Font(Display.getCurrent(), data);
        }
        return fFont;
    }

    /**
     * @see org.eclipse.jface.viewers.IColorProvider#getBackground(java.lang.Object)
     */
    public Color getBackground(Object element) {
        // Don't return any background color.
        return null;
    }

    /**
     * @see org.eclipse.jface.viewers.IColorProvider#getForeground(java.lang.Object)
     */
    public Color getForeground(Object element) {
        Display currentDisplay = Display.getCurrent();
        // System colors belong to the display, so this color is not created here and must not be
        // disposed.
        return currentDisplay.getSystemColor(SWT.COLOR_DARK_GRAY);
    }

    /**
     * Free the allocated resources
     */
    public void dispose() {
        // Each field is set to null after disposal, so a second dispose call does nothing.
        if (fResourceManager != null) {
            fResourceManager.dispose();
            fResourceManager = null;
        }
        if (fFont != null) {
            fFont.dispose();
            fFont = null;
        }
    }
}
