package com.ibm.team.enterprise.smpe.ui.editors;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.smpe.ui.domain.FunctionDefinitionsNodeEE;
import com.ibm.team.enterprise.smpe.ui.domain.VersionDefinitionsNodeEE;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.client.cache.ItemCacheFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackagingFunction;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Editor for gathering information for a system definition item.
 */
public class FunctionDefinitionEditor extends AbstractSystemDefinitionEditorSmpe {

	/**
	 * Set through setIdChanged and cleared after a successful save. Together with fNameChanged and
	 * fIsNewSystemDefinition, it decides whether performSave rebuilds the node's function list.
	 */
	private boolean idChanged;

	/**
	 * Provides a Form for editor.
	 */
	private ScrolledForm form;

	/**
	 * The packaging function.
	 */
	private IFunctionDefinition packagingFunction;

	/**
	 * Editor input for this editor.
	 */
	private FunctionDefinitionEditorInput editorInput;

	/**
	 * General page for editor.
	 */
	private FunctionDefinitionEditorPageGeneral pageGeneral;

	/**
	 * Editor initializer.
	 *
	 * @param site
	 *            site
	 * @param input
	 *            input
	 * @exception PartInitException
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		setSite(site);
		setInput(input);

		// Any input other than FunctionDefinitionEditorInput throws ClassCastException here, after
		// super.init has already run.
		editorInput = (FunctionDefinitionEditorInput) input;

		fTeamRepository = editorInput.getTeamRepository();
		fIsNewSystemDefinition = editorInput.isNewSystemDefinition();
		fSystemDefinition = editorInput.getSystemDefinition();
		// This field is a typed alias of fSystemDefinition. Reassign it every time
		// fSystemDefinition is replaced, or validate checks a stale object.
		packagingFunction = (IFunctionDefinition) fSystemDefinition;
	}

	/**
	 * Adds the general page to this editor.
	 */
	protected void addPages() {
		try {
			pageGeneral = new FunctionDefinitionEditorPageGeneral(
					Messages.FunctionDefinition_EditorGeneralPage_TabId,
					Messages.FunctionDefinition_EditorGeneralPage_Title);
			pageGeneral.initialize(this);
			pageGeneral.setWorkingCopy(fSystemDefinition);
			addPage(pageGeneral);
		} catch (PartInitException exception) {
			// A failure here is only logged. The history page below is still added.
			SmpeUIPlugin.log(exception);
		}

		/* Add a history page for this function definition */
		addHistoryPage();
	}

	/**
	 * Get icon for editor.
	 *
	 * @return image
	 */
	protected Image getHeaderTitleImage() {
		if (fSystemDefinition.isArchived()) {
			return SmpeUIPlugin.getImage("icons/obj16/function_arch_obj.gif"); //$NON-NLS-1$
		}
		return SmpeUIPlugin.getImage("icons/obj16/function_obj.gif"); //$NON-NLS-1$
	}

	/**
	 * Get title text for editor.
	 *
	 * @return title text
	 */
	protected String getHeaderTitleText() {
		return Messages.FunctionDefinition_Editor_Title;
	}

	/**
	 * Get help ID for editor.
	 * 
	 * @return help ID
	 */
	protected String getHelpId() {
		return "com.ibm.team.enterprise.smpe.ui.editor_functiondefinitiongeneral"; //$NON-NLS-1$
	}

	/**
	 * Gets the original function definition.
	 * 
	 * @return Returns the original definition.
	 */
	protected IFunctionDefinition getOriginalDefinition() {
		return editorInput.getOriginalDefinition();
	}

	/**
	 * Get the set of Packaging Function ids used by the node.
	 * 
	 * @return Set<String> of Packaging Function ids
	 */
	protected Set<String> getPackagingFunctionIds() {
		return editorInput.getPackagingFunctionIds();
	}

	/**
	 * Get the set of Packaging Function names used by the node.
	 *
	 * @return Set<String> of Packaging Function names
	 */
	protected Set<String> getPackagingFunctionNames() {
		return editorInput.getPackagingFunctionNames();
	}

	/**
	 * Handles refresh.
	 */
	protected void handleRefreshComplete() {
		// copy the modified persistent values into the new editor

		fSystemDefinitionIdText.removeModifyListener(fIdModifiedListener);
		// The listener is detached around setText so that the programmatic update does not reach
		// fIdModifiedListener.
		fSystemDefinitionIdText.setText(fSystemDefinition.getName());
		fSystemDefinitionIdText.addModifyListener(fIdModifiedListener);
		setErrorMessage(fSystemDefinitionIdText, null);

		updatePageWorkingCopies((IFunctionDefinition) fSystemDefinition);

		handleArchived();
		setPartName();
		// Every entry in pages is cast to AbstractFunctionDefinitionEditorPageItem. A page of any
		// other type throws ClassCastException here, in updatePageWorkingCopies and in validate.
		for (Object page : pages) {
			AbstractFunctionDefinitionEditorPageItem editorPage = (AbstractFunctionDefinitionEditorPageItem) page;
			editorPage.refresh();

			IManagedForm managedForm = editorPage.getManagedForm();
			if (managedForm != null) {
				managedForm.reflow(true);
			}
		}

		if (form != null) {
			form.reflow(true);
		}

		// Cleared only after every page has taken the new working copy, then listeners are told
		// the editor is clean.
		fDirty = false;
		fireDirtyPropertyChangeEvent();
	}

	/**
	 * Determine if the Packaging Function id has changed
	 * 
	 * @return boolean if Packaging Function id has changed
	 */
	protected boolean isIdChanged() {
		return idChanged;
	}

	/**
	 * changes the page
	 * 
	 * @param newPageIndex
	 *            index of the new page
	 */
	@Override
	protected void pageChange(int newPageIndex) {
		super.pageChange(newPageIndex);
	}

	/**
	 * Performs the save. Builds the request and passes it to the repository to
	 * process.
	 *
	 * @param monitor
	 *            progress monitor
	 * @exception TeamRepositoryException
	 */
	protected void performSave(IProgressMonitor monitor) throws TeamRepositoryException {

		// Two units are declared but never reported here. The monitor is handed to the save and
		// fetch calls, and done always runs in the finally block.
		monitor.beginTask(Messages.FunctionDefinition_Editor_Action_Save, 2);

		try {
			// Save the definition
			ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) getTeamRepository()
					.getClientLibrary(ISystemDefinitionModelClient.class);
			ISystemDefinitionHandle systemDefinitionHandle = client
					.saveSystemDefinition(fSystemDefinition, monitor);

			// The stored item is fetched again, so the editor continues from the saved state
			// rather than the local working copy.
			ISystemDefinition systemDefinition = client.fetchSystemDefinitionComplete(
					systemDefinitionHandle, true, monitor);

			// This replaces both the working copy and the original-settings copy, so later name
			// checks compare against the saved name.
			editorInput.initializeEditorInput(systemDefinition);
			fSystemDefinition = editorInput.getSystemDefinition();
			packagingFunction = (IFunctionDefinition) fSystemDefinition;

			updatePageWorkingCopies((IFunctionDefinition) fSystemDefinition);
			setWorkingCopyForHistory();

			// New or name/id changed - Add at or remove/add from end of list
			if (fIsNewSystemDefinition || fNameChanged || idChanged) {
				/*
				 * Refresh the functions node (taken from the version
				 * definitions node when the editor was opened from there).
				 */
				AbstractEnterpriseExtensionsNode node = ((AbstractEditorInput) getEditorInput())
						.getNode();
				if (node instanceof VersionDefinitionsNodeEE) {
					refreshSystemDefinitionNode(((VersionDefinitionsNodeEE) node).getFunctionsNode());
				} else {
					refreshSystemDefinitionNode(node);
				}
				// The node's list is rebuilt by dropping the first entry with the same item id and
				// appending the saved definition. For example, saving a renamed B in [A, B, C]
				// gives [A, C, B']. A new definition has no match, so it is only appended.
				List<IFunctionDefinition> oldPackagingFunctions = editorInput.getPackagingFunctions();
				List<IFunctionDefinition> newPackagingFunctions = new ArrayList<IFunctionDefinition>(
						oldPackagingFunctions);
				// The loop variable shadows the packagingFunction field, and the field is not
				// changed here.
				for (IFunctionDefinition packagingFunction : oldPackagingFunctions) {
					if (fSystemDefinition.sameItemId(packagingFunction)) {
						newPackagingFunctions.remove(packagingFunction);
						break;
					}
				}

				newPackagingFunctions.add((IPackagingFunction) fSystemDefinition);
				editorInput.setPackagingFunctions(newPackagingFunctions);

				// The project area's cached functions are dropped so the next read sees the new or
				// renamed function.
				if (ItemCacheFactory.containsFunction(getTeamRepository(),
						fSystemDefinition.getProjectArea())) {
					ItemCacheFactory.deleteFunction(getTeamRepository(), fSystemDefinition.getProjectArea());
				}
			} else {
				AbstractEnterpriseExtensionsNode node = ((AbstractEditorInput) getEditorInput()).getNode();
				// When name and id are unchanged, only a functions node is refreshed in place. Any
				// other node type gets no refresh.
				if (node instanceof FunctionDefinitionsNodeEE) {
					FunctionDefinitionsNodeEE nodeEE = (FunctionDefinitionsNodeEE) node;
					nodeEE.refreshNode(systemDefinition);
				}
			}

			// Saved so
			idChanged = false;
			// These flags are reset only when no exception was thrown. After a failed save they
			// stay set, so the next save still rebuilds the list.
			fNameChanged = false;
			fIsNewSystemDefinition = false;
		} finally {
			monitor.done();
		}
	}

	/**
	 * Just call set dirty to push messages
	 * 
	 * @param saveSucceeded
	 */
	protected void postSave(boolean saveSucceeded) {
		if (saveSucceeded) {
			setPartName();
			setDirty(false);
		}
	}

	public void refreshSystemDefinitionItem(IProgressMonitor monitor) {
		// A new definition has nothing stored to fetch, so refresh does nothing.
		if (!fIsNewSystemDefinition) {
			// Get the item from the editor input
			fSystemDefinition = editorInput.getSystemDefinition();

			try {
				// Fetch the latest definition
				ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) getTeamRepository()
						.getClientLibrary(ISystemDefinitionModelClient.class);

				ISystemDefinition systemDefinition = client.fetchSystemDefinitionComplete(
						fSystemDefinition, true, monitor);

				editorInput.initializeEditorInput(systemDefinition);

				fSystemDefinition = editorInput.getSystemDefinition();
				packagingFunction = (IFunctionDefinition) fSystemDefinition;

				updatePageWorkingCopies((IFunctionDefinition) fSystemDefinition);
				setWorkingCopyForHistory();
			} catch (TeamRepositoryException e) {
				// A fetch failure only prints the stack trace. fSystemDefinition has already been
				// reset from the editor input, and the pages keep their previous working copies.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the error message for the given widget.
	 * 
	 * @param widget
	 *            widget to set the error message on
	 * @param message
	 *            error message.
	 * @return result.
	 */
	protected boolean setErrorMessage(Control widget, String message) {
		// Returns false when a message is set and true when it is cleared. With a null widget,
		// messages go to fSystemDefinitionIdText, and a null message removes nothing.
		if (widget != null) {
			if (message != null) {
				addErrorMessage(widget, message, widget);
				return false;
			} else {
				removeErrorMessage(widget, widget);
				return true;
			}
		} else {
			if (message != null) {
				addErrorMessage(fSystemDefinitionIdText, message, fSystemDefinitionIdText);
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Set the Packaging Function id changed flag
	 * 
	 * @param idChanged
	 *            whether the Packaging Function id has changed
	 */
	protected void setIdChanged(boolean idChanged) {
		this.idChanged = idChanged;
	}

	/**
	 * Set the working copy of all the pages.
	 * 
	 * @param definition
	 *            function definition
	 */
	protected void updatePageWorkingCopies(IFunctionDefinition definition) {
		for (Object page : pages) {
			AbstractFunctionDefinitionEditorPageItem editorPage = (AbstractFunctionDefinitionEditorPageItem) page;
			editorPage.setWorkingCopy(definition);
		}
	}

	/**
	 * Validates all the definitions.
	 * 
	 * @return result of validation.
	 */
	protected boolean validate() {

		boolean ok = true;

		/* First check the name of the function */
		IPackagingFunction packagingFunction = (IPackagingFunction) this.packagingFunction;
		// A missing name is reported first. The duplicate check applies only when the name was
		// changed and differs from the original, so keeping its own name is never a clash.
		if (!packagingFunction.hasName()) {
			ok = setErrorMessage(fSystemDefinitionIdText,
					Messages.FunctionDefinition_Validation_Required_Name);
		} else if (fNameChanged
				&& !fSystemDefinition.getName().equals(editorInput.getOriginalDefinition().getName())
				&& editorInput.getPackagingFunctionNames().contains(fSystemDefinition.getName())) {
			ok = setErrorMessage(fSystemDefinitionIdText,
					Messages.FunctionDefinition_Validation_Original_Name);
		} else {
			setErrorMessage(fSystemDefinitionIdText, null);
		}

		// No short-circuit here: every page's validate runs, even after an earlier failure.
		for (Object page : pages) {
			if (!((AbstractFunctionDefinitionEditorPageItem) page).validate()) {
				ok = false;
			}
		}

		return ok;
	}
}
