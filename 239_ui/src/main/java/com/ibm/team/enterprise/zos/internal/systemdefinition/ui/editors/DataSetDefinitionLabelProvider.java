/*
 * Supplies tree text and icons for data set definition views. Repositories, project areas,
 * definitions and resource definition handles are labeled by their names, and pending and error
 * nodes get fixed or node-supplied text. Icons are returned only for project areas, data set
 * definitions and handles whose type is "resourcedefinition".
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.internal.definitions.ui.dialogs.SystemDefinitionErrorNode;
import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionHandle;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.ZDefUIPlugin;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.zos.systemdefinition.common.IDataSetDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.progress.PendingUpdateAdapter;

public class DataSetDefinitionLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element)  {

		// Checks run in order, so an element matching several interfaces takes the first matching
		// branch; data set definitions are tested before resource definition handles.
		if (element instanceof ITeamRepository) {
			return ((ITeamRepository)element).getName();

		} else if (element instanceof IProjectArea) {
			return ((IProjectArea)element).getName();

		} else if (element instanceof IDataSetDefinition) {
			return ((IDataSetDefinition)element).getName();
			
		} else if (element instanceof IResourceDefinitionHandle) {
			return ((IResourceDefinitionHandle)element).getName();

		} else if (element instanceof PendingUpdateAdapter) {
			// Placeholder shown by the deferred tree while children are still being fetched.
			return Messages.PendingUpdateAdapter_PENDING;
			
		} else if (element instanceof SystemDefinitionErrorNode) {
			return ((SystemDefinitionErrorNode)element).getLabel();

		} else 
			return "FIX IT"; //$NON-NLS-1$
	}

	@Override
	public Image getImage(Object element)  {

		if (element instanceof IProjectArea) {
			return ZDefUIPlugin.getImage("icons/obj16/projectarea_obj.gif"); //$NON-NLS-1$
		}

		if ((element instanceof IDataSetDefinition) || 
			((element instanceof ISystemDefinitionHandle) && ((ISystemDefinitionHandle)element).getType().equals("resourcedefinition"))) { //$NON-NLS-1$
			return ZDefUIPlugin.getImage("icons/obj16/dsdef_obj.gif"); //$NON-NLS-1$
		}
		
		
		// Other elements, such as repositories and pending placeholders, are shown without an
		// icon.
		return null;
	}
}
