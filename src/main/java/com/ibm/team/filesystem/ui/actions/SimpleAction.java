/*
 * A JFace Action whose constructors always use the text as both label and tooltip. They optionally
 * add an image, either a given descriptor or a file loaded from the
 * "com.ibm.team.filesystem.ide.ui" plug-in, and can set a JFace action style.
 */
package com.ibm.team.filesystem.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SimpleAction extends Action {
    
    public SimpleAction(String text) {
        super();
        setText(text);
        setToolTipText(text);
    }

    public SimpleAction(String text, String imageFile) {
        super();
        setText(text);
        setToolTipText(text);
        setImageFile(imageFile);
    }
    
    public SimpleAction(String text, ImageDescriptor image) {
        super(text, image);
        setToolTipText(text);
    }

    public SimpleAction(String text, String imageFile, int style) {
        // super(text, style) sets the label and the style; the image is set afterwards from the
        // file.
        super(text, style);
        setToolTipText(text);
        setImageFile(imageFile);
    }
    
    public SimpleAction(String text, ImageDescriptor image, int style) {
        super(text, style);
        setToolTipText(text);
        setImageDescriptor(image);
    }
    
    protected final void setImageFile(String imageFile) {
        // The file path is relative to the "com.ibm.team.filesystem.ide.ui" bundle; if no image is
        // found there, the descriptor is null and the action has no image.
        setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.filesystem.ide.ui", imageFile));
    }
}
