/*
 * Labels work-breakdown elements by handing the wrapped data, not the element, to one of two label
 * providers, chosen by whether the element holds a relation or a work item. Objects that are not
 * elements get a null image and text. Listeners are not kept and no property is reported as
 * affecting labels.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.templates;

import com.ibm.team.workitem.rcp.ui.internal.WorkItemLabelProvider;
import com.ibm.team.workitem.rcp.ui.internal.viewer.RelationLabelProvider;
import com.ibm.team.workitem.rcp.ui.internal.wizards.templates.WorkBreakDownStructure.Element;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * Label-Provider for the CheckboxTree in the template creation wizard.
 * 
 */
public class WorkBreakDownStructureLabelProvider implements ILabelProvider {

	private ILabelProvider fItemLabel = new WorkItemLabelProvider();
	private ILabelProvider fRelationLabel = new RelationLabelProvider();
	
	public Image getImage(Object obj) {
		if (obj instanceof Element<?,?>) {
			Element<?,?> element = (Element<?,?>)obj;
			if (element.isRelation()) {
				return fRelationLabel.getImage(element.getData());
			}
			return fItemLabel.getImage(element.getData());
		}
		return null;
	}

	public String getText(Object obj) {
		if (obj instanceof Element<?,?>) {
			Element<?,?> element = (Element<?,?>)obj;
			if (element.isRelation()) {
				return fRelationLabel.getText(element.getData());
			}
			return fItemLabel.getText(element.getData());
		}
		return null;
	}

	/**
	 * Both delegates are disposed together; neither provider is usable afterwards.
	 */
	public void dispose() {
		fItemLabel.dispose();
		fRelationLabel.dispose();
	}

	public void addListener(ILabelProviderListener listener) {
		//can't handle
	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
		//can't handle
	}

}
