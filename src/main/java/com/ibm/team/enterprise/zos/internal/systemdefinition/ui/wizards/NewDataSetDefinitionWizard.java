/*
 * Wizard for new data set definitions, driven by the base system definition wizard. It supplies
 * the plug-in ID, the banner image path, the title and a launch action, and supplies no pages.
 * When run, the action finds the project area's data set definitions node in the Enterprise
 * Extensions registry and opens the data set definition editor on a fresh input under that node.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.wizards;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainRegistry;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionWizard;
import com.ibm.team.enterprise.systemdefinition.ui.wizards.AbstractSystemDefinitionWizard;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.ZDefUIPlugin;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors.DataSetDefinitionEditorInput;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 * Wizard for adding Data Set Definition under Systems Definition
 */
public class NewDataSetDefinitionWizard extends AbstractSystemDefinitionWizard implements ISystemDefinitionWizard {

	protected String getDefinitionPluginID() {
		return ZDefUIPlugin.getUniqueIdentifier();
	}

	protected String getDefinitionWizardImagePath() {
		return "icons/wizban/dsdefban_wiz.gif"; //$NON-NLS-1$
	}

	protected IWizardPage[] getDefinitionWizardPages() {
		// Returns null rather than an empty array, so no wizard pages of its own are contributed.
		return null;
	}

	protected String getDefinitionWizardTitle() {
		return Messages.NewDataSetDefinitionWizard_0;
	}

	/**
	 * The project area given here is captured by the action and used only when the action runs.
	 */
	protected Action getDefinitionWizardAction(IProjectAreaHandle projectArea) {
		return getNewDataSetDefinitionAction(projectArea);
	}
	
	private Action getNewDataSetDefinitionAction(final IProjectAreaHandle projArea) {
		
		return (new Action(Messages.DsDefDomainActionHelper_NEW_DATA_SET_DEFINITION) {
			
			public void run() {
				// When no workbench page is available, run does nothing and no editor opens.
				IWorkbenchPage fPage = getWorkbenchPage();	
				if(getWorkbenchPage() != null) {
					try {
						EnterpriseExtensionsDomainRegistry eeRegistry = EnterpriseExtensionsDomainRegistry.getInstance();
						// The registry path selects the parent node, and the result is cast to the
						// node type; this lookup can throw the TeamRepositoryException caught
						// below.
						AbstractEnterpriseExtensionsNode parentNode = (AbstractEnterpriseExtensionsNode) eeRegistry.getEnterpriseExtensionsNode(projArea, "SystemDefinitions/ZOS35/DataSetDefinitions"); //$NON-NLS-1$
						// The first constructor argument is null; the project area and the
						// looked-up parent node are passed on.
						DataSetDefinitionEditorInput input = new DataSetDefinitionEditorInput(null, projArea, parentNode);
						// This editor ID string must match the ID the data set definition editor
						// is registered under.
						fPage.openEditor(input,"com.ibm.team.enterprise.zos.systemdefinition.ui.editors.dataSetDefinitionEditor");//$NON-NLS-1$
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
			// The fixed ID identifies this action apart from the language definition action.
			public String getId() {
				return "new.data.set.definition"; //$NON-NLS-1$
			}
		});		
	}
}
