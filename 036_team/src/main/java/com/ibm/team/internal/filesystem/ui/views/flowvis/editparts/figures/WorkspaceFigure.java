/*
 * A flow node for a workspace. It supplies only the workspace icon and its outline and fill
 * colours.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.figures;

import com.ibm.team.internal.filesystem.ui.ImagePool;

import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.RGB;

public class WorkspaceFigure extends AbstractFlowNodeFigure {

	public WorkspaceFigure(ResourceManager resourceManager) {
		super(resourceManager, ImagePool.WORKSPACE, new RGB(0x99, 0xcc, 0xcc), new RGB(0xe5, 0xf2, 0xf2));
	}

}
