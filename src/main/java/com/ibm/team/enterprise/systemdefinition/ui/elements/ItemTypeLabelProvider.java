/*
 * Gives the label and icon for each item in the list of selectable items, choosing by the name of
 * the item's type rather than by its Java class. Build definitions are labelled by their id and
 * workspaces by their name, and each gets its own icon. Any other item falls back to its toString
 * text with no icon.
 */
package com.ibm.team.enterprise.systemdefinition.ui.elements;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.scm.common.IWorkspace;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Provides  label and image data for the items in the list of selectable items.
 */
public class ItemTypeLabelProvider extends LabelProvider {

	/**
	 * These values are compared with the item type name in both switches, so they must match that
	 * name exactly.
	 */
	private static final String BuildDefinition = "BuildDefinition"; //$NON-NLS-1$
	private static final String Workspace = "Workspace"; //$NON-NLS-1$

	@Override
	public String getText(Object element) {
		if (element instanceof IItem) {
			IItem item = (IItem) element;
			// The branch is chosen by the type name, and the cast in each case relies on that name
			// matching the item's actual interface.
			switch (item.getItemType().getName()) {
			
				case BuildDefinition :
					IBuildDefinition buildDefinition = (IBuildDefinition) item;
					return buildDefinition.getId();

				case Workspace :
					IWorkspace workspace = (IWorkspace) item;
					return workspace.getName();
					
				default :
					return item.toString();
			}
		} else if (element instanceof String) {
			// Plain strings pass through unchanged, so the list can mix text entries with items.
			return (String) element;
		} else
			return ""; //$NON-NLS-1$
	}
	
	public Image getImage(Object element) {
		if (element instanceof IItem) {
			IItem item = (IItem) element;
			switch (item.getItemType().getName()) {
			
				case BuildDefinition :
					return Activator.getImage("icons/obj16/build.gif"); //$NON-NLS-1$
					
				case Workspace :
					return Activator.getImage("icons/obj16/workspace_obj.gif"); //$NON-NLS-1$
					
				default :
					// Items of any other type, and non-item elements, get no icon.
					return null;
			}
		} else {
			return null;
		}		
	}

}
