/*
 * Opens a resource definition editor for a project area, with a chosen resource type, as the
 * action of a system definition wizard. The base wizard asks the overrides here for its pages,
 * title, image and action. Its pages are the project area selection page and a type selection
 * page. The type page's radio buttons call setResourceDefinitionType, and that value is stored in
 * a field. The action reads the field only when it runs, so the last choice made before then goes
 * into the editor input.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.wizards;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors.ResourceDefinitionEditorInput;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainRegistry;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionWizard;
import com.ibm.team.enterprise.systemdefinition.ui.wizards.AbstractSystemDefinitionWizard;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class NewResourceDefinitionWizard extends AbstractSystemDefinitionWizard implements ISystemDefinitionWizard {
    
    /**
     * Created on first request and reused after that. The same page, with its listeners, is
     * returned on every call.
     */
    private ResourceDefinitionTypeSelectionPage fResourceTypeSelectionPage;
    // 1 = existing library, 0 = target library
    private int resourceDefinitionType = 1;
    
    /**
     * Built lazily. The third constructor argument is false.
     */
    protected IWizardPage getResourceTypeSelectionPage() {
        if (fResourceTypeSelectionPage == null) {
            fResourceTypeSelectionPage = new ResourceDefinitionTypeSelectionPage(Messages.NewResourceDefinitionWizard_0, Messages.NewResourceDefinitionWizard_1, false);
        }
        return fResourceTypeSelectionPage;
    }
    
    /**
     * Called by the radio buttons on the type selection page. The value is not checked, so any int
     * is kept.
     */
    public void setResourceDefinitionType(int resourceDefinitionType) {
        this.resourceDefinitionType = resourceDefinitionType;
    }
    
    /**
     * The anonymous action reads resourceDefinitionType through the outer instance when run()
     * executes, not when the action is built. A choice made after this call still takes effect.
     */
    private Action getNewResourceDefinitionAction(IProjectAreaHandle projArea) {
        return new Action(Messages.NewResourceDefinitionWizard_2) {
            public void run() {
                IWorkbenchPage fPage = getWorkbenchPage();
                // No workbench page means no editor and no message.
                if (fPage != null) {
                    try {
                    	EnterpriseExtensionsDomainRegistry eeRegistry = EnterpriseExtensionsDomainRegistry.getInstance();
                    	AbstractEnterpriseExtensionsNode parentNode = 
                    		(AbstractEnterpriseExtensionsNode) eeRegistry.getEnterpriseExtensionsNode(projArea, "SystemDefinitions/POS/ResourceDefinitions"); //$NON-NLS-1$
                        // Passes the current type. If no radio button was clicked it keeps its
                        // default of 1, which matches the preselected button on the type page.
                        ResourceDefinitionEditorInput input = new ResourceDefinitionEditorInput(null, resourceDefinitionType, projArea, parentNode);
                        fPage.openEditor(input, "com.ibm.team.enterprise.ibmi.systemdefinition.ui.editors.resourceDefinitionEditor"); //$NON-NLS-1$
                    } catch (PartInitException exception) {
                        DefUIPlugin.log(exception);
                    } catch (TeamRepositoryException exception) {
                        DefUIPlugin.log(exception);
                    }
                }
            }
            
            public String getId() {
                return "new.resource.definition"; //$NON-NLS-1$
            }
        };
    }

    protected String getDefinitionPluginID() {
        return DefUIPlugin.getUniqueIdentifier();
    }

    protected Action getDefinitionWizardAction(IProjectAreaHandle projectArea) {
        return getNewResourceDefinitionAction(projectArea);
    }

    protected String getDefinitionWizardImagePath() {
        return "icons/wizban/libdef_wiz.gif"; //$NON-NLS-1$
    }

    /**
     * The project area page comes before the type page, and a new array is built on each call. The
     * type page itself is reused.
     */
    protected IWizardPage[] getDefinitionWizardPages() {
        return new IWizardPage[] { getProjectAreaSelectionPage(),
                getResourceTypeSelectionPage() };
    }

    protected String getDefinitionWizardTitle() {
        return Messages.NewResourceDefinitionWizard_6;
    }
}
