/*
 * A JFace action whose tooltip is set to its text in every constructor, with images given either
 * as a descriptor or as a file path.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SimpleAction extends Action {

	public SimpleAction(String text) {
		setText(text);
		setToolTipText(text);
	}

	public SimpleAction(String text, String imageFile) {
		setText(text);
		setToolTipText(text);
		setImageFile(imageFile);
	}

	public SimpleAction(String text, ImageDescriptor descriptor) {
		super(text, descriptor);
		setToolTipText(text);
	}
	
	/**
	 * The style goes to the superclass and the image is set afterwards, since that superclass
	 * constructor takes no image.
	 */
	public SimpleAction(String text, String imageFile, int style) {
		super(text, style);
		setToolTipText(text);
		setImageFile(imageFile);
	}

	public SimpleAction(String text, ImageDescriptor descriptor, int style) {
		super(text, style);
		setToolTipText(text);
		setImageDescriptor(descriptor);
	}

	
	/**
	 * The path is resolved inside the plugin "com.ibm.team.workitem.rcp.ui"; final because
	 * constructors call it.
	 */
	protected final void setImageFile(String imageFile) {
		setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.workitem.rcp.ui", imageFile)); //$NON-NLS-1$
	}

}
