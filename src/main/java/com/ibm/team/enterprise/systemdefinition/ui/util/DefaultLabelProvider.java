/*
 * Supplies icons and display text for the nodes of a system definition tree by testing the
 * element's type and picking a fixed icon path or a name. The two lookups cover different sets of
 * types: repositories, system definitions, pending-update placeholders and error nodes get text
 * but no icon here, while resource definitions, language definitions, translators and search paths
 * get an icon but no text. Listener registration and disposal do nothing, so viewers are never
 * told that labels have changed.
 */
package com.ibm.team.enterprise.systemdefinition.ui.util;

import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.progress.PendingUpdateAdapter;

class DefaultLabelProvider implements ILabelProvider {
	
	/**
	 * The checks run in order and the first type that matches wins, so an element implementing
	 * more than one of these interfaces gets the earliest icon listed.
	 */
	public Image getImage(Object element) {
		if (element instanceof IProjectArea) {
			return Activator.getImage("icons/obj16/projectarea_obj.gif"); //$NON-NLS-1$
		} else if (element instanceof IResourceDefinition) {
			return Activator.getImage("icons/obj16/dsdef_obj.gif"); //$NON-NLS-1$
		} else if (element instanceof ILanguageDefinition) {
			return Activator.getImage("icons/obj16/langdef_obj.gif"); //$NON-NLS-1$
		} else if (element instanceof ITranslator) {
			return Activator.getImage("icons/obj16/translator_obj.gif"); //$NON-NLS-1$
		} else if (element instanceof ISearchPath) {
			return Activator.getImage("icons/obj16/searchpth.gif"); //$NON-NLS-1$
		}

		// Any other element, including a repository or system definition, is shown without an
		// icon.
		return null;
	}

	/**
	 * Asks the element for its own name or label instead of building one, so the text is whatever
	 * the model object reports at the time.
	 */
	public String getText(Object element) {
		if (element instanceof ITeamRepository) {
			return ((ITeamRepository)element).getName();
		} else if (element instanceof IProjectArea) {
			return ((IProjectArea)element).getName();
		} else if (element instanceof ISystemDefinition) {
			return ((ISystemDefinition)element).getName();
		} else if (element instanceof PendingUpdateAdapter) {
			// The placeholder supplies its own label for itself.
			return ((PendingUpdateAdapter)element).getLabel(element);
		} else if (element instanceof SystemDefinitionErrorNode) {
			return ((SystemDefinitionErrorNode)element).getLabel();
		}

		// Resource, language, translator and search-path elements fall through to here and get no
		// text from this provider.
		return null;
	}

	public void addListener(ILabelProviderListener listener) {
	}

	public void dispose() {
	}

	/**
	 * No property change ever calls for a relabel.
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

}
