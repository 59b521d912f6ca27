/*
 * Labels the event tree cells with the event or category name, drawing in bold any event that has
 * handlers and any category containing such an event.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.internal.ide.ui.extension.CategoryExtension;
import com.ibm.team.process.internal.ide.ui.extension.EventExtension;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Font;

public class EventsLabelProvider extends CellLabelProvider {
	
	private EventsModel fModel;

	public EventsLabelProvider(EventsModel model) {
		fModel = model;
	}

	public void update(ViewerCell cell) {
		Object element = cell.getElement();
		String text = null;
		boolean isConfigured = false;
		if (element instanceof EventExtension) {
			EventExtension event = (EventExtension) element;
			text = event.getName();
			isConfigured = fModel.isConfigured(event);
		} else if (element instanceof CategoryExtension) {
			CategoryExtension category = (CategoryExtension) element;
			text = category.getName();
			isConfigured = fModel.isConfigured(category);
		}
	
		cell.setText(text);
		// A null font restores the viewer's default, so a reused cell loses the bold style once
		// its handlers are removed; elements of other types get null text.
		cell.setFont(isConfigured ? getBoldFont() : null);
	}
	
	private Font getBoldFont() {
		return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
	}
	
	

}
