/*
 * Edits one resource definition in a form editor that has a general page and a history page.
 * During init it takes the repository, the new-definition flag and a working copy of the
 * definition from a ResourceDefinitionEditorInput. Edits made on the general page land in the
 * working copy held in fSystemDefinition. performSave writes that copy through the system
 * definition client, fetches the complete saved definition back, and pushes the fresh working copy
 * into the input and into every page. refreshSystemDefinitionItem re-fetches from the repository,
 * and handleRefreshComplete then resets the ID field, the pages, the layout and the dirty state.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.resourcedef.ResourceDefinitionsNodeEE;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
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
 * The ResourceDefinition editor. This editor provides UI for editing any system definition that is
 * for library resources. More specifically, both the existing library definition and the target library definition.
 */

@SuppressWarnings("restriction")
public class ResourceDefinitionEditor extends AbstractSystemDefinitionEditorIBMi {
    /**
     * Reflowed at the end of handleRefreshComplete, and only when it is non-null.
     */
    private ScrolledForm fForm;
    private ResourceDefinitionEditorInput fEditorInput;
    /**
     * Created in addPages; validate calls it without a check, so validate must only run after
     * addPages has created this page.
     */
    private ResourceDefinitionEditorGeneralPage genEd;

    /**
     * Create a new editor
     */
    public ResourceDefinitionEditor() {
        super();
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        super.init(site, input);
        setSite(site);
        setInput(input);
        // The cast requires a ResourceDefinitionEditorInput; any other input type throws
        // ClassCastException here.
        fEditorInput = (ResourceDefinitionEditorInput) input;
        fTeamRepository = fEditorInput.getTeamRepository();
        fIsNewSystemDefinition = fEditorInput.isNewSystemDefinition();
        // The editor edits a working copy rather than the input's definition, so unsaved edits
        // never reach the input until performSave replaces it.
        fSystemDefinition = (ISystemDefinition) fEditorInput.getSystemDefinition().getWorkingCopy();

    }

    @Override
    protected Image getHeaderTitleImage() {
        return DefUIPlugin.getImage("icons/obj16/libdef.gif"); //$NON-NLS-1$
       
    }

    @Override
    protected String getHeaderTitleText() {
    	// usage type 1 is an existing library
    	if (((IResourceDefinition)fSystemDefinition).getUsageType() == 1){
    		return Messages.ResourceDefinitionEditor_ExistingLibraryDefinition; 
    	} else {
    		return Messages.ResourceDefinitionEditor_TargetLibraryDefinition; 
    	}
     
    }
    
	@Override
	protected void updatePageWorkingCopies(ISystemDefinition sysDef) {
		// Every page in the inherited pages list must be an AbstractSystemDefinitionEditorPage, or
		// this cast throws.
		for (Object page : pages) {
			AbstractSystemDefinitionEditorPage editorPage = 
					(AbstractSystemDefinitionEditorPage)page;
			editorPage.setWorkingCopy(sysDef);
		}
	}
	
	/**
	 * The general page receives this editor and the current working copy before it is added, so
	 * its content is built from the definition. A PartInitException is only logged, and the
	 * history page is then not added.
	 */
	protected void addPages() {
        try {
			genEd = new ResourceDefinitionEditorGeneralPage("general", //$NON-NLS-1$
					 Messages.SystemDefinitionEditor_General);
			genEd.initialize(this);
			genEd.setWorkingCopy(fSystemDefinition);
			addPage(genEd);
			addHistoryPage();

		} catch (PartInitException e) {
			DefUIPlugin.log(e);
		}
    }

	// add custom validation in addition to validate() on the pages
	protected boolean validate() {
        // Page validation and the ID check both run even when the first fails, so each error
        // marker is added or removed on every pass.
        boolean isValid = genEd.validate();

		// A whitespace-only ID such as "   " trims to "" and counts as empty.
		if (fSystemDefinitionIdText.getText().trim().equals("")) { //$NON-NLS-1$
			addErrorMessage(fSystemDefinitionIdText,
					com.ibm.team.enterprise.systemdefinition.ui.nls.Messages.LanguageDefinitionEditor_ID_MUST_NOT_BE_EMPTY,
					fSystemDefinitionIdText);
			isValid = false;
		} else {
			removeErrorMessage(fSystemDefinitionIdText, fSystemDefinitionIdText);
		}

		return isValid;
	}
    
    
    @Override
    protected void performSave(IProgressMonitor progressMonitor) throws TeamRepositoryException {
		// Two units of work: the save uses one through the sub-monitor, and the fetch gets the
		// parent monitor itself.
		progressMonitor.beginTask(Messages.SystemDefinitionEditor_SavingResourceDefinition, 2); 

        try {
            ISystemDefinitionModelClient definitionService = ClientFactory.getSystemDefinitionModelClient(getTeamRepository());
            ISystemDefinitionHandle savedHandle = definitionService.saveSystemDefinition(fSystemDefinition,
					new SubProgressMonitor(progressMonitor, 1));
			// The definition is re-fetched after saving so that the editor continues from the
			// stored state; its working copy replaces the one that was just saved.
			ISystemDefinition fetchedDefinition = definitionService.fetchSystemDefinitionComplete(savedHandle, true,
					progressMonitor);
            fSystemDefinition = (ISystemDefinition)fetchedDefinition.getWorkingCopy();

			// The definition passed here is non-null, so the input marks it as no longer new.
			fEditorInput.initializeEditorInput(fSystemDefinition);

			updatePageWorkingCopies(fSystemDefinition);

			// The tree is refreshed only for new or renamed definitions; a plain save leaves it
			// untouched.
			if (fIsNewSystemDefinition || fNameChanged) {
				AbstractEnterpriseExtensionsNode node = ((AbstractEditorInput) getEditorInput()).getNode();
				AbstractEnterpriseExtensionsNode libraryNode = null;
				if (node instanceof ResourceDefinitionsNodeEE){
					// Usage type 1 picks the existing-libraries node and 0 the
					// load-object-libraries node. Any other value, or an opening node that is not
					// a ResourceDefinitionsNodeEE, leaves libraryNode null, so the opening node is
					// refreshed instead.
					if (((IResourceDefinition)fSystemDefinition).getUsageType() == 1){
						// type specific library node 
						libraryNode = ((ResourceDefinitionsNodeEE)node).getExistingLibrariesNode(); 
					} else 	if (((IResourceDefinition)fSystemDefinition).getUsageType() == 0){
						libraryNode = ((ResourceDefinitionsNodeEE)node).getLoadObjectLibrariesNodeEE(); 
					}
				}
				// prefer to use the libraryNode
				if (libraryNode != null){
					refreshSystemDefinitionNode(libraryNode);
				}
				else  {
					// revert to the current node
					refreshSystemDefinitionNode(node);
				}
			}
			// The flags are reset only after a save that did not throw; if the save or fetch
			// fails, the next save still treats the definition as new or renamed.
			fNameChanged = false;
			fIsNewSystemDefinition = false;

		} finally {
			// Ends the task even when the save or fetch throws.
			progressMonitor.done();
		}

	}

	@Override
	/**
	 * Updates the workingCopy.
	 */
	public void refreshSystemDefinitionItem(IProgressMonitor progressMonitor) {
		// A new definition has nothing in the repository to fetch, so the refresh skips it.
		if (!fIsNewSystemDefinition) {
			// The fetch starts from the definition held by the input, not from the edited working
			// copy, so unsaved edits are discarded. A TeamRepositoryException is only printed.
			fSystemDefinition = (ISystemDefinition) fEditorInput.getSystemDefinition();
			try {
				ISystemDefinitionModelClient definitionService = ClientFactory.getSystemDefinitionModelClient(getTeamRepository());
				ISystemDefinition fetchedDefinition = definitionService.fetchSystemDefinitionComplete(fSystemDefinition, true,
						progressMonitor);
				fSystemDefinition = (ISystemDefinition) fetchedDefinition.getWorkingCopy();
				// genEd is null when addPages has not run or has failed.
				if (genEd != null)
					genEd.setWorkingCopy(fSystemDefinition);
				setWorkingCopyForHistory();
 
			} catch (TeamRepositoryException e) {
				e.printStackTrace();
			}
		}
	}
    
    
	@Override
	protected void handleRefreshComplete() {
		// The listener is detached while the text is set from code, so this setText never reaches
		// fIdModifiedListener.
		fSystemDefinitionIdText.removeModifyListener(fIdModifiedListener);
		fSystemDefinitionIdText.setText(fSystemDefinition.getName());
		fSystemDefinitionIdText.addModifyListener(fIdModifiedListener);

		updatePageWorkingCopies(fSystemDefinition);

		handleArchived();

		for (Object page : pages) {
			AbstractSystemDefinitionEditorPage editorPage = 
					(AbstractSystemDefinitionEditorPage)page;
			editorPage.refresh();
			
			IManagedForm managedForm = editorPage.getManagedForm();
			if (managedForm != null) {
				managedForm.reflow(true);
			}
		}
		
		if (fForm != null) {
			fForm.reflow(true);
		}
		
        // Dirty is cleared only after every page has been refreshed from the fetched copy, and the
        // event lets the workbench update its save state.
        setPartName();
        fDirty = false;
        fireDirtyPropertyChangeEvent();
	}
	
    protected String getHelpId() {
        return null;
    }   
}
