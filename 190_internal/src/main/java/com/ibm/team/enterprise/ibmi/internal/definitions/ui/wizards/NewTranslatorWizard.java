/*
 * Starts the creation of a new translator. Unlike the other wizards, it does not look up a node of
 * its own type. It fetches the language definitions node from the registry and asks that node for
 * its translators node. That node becomes the parent in a TranslatorEditorInput, together with the
 * project area, and the translator editor is opened on the input.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.wizards;

import com.ibm.team.enterprise.ibmi.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.langdef.LanguageDefinitionsNodeEE;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.langdef.TranslatorsNodeEE;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors.TranslatorEditorInput;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainRegistry;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionWizard;
import com.ibm.team.enterprise.systemdefinition.ui.wizards.AbstractSystemDefinitionWizard;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class NewTranslatorWizard extends AbstractSystemDefinitionWizard implements ISystemDefinitionWizard {
    
    /**
     * Each call returns a new Action bound to the captured project area.
     */
    private Action getNewTranslatorAction(IProjectAreaHandle projArea) {
        return new Action(Messages.NewTranslatorWizard_0) {
            public void run() {
                IWorkbenchPage fPage = getWorkbenchPage();
                // Without a workbench page the action does nothing.
                if (fPage != null) {
                    try {
                    	EnterpriseExtensionsDomainRegistry eeRegistry = EnterpriseExtensionsDomainRegistry.getInstance();
                    	// Translators are placed under the language definitions node, so the
                    	// lookup uses that path. The result must be a LanguageDefinitionsNodeEE
                    	// for the cast and the getTranslatorsNode call to work.
                    	TranslatorsNodeEE parentNode = ((LanguageDefinitionsNodeEE) eeRegistry.getEnterpriseExtensionsNode(projArea, 
                    			"SystemDefinitions/POS/LanguageDefinitions")).getTranslatorsNode(); //$NON-NLS-1$
                        TranslatorEditorInput input = new TranslatorEditorInput(null, projArea, parentNode);
                        // If the id does not match a registered editor, or the editor fails to
                        // start, the PartInitException is caught below and only logged.
                        fPage.openEditor(input, "com.ibm.team.enterprise.ibmi.systemdefinition.ui.editors.translatorEditor"); //$NON-NLS-1$
                    } catch (PartInitException exception) {
                        DefUIPlugin.log(exception);
                    } catch (TeamRepositoryException e) {
                        DefUIPlugin.log(e);
                    }
                }
            };
            
            public String getId() {
                return "new.translator"; //$NON-NLS-1$
            }
        };
    }

    protected String getDefinitionPluginID() {
        return DefUIPlugin.getUniqueIdentifier();
    }

    protected Action getDefinitionWizardAction(IProjectAreaHandle projectArea) {
        return getNewTranslatorAction(projectArea);
    }

    protected String getDefinitionWizardImagePath() {
        return "icons/wizban/transban_wiz.gif"; //$NON-NLS-1$
    }

    /**
     * Returns null, so no pages of its own are supplied.
     */
    protected IWizardPage[] getDefinitionWizardPages() {
        return null;
    }

    protected String getDefinitionWizardTitle() {
        return Messages.NewTranslatorWizard_4;
    }

}
