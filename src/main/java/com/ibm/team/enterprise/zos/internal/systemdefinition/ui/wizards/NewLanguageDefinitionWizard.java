/*
 * Wizard for new language definitions, driven by the base system definition wizard. It supplies
 * the plug-in ID, the banner image path, the title and a launch action, and supplies no pages.
 * When run, the action finds the project area's language definitions node in the Enterprise
 * Extensions registry and opens the language definition editor on a fresh input under that node.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.wizards;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainRegistry;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionWizard;
import com.ibm.team.enterprise.systemdefinition.ui.wizards.AbstractSystemDefinitionWizard;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.ZDefUIPlugin;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors.LanguageDefinitionEditorInput;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 * Wizard for adding Language Definition under Systems Definition
 */
public class NewLanguageDefinitionWizard extends AbstractSystemDefinitionWizard implements ISystemDefinitionWizard {

	protected String getDefinitionPluginID() {
		return ZDefUIPlugin.getUniqueIdentifier();
	}

	protected Action getDefinitionWizardAction(IProjectAreaHandle projectArea) {
		// The project area given here is captured by the action and used only when the action
		// runs.
		return getNewLanguageDefinitionAction(projectArea);
	}

	protected String getDefinitionWizardImagePath() {
		return "icons/wizban/langdefbanf_wiz.gif"; //$NON-NLS-1$
	}

	protected IWizardPage[] getDefinitionWizardPages() {
		// Returns null rather than an empty array, so no wizard pages of its own are contributed.
		return null;
	}

	protected String getDefinitionWizardTitle() {
		return Messages.NewLanguageDefinitionWizard_0;
	}

	private Action getNewLanguageDefinitionAction(final IProjectAreaHandle projectArea) {

		return (new Action(Messages.LangDefDomainActionHelper_NEW_LANGUAGE_DEFINITION) {

			public void run() {
				// When no workbench page is available, run does nothing and no editor opens.
				IWorkbenchPage fPage = getWorkbenchPage();	
				if(getWorkbenchPage() != null) {
					try {
						EnterpriseExtensionsDomainRegistry eeRegistry = EnterpriseExtensionsDomainRegistry.getInstance();
						// The registry path selects the parent node, and the result is cast to the
						// node type; this lookup can throw the TeamRepositoryException caught
						// below.
						AbstractEnterpriseExtensionsNode parentNode = (AbstractEnterpriseExtensionsNode) eeRegistry.getEnterpriseExtensionsNode(projectArea, "SystemDefinitions/ZOS35/LanguageDefinitions"); //$NON-NLS-1$
						// The first constructor argument is null; the project area and the
						// looked-up parent node are passed on.
						LanguageDefinitionEditorInput input = new LanguageDefinitionEditorInput(null, projectArea, parentNode);
						// This editor ID string must match the ID the language definition editor
						// is registered under.
						fPage.openEditor(input,"com.ibm.team.enterprise.zos.systemdefinition.ui.editors.languageDefinitionEditor");//$NON-NLS-1$
					}
					catch(PartInitException exception){
						// Failures are only logged, so the action ends quietly without an open
						// editor.
						ZDefUIPlugin.log(exception);
					} catch (TeamRepositoryException e) {
						ZDefUIPlugin.log(e);
					}
				}
			}
			// The fixed ID identifies this action apart from the data set definition action.
			public String getId() {
				return "new.language.definition"; //$NON-NLS-1$
			}
		});		
	}
}
