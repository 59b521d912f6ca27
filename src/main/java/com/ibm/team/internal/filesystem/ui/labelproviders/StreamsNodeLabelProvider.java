/*
 * Labels the streams domain node with its name and the all-streams image. The element is cast
 * directly, so it must be a StreamsDomainNode.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.ui.queries.StreamsDomainNode;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;

public class StreamsNodeLabelProvider extends BaseLabelProvider {
	
	private Image image;
	
	public StreamsNodeLabelProvider() {
		super();
		image= getImage(ImagePool.ALL_STREAMS);
	}

	public void updateLabel(ViewerLabel label, Object element) {
		StreamsDomainNode node= (StreamsDomainNode) element;
		label.setText(node.getName());
		label.setImage(image);
	}
}
