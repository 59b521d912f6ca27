package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.internal.ide.ui.ProcessLabelProvider;

import java.util.Collections;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Convenient workbench adapter for process objects. It returns an empty
 * list for the children and no parent.
 */
public class ProcessWorkbenchAdapter implements IWorkbenchAdapter {

	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object o) {
		// No children
		return Collections.EMPTY_LIST.toArray();
	}
	
	/* (non-Jsdoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor(java.lang.Object)
	 */
	public ImageDescriptor getImageDescriptor(Object o) {
		// A fresh label provider is built and disposed on every call, so none outlives the call.
		StandardLabelProvider labelProvider = new StandardLabelProvider(new ProcessLabelProvider(), new ElementRemovedNotifierImpl());
		Image image = labelProvider.getImage(o);
		labelProvider.dispose();
		// Returns null when the label provider has no image for the element.
		if (image != null) {
			return ImageDescriptor.createFromImage(image);
		}

		return null;
	}
	/* (non-Jsdoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
	 */
	public String getLabel(Object o) {
		// Same per-call provider as getImageDescriptor.
		StandardLabelProvider labelProvider = new StandardLabelProvider(new ProcessLabelProvider(), new ElementRemovedNotifierImpl());
		String text = labelProvider.getText(o);
		labelProvider.dispose();
		// Never returns null; a missing label becomes the empty string.
		return text != null ? text : ""; //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getParent(java.lang.Object)
	 */
	public Object getParent(Object o) {
		// No parent
		return null;
	}
}
