/*
 * Labels the suspended change sets node with its name and the suspend folder image. The element is
 * cast directly, so it must be a SuspendedChangeSetsNode.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.ui.queries.SuspendedChangeSetsNode;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;

public class SuspendedChangeSetsNodeLabelProvider extends BaseLabelProvider {
	
	private Image image;
	
	public SuspendedChangeSetsNodeLabelProvider() {
		super();
		image= getImage(ImagePool.SUSPEND_FOLDER_ICON);
	}

	public void updateLabel(ViewerLabel label, Object element) {
		SuspendedChangeSetsNode node= (SuspendedChangeSetsNode) element;
		label.setText(node.getName());
		label.setImage(image);
	}
}
