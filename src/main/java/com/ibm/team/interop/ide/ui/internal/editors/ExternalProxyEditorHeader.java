/*
 * Builds the editor's form heading and its toolbar, holding the editor, working copy and resource
 * manager it is given. The toolbar's refresh action runs a full revert of the working copy through
 * the workbench progress service; a revert failure is shown in an error dialog, while other
 * exceptions from the progress service are only logged.
 */
package com.ibm.team.interop.ide.ui.internal.editors;

import com.ibm.team.interop.ide.ui.InteropIdeUIPlugin;
import com.ibm.team.interop.rcp.ui.InteropRcpUiPlugin;
import com.ibm.team.interop.rcp.ui.internal.ExternalProxyWorkingCopy;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.progress.IProgressService;

public class ExternalProxyEditorHeader extends AbstractFormPart { 
	
	/**
	 * Used only to find a shell for the error dialog.
	 */
	private final IEditorPart fEditor;
	private final ExternalProxyWorkingCopy fWorkingCopy;
	/**
	 * Shared with the editor, which disposes it, so the header image lives as long as the editor
	 * does.
	 */
	private final ResourceManager fResourceManager;
	
	public ExternalProxyEditorHeader(IEditorPart editor, IManagedForm headerForm,
			ExternalProxyWorkingCopy workingCopy, ResourceManager resourceManager) {
		fEditor = editor;
		fWorkingCopy = workingCopy;
		fResourceManager = resourceManager;
		
		FormToolkit toolkit = headerForm.getToolkit();
		toolkit.decorateFormHeading(headerForm.getForm().getForm());
		headerForm.getForm().setText(Messages.ExternalProxyEditorHeader_EDITOR_TITLE);
		// The image comes from the shared resource manager, so it is released when that manager is
		// disposed, not by this part.
		headerForm.getForm().setImage(fResourceManager.createImage(InteropRcpUiPlugin.PROXY_IMAGE_DESCRIPTOR));
		
		createToolBar(headerForm);
	}

	private void createToolBar(IManagedForm headerForm) {
		IToolBarManager tbManager = headerForm.getForm().getToolBarManager();

		// Refresh action
		Action refreshAction = new Action(Messages.ExternalProxyEditorHeader_ACTION_REFRESH, Action.AS_PUSH_BUTTON) {
			public void run() {
				IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
				try {
					// busyCursorWhile shows a busy cursor and can switch to a progress dialog if
					// the revert takes long.
					progressService.busyCursorWhile(new IRunnableWithProgress() {
						@Override
						public void run(IProgressMonitor progress) {
							doRevert(progress);
						}
					});
				} catch (Exception e) {
					// Catches the InvocationTargetException or InterruptedException that
					// busyCursorWhile can throw.
					InteropIdeUIPlugin.getDefault().log(Messages.ExternalProxyEditorHeader_ERROR_CANNOT_REFRESH, e);
				}
			}
		};
		refreshAction.setImageDescriptor(InteropIdeUIPlugin.REFRESH_ACTION_IMAGE_DESCRIPTOR);
		refreshAction.setToolTipText(Messages.ExternalProxyEditorHeader_TOOLTIP_REFRESH);
		tbManager.add(refreshAction);
		// false updates the toolbar only if its contents changed, which adding the action has
		// done.
		tbManager.update(false);		

	}
	
	private void doRevert(IProgressMonitor monitor) {
		try {
			// FULL is the revert mode passed here.
			fWorkingCopy.revert(ExternalProxyWorkingCopy.RevertMode.FULL, monitor);
		} catch (CoreException e) {
			ErrorDialog.openError(fEditor.getSite().getShell(),
					Messages.ExternalProxyEditorHeader_ERROR_RELOADING_STATUS,
					null,
					e.getStatus());
		}
	}
}
