/*
 * Labels simple files in the tree with their path and the workbench's shared file icon, falling
 * back to LabelProvider's defaults for any other element, such as repository roots.
 */
package com.ibm.team.process.internal.ide.ui.simplefile;

import com.ibm.team.process.common.ISimpleFile;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class SimpleFileViewLabelProvider extends LabelProvider {

	public String getText(Object element) {
		if (element instanceof ISimpleFile) {
			ISimpleFile item = (ISimpleFile) element;
			return item.getPath();
		}
		return super.getText(element);
	}
	
	public Image getImage(Object element) {
		if (element instanceof ISimpleFile) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
		}
		return super.getImage(element);
	}
}
