/*
 * Owner-draws the cells of a build engine table, choosing the column from event.index for each
 * IBuildEngine row. Column 0 draws an icon followed by the engine id, and column 1 writes a type
 * code into the TableItem. Columns 2 and 3 draw a centered image only when the matching
 * orchestrator configuration property parses as true, and leave the cell blank otherwise.
 * paintIcon and paintCheckbox both take the cell rectangle from the event's item and column index.
 */
package com.ibm.team.enterprise.smpe.ui.elements;

import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.internal.common.helper.BuildEngineHelper;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;

import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;

public class OrchestratorEnginePaintProvider extends OwnerDrawLabelProvider {

	/**
	 * Empty, so this provider sets no width or height on the event and the default item size is
	 * kept.
	 */
	protected void measure(Event event, Object element) {
		// No need to customize
	}

	protected void paint(Event event, Object element) {
		if (element instanceof IBuildEngine) {
			IBuildEngine buildEngine = (IBuildEngine) element;
			IBuildConfigurationElement configElement = buildEngine
					.getConfigurationElement("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorEngineConfigElement"); //$NON-NLS-1$
			// Elements that are not IBuildEngine, and column indexes outside 0 to 3, paint
			// nothing.
			switch (event.index) {
			case 0: {
				TableItem tableItem = (TableItem) event.item;
				paintIcon(event, element,
						SmpeUIPlugin.getImage("icons/obj16/build_engine_obj.gif"), //$NON-NLS-1$
						buildEngine.getId());
			}
				break;
			case 1: {
				TableItem tableItem = (TableItem) event.item;
				// Same first-match order as the other type checks, with JBE when no check matches.
				if (BuildEngineHelper.isBuildAgentEngine(buildEngine)) {
					tableItem.setText(event.index, "RBA");
				} else if (BuildEngineHelper.isBrinoNixEngine(buildEngine)) {
					tableItem.setText(event.index, "RBF");
				} else if (BuildEngineHelper.isHudsonEngine(buildEngine)) {
					tableItem.setText(event.index, "HDN");
				} else {
					tableItem.setText(event.index, "JBE");
				}
			}
				break;
			case 2:
				// General purpose engine?
				if (configElement != null) {
					IConfigurationProperty property = configElement
							.getConfigurationProperty("team.enterprise.smpe.build.orchestrator.engine.general"); //$NON-NLS-1$
					if (property != null) {
						// Only a value equal to "true", ignoring case, draws the image; false, any
						// other string or a null value leaves the cell unpainted.
						if (Boolean.parseBoolean(property.getValue())) {
							paintCheckbox(event, element,
									SmpeUIPlugin.getImage("icons/obj16/ok_obj.gif")); //$NON-NLS-1$
						}
					}
				}
				break;
			case 3:
				// Dedicated engine?
				if (configElement != null) {
					IConfigurationProperty property = configElement
							.getConfigurationProperty("team.enterprise.smpe.build.orchestrator.engine.dedicated"); //$NON-NLS-1$
					if (property != null) {
						if (Boolean.parseBoolean(property.getValue())) {
							paintCheckbox(event, element,
									SmpeUIPlugin.getImage("icons/obj16/ok_obj.gif")); //$NON-NLS-1$
						}
					}
				}
				break;
			}
		}
	}

	private void paintCheckbox(Event event, Object element, Image image) {
		TableItem tableItem = (TableItem) event.item;

		// calculate item bounds
		Rectangle bounds = tableItem.getBounds(event.index);
		Rectangle imageSize = image.getBounds();
		// Integer division centers the image to within a pixel; for example, a 60-wide cell and a
		// 16-wide image give x = bounds.x + 22.
		int x = bounds.x + (bounds.width - imageSize.width) / 2;
		int y = bounds.y + (bounds.height - imageSize.height) / 2;

		// paint the image centered in the cell
		event.gc.drawImage(image, x, y);
	}

	private void paintIcon(Event event, Object element, Image image, String text) {
		TableItem tableItem = (TableItem) event.item;

		// calculate item bounds
		Rectangle bounds = tableItem.getBounds(event.index);
		Rectangle imageSize = image.getBounds();
		int x = bounds.x;
		int y = bounds.y;

		// paint both image and text
		event.gc.drawImage(image, x, y);
		// The text starts 4 pixels past the image's right edge at the same top y, so it is
		// top-aligned rather than vertically centered.
		event.gc.drawText(text, x + imageSize.width + 4, y);
	}
}
