package com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * The editor for search path definitions.
 */
public class SearchPathEditor extends AbstractSystemDefinitionEditorIBMi {
	private ScrolledForm fForm;
	private SearchPathEditorInput fEditorInput;
	private SearchPathEditorGeneralPage genEd;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		setSite(site);
		setInput(input);
		// The cast rejects any input other than SearchPathEditorInput with a ClassCastException.
		fEditorInput = (SearchPathEditorInput) input;
		fTeamRepository = fEditorInput.getTeamRepository();
		fIsNewSystemDefinition = fEditorInput.isNewSystemDefinition();
		// The editor and its pages edit this working copy. A refresh starts again from the input's
		// definition, so unsaved edits here are replaced then.
		fSystemDefinition = (ISystemDefinition) ((SearchPathEditorInput) fEditorInput).getSystemDefinition()
				.getWorkingCopy();
	}

	/**
	 * Returns the image to be used for the header title.
	 * 
	 * @return the header title image
	 */
	@Override
	protected Image getHeaderTitleImage() {
		return DefUIPlugin.getImage("icons/obj16/searchpth.gif"); //$NON-NLS-1$
	}

	/**
	 * Returns the header title.
	 * 
	 * @return the header title
	 */
	@Override
	protected String getHeaderTitleText() {
		return Messages.SearchPathEditor_SearchPath;
	}

	@Override
	protected void updatePageWorkingCopies(ISystemDefinition sysDef) {
		// Every entry in pages must be an AbstractSystemDefinitionEditorPage, or the cast fails.
		for (Object page : pages) {
			AbstractSystemDefinitionEditorPage editorPage = (AbstractSystemDefinitionEditorPage) page;
			editorPage.setWorkingCopy(sysDef);
		}
	}

	/**
	 * Adds the general and history pages to this editor.
	 */
	@Override
	protected void addPages() {
		// A PartInitException is logged and not rethrown, so the editor still opens. If the
		// general page fails, the history page is not added either.
		try {
			genEd = new SearchPathEditorGeneralPage("general", //$NON-NLS-1$
					Messages.SystemDefinitionEditor_General);
			genEd.initialize(this);
			genEd.setWorkingCopy(fSystemDefinition);
			addPage(genEd);
			addHistoryPage();
		} catch (PartInitException exception) {
			DefUIPlugin.log(exception);
		}
	}

	@Override
	protected boolean validate() {
		// The general page's result is kept and only turned false here when the ID is blank. An ID
		// of only spaces counts as blank.
		boolean isValid = genEd.validate();

		// check to see if the system definition ID is empty
		if (fSystemDefinitionIdText.getText().trim().equals("")) { //$NON-NLS-1$
			addErrorMessage(fSystemDefinitionIdText,
					com.ibm.team.enterprise.systemdefinition.ui.nls.Messages.LanguageDefinitionEditor_ID_MUST_NOT_BE_EMPTY,
					fSystemDefinitionIdText);
			isValid = false;
		} else {
			// Clears an error left on the ID field by an earlier failed check.
			removeErrorMessage(fSystemDefinitionIdText, fSystemDefinitionIdText);
		}

		return isValid;
	}

	/**
	 * Perform logic to save the current working copy of the system definition
	 * 
	 * @param monitor
	 *            a progress monitor
	 * @exception TeamRepositoryException
	 */
	@Override
	protected void performSave(IProgressMonitor monitor) throws TeamRepositoryException {
		// Two units of work are reported, and the save takes one of them through a sub-monitor.
		monitor.beginTask(Messages.SystemDefinitionEditor_SavingResourceDefinition, 2);

		try {
			ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(getTeamRepository());
			ISystemDefinitionHandle savedHandle = client.saveSystemDefinition(fSystemDefinition,
					new SubProgressMonitor(monitor, 1));
			// Refetch after saving so the editor works on the stored state through a fresh working
			// copy.
			fSystemDefinition = (ISystemDefinition) client
					.fetchSystemDefinitionComplete(savedHandle, true, monitor)
					.getWorkingCopy();
			((SearchPathEditorInput) fEditorInput).initializeEditorInput(fSystemDefinition);
			updatePageWorkingCopies(fSystemDefinition);
			// The tree node is refreshed only for a new or renamed definition. Both flags are read
			// here before they are reset below.
			if (fIsNewSystemDefinition || fNameChanged) {
				AbstractEnterpriseExtensionsNode node = ((AbstractEditorInput) getEditorInput()).getNode();
				refreshSystemDefinitionNode(node);
			}
			fNameChanged = false;
			fIsNewSystemDefinition = false;

		} finally {
			monitor.done();
		}
	}

	/**
	 * Refresh the current editor input.
	 * 
	 * @param monitor
	 *            the progress monitor to use for the refresh operation
	 */
	@Override
	public void refreshSystemDefinitionItem(IProgressMonitor monitor) {
		// don't need to refresh since we just created this
		if (fIsNewSystemDefinition) {
			return;
		}

		// The fetch starts from the input's definition, not from the working copy, so the fetched
		// state replaces any unsaved edits.
		fSystemDefinition = fEditorInput.getSystemDefinition();
		try {
			ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(getTeamRepository());
			fSystemDefinition = (ISystemDefinition) client
					.fetchSystemDefinitionComplete(fSystemDefinition, true, //
							monitor)
					.getWorkingCopy();

			if (genEd != null) // one of the pages might not call init if there is
                                    // an error during create part control
			{
				genEd.setWorkingCopy(fSystemDefinition);
			}

			setWorkingCopyForHistory();

		} catch (TeamRepositoryException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void handleRefreshComplete() {
		// set the name
		fSystemDefinitionIdText.removeModifyListener(fIdModifiedListener);
		fSystemDefinitionIdText.setText(fSystemDefinition.getName());
		fSystemDefinitionIdText.addModifyListener(fIdModifiedListener);
		updatePageWorkingCopies(fSystemDefinition);

		// update the archived state
		handleArchived();

		// refresh all the pages
		for (Object page : pages) {
			AbstractSystemDefinitionEditorPage editorPage = (AbstractSystemDefinitionEditorPage) page;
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

		// The content now matches the fetched definition, so the editor is marked clean and
		// listeners are told.
		fDirty = false;
		fireDirtyPropertyChangeEvent();
	}

	@Override
	protected String getHelpId() {
		return null;
	}


}
