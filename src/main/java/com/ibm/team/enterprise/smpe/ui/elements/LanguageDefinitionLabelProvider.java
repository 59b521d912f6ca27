/*
 * Labels the rows of a tree of repositories, project areas and language definitions. Each method
 * tests the element against a fixed sequence of types, and the first match decides, so an element
 * implementing more than one of these interfaces gets the result of the earliest test. Full
 * definitions show their name, while handles, which only carry an item id, show that id's UUID
 * string. Loading placeholders and error nodes get text but no icon.
 */
package com.ibm.team.enterprise.smpe.ui.elements;

import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.SystemDefinitionErrorNode;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.progress.PendingUpdateAdapter;

public class LanguageDefinitionLabelProvider extends LabelProvider {

    /**
     * Holds no state; every label comes from the element itself.
     */
    public LanguageDefinitionLabelProvider() {

    }

    @Override
    public String getText(final Object element) {
        if (element instanceof ITeamRepository) {
            return ((ITeamRepository) element).getName();
        }
        if (element instanceof IProjectArea) {
            return ((IProjectArea) element).getName();
        }
        if (element instanceof ILanguageDefinition) {
            return ((ILanguageDefinition) element).getName();
        }
        if (element instanceof IZosLanguageDefinition) {
            return ((IZosLanguageDefinition) element).getName();
        }
        if (element instanceof IIBMiLanguageDefinition) {
            return ((IIBMiLanguageDefinition) element).getName();
        }
        // A handle has no name available, so its item UUID is shown in place of a name.
        if (element instanceof ILanguageDefinitionHandle) {
            return ((ILanguageDefinitionHandle) element).getItemId().getUuidValue();
        }
        if (element instanceof IZosLanguageDefinitionHandle) {
            return ((IZosLanguageDefinitionHandle) element).getItemId().getUuidValue();
        }
        if (element instanceof IIBMiLanguageDefinitionHandle) {
            return ((IIBMiLanguageDefinitionHandle) element).getItemId().getUuidValue();
        }
        // PendingUpdateAdapter is the placeholder Eclipse puts in a deferred tree while children
        // are still being fetched; it gets a localized pending message.
        if (element instanceof PendingUpdateAdapter) {
            return Messages.LanguageDefinitionLabelProvider_Pending;
        }
        if (element instanceof SystemDefinitionErrorNode) {
            return ((SystemDefinitionErrorNode) element).getLabel();
        }
        // Unknown elements and null get empty text rather than toString.
        return ""; //$NON-NLS-1$
    }

    @Override
    public Image getImage(final Object element) {
        // Repositories get no icon here; project areas have their own icon, and every definition
        // or handle type shares the language icon.
        if (element instanceof IProjectArea) {
            return SmpeUIPlugin.getImage("icons/obj16/projectarea_obj.gif"); //$NON-NLS-1$
        }
        if (element instanceof ILanguageDefinition) {
            return SmpeUIPlugin.getImage("icons/obj16/language_obj.gif"); //$NON-NLS-1$
        }
        if (element instanceof ILanguageDefinitionHandle) {
            return SmpeUIPlugin.getImage("icons/obj16/language_obj.gif"); //$NON-NLS-1$
        }
    	if (element instanceof IZosLanguageDefinition) {
            return SmpeUIPlugin.getImage("icons/obj16/language_obj.gif"); //$NON-NLS-1$
        }
        if (element instanceof IZosLanguageDefinitionHandle) {
            return SmpeUIPlugin.getImage("icons/obj16/language_obj.gif"); //$NON-NLS-1$
        }
    	if (element instanceof IIBMiLanguageDefinition) {
            return SmpeUIPlugin.getImage("icons/obj16/language_obj.gif"); //$NON-NLS-1$
        }
        if (element instanceof IIBMiLanguageDefinitionHandle) {
            return SmpeUIPlugin.getImage("icons/obj16/language_obj.gif"); //$NON-NLS-1$
        }
        // Returning null leaves the row without an image.
        return null;
    }
}
