/*
 * Form editor that shows a locate-change-sets result on a single LocateChangeSetsPage with its tab
 * strip hidden. init keeps the typed input, and createPageContainer builds the image resources and
 * a job runner whose problems open an error dialog. addPages then hands both the input and the
 * runner to the page, so the container must be created before pages are added. The editor is
 * read-only: it never becomes dirty and rejects saving.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.editor.FileSystemEditorToolkit;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.parts.PartSiteJobRunner;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.ui.editor.TeamFormEditor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Locate change sets editor
 */
public class LocateChangeSetsEditor extends TeamFormEditor {

	public static final String ID = "com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.LocateChangeSetsEditor"; //$NON-NLS-1$
	
	private PartSiteJobRunner fRunner;
	private ResourceManager fResources;	
	private LocateChangeSetsEditorInput fEditorInput;
	private LocateChangeSetsPage fLocateChangeSetsPage;
	
	/**
	 * Opens an editor with the specified input in the given page.
	 * @param page
	 * @param input
	 */
	public static void open(IWorkbenchPage page, LocateChangeSetsEditorInput input) {
		// Open failures are only logged; the caller gets no exception.
		try {
			page.openEditor(input, ID);
		} catch (PartInitException e) {
			StatusUtil.log(LocateChangeSetsEditor.class, e);
		}
	}
	
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		// The cast assumes the editor is opened with a LocateChangeSetsEditorInput; any other
		// input throws ClassCastException here.
		this.fEditorInput = (LocateChangeSetsEditorInput) input;
	}
	
	protected FormToolkit createToolkit(Display display) {		
        return new FileSystemEditorToolkit(UiPlugin.getDefault().getSharedFormColors(display));
	}
	
	protected Composite createPageContainer(final Composite parent) {
		final Display display = parent.getDisplay();
		
		// Tied to parent, so the title image it creates is released when parent is disposed.
		fResources = new LocalResourceManager(JFaceResources.getResources(), parent);	
		
		fRunner= new PartSiteJobRunner(getSite(), false){			
			protected boolean reportProblem(final String opName, Operation op, final IStatus reason) {
				// Problems may be reported off the UI thread, so the dialog is opened
				// asynchronously on the display, and it is skipped if the parent was disposed in
				// the meantime.
				display.asyncExec(new Runnable() {
					public void run() {
						if(!parent.isDisposed()){
							
							IStatus adjustedReason = reason;						
							
							ErrorDialog.openError(LocateChangeSetsEditor.this.getSite().getShell(), NLS.bind(com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.Messages.LocateChangeSetsEditor_ErrorDuring, opName), null, adjustedReason);
						}
					}
				});
				return false;
			}
		};

		setTitleImage(fResources.createImageWithDefault(ImagePool.LOCATE_CHANGE_SETS));
				
		return super.createPageContainer(parent);
	}

	protected void addPages(){	
		try {
			fLocateChangeSetsPage= new LocateChangeSetsPage(this, fEditorInput, fRunner);
			addPage(fLocateChangeSetsPage);
		} catch(PartInitException e) {
			StatusUtil.log(this, e);
		}		
	}
	
	/**
	 * Once pages are created, ensure the tab is hidden
	 */
	protected void createPages() {		
		
		Object container = getContainer();
		
		if(container instanceof CTabFolder){
			CTabFolder tabFolder=(CTabFolder)container;		
			// A zero tab height hides the tab strip, since only one page exists; it is set before
			// super.createPages builds the pages.
			tabFolder.setTabHeight(0);
		}
		
		super.createPages();
	}

	public void setFocus() {
		super.setFocus();
		
		if(fLocateChangeSetsPage!=null)
			fLocateChangeSetsPage.setFocus();
	}
	
	/**
	 * Nothing here is editable, so the editor never reports unsaved changes; doSave and doSaveAs
	 * throw UnsupportedOperationException.
	 */
	public boolean isDirty() {
		return false;
	}
	
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	public void doSave(IProgressMonitor monitor) {
		throw new UnsupportedOperationException();
	}
	
	public void doSaveAs() {
		throw new UnsupportedOperationException();
	}
	
	public void dispose() {
		
		// Nulling the runner makes a repeated dispose skip it.
		if(fRunner!=null){
			fRunner.dispose();
			fRunner= null;
		}
		
		super.dispose();
	}
}
