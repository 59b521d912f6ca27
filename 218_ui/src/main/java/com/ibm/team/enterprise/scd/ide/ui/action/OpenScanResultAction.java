/*
 * Opens a scan result in its editor. The handle comes from the first selected element, which may
 * be either a handle itself or a scan query row. The workbench page comes from either init
 * overload.
 */
package com.ibm.team.enterprise.scd.ide.ui.action;

import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.enterprise.scd.ide.ui.editor.ScanResultEditor;
import com.ibm.team.enterprise.scd.ide.ui.editor.ScanResultEditorInput;
import com.ibm.team.enterprise.scd.ide.ui.view.ScanQueryRow;
import com.ibm.team.enterprise.scd.internal.ide.ui.nls.Messages;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class OpenScanResultAction implements IViewActionDelegate {
	private IWorkbenchPage workbenchPage;
	private IScanResultHandle scanResultHandle;

	public OpenScanResultAction() {
	}

	public void run(IAction action) {
		// Nothing happens until a handle has been selected and a page has been set through one of
		// the init methods.
		if (scanResultHandle == null || workbenchPage == null) {
			return;
		}
		try {
			workbenchPage.openEditor(new ScanResultEditorInput(scanResultHandle), ScanResultEditor.class.getName());
		} catch (PartInitException e) {
			// Open failures are reported in a dialog on the active part's shell, with the
			// exception's text bound into the message.
			MessageDialog.openError(workbenchPage.getActivePart().getSite().getShell(), Messages.ScanResultEditor_ERROR_TITLE,
					NLS.bind(Messages.ScanResultEditor_ERROR_OPEN, e));
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// An empty or unstructured selection, or a first element of any other type, returns
		// without changing the stored handle.
		if (selection.isEmpty() || !(selection instanceof IStructuredSelection)) {
			return;
		}

		Object selectedObject = ((IStructuredSelection) selection).getFirstElement();
		if (selectedObject instanceof IScanResultHandle) {
			scanResultHandle = (IScanResultHandle) selectedObject;
		} else if (selectedObject instanceof ScanQueryRow) {
			scanResultHandle = ((ScanQueryRow) selectedObject).getScanResult();
		}
	}

	public void init(IWorkbenchPage workbenchPage) {
		this.workbenchPage = workbenchPage;
	}

	/**
	 * A null view clears the page, which makes run return without doing anything.
	 */
	public void init(IViewPart view) {
		this.workbenchPage = view == null ? null : view.getSite().getPage();
	}

}
