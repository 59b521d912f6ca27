/*
 * Opens the metadata collection editor for whatever the user picked. A workspace file becomes a
 * MetadataCollectionEditorInput. Anything else is adapted to a remote shared resource whose
 * metadata is fetched into a TransportFileEditorInput. The workbench first calls selectionChanged
 * to store the selection; run(IAction) then reads the first selected element and hands it to
 * run(IFile). That method builds the input under a busy cursor and stores it through setInput into
 * one of two fields, then opens the editor or shows an error dialog built from errorMessage.
 */
package com.ibm.team.enterprise.metadata.ui.collection.action;

import com.ibm.team.enterprise.common.ui.TransportFileEditorInput;
import com.ibm.team.enterprise.common.ui.util.Utils;
import com.ibm.team.enterprise.metadata.client.collection.MetadataCollectionUtils;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile;
import com.ibm.team.enterprise.metadata.ui.MetadataUIPlugin;
import com.ibm.team.enterprise.metadata.ui.collection.editors.MetadataCollectionEditorInput;
import com.ibm.team.enterprise.metadata.ui.collection.nls.Messages;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.internal.filesystem.ui.adapters.AbstractAdaptableRemoteResource;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class OpenDependencyEditorAction extends Action implements IObjectActionDelegate {

	/**
	 * Result of the last run for a workspace file; each run clears it first, so an input from an
	 * earlier selection is not reopened.
	 */
	private MetadataCollectionEditorInput input = null;
	/**
	 * Result of the last run for a remote resource; run opens it only when input is null.
	 */
	private TransportFileEditorInput tfInput = null;
	/**
	 * Set by createTransportFileEditorInput or copied from the collection input's failure text; a
	 * non-null value after the progress call opens the error dialog.
	 */
	private String errorMessage = null;
	protected IWorkbenchPart workbench;
	protected IStructuredSelection selection;  

	public OpenDependencyEditorAction() {
		super(Messages.OpenDependencyEditorAction_TITLE);
	}

	public void run (final IFile file){
		// Without a non-empty selection nothing happens, since the transport path also reads the
		// first selected element.
		if(selection != null && !selection.isEmpty()) {
			errorMessage = null;
			// Clears both input fields so the checks after busyCursorWhile only see what this run
			// produced.
			setInput(null);
			IWorkbench wb = PlatformUI.getWorkbench();
			IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
			IWorkbenchPage page = win.getActivePage();
			IEditorDescriptor desc = 
				PlatformUI.getWorkbench().getEditorRegistry().findEditor("com.ibm.team.enterprise.metadata.collection.ui.collectionEditor");

			try {
				IProgressService ps = PlatformUI.getWorkbench().getProgressService();
				// busyCursorWhile blocks until the runnable ends, so the fields it sets are ready
				// when the editor is opened below.
				ps.busyCursorWhile(new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						// A null file fails this test, and that is how a non-file selection from
						// run(IAction) reaches the transport path.
						if(file instanceof IFile){
							setInput(new MetadataCollectionEditorInput(file,monitor));
						} else {
							TransportFileEditorInput i = createTransportFileEditorInput(monitor);
							setInput(i);
						}
					}
				});

				// Open the editor once the input has been created.
				if (input != null) {
					// A collection input with neither a collection nor a failure message opens
					// nothing and shows no dialog.
					if (input.getMetadataCollection() != null) {
						page.openEditor(input,desc.getId(), true, IWorkbenchPage.MATCH_INPUT | IWorkbenchPage.MATCH_ID);
					} else if (input.getInputFailureMessage() != null) {
						errorMessage = input.getInputFailureMessage();
					}
				} else if (tfInput != null) {
					page.openEditor(tfInput,desc.getId(), true, IWorkbenchPage.MATCH_INPUT | IWorkbenchPage.MATCH_ID);
				}

				// When createTransportFileEditorInput returns null without setting a message, as
				// for a first element that is not IAdaptable, no dialog appears.
				if (errorMessage != null) {
					openErrorDialog(new Status(IStatus.ERROR, MetadataUIPlugin.getUniqueIdentifier(), errorMessage));
				}
			}catch(Exception e) {
				System.out.println(e.getMessage());
				System.out.println(e.getStackTrace());
				e.printStackTrace();
			}
		}
	}

	public void setActivePart(IAction action, IWorkbenchPart workbench) {
		this.workbench = workbench;
	}

	public void run(IAction action){
		IFile file = getFileFromSelection();
		run(file);
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// The cast requires a structured selection; only its first element is ever read.
		this.selection = (IStructuredSelection)selection;  
	}

	/**
	 * Returns null when the first element is not an IFile, which sends run(IFile) down the
	 * transport path.
	 */
	private IFile getFileFromSelection() {
		if(selection != null && !selection.isEmpty()) {
			Object context = selection.getFirstElement();
			if (context instanceof IFile) {
				return (IFile)context;
			}
		}
		return null;
	}

	private void openErrorDialog(IStatus errorStatus) {
		String errorTitleMessage = Messages.MetadataCollectionEditor_ERROR_GENERAL_TITLE;
		String errorDescriptionMessage = Messages.MetadataCollectionEditor_ERROR_GENERAL_DESCRIPTION;

		// The dialog has no parent shell, and the mask lets it show error, warning and info
		// statuses.
		final ErrorDialog dialog = new ErrorDialog(null, errorTitleMessage, errorDescriptionMessage, errorStatus, IStatus.ERROR | IStatus.WARNING | IStatus.INFO);

		dialog.setBlockOnOpen(true);

		// A null current display means this is not the UI thread, so the dialog is queued onto the
		// default display instead of opened here.
		if (Display.getCurrent() == null) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					dialog.open();
				}
			});
		} else {
			dialog.open();
		}
	}

	/**
	 * Null clears both fields. Otherwise only the field matching the input's type is set and the
	 * other keeps its value, and inputs of any other type are ignored.
	 */
	private void setInput(IEditorInput input) {
		if (input == null) {
			this.input = null;
			this.tfInput = null;
		} else if (input instanceof MetadataCollectionEditorInput) {
			this.input = (MetadataCollectionEditorInput)input;
		} else if (input instanceof TransportFileEditorInput) {
			this.tfInput = (TransportFileEditorInput)input;
		}
	}

	/**
	 * Adapts the first selected element to a remote resource and checks, in order, that it is
	 * shared, that it has a share and that its repository is logged in. The first failing check
	 * stores its message in errorMessage and returns null.
	 */
	private TransportFileEditorInput createTransportFileEditorInput(IProgressMonitor monitor) {
		if(selection != null && !selection.isEmpty()) {
			Object context = selection.getFirstElement();
			if (context instanceof IAdaptable) {			
				AbstractAdaptableRemoteResource aarr = (AbstractAdaptableRemoteResource)((IAdaptable)context).getAdapter(AbstractAdaptableRemoteResource.class);
				if (aarr != null) {
					if (!aarr.isUnshared()) {
						try {
							IShareable shareable = (IShareable)aarr.getAdapter(IShareable.class);
							IShare share = null;
							try {
								// A FileSystemException leaves share null, so it is reported as
								// not shared.
								share = shareable.getShare(SubMonitor.convert(monitor));
							} catch (FileSystemException e) {}
							if (share == null) {
								errorMessage = Messages.MetadataCollectionEditor_ERROR_NOT_SHARED;
								return null;
							}

							ITeamRepository repo = Utils.getTeamRepository(shareable);

							if (repo == null || (repo != null && !repo.loggedIn())) {
								errorMessage = Messages.MetadataCollectionEditor_ERROR_LOGGED_OUT;
								return null;
							}
							MetadataCollectionUtils.MetadataClientArgs args = MetadataCollectionUtils.getMetadataClientArgs(shareable);

							TransportFile file = MetadataCollectionUtils.getSourceFileMetadata(shareable,SubMonitor.convert(monitor));
							// Builds the editor input from the fetched metadata, the repository
							// and the stream ID read from the shareable's client args.
							return new TransportFileEditorInput(file, repo, args.getStreamId());
						} catch (TeamRepositoryException e) {
							// Any repository failure in the steps above is shown as an unknown
							// error and logged through the plug-in.
							errorMessage = Messages.MetadataCollectionEditor_ERROR_UNKNOWN;
							MetadataUIPlugin.log(e);
							return null;
						}
					} else {
						errorMessage = Messages.MetadataCollectionEditor_ERROR_NOT_SHARED;
					}
				} else {
					// The element is adaptable but has no remote-resource adapter.
					errorMessage = Messages.MetadataCollectionEditor_ERROR_UNKNOWN;
				}

			}
		}
		return null;
	}
}
