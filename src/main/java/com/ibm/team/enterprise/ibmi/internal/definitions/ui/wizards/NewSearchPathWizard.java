/*
 * Opens a blank search path editor for a project area as the action of a system definition wizard.
 * The base wizard takes the plug-in id, banner image, title and action from the overrides here,
 * and this wizard adds no pages. When run, the action looks up the project area's search path
 * definitions node in the domain registry. It then opens the search path editor on an input made
 * from the project area and that node. If opening the editor or reaching the repository fails, the
 * exception is logged and dropped.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.wizards;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors.SearchPathEditorInput;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainRegistry;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionWizard;
import com.ibm.team.enterprise.systemdefinition.ui.wizards.AbstractSystemDefinitionWizard;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class NewSearchPathWizard extends AbstractSystemDefinitionWizard implements ISystemDefinitionWizard {
    
    /**
     * Returns an action bound to the given project area, which the anonymous class captures.
     */
    private Action getNewSearchPathAction(IProjectAreaHandle projArea) {
        return new Action(Messages.NewSearchPathWizard_0) {
            public void run() {
                IWorkbenchPage fPage = getWorkbenchPage();
                // When getWorkbenchPage returns null the action does nothing.
                if (fPage != null) {
                    try {
                    	EnterpriseExtensionsDomainRegistry eeRegistry = EnterpriseExtensionsDomainRegistry.getInstance();
                    	AbstractEnterpriseExtensionsNode parentNode = (AbstractEnterpriseExtensionsNode) eeRegistry.getEnterpriseExtensionsNode(projArea, 
                    		"SystemDefinitions/POS/SearchPathDefinitions"); //$NON-NLS-1$
                        // Null first argument. The project area and registry node give the editor
                        // its context.
                        SearchPathEditorInput input = new SearchPathEditorInput(null, projArea, parentNode);
                        fPage.openEditor(input, "com.ibm.team.enterprise.ibmi.systemdefinition.ui.editors.searchPathEditor"); //$NON-NLS-1$
                    } catch (PartInitException exception) {
                        DefUIPlugin.log(exception);
                    } catch (TeamRepositoryException e) {
                        DefUIPlugin.log(e);
                    }
                }
            };
            
            // A fixed id that separates this action from the language and resource ones.
            public String getId() {
                return "new.searchpath"; //$NON-NLS-1$
            }
        };
    }

    protected String getDefinitionPluginID() {
        return DefUIPlugin.getUniqueIdentifier();
    }

    protected Action getDefinitionWizardAction(IProjectAreaHandle projectArea) {
        return getNewSearchPathAction(projectArea);
    }

    protected String getDefinitionWizardImagePath() {
        return "icons/wizban/searchpth_wiz.gif"; //$NON-NLS-1$
    }

    /**
     * Null here means no extra wizard pages.
     */
    protected IWizardPage[] getDefinitionWizardPages() {
        return null;
    }

    protected String getDefinitionWizardTitle() {
        return Messages.NewSearchPathWizard_4;
    }

}
