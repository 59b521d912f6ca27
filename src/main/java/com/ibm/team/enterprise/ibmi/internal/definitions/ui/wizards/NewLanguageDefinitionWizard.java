/*
 * Opens a blank language definition editor for a project area as the action of a system definition
 * wizard. The base wizard gets its plug-in id, banner image, title, extra pages and action from
 * the overrides here. When run, the action finds the project area's language definitions node in
 * the domain registry and opens the editor on an input built from the project area and that node.
 * It logs any failure to open the editor or reach the repository, so no error reaches the caller.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.wizards;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors.LanguageDefinitionEditorInput;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainRegistry;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionWizard;
import com.ibm.team.enterprise.systemdefinition.ui.wizards.AbstractSystemDefinitionWizard;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class NewLanguageDefinitionWizard extends AbstractSystemDefinitionWizard implements ISystemDefinitionWizard {

    /**
     * Builds the action for this project area. The anonymous class captures projArea, so each call
     * returns an action tied to one area.
     */
    private Action getNewLanguageDefinitionAction(IProjectAreaHandle projArea) {
        return new Action(Messages.NewLanguageDefinitionWizard_0) {
            public void run() {
                IWorkbenchPage fPage = getWorkbenchPage();
                // With no workbench page the action does nothing and shows no error.
                if (fPage != null) {
                    try {
                    	EnterpriseExtensionsDomainRegistry eeRegistry = EnterpriseExtensionsDomainRegistry.getInstance();
                    	AbstractEnterpriseExtensionsNode parentNode = (AbstractEnterpriseExtensionsNode) eeRegistry.getEnterpriseExtensionsNode(projArea, 
                    		"SystemDefinitions/POS/LanguageDefinitions"); //$NON-NLS-1$
                        // The first argument is null, and the input gets its project area and
                        // registry node from the other two.
                        LanguageDefinitionEditorInput input = new LanguageDefinitionEditorInput(null, projArea, parentNode);
                        fPage.openEditor(input, "com.ibm.team.enterprise.ibmi.systemdefinition.ui.editors.languageDefinitionEditor"); //$NON-NLS-1$
                    } catch (PartInitException exception) {
                        DefUIPlugin.log(exception);
                    } catch (TeamRepositoryException e) {
                        DefUIPlugin.log(e);
                    }
                }
            }
            
            // Gives the action a fixed id in place of the default one.
            public String getId() {
                return "new.language.definition"; //$NON-NLS-1$
            }
        };
    }

    protected String getDefinitionPluginID() {
        return DefUIPlugin.getUniqueIdentifier();
    }

    protected Action getDefinitionWizardAction(IProjectAreaHandle projectArea) {
        return getNewLanguageDefinitionAction(projectArea);
    }

    protected String getDefinitionWizardImagePath() {
        return "icons/wizban/langdefbanf_wiz.gif"; //$NON-NLS-1$
    }

    /**
     * Returns null, so this wizard adds no pages of its own.
     */
    protected IWizardPage[] getDefinitionWizardPages() {
        return null;
    }

    protected String getDefinitionWizardTitle() {
        return Messages.NewLanguageDefinitionWizard_4;
    }
}
