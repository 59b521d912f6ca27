/*
 * Labels a ComponentsDomainNode with its name and one image, fetched once in the constructor and
 * shared by every element.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.ui.queries.ComponentsDomainNode;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;

public class ComponentsNodeLabelProvider extends BaseLabelProvider {
	
	private Image image;

	public ComponentsNodeLabelProvider() {
		super();
		image = getImage(ImagePool.ALL_COMPONENTS);
	}

	public void updateLabel(ViewerLabel label, Object element) {
		// The element must be a ComponentsDomainNode; any other type fails on this cast.
		ComponentsDomainNode node= (ComponentsDomainNode) element;
		label.setText(node.getName());
		label.setImage(image);
	}

}
