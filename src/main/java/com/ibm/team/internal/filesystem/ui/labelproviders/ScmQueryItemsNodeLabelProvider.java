/*
 * Labels query folder nodes with the node's name and the query node image; other element types
 * leave the label unchanged.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.ui.queries.ScmQueryItemsNode;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;

public class ScmQueryItemsNodeLabelProvider extends BaseLabelProvider {
	
	private Image fImage;

	public ScmQueryItemsNodeLabelProvider() {
		super();
		fImage= getImage(ImagePool.QUERY_NODE);
	}
	
	public void updateLabel(ViewerLabel label, Object element) {
		if (element instanceof ScmQueryItemsNode) {
			ScmQueryItemsNode node= (ScmQueryItemsNode) element;
			label.setText(node.getName());
			label.setImage(fImage);
		}
	}

	/**
	 * The image is disposed after the superclass, with a guard so a repeated dispose does not
	 * dispose it twice.
	 */
	public void dispose() {
		super.dispose();
		if (fImage != null && ! fImage.isDisposed()) {
			fImage.dispose();
		}
	}
}
