package com.ibm.team.interop.ide.ui.internal.editors;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.ide.ui.InteropIdeUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.ui.editor.TeamFormEditor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;

/**
 * Read-only form editor for an external proxy. The editor owns the input's working copy and
 * fResourceManager, and releases both in dispose.
 */
public class ExternalProxyEditor extends TeamFormEditor {
	
	private ExternalProxyEditorHeader fHeader;
	private ExternalProxyOverviewPage fOverviewPage;

	public static void openEditor(IWorkbenchPage page, IExternalProxy input) {
		// Throws ClassCastException if the proxy's origin is not an ITeamRepository.
		openEditor(page, (ITeamRepository) input.getOrigin(), input.getItemId(), null);
	}	
		
	/**
	 * Opens an editor with the ExternalProxy specified by the given <code>itemId</code>.
	 * 
	 * @param page the workbench page to open the editor
	 * @param repository the repository containing the ExternalProxy
	 * @param itemId the UUID of the ExternalProxy to open
	 * @param stateId not used
	 */
    public static void openEditor(IWorkbenchPage page, ITeamRepository repository, UUID itemId, UUID stateId) {
    	
    	// Create the editor input
    	IEditorInput input = new ExternalProxyEditorInput(repository, itemId);
    	
    	// Open the editor
    	try {
    		// This id must match the declared editor. The workbench activates an open editor whose
    		// input is equal, and inputs compare by proxy item id.
    		page.openEditor(input, "com.ibm.team.interop.externalProxyEditor");
    	} catch (PartInitException e) {
    		// Failure is only logged; the user sees no dialog.
    		InteropIdeUIPlugin.getDefault().log(Messages.ExternalProxyEditor_ERROR_OPENING_SYNC_STATUS, e);
    	}
    }	

	@Override
	public void dispose() {
		// Assumes the input is always an ExternalProxyEditorInput.
		ExternalProxyEditorInput input = (ExternalProxyEditorInput) getEditorInput();
		input.getWorkingCopy().dispose();
		// Releases images made through the manager, including the header image, before the parts
		// go away.
		fResourceManager.dispose();
		super.dispose();
	}
	
	@Override
	protected void createPages() {
		super.createPages();
		
		ExternalProxyEditorInput input = (ExternalProxyEditorInput) getEditorInput();

		// Update the working copy
		try {
			// Loads the proxy state when the pages are created. On failure a dialog is shown but
			// the editor stays open.
			input.getWorkingCopy().revert(null);
		} catch (CoreException e) {
			ErrorDialog.openError(getSite().getShell(),
					Messages.ExternalProxyEditor_ERROR_RELOADING_STATUS,
					null,
					e.getStatus());
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.ui.editor.TeamFormEditor#createHeaderContents(org.eclipse.ui.forms.IManagedForm)
	 */
	protected void createHeaderContents(IManagedForm headerForm) {
		ExternalProxyEditorInput input = (ExternalProxyEditorInput) getEditorInput();
		// The header shares the editor's working copy and resource manager; it does not own them.
		fHeader= new ExternalProxyEditorHeader(this, headerForm, input.getWorkingCopy(), fResourceManager);
		headerForm.addPart(fHeader);
	}

	protected void addPages() {
		createOverviewPage();
		setPartName(getEditorInput().getName());
	}

	/**
	 * Saves the contents of this part to another object. Does nothing as it is read-only.
	 * 
	 * @see org.eclipse.ui.part.EditorPart#doSaveAs()
	 */
	public void doSaveAs() {
		
	}

	/**
	 * @see org.eclipse.ui.part.EditorPart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() {
		// The editor is read-only, so Save As is never offered.
		return false;
	}

	private void createOverviewPage() {
		ExternalProxyEditorInput input = (ExternalProxyEditorInput) getEditorInput();
		try {
			fOverviewPage = new ExternalProxyOverviewPage(this, input.getWorkingCopy(), fResourceManager);
			addPage(fOverviewPage);
		} catch (PartInitException e) {
			ErrorDialog.openError(getSite().getShell(),
					Messages.ExternalProxyEditor_ERROR_CREATING_OVERVIEW_PAGE,
					null,
					e.getStatus());
		}
	}
	
	/**
	 * Created with the editor so it exists before the header and pages use it.
	 */
	private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());

}
