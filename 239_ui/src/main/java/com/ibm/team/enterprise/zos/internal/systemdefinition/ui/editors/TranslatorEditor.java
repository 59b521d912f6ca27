/*
 * Edits one z/OS translator in a form editor made of a general page and a history page. init takes
 * the TranslatorEditorInput and edits a working copy of its definition, and every page is handed
 * that same copy. Saving stores the copy, fetches the full saved definition back, and pushes a
 * fresh working copy into the input and all pages. It then refreshes the navigation tree node. The
 * shared flags for "new" and "name changed" decide how much of the tree is refreshed and are reset
 * after a save that succeeds.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.ZDefUIPlugin;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.langdef.LanguageDefinitionsNodeEE;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.langdef.TranslatorsNodeEE;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.zos.systemdefinition.common.internal.impl.ZosTranslator;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class TranslatorEditor extends AbstractSystemDefinitionEditorZos {

	private ScrolledForm fForm;

	private TranslatorEditorInput fEditorInput;
	
	private GeneralTranslatorEditorPage genPage;

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		setSite(site);
		setInput(input);

		// The input must be a TranslatorEditorInput, or this cast throws ClassCastException.
		fEditorInput = (TranslatorEditorInput) input;
		fTeamRepository = fEditorInput.getTeamRepository();
		fIsNewSystemDefinition = fEditorInput.isNewSystemDefinition();

		// Edits go to a working copy, so the input's definition stays unchanged until a save.
		fSystemDefinition = (ISystemDefinition) fEditorInput.getSystemDefinition().getWorkingCopy();
		configuration = getConfiguration();
	}

	protected Image getHeaderTitleImage() {
		if (fSystemDefinition.isArchived()) {
			return ZDefUIPlugin.getImage("icons/obj16/translator_arch_obj.gif"); //$NON-NLS-1$
		}

		return ZDefUIPlugin.getImage("icons/obj16/translator_obj.gif"); //$NON-NLS-1$
	}

	protected String getHeaderTitleText() {
		return Messages.TranslatorEditor_TITLE;
	}

	protected String getHelpId() {
		return "com.ibm.team.build.ui.editor_translator"; //$NON-NLS-1$
	}

	protected void handleRefreshComplete() {
		// The id listener is detached while the name is set from code, so that this update is not
		// handled as a user edit.
		fSystemDefinitionIdText.removeModifyListener(fIdModifiedListener);
		fSystemDefinitionIdText.setText(fSystemDefinition.getName());
		fSystemDefinitionIdText.addModifyListener(fIdModifiedListener);
		
		updatePageWorkingCopies((ITranslator )fSystemDefinition);
		
		handleArchived();
		
		for (Object page: pages) {
			// Every page in pages is cast to AbstractLanguageDefinitionItemEditorPage, so any page
			// added must be of that type.
			AbstractLanguageDefinitionItemEditorPage editorPage = (AbstractLanguageDefinitionItemEditorPage)  page;
			editorPage.refresh();	

			IManagedForm managedForm = editorPage.getManagedForm();
			if (managedForm != null) {
				managedForm.reflow(true);			
			}
		}

		if (fForm != null) {
			fForm.reflow(true);
		}

		setPartName();
		// After a refresh the editor matches the stored definition, so it is marked clean and
		// listeners are told.
		fDirty = false;
		fireDirtyPropertyChangeEvent();
	}

	protected void performSave(IProgressMonitor monitor) throws TeamRepositoryException {
		// There are two units of work: one goes to the save through a sub-monitor, and the fetch
		// runs on the monitor itself.
		monitor.beginTask(Messages.TranslatorEditor_SAVING_MESSAGE, 2);
		try {			
			ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(getTeamRepository());
			if (fSystemDefinition instanceof ZosTranslator) {
				ZosTranslator tl = (ZosTranslator)fSystemDefinition;
				// When the call method is 3, concatenations and DD allocations are emptied on the
				// working copy before saving, so they are not stored.
				if (tl.getCallMethod() == 3) {				
					tl.getConcatenations().clear();
					tl.getDDAllocations().clear();
				}
			}
			ISystemDefinitionHandle savedHandle = client.saveSystemDefinition(fSystemDefinition, new SubProgressMonitor(monitor, 1));

			// The saved definition is fetched back in full, and a new working copy replaces the
			// old one in the editor, the input and every page, so all of them stay in step.
			ISystemDefinition systemDefinition = client.fetchSystemDefinitionComplete(savedHandle, true, monitor);
			fSystemDefinition = (ISystemDefinition)systemDefinition.getWorkingCopy();
			fEditorInput.initializeEditorInput(fSystemDefinition);
			updatePageWorkingCopies((ITranslator )fSystemDefinition);
			// A new or renamed translator changes what the tree lists, so the whole translators
			// node is refreshed, or the node itself if it has no translators child.
			if (fIsNewSystemDefinition || fNameChanged) {
				AbstractEnterpriseExtensionsNode node = ((AbstractEditorInput)getEditorInput()).getNode();
				AbstractEnterpriseExtensionsNode translatorsNode = null;
				if (node instanceof LanguageDefinitionsNodeEE) {
					translatorsNode = ((LanguageDefinitionsNodeEE)node).getTranslatorsNode();
				}
				if (translatorsNode != null) {
					// refresh translators node
					refreshSystemDefinitionNode(translatorsNode);
				}
				else {
					// refresh language defs node
					refreshSystemDefinitionNode(node);
				}
			}
			else {
				AbstractEnterpriseExtensionsNode node = ((AbstractEditorInput)getEditorInput()).getNode();
				TranslatorsNodeEE translatorsNode = null;
				if (node instanceof LanguageDefinitionsNodeEE) {
					translatorsNode = ((LanguageDefinitionsNodeEE)node).getTranslatorsNode();
				}
				// For a plain edit only the one saved definition is refreshed within the
				// translators node.
				if (translatorsNode != null) {
					// refresh single def
					translatorsNode.refreshNode(systemDefinition);
				}
				else {
					refreshSystemDefinitionNode(node);
				}				
			}

			// These flags are reset only when the save and fetch succeed; on an exception they
			// stay set, and finally still ends the monitor.
			fNameChanged = false;
			fIsNewSystemDefinition = false;
		}
		finally {
			monitor.done();
		}
	}

	public void refreshSystemDefinitionItem(IProgressMonitor monitor) {
		// A new definition has nothing stored on the server yet, so there is nothing to reload.
		if (!fIsNewSystemDefinition) {
			// Reloads from the input's definition instead of the current working copy. If the
			// fetch throws, the exception is printed and fSystemDefinition is left as the input's
			// definition.
			fSystemDefinition = fEditorInput.getSystemDefinition();
			ISystemDefinitionModelClient client;
			try {
				client = ClientFactory.getSystemDefinitionModelClient(getTeamRepository());
				fSystemDefinition = (ISystemDefinition)client.fetchSystemDefinitionComplete(fSystemDefinition, true, monitor).getWorkingCopy();
				if (genPage != null) {
					genPage.setWorkingCopy(fSystemDefinition);
				}
				setWorkingCopyForHistory();
			} catch (TeamRepositoryException e) {
				e.printStackTrace();
			}
		}
	}


	
	protected void updatePageWorkingCopies(ITranslator translator) {
		for (Object page: pages) {
			AbstractLanguageDefinitionItemEditorPage editorPage = (AbstractLanguageDefinitionItemEditorPage)  page;
			editorPage.setWorkingCopy(translator);		
		}
		
	}

	/**
	 * The general page gets its configuration and working copy before it is added. If it fails
	 * with PartInitException, the exception is logged and the history page is still added.
	 */
	protected void addPages() {
		try {
			genPage = new GeneralTranslatorEditorPage("translator", Messages.TranslatorEditor_GENERAL_TAB); //$NON-NLS-1$
			genPage.initialize(this);
			genPage.setConfiguration(configuration); 
			genPage.setWorkingCopy(fSystemDefinition);
			addPage(genPage);
		} catch (PartInitException exception) {
			ZDefUIPlugin.log(exception);
		}
		addHistoryPage();
	}

	protected boolean validate() {
		boolean isValid = true;

		//	Ensure an ID is specified
		if (fSystemDefinitionIdText.getText().trim().equals("")) { //$NON-NLS-1$
			addErrorMessage(fSystemDefinitionIdText, Messages.TranslatorEditor_ID_MUST_NOT_BE_EMPTY, fSystemDefinitionIdText); 
			isValid = false;
		} else {
			removeErrorMessage(fSystemDefinitionIdText, fSystemDefinitionIdText);
		}

		// Every page is validated even after one fails, so each page can show its own errors.
		for (Object page: pages) {
			AbstractLanguageDefinitionItemEditorPage editorPage = (AbstractLanguageDefinitionItemEditorPage)  page;
			if (!editorPage.validate()) {
				isValid = false;
			}
		}

		return isValid;
	}
}
