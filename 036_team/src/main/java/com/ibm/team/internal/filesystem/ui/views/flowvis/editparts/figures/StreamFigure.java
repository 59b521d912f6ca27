/*
 * A flow node for a stream. It supplies only the stream icon and its outline and fill colours.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.figures;

import com.ibm.team.internal.filesystem.ui.ImagePool;

import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.RGB;

public class StreamFigure extends AbstractFlowNodeFigure {

	public StreamFigure(ResourceManager resourceManager) {
		super(resourceManager, ImagePool.STREAM, new RGB(0xC2, 0xC2, 0xC2), new RGB(0xF2, 0xF2, 0xF2));
	}
}
