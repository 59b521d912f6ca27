/*
 * Labels function definitions for both trees and tables. The table path shows the id in column 0
 * and the name in column 1, with no images. The tree path names repositories, project areas and
 * definitions, and gives icons only to project areas and function definitions. The listener
 * methods do nothing, so viewers are never told that labels changed.
 */
package com.ibm.team.enterprise.smpe.ui.elements;

import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.SystemDefinitionErrorNode;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.progress.PendingUpdateAdapter;

public class FunctionDefinitionLabelProvider implements ILabelProvider, ITableLabelProvider {

	public void addListener(ILabelProviderListener listener) {
	}

	public void dispose() {
	}

	public Image getColumnImage(Object element, int columnIndex) {
		
		// No column of the table has an image.
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {

		if (element instanceof IFunctionDefinition) {
			IFunctionDefinition packagingFunction = (IFunctionDefinition)element;

			// Columns past 1, and elements that are not function definitions, get null.
			switch(columnIndex) {
			case 0: /* Column: Packaging Function Indentifier */
				return packagingFunction.getId();

			case 1: /* Column: Packaging Function Name */
				return packagingFunction.getName();				
			}
		}

		return null;
	}

	public Image getImage(Object element) {
	    
		// Repositories, and system definitions other than function definitions, get no icon.
		if (element instanceof IProjectArea) {
			return SmpeUIPlugin.getImage("icons/obj16/projectarea_obj.gif"); //$NON-NLS-1$
		}
		else
		if (element instanceof IFunctionDefinition) {
			return SmpeUIPlugin.getImage("icons/obj16/function_obj.gif"); //$NON-NLS-1$			
		}
		
		return null;
	}

	public String getText(Object element) {
		// Unmatched elements yield null.
		String string = null;
		
		if (element instanceof ITeamRepository) {
			string = ((ITeamRepository) element).getName();
		}
		else
		if (element instanceof IProjectArea) {
			string = ((IProjectArea) element).getName();
		}
		else
		if (element instanceof IFunctionDefinition) {
			string = ((IFunctionDefinition) element).getName();
		}
		else
		if (element instanceof ISystemDefinition) {
			string = ((ISystemDefinition) element).getName();
		}
		else
		if (element instanceof PendingUpdateAdapter) {
			string = Messages.FunctionDefinition_LabelProvider_Label_Pending;
		}
		else
		if (element instanceof SystemDefinitionErrorNode) {
			string = ((SystemDefinitionErrorNode) element).getLabel();
		}
		
		return string;
	}

	public boolean isLabelProperty(Object element, String property) {
		// Returning false tells the viewer that no property change ever calls for a relabel.
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}
}
