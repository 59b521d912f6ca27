/*
 * An action delegate for a view or an editor that exports that part's table data to a file. init
 * and setActiveEditor record the part, and they keep it as the data supplier when it implements
 * the supplier interface. run opens the export dialog. Inside a progress dialog it then confirms
 * any overwrite, gathers the data and streams it through the chosen exporter. I/O failures are
 * shown in an error dialog and logged.
 */
package com.ibm.team.enterprise.build.ui.data.export;

import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ExportDataQueryResultAction implements IViewActionDelegate, IEditorActionDelegate {

	private IViewPart view;
	private IEditorPart editor;
	
	private IQueryResultExportSupplier exportSupplier;
	
	public void run(IAction action) {
		// Nothing happens until a part has been recorded and a supplier is known.
		if(exportSupplier == null || (view == null && editor == null)) {
			return;
		}
		
		// Uses the view's shell when a view was set, otherwise the editor's.
		Shell shell = view == null ? editor.getSite().getShell() : view.getSite().getShell();
		
		ExportMetadataQueryResultDialog dlg = new ExportMetadataQueryResultDialog(shell);
		if (dlg.open() == IDialogConstants.OK_ID) {
			final IMetadataQueryResultExporter exporter = dlg.getMethod();
			final String fileLocation = dlg.getFileLocation();
			
			try {
				IRunnableWithProgress op = new IRunnableWithProgress() {
					public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						try {
							File file = new File(fileLocation);
							if(file.exists()) {
								// Cancelling the overwrite prompt returns before the file is
								// opened, so the existing file is left as it was.
								if(!MessageDialog.openConfirm(shell, Messages.ExportAllScdQueryResultAction_TITLE, Messages.ExportAllScdQueryResultAction_OVERWRITE_CONFIRM)) {
									return;
								}
							}
							FileOutputStream fos = new FileOutputStream(file);
							try {
								exporter.serializeToStream(exportSupplier.gatherExportData(monitor), fos);
							} finally {
								// Closing in finally releases the file even when gathering or
								// serializing throws.
								fos.close();
							}
						} catch (IOException e) {
							// Wrapping is how IRunnableWithProgress reports checked failures; the
							// catch below handles it.
							throw new InvocationTargetException(e);
						}
					}
				};
				// fork=false runs the operation on the UI thread, which the MessageDialog inside
				// it needs. cancelable=true lets the monitor passed to the supplier be cancelled.
				new ProgressMonitorDialog(shell).run(false, true, op);
			} catch (InterruptedException e) {
			} catch (InvocationTargetException e) {
				// A wrapper built from a cause carries no message of its own, so the cause's
				// message is used.
				String errorMessage = e.getLocalizedMessage();
				if (errorMessage == null && e.getCause() != null) {
					errorMessage = e.getCause().getLocalizedMessage();
				}
				MessageDialog.openError(shell, 
						Messages.ExportAllScdQueryResultAction_TITLE, 
						NLS.bind(Messages.ExportAllScdQueryResultAction_ERROR, errorMessage));
				Activator.getDefault().logError(e);
			}
		}

	}
	
	/**
	 * Selection is ignored; the action works on the whole part.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void init(IViewPart view) {
		this.view = view;
		// The supplier is replaced only when the view implements the interface; otherwise any
		// earlier supplier stays.
		if(view instanceof IQueryResultExportSupplier) {
			this.exportSupplier = (IQueryResultExportSupplier)view;
		}
	}

	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// The editor is stored even when it does not supply data, including null.
		this.editor = targetEditor;
		if(targetEditor instanceof IQueryResultExportSupplier) {
			this.exportSupplier = (IQueryResultExportSupplier)targetEditor;
		}
	}

}
