/*
 * Text-only labels for viewers whose elements are plain strings or work item categories.
 */
package com.ibm.team.enterprise.internal.process.ui.aspect;

import com.ibm.team.workitem.common.model.ICategory;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ResultWorkItemLabelProvider extends LabelProvider {
	
	@Override
	public Image getImage(Object element) {
		return null;
	}
	
	@Override
	public String getText(Object element) {
		// Strings display as themselves, categories by name, and any other element, null included,
		// as an empty string.
		if (element instanceof String) { 
			return (String) element;
		} else if (element instanceof ICategory) {
			return ((ICategory) element).getName();	
		} else {
			return ""; //$NON-NLS-1$
		}
	}
}
