/*
 * Supplies the z/OS translator variant of the system definition wizard: its plugin id, banner
 * image, title and the action that creates a translator. The wizard contributes no pages. The
 * returned action does the work. It finds the project area's language definitions node in the
 * Enterprise Extensions registry and takes the translators node held by it. It then wraps that
 * child node in a TranslatorEditorInput and opens the translator editor on the wizard's workbench
 * page. Lookup and editor errors are logged to the plugin log only.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.wizards;

import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainRegistry;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionWizard;
import com.ibm.team.enterprise.systemdefinition.ui.wizards.AbstractSystemDefinitionWizard;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.ZDefUIPlugin;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.langdef.LanguageDefinitionsNodeEE;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.langdef.TranslatorsNodeEE;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors.TranslatorEditorInput;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 * Wizard for adding Translator Definition under Systems Definition
 */
public class NewTranslatorDefinitionWizard extends AbstractSystemDefinitionWizard implements ISystemDefinitionWizard {

	protected String getDefinitionPluginID() {
		return ZDefUIPlugin.getUniqueIdentifier();
	}

	protected Action getDefinitionWizardAction(IProjectAreaHandle projectArea) {
		// The project area is handed to the action, which holds it until run is called.
		return getNewTranslatorDefinitionAction(projectArea);
	}

	protected String getDefinitionWizardImagePath() {
		return "icons/wizban/transban_wiz.gif"; //$NON-NLS-1$
	}

	protected IWizardPage[] getDefinitionWizardPages() {
		// No wizard pages are contributed here; the returned action opens an editor instead.
		return null;
	}

	protected String getDefinitionWizardTitle() {
		return Messages.NewTranslatorWizard_0;
	}

	private Action getNewTranslatorDefinitionAction(final IProjectAreaHandle projectArea) {

		return(new Action(Messages.LangDefDomainActionHelper_NEW_TRANSLATOR) {

			public void run() {
				IWorkbenchPage fPage = getWorkbenchPage();	
				// With no workbench page, the action does nothing.
				if(getWorkbenchPage() != null) {
					try {
						EnterpriseExtensionsDomainRegistry eeRegistry = EnterpriseExtensionsDomainRegistry.getInstance();
						// There is no direct registry path for translators. The language
						// definitions node is fetched and cast to LanguageDefinitionsNodeEE, and
						// its translators node becomes the parent for the new translator.
						TranslatorsNodeEE parentNode = ((LanguageDefinitionsNodeEE) eeRegistry.getEnterpriseExtensionsNode(projectArea, "SystemDefinitions/ZOS35/LanguageDefinitions")).getTranslatorsNode(); //$NON-NLS-1$
						TranslatorEditorInput input = new TranslatorEditorInput(null, projectArea, parentNode);
						// The editor id must match the registered translator editor; a failed open
						// raises PartInitException.
						fPage.openEditor(input,"com.ibm.team.enterprise.zos.systemdefinition.ui.editors.translatorEditor");//$NON-NLS-1$
					}
					catch(PartInitException exception){
						ZDefUIPlugin.log(exception);
					} catch (TeamRepositoryException e) {
						ZDefUIPlugin.log(e);
					}
				}
			}
			public String getId() {
				// A fixed action id, separate from the data set and language definition action
				// ids.
				return "new.translator"; //$NON-NLS-1$
			}
		});		
	}	

}
