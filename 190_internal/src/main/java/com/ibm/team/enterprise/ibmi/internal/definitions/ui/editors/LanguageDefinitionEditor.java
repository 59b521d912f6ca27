/*
 * Edits an IBM i language definition through a General page, a Scanners page and a history page,
 * all sharing one working copy. The `init` method takes that working copy from the
 * LanguageDefinitionEditorInput. A save writes it to the repository, fetches the complete saved
 * definition back, and pushes the new working copy to the input and to every page. A refresh
 * refetches the definition, and `handleRefreshComplete` then resets the id text, the pages, the
 * layout and the dirty flag. The translator cache map is held here and exposed through its getter
 * and setter.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class LanguageDefinitionEditor extends AbstractSystemDefinitionEditorIBMi
{
	private ScrolledForm fForm;
	private LanguageDefinitionEditorInput fEditorInput;
	private LanguageDefinitionEditorGeneralPage genEd;
	private LanguageDefinitionEditorScannerPage scannerEd;
	/**
	 * The translator cache starts empty, and its setter replaces the whole map reference rather
	 * than copying entries.
	 */
	private Map<String,String> fTranslatorCache = new HashMap<String,String>();

	@Override
	protected Image getHeaderTitleImage()
	{
		if(fSystemDefinition.isArchived()){
			return DefUIPlugin.getImage("icons/obj16/langdef_arch_obj.gif"); //$NON-NLS-1$
		}
		return DefUIPlugin.getImage("icons/obj16/langdef_obj.gif"); //$NON-NLS-1$
	}
	
	@Override
	protected String getHeaderTitleText()
	{
		return Messages.LanguageDefinitionEditor_LanguageDefinitionTitle;
	}
	
    public void init(IEditorSite site, IEditorInput input) throws PartInitException
    {
        super.init(site, input);
        setSite(site);
        setInput(input);
        // The cast requires the input to be a LanguageDefinitionEditorInput, otherwise `init`
        // throws ClassCastException.
        fEditorInput = (LanguageDefinitionEditorInput) input;
        fTeamRepository = fEditorInput.getTeamRepository();
        fIsNewSystemDefinition = fEditorInput.isNewSystemDefinition();
        // The editor works on a working copy, not on the definition object held by the input.
        fSystemDefinition = (ISystemDefinition) fEditorInput.getSystemDefinition().getWorkingCopy();
    }
    
    @Override
	protected void updatePageWorkingCopies(ISystemDefinition sysDef)
	{
		// Every entry in `pages` is cast, so each page added must be an
		// AbstractSystemDefinitionEditorPage.
		for(Iterator<?> iter = pages.iterator(); iter.hasNext();){
			AbstractSystemDefinitionEditorPage editorPage = (AbstractSystemDefinitionEditorPage) iter.next();
			editorPage.setWorkingCopy(sysDef);
		}
	}

	@Override
	protected void addPages()
	{
		try
		{
			// The add order fixes the page indexes: General is 0 and Scanners is 1, which
			// `pageChange` relies on.
			genEd = new LanguageDefinitionEditorGeneralPage("general", Messages.SystemDefinitionEditor_General); //$NON-NLS-1$
			genEd.initialize(this);
			genEd.setWorkingCopy(fSystemDefinition);
			addPage(genEd);
			
			scannerEd = new LanguageDefinitionEditorScannerPage("scanner", Messages.LanguageDefinitionEditor_Scanners); //$NON-NLS-1$
			scannerEd.initialize(this);
			scannerEd.setWorkingCopy(fSystemDefinition);
			addPage(scannerEd);
			
		} catch (PartInitException exception)
		{
			// A failure aborts the remaining page adds inside the try, but the history page is
			// still added below.
			DefUIPlugin.log(exception);
		}
		
		addHistoryPage();
	}
	
	@Override
	protected boolean validate()
	{
		boolean isValid = true;		
		// The result starts from the General page's check, and the id test below can only turn it
		// false.
		isValid = genEd.validate();
		String id = fSystemDefinitionIdText.getText();
		// An id of only spaces counts as empty; the error is attached to the id field and cleared
		// once it has text.
		if(id.trim().equals("")){ //$NON-NLS-1$
			addErrorMessage(fSystemDefinitionIdText, com.ibm.team.enterprise.systemdefinition.ui.nls.Messages.LanguageDefinitionEditor_ID_MUST_NOT_BE_EMPTY, fSystemDefinitionIdText);
			isValid = false;
		}
		else{
			removeErrorMessage(fSystemDefinitionIdText, fSystemDefinitionIdText);
		}
		return isValid;
	}

	@Override
	protected void performSave(IProgressMonitor monitor) throws TeamRepositoryException
	{
		// The task has two units, and the save itself consumes one through the sub-monitor.
		monitor.beginTask(Messages.SystemDefinitionEditor_SavingResourceDefinition, 2);

		try
		{			
			ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(getTeamRepository());
			ISystemDefinitionHandle savedHandle = client.saveSystemDefinition(fSystemDefinition, new SubProgressMonitor(monitor, 1));
			// mark all as unmodified and refresh model state
			fSystemDefinition = (ISystemDefinition) client.fetchSystemDefinitionComplete(savedHandle, true, monitor).getWorkingCopy();
			fEditorInput.initializeEditorInput(fSystemDefinition);
			updatePageWorkingCopies(fSystemDefinition);
			// The tree node is refreshed only for a first save or a rename, the cases where the
			// node itself changes.
			if(fIsNewSystemDefinition || fNameChanged){
				AbstractEnterpriseExtensionsNode node = ((AbstractEditorInput) getEditorInput()).getNode();
				refreshSystemDefinitionNode(node);
			}
			// The flags are cleared only after a successful save; if an exception is thrown they
			// stay set, while `finally` still ends the monitor.
			fNameChanged = false;
			fIsNewSystemDefinition = false;
			
		} finally
		{
			monitor.done();
		}
	}

	@Override
	public void refreshSystemDefinitionItem(IProgressMonitor monitor)
	{
		// A definition that was never saved has nothing in the repository to refetch.
		if (!fIsNewSystemDefinition)
		{				
			fSystemDefinition = fEditorInput.getSystemDefinition();
			try
			{
				ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(getTeamRepository());
				fSystemDefinition = (ISystemDefinition) client.fetchSystemDefinitionComplete(fSystemDefinition, true, monitor).getWorkingCopy();
				if(genEd != null){
					genEd.setWorkingCopy(fSystemDefinition);
				}
				if(scannerEd != null){
					scannerEd.setWorkingCopy(fSystemDefinition);
				}
				setWorkingCopyForHistory();
			} catch (TeamRepositoryException e)
			{
				// When the fetch fails, `fSystemDefinition` stays the input's definition assigned
				// above and the pages are not updated.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void handleRefreshComplete()
	{		
		// The listener is detached around `setText` so this programmatic update does not trigger
		// `fIdModifiedListener`.
		fSystemDefinitionIdText.removeModifyListener(fIdModifiedListener);
		fSystemDefinitionIdText.setText(fSystemDefinition.getName());
		fSystemDefinitionIdText.addModifyListener(fIdModifiedListener);
		updatePageWorkingCopies(fSystemDefinition);
		handleArchived();
		for(Iterator<?> iter = pages.iterator(); iter.hasNext();){
			AbstractSystemDefinitionEditorPage editorPage = (AbstractSystemDefinitionEditorPage) iter.next();
			editorPage.refresh();
			IManagedForm managedForm = editorPage.getManagedForm();
			// Pages whose managed form does not exist yet are skipped for reflow.
			if (managedForm != null)
				managedForm.reflow(true);
		}
		if (fForm != null)
			fForm.reflow(true);
		setPartName();
		// Clearing dirty and firing the event makes the workbench show the refreshed editor as
		// unmodified.
		fDirty = false;
		fireDirtyPropertyChangeEvent();
	}

	@Override
    protected String getHelpId() {

		return null;
    }

	public Map<String,String> getTranslatorCache() {
		return fTranslatorCache;
	}

	public void setTranslatorCache(Map<String, String> translatorCache) {
		fTranslatorCache = translatorCache;
	}
	
	@Override
    protected void pageChange(int newPageIndex)
    {
		
		// Index 1 is the Scanners page (added second in `addPages`), so its dependency types
		// control is refreshed before the switch.
		if(newPageIndex==1)
		{
			scannerEd.refreshDependencyTypesControl();
		}
		super.pageChange(newPageIndex); 
    }
}
