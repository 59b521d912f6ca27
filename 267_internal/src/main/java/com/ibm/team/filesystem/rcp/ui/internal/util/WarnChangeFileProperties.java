/*
 * Resolves dilemmas that come up while changing file properties by asking the user through
 * dialogs. Backup questions go to the backup handler of a WarnOutOfSync built from the same shell
 * and title. When files have inconsistent line delimiters, a selection dialog runs on the UI
 * thread and the caller waits for it. Each request the user selects is flagged for forced
 * conversion. The method then returns OK_ID, or CANCEL_ID if the dialog was not confirmed.
 */
package com.ibm.team.filesystem.rcp.ui.internal.util;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangePropertiesRequest;
import com.ibm.team.filesystem.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class WarnChangeFileProperties extends ChangePropertiesDilemmaHandler {

	protected final Shell shell;
	private WarnOutOfSync warnOutOfSync;
	private String title;

	public WarnChangeFileProperties(Shell shell, String title) {
		this.shell = shell;
		// This handler is used only to supply the backup dilemma handler.
		this.warnOutOfSync = new WarnOutOfSync(shell, title);
		this.title = title;
	}

	@Override
	public BackupDilemmaHandler getBackupDilemmaHandler() {
		return this.warnOutOfSync.getBackupDilemmaHandler();
	}

	@Override
	public int invalidContentTypes(List<? extends IChangePropertiesRequest> invalidContentTypeChangeRequests, IProgressMonitor monitor) throws FileSystemException {
		return 0;
	}

	@Override
	public int inconsistentLineDelimiters(final List<? extends IChangePropertiesRequest> inconsistentDelimiters, IProgressMonitor monitor) {
		// A one-element array holds the result because the anonymous Runnable cannot assign a
		// local variable. CANCEL_ID stays in it unless the dialog is confirmed with OK.
		final int[] result = new int[] { IDialogConstants.CANCEL_ID };
		Display display = PlatformUI.getWorkbench().getDisplay();
		// syncExec blocks until the dialog has closed on the UI thread, so result[0] is final by
		// the time it is returned.
		display.syncExec(new Runnable() {
			public void run() {
				IChangePropertiesRequest[] requests = inconsistentDelimiters.toArray(new IChangePropertiesRequest[inconsistentDelimiters.size()]);
				String msg = Messages.WarnChangeFileProperties_0;
				LineDelimiterListSelectionDialog dialog = new LineDelimiterListSelectionDialog(DialogUtil.checkShell(shell), requests, new ArrayContentProvider(), new ConvertRequestLabelProvider(), msg);

				dialog.setTitle(title);

				if (dialog.open() == Window.OK) {

					// mark the selected requests for line delimiter conversion
					Object[] convert = dialog.getResult();
					for (int i = 0; i < convert.length; i++) {
						IChangePropertiesRequest request = (IChangePropertiesRequest) convert[i];
						// Only requests chosen in the dialog are flagged; the others are left
						// untouched and keep whatever setting they already had.
						request.setForceLineDelimiterConversion(true);
					}
					result[0] = IDialogConstants.OK_ID;
				}
			}
		});

		return result[0]; //return the result of the dialog
	}

	/**
	 * Labels each request with its local path, plus the workbench icon of its resource when one
	 * can be found.
	 */
	private class ConvertRequestLabelProvider extends BaseLabelProvider {

		public void updateLabel(ViewerLabel label, Object element) {
			if (element instanceof IChangePropertiesRequest) {
				IChangePropertiesRequest request = (IChangePropertiesRequest) element;
				label.setText(request.getShareableToChange().getLocalPath().toString());
				ImageDescriptor desc = getImageDescriptor(request);
				label.setImage(desc == null ? null : getResources().createImageWithDefault(desc));
			}
		}

		/**
		 * Returns null, so the row has no image, when the shareable does not adapt to IResource or
		 * the resource has no IWorkbenchAdapter.
		 */
		private ImageDescriptor getImageDescriptor(IChangePropertiesRequest request) {
			IResource resource = (IResource) request.getShareableToChange().getAdapter(IResource.class);
			if (resource != null) {
				IWorkbenchAdapter wbAdapter = (IWorkbenchAdapter) resource.getAdapter(IWorkbenchAdapter.class);
				if (wbAdapter != null) {
					return wbAdapter.getImageDescriptor(resource);
				}
			}
			return null;
		}
	}
}
