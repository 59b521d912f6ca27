/*
 * Shows a component as a left-aligned label with the component icon and a two pixel margin, using
 * menu colors to mark highlight. Hover is not supported: setHover does nothing and isHover always
 * returns false.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.figures;

import com.ibm.team.internal.filesystem.ui.ImagePool;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.jface.resource.ResourceManager;

public class ComponentFigure extends Label implements IHighlightableFigure {
		
	public  ComponentFigure(ResourceManager resourceManager) {
		setLabelAlignment(LEFT);
		setIcon(
				resourceManager.createImageWithDefault(ImagePool.COMPONENT));
		setBorder(new MarginBorder(new Insets(2, 2, 2, 2)));
		setHighlight(false);
	}

	/**
	 * Highlight state is read back from the background color rather than a field, so any other
	 * change to that color changes the result.
	 */
	public boolean isHighlighted() {
		return getBackgroundColor().equals(ColorConstants.menuBackgroundSelected);
	}

	public void setHighlight(boolean highlight) {
		if (highlight) {
			setBackgroundColor(ColorConstants.menuBackgroundSelected);
			setForegroundColor(ColorConstants.menuForegroundSelected);
			// The label is opaque only while highlighted, so in the plain state the parent's
			// background shows through.
			setOpaque(true);
		} else {
			setBackgroundColor(ColorConstants.menuBackground);
			setForegroundColor(ColorConstants.menuForeground);
			setOpaque(false);
		}
	}

	public boolean isHover() {
		return false;
	}

	public void setHover(boolean hover) {
	}



}
