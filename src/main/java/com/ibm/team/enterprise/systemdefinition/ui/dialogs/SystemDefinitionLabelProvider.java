/*
 * Turns nodes of the System Definition selection tree into display text and icons for a JFace
 * viewer. getText and getImage each test the element against a fixed sequence of types and return
 * at the first match. For an object that implements more than one of those types, the order of the
 * checks therefore decides which label or icon it gets.
 */
package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.progress.PendingUpdateAdapter;

/**
 * Provides the toString used to display System Definitions in tree and lists. Also, 
 * nodes bearing Project Area data can be processed.
 */
public class SystemDefinitionLabelProvider extends LabelProvider {
	
	/**
	 * Creates a text for the supplied object to show in the tree.
	 */
	@Override
	public String getText(Object element) {
		// A pending placeholder from the deferred fetch shows localized pending text; error nodes
		// supply their own label.
		if (element instanceof ITeamRepository)
			return ((ITeamRepository) element).getName();
		else if (element instanceof IProjectArea)
			return ((IProjectArea) element).getName();
		else if (element instanceof ISystemDefinition)
			return ((ISystemDefinition) element).getName();
		else if (element instanceof PendingUpdateAdapter)
			return Messages.PendingUpdateAdapter_PENDING;
		else if (element instanceof SystemDefinitionErrorNode)
			return ((SystemDefinitionErrorNode) element).getLabel();
		// This is reached only when no branch above matched, since each of them returns. Plain
		// strings, such as the pending message the content provider returns before a tree manager
		// exists, are shown as they are.
		if (element instanceof String)
			return element.toString();
		else
			return "FIX IT";
	}
	
	/**
	 * Provides an icon for the supplied tree element.
	 */
	@Override
	public Image getImage(Object element) {
		if (element instanceof IProjectArea)
			return Activator.getImage("icons/obj16/projectarea_obj.gif"); //$NON-NLS-1$
		else if (element instanceof ISystemDefinition) {
			// A definition that matches none of these subtypes gets no icon; one that matches
			// several gets the first listed.
			if (element instanceof IIBMiResourceDefinition)
				return Activator.getImage("icons/obj16/libdef.gif"); //$NON-NLS-1$
			else if (element instanceof ILanguageDefinition)
				return Activator.getImage("icons/obj16/langdef_obj.gif"); //$NON-NLS-1$
			else if (element instanceof ITranslator)
				return Activator.getImage("icons/obj16/translator_obj.gif"); //$NON-NLS-1$
			else if (element instanceof ISearchPath)
				return Activator.getImage("icons/obj16/searchpth.gif"); //$NON-NLS-1$
			else if (element instanceof IDataSetDefinition)
				return Activator.getImage("icons/obj16/dsdef_obj.gif"); //$NON-NLS-1$
			else
				return null;
		}
		// Repositories, placeholders, error nodes and strings get no icon.
		return null;
	}
}
