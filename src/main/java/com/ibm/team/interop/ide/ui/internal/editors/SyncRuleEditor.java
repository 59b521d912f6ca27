/*
 * Multi-page form editor for one sync rule, with an overview form page and a source text page,
 * both working over the input's working copy. Edits move between pages through commitPage: leaving
 * the overview pushes header and page changes into the rule and re-exports the text, while leaving
 * the source page imports the text and refreshes the forms. Saving commits the current page,
 * persists through the editor input, then resets the source document so its dirty flag clears. A
 * working-copy listener reloads the source text when the copy reports itself valid, and dispose
 * detaches it and releases the working copy and resources.
 */
package com.ibm.team.interop.ide.ui.internal.editors;

import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.ide.ui.InteropIdeUIPlugin;
import com.ibm.team.interop.rcp.ui.internal.SyncRuleWorkingCopy;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopy;
import com.ibm.team.ui.editor.TeamFormEditor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.forms.IManagedForm;

public class SyncRuleEditor extends TeamFormEditor {

	/**
	 * Creates a new input for the handle and opens it with the sync rule editor id; a failure to
	 * open is logged, not thrown, so callers get no signal.
	 */
	public static void openEditor(IWorkbenchPage page, ISyncRule syncRuleHandle, 
			ITeamRepository repository, IProcessArea context) {

		final IEditorInput input = new SyncRuleEditorInput(syncRuleHandle, repository, context);
		try {
			page.openEditor(input, "com.ibm.team.interop.syncRuleEditor");
		} catch (PartInitException e) {
			InteropIdeUIPlugin.getDefault().log(Messages.SyncRuleEditor_ERROR_OPENING_EDITOR, e);
		}
	}
	
	public void doSave(IProgressMonitor monitor) {
		// Holds any save failure so the part name is still refreshed before the status is shown.
		CoreException error = null;

		SyncRuleEditorInput syncRuleEditorInput = (SyncRuleEditorInput) getEditorInput();
		try {
			// Commits the active page first so unsaved form or text edits reach the rule before it
			// is written.
			commitPage(getCurrentPage());	
			syncRuleEditorInput.saveSyncRule(monitor);
			
			// refresh source editor so dirty flag is reset
			fTextEditor.getDocumentProvider().resetDocument(getEditorInput());
		} catch (CoreException e) {
			error = e;
		}

		setPartName(syncRuleEditorInput.getName());
		if (error != null) {
			fHeader.updateStatus(StatusUtil.newStatus(this, error));
		} else {
			fHeader.updateStatus(null);
			fHeader.refresh();
			// Dirty state is cleared and re-announced only after a successful save.
			fOverviewPage.setPageDirty(false);
			firePropertyChange(IEditorPart.PROP_DIRTY);
		}
	}

	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void dispose() {
		SyncRuleEditorInput input = (SyncRuleEditorInput) getEditorInput();
		// The listener is removed before the working copy is disposed, so no further change events
		// reach this editor.
		input.getWorkingCopy().removeListener(fChangeListener);
		input.getWorkingCopy().dispose();
		fResourceManager.dispose();
		super.dispose();
	}

	public void prepareForReload() {
		fHeader.prepareForReload();
		fOverviewPage.prepareForReload();
		// Tells the workbench to re-query isDirty after header and overview page reset.
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	public void updateStatus(IStatus status) {
		if (fHeader != null) {
			fHeader.updateStatus(status);
		}
	}

	protected void createPages() {
		super.createPages();

		// reset working copy
		SyncRuleEditorInput input = (SyncRuleEditorInput) getEditorInput();
		try {
			// Reverts the working copy once all pages exist; a failure is shown in the header
			// instead of aborting editor creation.
			input.getWorkingCopy().revert(null);
		} catch (CoreException e) {
			updateStatus(e.getStatus());
		}
	}
	
	protected void createHeaderContents(IManagedForm headerForm) {
		SyncRuleEditorInput input = (SyncRuleEditorInput) getEditorInput();
		fHeader = new SyncRuleEditorHeader(this, headerForm, input.getWorkingCopy(), fResourceManager);
		headerForm.addPart(fHeader);
	}

	protected void addPages() {
		// Page order must match OVERVIEW_PAGE_INDEX and SOURCE_PAGE_INDEX, which commitPage and
		// setPageText rely on.
		createOverviewPage();
		createSourcePage();

		setPartName(getEditorInput().getName());

		SyncRuleEditorInput input = (SyncRuleEditorInput) getEditorInput();
		// Attached only after the source page exists, since the listener reverts fTextEditor.
		input.getWorkingCopy().addListener(fChangeListener);
	}

	protected void pageChange(int newPageIndex) {
		try {
			// Commits the page being left so the newly shown page sees its edits; on error a
			// dialog is shown and the switch still happens.
			commitPage(getCurrentPage());
		} catch (CoreException e) {
			ErrorDialog.openError(getSite().getShell(), Messages.SyncRuleEditor_ERROR_UPDATING_SYNCRULE, null, e.getStatus());
		}
		super.pageChange(newPageIndex);
	}
	
	/**
	 * The page index picks the direction: forms into rule and text, or text into rule and forms.
	 */
	private void commitPage(int pageIndex) throws CoreException {
		SyncRuleDocumentProvider docProvider = (SyncRuleDocumentProvider) fTextEditor.getDocumentProvider();
		IDocument doc = docProvider.getDocument(getEditorInput());
		switch (pageIndex) {
		case OVERVIEW_PAGE_INDEX:
			boolean update = false;
			if (fHeader.isDirty()) {
				fHeader.commit(false);
				update = true;
			}
			if (fOverviewPage.isDirty()) {
				fOverviewPage.commit();
				update = true;
			}
			// The text is re-exported only when something was committed, so an unchanged source
			// document is left alone.
			if (update) {
				docProvider.updateDocument(getEditorInput(), doc);
			}
			break;

		case SOURCE_PAGE_INDEX:
			// Imports only when the text has unsaved changes, then refreshes header and overview
			// page from the updated rule.
			if (fTextEditor.isDirty()) {
				docProvider.commitDocument(getEditorInput(), doc);
				fHeader.refresh();
				fOverviewPage.refresh();
			}
			break;
		}
	}

	private void createOverviewPage() {
		SyncRuleEditorInput input = (SyncRuleEditorInput) getEditorInput();
		try {
			fOverviewPage = new SyncRuleOverviewPage(this, input.getWorkingCopy(), fResourceManager);
			addPage(fOverviewPage);
			fOverviewPage.addPropertyListener(new IPropertyListener() {
				public void propertyChanged(Object source, int propId) {
					// Re-fires the overview page's property events, such as dirty changes, as
					// events of the whole editor.
					handlePropertyChange(propId);
				}
			});
		} catch (PartInitException e) {
			ErrorDialog.openError(getSite().getShell(), Messages.SyncRuleEditor_ERROR_CREATING_OVERVIEW_PAGE, null, e.getStatus());
		}
	}

	private void createSourcePage() {
		fTextEditor = new TextEditor();
		try {
			// Shares this editor's input, so commitPage can fetch the source document by
			// getEditorInput().
			addPage(fTextEditor, getEditorInput());
			setPageText(SOURCE_PAGE_INDEX, Messages.SyncRuleEditor_SOURCE_PAGE_TITLE);
		} catch (PartInitException e) {
			ErrorDialog.openError(getSite().getShell(), Messages.SyncRuleEditor_ERROR_CREATING_SOURCE_PAGE, null, e.getStatus());
		}
	}

	private IChangeListener fChangeListener = new IChangeListener() {
		public void changed(Object source, Object property) {
			// Only changes of the validity property matter; identity comparison is used, and
			// invalid copies are ignored below.
			if (property != IWorkingCopy.PROP_VALID) {
				return;
			}
			SyncRuleWorkingCopy workingCopy = (SyncRuleWorkingCopy) source;
			if (!workingCopy.isValid()) {
				return;
			}
			// A recorded error is shown in the header, but the text is still reloaded afterwards.
			if (workingCopy.getLastError() != null) {
				updateStatus(StatusUtil.newStatus(this, workingCopy.getLastError()));
			}
			// reset the text editor from the working copy
			// because the working copy has changed
			fTextEditor.doRevertToSaved();
		}
	};

	private final static int OVERVIEW_PAGE_INDEX = 0;
	private final static int SOURCE_PAGE_INDEX = 1;

	private SyncRuleEditorHeader fHeader;
	private SyncRuleOverviewPage fOverviewPage;
	private TextEditor fTextEditor;
	/**
	 * Shared with the header and overview page and disposed in dispose.
	 */
	private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());

}
