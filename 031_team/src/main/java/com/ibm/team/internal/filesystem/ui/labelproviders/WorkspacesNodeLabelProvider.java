/*
 * Labels workspaces-domain nodes with the node's name and one all-workspaces image fetched once in
 * the constructor; updateLabel casts each element to WorkspacesDomainNode.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.ui.queries.WorkspacesDomainNode;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;

public class WorkspacesNodeLabelProvider extends BaseLabelProvider {

	private Image image;

	public WorkspacesNodeLabelProvider() {
		image = getImage(ImagePool.ALL_WORKSPACES);
	}
	
	public void updateLabel(ViewerLabel label, Object element) {
		WorkspacesDomainNode node = (WorkspacesDomainNode)element;
		label.setText(node.getName());
		label.setImage(image);
	}	

}
