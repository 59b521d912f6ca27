package com.ibm.team.enterprise.build.ui.editors;

import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * The EditorUtil provides utility methods for dealing with remote resource
 * editors.
 *
 */
public class EditorUtil {

	/**
	 * Open the specified remote file in an editor
	 *
	 * @param context
	 *            the UI context
	 * @param editorInput
	 *            the remote file editor input
	 * @param allowExternal
	 *            allow external editors to be used (such as notepad)
	 */
	public static void openEditor(final UIContext context, final RemoteFileEditorInput editorInput, final boolean allowExternal) {
		// determine the file content type
		IContentType tmpContentType = null;
		// The content type is resolved before the UI work is queued. If that fails, the error is
		// logged and the editor lookup continues with a null content type.
		try {
			tmpContentType = ResourceUtil.getContentTypeFor(editorInput.getStorage().getContents(), editorInput.getName());
		} catch (CoreException e1) {
			Activator.getDefault().logError(e1);
		}
		final IContentType finalContentType = tmpContentType;
		context.asyncExec(new Runnable() {
			@Override
			public void run() {

				try {
					// The editor opens without being activated. Any open failure is reported to
					// the user and logged, not thrown to the caller.
					openEditor(context.getPage(), editorInput, finalContentType, false, allowExternal);
				} catch (PartInitException e) {
					// couldn't find an editor to open the file in
					MessageDialog.openError(
							context.getShell(),
							Messages.EditorUtil_ERROR_OPEN_EDITOR_TITLE,
							NLS.bind(Messages.EditorUtil_ERROR_FILE_NOT_FOUND, editorInput.getName()));
					Activator.getDefault().logError(e);
				}

			}
		});
	}

	/**
	 * Try to open an editor with the specified input. If no suitable editor is
	 * registered, or the chosen editor cannot be opened, the default text
	 * editor will be used.
	 *
	 * @param page
	 *            the workbench page to open the editor in
	 * @param input
	 *            the editor input
	 * @param content
	 *            the input content type
	 * @param activate
	 *            <code>true</code> to activate the editor after opening
	 * @param allowExternal
	 *            allow external editors to be used (such as notepad)
	 * @return the opened editor part
	 * @throws PartInitException
	 */
	public static IEditorPart openEditor(IWorkbenchPage page, IEditorInput input, IContentType content, boolean activate, final boolean allowExternal)
			throws PartInitException {

		// The workbench must be running; otherwise the call fails before any page or registry is
		// touched.
		if (!PlatformUI.isWorkbenchRunning())
			throw new PartInitException(Messages.EditorUtil_ERROR_WORKBENCH_NOT_RUNNING);

		IWorkbench workbench = page.getWorkbenchWindow().getWorkbench();

		final IEditorRegistry registry = workbench.getEditorRegistry();
		final String name = input.getName();

		// The first choice is the registry default for the name and content type. The system
		// external editor is tried only when this finds nothing.
		IEditorDescriptor descriptor = registry.getDefaultEditor(name, content);

		/*
		 * If no editor was found for the name and content type, use the
		 * system external editor when allowed and available.
		 */
		if (descriptor == null && allowExternal && registry.isSystemExternalEditorAvailable(name)) {
			descriptor = registry.findEditor(IEditorRegistry.SYSTEM_EXTERNAL_EDITOR_ID);
			// external editors need a locally accessible file, so the remote
			// input is changed to a path editor input

			if (descriptor != null && input instanceof RemoteFileEditorInput) {
				RemoteFileEditorInput rfei = (RemoteFileEditorInput) input;
				try {
					input = rfei.asPathEditorInput(null);
				} catch (IOException e) {
					throw new PartInitException(e.getMessage(), e);
				}
			}
		} else if (descriptor != null && descriptor.isOpenExternal() && input instanceof RemoteFileEditorInput) {
			RemoteFileEditorInput rfei = (RemoteFileEditorInput) input;
			try {
				input = rfei.asPathEditorInput(null);
			} catch (IOException e) {
				throw new PartInitException(e.getMessage(), e);
			}
		}

		// Internal editors are always used. External ones are used only when allowExternal is set;
		// otherwise the default text editor is used. For example, an external descriptor with
		// allowExternal false opens in the text editor.
		final String id = (descriptor != null && (allowExternal || descriptor.isInternal())) ? descriptor.getId() : "org.eclipse.ui.DefaultTextEditor"; //$NON-NLS-1$ -- text editor is a last resort

		try {
			IEditorPart part = page.openEditor(input, id, activate);
			return part;
		} catch (PartInitException e) {
			// If the text editor itself failed, the error is rethrown rather than retried with the
			// same editor.
			if (id.equals("org.eclipse.ui.DefaultTextEditor")) { //$NON-NLS-1$
				throw e;
			} // else last resort: try again with the default text editor
			// The retry uses the input as already converted above and always activates the editor.
			return page.openEditor(input, "org.eclipse.ui.DefaultTextEditor"); //$NON-NLS-1$
		}
	}

}
