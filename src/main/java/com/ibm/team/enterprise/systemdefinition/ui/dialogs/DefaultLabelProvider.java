/*
 * Supplies icons and labels for elements in system definition dialog viewers, choosing each by the
 * element's runtime type. getImage and getText test different sets of types, and only project
 * areas appear in both. The listener and disposal methods do nothing, so the provider keeps no
 * state and one instance can serve any number of elements.
 */
package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.util.SystemDefinitionErrorNode;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.progress.PendingUpdateAdapter;

class DefaultLabelProvider implements ILabelProvider {

	/**
	 * Types are tested in order and the first match wins. Any other element gets null, which the
	 * viewer shows with no icon.
	 */
	public Image getImage(Object element) {
		if (element instanceof IProjectArea)
			return Activator.getImage("icons/obj16/projectarea_obj.gif"); //$NON-NLS-1$

		if (element instanceof IResourceDefinition) {
			return Activator.getImage("icons/obj16/dsdef_obj.gif"); //$NON-NLS-1$
		}
		
		if (element instanceof ILanguageDefinition) {
			return Activator.getImage("icons/obj16/langdef_obj.gif"); //$NON-NLS-1$
		}
		
		if (element instanceof ITranslator) {
			return Activator.getImage("icons/obj16/translator_obj.gif"); //$NON-NLS-1$
		}
		
		if (element instanceof ISearchPath) {
			return Activator.getImage("icons/obj16/searchpth.gif"); //$NON-NLS-1$
		}
		
		return null;
	}

	public String getText(Object element) {
		
		// If an element implements more than one of these interfaces, the earliest check supplies
		// its label.
		if (element instanceof ITeamRepository)
			return ((ITeamRepository)element).getName();
		
		if (element instanceof IProjectArea)
			return ((IProjectArea)element).getName();
		
		if (element instanceof ISystemDefinition)
			return ((ISystemDefinition)element).getName();
		
		// The placeholder is passed itself as the argument in order to read its own label.
		if (element instanceof PendingUpdateAdapter)
			return ((PendingUpdateAdapter)element).getLabel(element);
		
		if (element instanceof SystemDefinitionErrorNode)
			return ((SystemDefinitionErrorNode)element).getLabel();
		
		return null;
	}

	public void addListener(ILabelProviderListener listener) {		
	}

	public void dispose() {	
	}

	/**
	 * Returning false means property changes never trigger a label refresh through this provider.
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {		
	}
}
