/*
 * Supplies tree labels for repositories, project areas, data set and resource definitions, plus
 * the pending and error placeholder nodes. getText and getImage each test element types in a fixed
 * order and use the first match.
 */
package com.ibm.team.enterprise.smpe.ui.elements;

import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.SystemDefinitionErrorNode;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.progress.PendingUpdateAdapter;

public class DataSetDefinitionLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		// Unmatched elements get an empty string rather than null.
		String string = ""; //$NON-NLS-1$
		
		if (element instanceof ITeamRepository) {
			string = ((ITeamRepository) element).getName();
		}
		else
		if (element instanceof IProjectArea) {
			string = ((IProjectArea) element).getName();
		}
		else
		if (element instanceof IDataSetDefinition) {
			string = ((IDataSetDefinition) element).getName();
		}
		else
		if (element instanceof IResourceDefinition) {
			string = ((IResourceDefinition) element).getName();
		}
		else
		if (element instanceof PendingUpdateAdapter) {
			string = Messages.DataSetDefinitionLabelProvider_Pending;
		}
		else
		if (element instanceof SystemDefinitionErrorNode) {
			string = ((SystemDefinitionErrorNode) element).getLabel();
		}
		
		return string;
	}

	@Override
	public Image getImage(Object element) {
		// Full items and handles of both data set and resource definitions share one icon.
		// Repositories, placeholder nodes and error nodes get no image.
		if (element instanceof IProjectArea) {
			return SmpeUIPlugin.getImage("icons/obj16/projectarea_obj.gif"); //$NON-NLS-1$
		}
		else
		if (element instanceof IDataSetDefinition) {
			return SmpeUIPlugin.getImage("icons/obj16/dsdef_obj.gif"); //$NON-NLS-1$			
		}
		else
		if (element instanceof IDataSetDefinitionHandle) {
			return SmpeUIPlugin.getImage("icons/obj16/dsdef_obj.gif"); //$NON-NLS-1$			
		}
		else
		if (element instanceof IResourceDefinition) {
			return SmpeUIPlugin.getImage("icons/obj16/dsdef_obj.gif"); //$NON-NLS-1$			
		}
		else
		if (element instanceof IResourceDefinitionHandle) {
			return SmpeUIPlugin.getImage("icons/obj16/dsdef_obj.gif"); //$NON-NLS-1$			
		}
		
		return null;
	}	

}
