/*
 * Shows one component as a single label with the component icon and a 2-pixel margin. When
 * highlighted it uses the system colours for a selected menu item and paints its background.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.figures;

import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editpolicies.ColorSelectionEditPolicy;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.jface.resource.ResourceManager;

public class ComponentFigure extends Figure implements ColorSelectionEditPolicy.IHighlightableFigure {
	private Label nameLabel;

	public ComponentFigure(ResourceManager resourceManager) {
		super();
		
		ToolbarLayout layout = new ToolbarLayout();
		setLayoutManager(layout);
        // Runs before the label exists. The label sets no colours of its own, so it takes the
        // foreground set on this figure.
        unhighlight();

		nameLabel = new Label();
        nameLabel.setLabelAlignment(PositionConstants.LEFT);
        nameLabel.setIcon(resourceManager.createImageWithDefault(ImagePool.COMPONENT));
        
        nameLabel.setBorder(new MarginBorder(new Insets(2,2,2,2)));
		
		add(nameLabel);
	}

	public Label getNameLabel() {
		return nameLabel;
	}
	
	public void highlight() {
		setBackgroundColor(ColorConstants.menuBackgroundSelected);
		setForegroundColor(ColorConstants.menuForegroundSelected);
		// A background is painted only while the figure is opaque. unhighlight clears opacity so
		// that whatever lies behind it shows through.
		setOpaque(true);
	}

	public void unhighlight() {
		setBackgroundColor(ColorConstants.menuBackground);
		setForegroundColor(ColorConstants.menuForeground);
		setOpaque(false);
	}

}
