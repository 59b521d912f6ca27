/*
 * Provides display names and icons for the tree nodes in the system definition selection dialogs.
 * getText returns names for repositories, project areas, translators and system definition
 * handles, and fixed text for pending-update and error nodes. getImage gives icons only for
 * project areas and translators; every other element gets no image.
 */
package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.progress.PendingUpdateAdapter;

/**
 * Label provider for the translator  
 * selection dialog
 */
public class TranslatorLabelProvider extends LabelProvider {
	@Override
	public String getText(final Object element) {
		// Each branch is an instanceof test, so a null element matches none of them and reaches
		// the final return.
		if (element instanceof ITeamRepository) {
			return ((ITeamRepository) element).getName();
		} else if (element instanceof IProjectArea) {
			return ((IProjectArea) element).getName();
		} else if (element instanceof ITranslator) {
			return ((ITranslator) element).getName();  
		} else if (element instanceof ISystemDefinitionHandle) {
		  return ((ISystemDefinitionHandle) element).getName(); 
		} else if (element instanceof PendingUpdateAdapter) {
		  return Messages.PendingUpdateAdapter_PENDING;
		} else if (element instanceof SystemDefinitionErrorNode) {
		  return ((SystemDefinitionErrorNode)element).getLabel();
		}
		return "FIX IT";
	}
	
	@Override
	public Image getImage(final Object element) {
		if (element instanceof IProjectArea) {
			return Activator.getImage("icons/obj16/projectarea_obj.gif");
		} else if( (element instanceof ITranslator) || (element instanceof ISystemDefinitionHandle && ((ISystemDefinitionHandle)element).getType().equals("translator"))) {
			return Activator.getImage("icons/obj16/translator_obj.gif");
		}  
		// A null image leaves repositories, other handles, pending nodes and error nodes without
		// an icon.
		return null;
	}
	

}
