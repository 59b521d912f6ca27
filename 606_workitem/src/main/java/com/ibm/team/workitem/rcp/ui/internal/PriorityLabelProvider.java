package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import org.eclipse.jface.viewers.ViewerLabel;

/**
 * The PriorityLabelProvider shows a priority's image and name.
 * </p><p>
 * 
 * Supported types: IPriority
 *
 * <p>
 * 
 * @see WorkItemUI for obtaining icon descriptors for user interface element.
 */ 
public class PriorityLabelProvider extends TypeLabelProvider {

	public void updateLabel(ViewerLabel label, Object element) {
		IPriority priority = (IPriority) element;
		label.setImage(JazzResources.getImageWithDefault(getResources(), WorkItemUI.getImageDescriptor(priority)));
		label.setText(priority.getDisplayName());		
	}

}
