/*
 * Labels folder query nodes with the node's name and one folder image, and supplies each node's
 * item through getSharedItemFor.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.ui.queries.FolderNode;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.repository.common.IItem;

import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;

public class FolderNodeLabelProvider extends SharedItemLabelProvider {

	/**
	 * Looked up once per provider instance and reused for every label.
	 */
	private Image image = getImage(ImagePool.FOLDER);
	
	@Override
	protected IItem getSharedItemFor(Object element) {
		// Any element that is not a FolderNode fails here with a ClassCastException.
		FolderNode node = (FolderNode)element;
		return node.getItem();
	}

	@Override
	protected void doUpdateLabel(ViewerLabel label, Object element) {
		FolderNode node = (FolderNode)element;
		label.setText(node.getName());
		label.setImage(image);
	}
	
}
