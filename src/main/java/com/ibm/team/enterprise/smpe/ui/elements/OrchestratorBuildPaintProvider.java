/*
 * Owner-draws the cells of an orchestrator builds table, one call per cell with the column in
 * event.index. Eight columns are handled: definition icon and id, engine icon and joined engine
 * ids, five check columns, and a build icon with the joined dependency ids. The five check columns
 * cover enabled, primary, secondary, dependent and housekeeping. This layout puts an enabled
 * column at index 2, so every later column sits one index higher than in
 * OrchestratorBuildLabelProvider. Cells whose value is absent, empty or false are left undrawn.
 * Two private helpers position images from the cell bounds reported by the TableItem.
 */
package com.ibm.team.enterprise.smpe.ui.elements;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.common.IOrchestratorBuild;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;

import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;

public class OrchestratorBuildPaintProvider extends OwnerDrawLabelProvider {

	/**
	 * Left empty so the table keeps its default sizes.
	 */
	protected void measure(Event event, Object element) {
		// No need to customize
	}

	protected void paint(Event event, Object element) {
		if (element instanceof IOrchestratorBuild) {
			IOrchestratorBuild orchestratorBuild = (IOrchestratorBuild) element;
			switch (event.index) {
			case 0:
				// Both the icon and the id are skipped when no definition is set; the id is read
				// only after this check.
				if (orchestratorBuild.getBuildDefinition() != null) {
					paintIcon(event, element, SmpeUIPlugin.getImage("icons/obj16/build.gif"), //$NON-NLS-1$
							orchestratorBuild.getBuildDefinition().getId());
				}
				break;
			case 1:
				if (Verification.isNonEmpty(orchestratorBuild.getBuildEngines())) {
					StringBuilder builder = new StringBuilder();
					// Build engine includes
					{
						// Empty before the first id and ", " afterwards, so engines a and b draw
						// as "a, b" beside the engine icon.
						String comma = ""; //$NON-NLS-1$
						for (IBuildEngine includedBuildEngine : orchestratorBuild.getBuildEngines()) {
							builder.append(comma).append(includedBuildEngine.getId());
							comma = ", "; //$NON-NLS-1$
						}
					}
					paintIcon(event, element, SmpeUIPlugin.getImage("icons/obj16/build_engine_obj.gif"), //$NON-NLS-1$
							builder.toString());
				}
				break;
			case 2:
				// Each of columns 2 to 6 draws the same check image only when its flag is true; a
				// false flag leaves the cell blank.
				if (orchestratorBuild.isEnabled()) {
					paintCheckbox(event, element, SmpeUIPlugin.getImage("icons/obj16/ok_obj.gif")); //$NON-NLS-1$
				}
				break;
			case 3:
				if (orchestratorBuild.isPrimary()) {
					paintCheckbox(event, element, SmpeUIPlugin.getImage("icons/obj16/ok_obj.gif")); //$NON-NLS-1$
				}
				break;
			case 4:
				if (orchestratorBuild.isSecondary()) {
					paintCheckbox(event, element, SmpeUIPlugin.getImage("icons/obj16/ok_obj.gif")); //$NON-NLS-1$
				}
				break;
			case 5:
				if (orchestratorBuild.isDependent()) {
					paintCheckbox(event, element, SmpeUIPlugin.getImage("icons/obj16/ok_obj.gif")); //$NON-NLS-1$
				}
				break;
			case 6:
				if (orchestratorBuild.isHousekeeping()) {
					paintCheckbox(event, element, SmpeUIPlugin.getImage("icons/obj16/ok_obj.gif")); //$NON-NLS-1$
				}
				break;
			case 7:
				// Skipped for a null or empty list, so no icon is drawn without ids beside it.
				if (Verification.isNonEmpty(orchestratorBuild.getDependsOn())) {
					StringBuilder builder = new StringBuilder();
					// Build definitions this build depends on
					{
						String comma = ""; //$NON-NLS-1$
						for (IBuildDefinition dependentBuild : orchestratorBuild.getDependsOn()) {
							builder.append(comma).append(dependentBuild.getId());
							comma = ", "; //$NON-NLS-1$
						}
					}
					paintIcon(event, element, SmpeUIPlugin.getImage("icons/obj16/build.gif"), //$NON-NLS-1$
							builder.toString());
				}
				break;
			}
		}
	}

	/**
	 * Centres the image with integer division, e.g. a row 20 pixels high and a 16-pixel image give
	 * y = bounds.y + 2.
	 */
	private void paintCheckbox(Event event, Object element, Image image) {
		TableItem tableItem = (TableItem) event.item;

		// calculate item bounds
		Rectangle bounds = tableItem.getBounds(event.index);
		Rectangle imageSize = image.getBounds();
		int x = bounds.x + (bounds.width - imageSize.width) / 2;
		int y = bounds.y + (bounds.height - imageSize.height) / 2;

		// paint the image centered in the cell
		event.gc.drawImage(image, x, y);
	}

	/**
	 * Draws the image at the cell's top-left corner and starts the text 4 pixels past the image's
	 * width, e.g. x=10 with a 16-pixel image puts the text at x=30.
	 */
	private void paintIcon(Event event, Object element, Image image, String text) {
		TableItem tableItem = (TableItem) event.item;

		// calculate item bounds
		Rectangle bounds = tableItem.getBounds(event.index);
		Rectangle imageSize = image.getBounds();
		int x = bounds.x;
		int y = bounds.y;

		// paint both image and text
		event.gc.drawImage(image, x, y);
		event.gc.drawText(text, x + imageSize.width + 4, y);
	}
}
