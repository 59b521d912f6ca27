/*
 * Labels the nodes of the language definition view: repositories, project areas, language
 * definitions in their generic, z/OS and IBM i forms, and placeholder and error nodes. getText and
 * getImage each test the element against a chain of instanceof checks, and the first match wins.
 * Loaded definitions show their name, while definition handles show the UUID string of their item
 * id. Project areas and every language definition form get an icon, and other elements get none.
 */
package com.ibm.team.enterprise.systemdefinition.ui.elements;

import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.SystemDefinitionErrorNode;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.progress.PendingUpdateAdapter;

/**
 * The label provider for language definitions, project areas and repositories in the language definition view.
 */
public class LanguageDefinitionLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		// The order of these checks decides the label when an element implements more than one of
		// these interfaces. Full definitions come before handles, so an element that is both shows
		// its name rather than its UUID.
		if (element instanceof ITeamRepository) {
			return ((ITeamRepository) element).getName();
		} else if (element instanceof IProjectArea) {
			return ((IProjectArea) element).getName();
		
		} else if (element instanceof ILanguageDefinition) {
			return ((ILanguageDefinition) element).getName();
		} else if (element instanceof IZosLanguageDefinition) {
			return ((IZosLanguageDefinition) element).getName();
		} else if (element instanceof IIBMiLanguageDefinition) {
			return ((IIBMiLanguageDefinition) element).getName();
		} else if (element instanceof ILanguageDefinitionHandle) {
			// A handle is labelled with its item id's UUID value, so it gets a readable name only
			// once the full definition replaces it in the tree.
			return ((ILanguageDefinitionHandle) element).getItemId().getUuidValue();
		} else if (element instanceof IZosLanguageDefinitionHandle) {
			return ((IZosLanguageDefinitionHandle) element).getItemId().getUuidValue();
		} else if (element instanceof IIBMiLanguageDefinitionHandle) {
			return ((IIBMiLanguageDefinitionHandle) element).getItemId().getUuidValue();
		} else if (element instanceof PendingUpdateAdapter) {
			// The progress placeholder shown while the tree is still loading children gets a
			// localized pending label.
			return Messages.LanguageDefinitionLabelProvider_Pending;
		} else if( element instanceof SystemDefinitionErrorNode) {
			return ((SystemDefinitionErrorNode)element).getLabel();
		} else
			return ""; //$NON-NLS-1$
	}
	
	/**
	 * All six language definition forms share one icon, so only project areas look different.
	 * Repositories, placeholders and error nodes get no image.
	 */
	public Image getImage(Object element) {
		if (element instanceof IProjectArea) {
			return Activator.getImage("icons/obj16/projectarea_obj.gif"); //$NON-NLS-1$
		} else if (element instanceof ILanguageDefinition) {
			return Activator.getImage("icons/obj16/language_obj.gif"); //$NON-NLS-1$
		} else if (element instanceof ILanguageDefinitionHandle) {
			return Activator.getImage("icons/obj16/language_obj.gif"); //$NON-NLS-1$
		} else if (element instanceof IZosLanguageDefinition) {
			return Activator.getImage("icons/obj16/language_obj.gif"); //$NON-NLS-1$
		} else if (element instanceof IZosLanguageDefinitionHandle) {
			return Activator.getImage("icons/obj16/language_obj.gif"); //$NON-NLS-1$
		} else if (element instanceof IIBMiLanguageDefinition) {
			return Activator.getImage("icons/obj16/language_obj.gif"); //$NON-NLS-1$
		} else if (element instanceof IIBMiLanguageDefinitionHandle) {
			return Activator.getImage("icons/obj16/language_obj.gif"); //$NON-NLS-1$
		} else {
			return null;
		}		
	}

}
