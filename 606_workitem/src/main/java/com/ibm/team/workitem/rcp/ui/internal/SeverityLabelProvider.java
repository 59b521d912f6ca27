package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import org.eclipse.jface.viewers.ViewerLabel;

/**
 * The SeverityLabelProvider shows a severity's image and name.
 * </p><p>
 * 
 * Supported types: ISeverity
 *
 * <p>
 * 
 * @see WorkItemUI for obtaining icon descriptors for user interface element.
 */
public class SeverityLabelProvider extends TypeLabelProvider {

	public void updateLabel(ViewerLabel label, Object element) {
		ISeverity severity = (ISeverity) element;
		label.setImage(JazzResources.getImageWithDefault(getResources(), WorkItemUI.getImageDescriptor(severity)));
		label.setText(severity.getName());		
	}
	
}
