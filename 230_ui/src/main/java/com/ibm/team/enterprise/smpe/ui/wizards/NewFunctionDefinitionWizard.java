/*
 * Supplies the settings a shared system-definition wizard needs to create a function definition:
 * plugin id, banner image, title and the action that does the work. The constructor installs a
 * validator on the project-area selection page, so a chosen area is accepted only when that
 * validator returns null. Once an area is chosen, the base class asks for an action bound to it;
 * running the action opens an empty function definition editor under a fixed domain node of that
 * area.
 */
package com.ibm.team.enterprise.smpe.ui.wizards;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainRegistry;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.smpe.ui.editors.FunctionDefinitionEditorInput;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionWizard;
import com.ibm.team.enterprise.systemdefinition.ui.wizards.AbstractSystemDefinitionWizard;
import com.ibm.team.enterprise.systemdefinition.ui.wizards.ProjectAreaSelectionPage;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/*************************************************************************************
 * Wizard for creating new function definition resources.
 */
public class NewFunctionDefinitionWizard extends AbstractSystemDefinitionWizard implements ISystemDefinitionWizard
{
	/***********************************************************************************
	 * Creates a new NewFunctionDefinitionWizard.
	 */
	public NewFunctionDefinitionWizard() {
		super();
		// The version definition wizard reuses this same nested validator class, so changing its
		// rule changes which areas both wizards accept.
		getProjectAreaSelectionPage().setAreaSelectionValidator(new SmpeProcessAreaSelectionValidator());
	}

	@Override
	protected String getDefinitionPluginID() {
		return SmpeUIPlugin.getUniqueIdentifier();
	}

	@Override
	protected Action getDefinitionWizardAction(final IProjectAreaHandle projectArea) {
		return getNewFunctionDefinitionAction(projectArea);
	}

	@Override
	protected String getDefinitionWizardImagePath() {
		return "icons/wizban/function_wizban.gif"; //$NON-NLS-1$
	}

	@Override
	protected IWizardPage[] getDefinitionWizardPages() {
		// Returns null rather than an array of pages of its own.
		return null;
	}

	@Override
	protected String getDefinitionWizardTitle() {
		return Messages.NewFunctionDefinitionWizard_Title_0;
	}

	private Action getNewFunctionDefinitionAction(final IProjectAreaHandle projectArea) {
		return new Action(Messages.NewFunctionDefinitionWizard_Action) {
			@Override
			public void run() {
				// The page is read once into fPage, and that captured page is the one used to open
				// the editor.
				final IWorkbenchPage fPage = getWorkbenchPage();
				if (getWorkbenchPage() != null) {
					try {
					    /*
					     * Create and open the new function definition editor.
					     */
			    		final EnterpriseExtensionsDomainRegistry eeRegistry = EnterpriseExtensionsDomainRegistry.getInstance();
			    		// The editor input needs a parent node, found by this fixed path within
			    		// the project area; the registry lookup can throw TeamRepositoryException,
			    		// which is caught below.
			    		final AbstractEnterpriseExtensionsNode parentNode = (AbstractEnterpriseExtensionsNode) eeRegistry.getEnterpriseExtensionsNode(projectArea,
			    		 			"SystemDefinitions/ZOS35/VersionDefinitions"); //$NON-NLS-1$
						// The input is built with null as its first argument, together with the
						// captured project area and the looked-up parent node.
						final FunctionDefinitionEditorInput input = new FunctionDefinitionEditorInput(null, projectArea, parentNode);
						fPage.openEditor(input, "com.ibm.team.enterprise.smpe.ui.editors.functionDefinitionEditor"); //$NON-NLS-1$
					} catch (final PartInitException exception) {
						// Failures to open the editor or to reach the repository are only logged,
						// so the action ends quietly without opening anything.
						SmpeUIPlugin.log(exception);
					} catch (final TeamRepositoryException e) {
						SmpeUIPlugin.log(e);
					}
				}
			}

			@Override
			public String getId() {
				return "new.function.definition"; //$NON-NLS-1$
			}
		};
	}

	/***********************************************************************************
	 * Process area Selection Validator.  
	 *    Ensure that the project area is SMPE enabled.
	 */
	public static class SmpeProcessAreaSelectionValidator implements ProjectAreaSelectionPage.IProcessAreaSelectionValidator {

		@Override
		public String validate(IProcessArea selection) {
			// The SMPE check is made against the repository the selected area came from, not
			// against the area itself.
			ITeamRepository repository = (ITeamRepository) selection.getOrigin();
			try {
				ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repository);
				// Returning null marks the selection valid; the message string is returned as the
				// reason an area is refused.
				if (client.isSMPEEnabled(null) == true) {
					return null;
				} else {
					return Messages.NewFunctionDefinitionWizard_SmpeNotEnabled;
				}
			} catch (TeamRepositoryException e) {
				// After logging, control falls through to return null, which accepts the selection
				// just as if SMPE were enabled.
				SmpeUIPlugin.log(e);
			}
			return null;
		}

	}
}
