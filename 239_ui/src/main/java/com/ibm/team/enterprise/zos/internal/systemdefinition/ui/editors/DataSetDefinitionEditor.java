/*
 * Edits one data set definition in a form editor. init takes the definition from a
 * DataSetDefinitionEditorInput as a working copy. addPages builds a general page and a history
 * page, and updatePageWorkingCopies hands every page the same working copy. performSave stores
 * that copy, fetches the stored item back, and passes the new working copy to the input, the pages
 * and the navigator node. handleRefreshComplete redraws the pages and clears the dirty flag, and
 * validate combines a check that the name is not blank with each page's own check.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.ZDefUIPlugin;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.dsdef.DataSetDefinitionsNodeEE;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;

@SuppressWarnings("restriction")
public class DataSetDefinitionEditor extends AbstractSystemDefinitionEditorZos {
		
	private ScrolledForm fForm;

	private DataSetDefinitionEditorInput fEditorInput;

    /**
     * Kept apart from the page list so refreshSystemDefinitionItem can give the general page a
     * newly fetched working copy.
     */
    private GeneralDataSetDefinitionEditorPage genEd;

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		super.init(site, input);
		setSite(site);
        setInput(input);
        // The cast requires the input to be a DataSetDefinitionEditorInput; any other input throws
        // ClassCastException here.
        fEditorInput = (DataSetDefinitionEditorInput) input;
        fTeamRepository = fEditorInput.getTeamRepository();
        fIsNewSystemDefinition = fEditorInput.isNewSystemDefinition();
        // The editor works on a working copy obtained from the input's definition, not on the
        // definition object the input returns.
        fSystemDefinition = (ISystemDefinition) fEditorInput.getSystemDefinition().getWorkingCopy();
        configuration = getConfiguration();
   
        // Archived definitions get the archived icon on the editor tab; for others the title image
        // is left as it is.
        if (fSystemDefinition.isArchived()){ 
        	setTitleImage(ZDefUIPlugin.getImage("icons/obj16/dsdef_arch_obj.gif"));
        }
	}
	
	@Override
	protected Image getHeaderTitleImage() {
		// Uses the same archived or plain icon choice for the form header that init makes for the
		// tab.
		if (fSystemDefinition.isArchived()){
        	return ZDefUIPlugin.getImage("icons/obj16/dsdef_arch_obj.gif");
		} else {
			return ZDefUIPlugin.getImage("icons/obj16/dsdef_obj.gif");
		}

	}

	@Override
	protected String getHeaderTitleText() {
		return Messages.DataSetDefinitionEditor_DATA_SET_DEFINITION_EDITOR_TITLE;
	}
	
	@Override
	protected String getHelpId() {
		return "com.ibm.team.build.ui.editor_datasetdefinition"; //$NON-NLS-1$
	}
	  

    protected void handleRefreshComplete() {
        // requires client to do the suppression of the event, otherwise will set itself dirty
        fSystemDefinitionIdText.removeModifyListener(fIdModifiedListener);
        fSystemDefinitionIdText.setText(fSystemDefinition.getName());
        
        // The listener is re-added only after setText, so filling in the stored name does not
        // count as a user edit.
        fSystemDefinitionIdText.addModifyListener(fIdModifiedListener);
        // Pages get the current working copy before they refresh, so they redraw from it.
        updatePageWorkingCopies((IDataSetDefinition) fSystemDefinition);

        handleArchived();
        // Every entry in pages is cast to AbstractDataSetDefinitionEditorPage, so each added page
        // must be of that type.
        for (Object page : pages) {
            AbstractDataSetDefinitionEditorPage p = (AbstractDataSetDefinitionEditorPage) page;
            p.refresh();
            // Make pages update
            IManagedForm managedForm = p.getManagedForm();
            if (managedForm != null) {
                managedForm.reflow(true);
            }
        }

        if (fForm != null) {
            fForm.reflow(true);
        }

        setPartName();

        // After the refresh the form shows the stored state, so the dirty flag is cleared and
        // listeners are told.
        fDirty = false;
        fireDirtyPropertyChangeEvent();
    }

    protected void performSave(IProgressMonitor monitor) throws TeamRepositoryException {
        // The task has two units: one goes to the save through a SubProgressMonitor, and the fetch
        // that follows reports on the parent monitor.
        monitor.beginTask(Messages.DataSetDefinitionEditor_SAVING_MESSAGE, 2);
        try {
            ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(getTeamRepository());
            ISystemDefinitionHandle cd = client.saveSystemDefinition(fSystemDefinition,
                    new SubProgressMonitor(monitor, 1));
            // The saved item is fetched back in full, and a working copy of it replaces the edited
            // one, so later edits start from what was stored.
            ISystemDefinition r = client.fetchSystemDefinitionComplete(cd, true, monitor);
            fSystemDefinition = (ISystemDefinition) r.getWorkingCopy();
            // The definition is non-null here, so this sets the input's new flag to false.
            fEditorInput.initializeEditorInput(fSystemDefinition);
            
            updatePageWorkingCopies((IDataSetDefinition) fSystemDefinition);
            // If the item already existed and its name is unchanged, a DataSetDefinitionsNodeEE
            // node is updated in place with the fetched item. If the item is new or was renamed,
            // the whole definition node is refreshed instead.
            if (!fIsNewSystemDefinition && !fNameChanged) {
                AbstractEnterpriseExtensionsNode node = ((AbstractEditorInput) getEditorInput()).getNode();
                if (node instanceof DataSetDefinitionsNodeEE) {
                    DataSetDefinitionsNodeEE n = (DataSetDefinitionsNodeEE) node;
                    n.refreshNode(r);
                }
            } else {                
                AbstractEnterpriseExtensionsNode node = ((AbstractEditorInput) getEditorInput()).getNode();
                refreshSystemDefinitionNode(node);
            }
            // Both flags are reset, so the next save from this editor takes the in-place node
            // update unless the name changes again.
            fNameChanged = false;
            fIsNewSystemDefinition = false;
        } finally {
            // Runs in finally, so the monitor is closed even when the save or fetch throws.
            monitor.done();
        }
    }
    
    public void refreshSystemDefinitionItem(IProgressMonitor progressMonitor) {
        // Skipped for new definitions, which have nothing stored to fetch.
        if (!fIsNewSystemDefinition) {
            fSystemDefinition = fEditorInput.getSystemDefinition();

            ISystemDefinitionModelClient client;
            try {
                client = ClientFactory.getSystemDefinitionModelClient(getTeamRepository());
                fSystemDefinition = (ISystemDefinition) client.fetchSystemDefinitionComplete(fSystemDefinition, true,
                        progressMonitor).getWorkingCopy();
                // genEd stays null until addPages has run.
                if (genEd != null) {
                    genEd.setWorkingCopy(fSystemDefinition);
                }
                // need to update system definition in base class
                this.setWorkingCopyForHistory();
            } catch (TeamRepositoryException e) {
                // On failure the error is only printed, and fSystemDefinition stays the input's
                // definition as set above, not a working copy.
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives every page the same definition object, so edits made on any page go into one working
     * copy.
     */
    protected void updatePageWorkingCopies(IDataSetDefinition cd) {
        for (Object page : pages) {
            AbstractDataSetDefinitionEditorPage p = (AbstractDataSetDefinitionEditorPage) page;
            p.setWorkingCopy(cd);
        }
    }

    protected void addPages() {
        try {
            // The configuration and working copy are set before addPage because createContent
            // builds the page's widgets from them.
            genEd = new GeneralDataSetDefinitionEditorPage("general", //$NON-NLS-1$
                    Messages.DataSetDefinitionEditor_GENERAL_TAB);
            genEd.initialize(this);
            genEd.setConfiguration(configuration);
            genEd.setWorkingCopy(fSystemDefinition);
            addPage(genEd);
        } catch (PartInitException e) {
            // If initialize fails, the exception is logged, the general page is not added, and the
            // history page is still added.
            ZDefUIPlugin.log(e);
        }
        
        // Add History page
        addHistoryPage();

    }
    
	@Override
    protected boolean validate() {
        boolean isValid = true;
        // A name that is empty or only whitespace adds an error to the name field; a valid name
        // removes that error.
        if (fSystemDefinitionIdText.getText().trim().equals("")) { //$NON-NLS-1$
            addErrorMessage(fSystemDefinitionIdText,
                    Messages.DataSetDefinitionEditor_ID_MUST_NOT_BE_EMPTY,
                    fSystemDefinitionIdText);
            isValid = false;
        } else {
            removeErrorMessage(fSystemDefinitionIdText, fSystemDefinitionIdText);
        }
        // The loop does not stop at the first failing page, so validate runs on every page.
        for (Object page : pages) {
            AbstractDataSetDefinitionEditorPage p = (AbstractDataSetDefinitionEditorPage) page;
            if (!p.validate()) {
                isValid = false;
            }
        }
        return isValid;
    }

}
