/*
 * Mirrors the function definition wizard for version definitions: it hands plugin id, banner image
 * and title to the shared system-definition wizard base, reuses the SMPE selection validator
 * nested in the function definition wizard, and returns an action that opens an empty version
 * definition editor for the chosen project area.
 */
package com.ibm.team.enterprise.smpe.ui.wizards;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainRegistry;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.smpe.ui.editors.VersionDefinitionEditorInput;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionWizard;
import com.ibm.team.enterprise.systemdefinition.ui.wizards.AbstractSystemDefinitionWizard;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/*************************************************************************************
 * Wizard for creating new version definition resources.
 */
public class NewVersionDefinitionWizard extends AbstractSystemDefinitionWizard implements ISystemDefinitionWizard {

    /**
     * Creates a new NewVersionDefinitionWizard.
     */
    public NewVersionDefinitionWizard() {
        super();
        // With the reused validator, an area is accepted here under the same rule: its repository
        // reports SMPE enabled, or the check throws and is logged.
        getProjectAreaSelectionPage().setAreaSelectionValidator(
        		new NewFunctionDefinitionWizard.SmpeProcessAreaSelectionValidator());
    }

    @Override
    protected String getDefinitionPluginID() {
        return SmpeUIPlugin.getUniqueIdentifier();
    }

    @Override
    protected Action getDefinitionWizardAction(final IProjectAreaHandle projectArea) {
        // Delegates to a private factory, so a fresh action is built for each project area
        // requested.
        return getNewVersionDefinitionAction(projectArea);
    }

    @Override
    protected String getDefinitionWizardImagePath() {
        return "icons/wizban/version_wizban.gif"; //$NON-NLS-1$
    }

    @Override
    protected IWizardPage[] getDefinitionWizardPages() {
        // Returns null rather than an array of pages of its own.
        return null;
    }

    @Override
    protected String getDefinitionWizardTitle() {
        return Messages.NewVersionDefinitionWizard_Title_0;
    }

    private Action getNewVersionDefinitionAction(final IProjectAreaHandle projectArea) {
        return new Action(Messages.NewVersionDefinitionWizard_Action) {
            @Override
            public void run() {
                // The captured fPage is the page used for openEditor below.
                final IWorkbenchPage fPage = getWorkbenchPage();
                if (getWorkbenchPage() != null) {
                    try {
                        /*
                         * Create and open the new version definition editor.
                         */
                		final EnterpriseExtensionsDomainRegistry eeRegistry = EnterpriseExtensionsDomainRegistry.getInstance();
                		// The parent node is looked up by a fixed path under the project area;
                		// this registry call may throw TeamRepositoryException.
                		final AbstractEnterpriseExtensionsNode parentNode = (AbstractEnterpriseExtensionsNode) eeRegistry.getEnterpriseExtensionsNode(projectArea,
                		 			"SystemDefinitions/ZOS35/VersionDefinitions"); //$NON-NLS-1$
						final VersionDefinitionEditorInput input = new VersionDefinitionEditorInput(null, projectArea, parentNode);
						// openEditor finds the editor by this id string, so it must match the id
						// the version definition editor is registered under.
						fPage.openEditor(input, "com.ibm.team.enterprise.smpe.ui.editors.versionDefinitionEditor"); //$NON-NLS-1$
					} catch (final PartInitException exception) {
						// Either failure is only logged, and no editor is opened.
						SmpeUIPlugin.log(exception);
					} catch (final TeamRepositoryException e) {
						SmpeUIPlugin.log(e);
					}
                }
            }

            @Override
            public String getId() {
                return "new.version.definition"; //$NON-NLS-1$
            }
        };
    }
 }
