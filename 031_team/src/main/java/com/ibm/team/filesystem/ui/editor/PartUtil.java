/*
 * Builds compare editor inputs for two file versions, and opens an editor on a remote file item.
 * The path from a wrapper runs through a FetchInSyncOperation, whose handleCurrentItem callback
 * gets a RemoteFileEditorInput. That input goes to the context-based openEditor, which detects a
 * content type and posts the actual opening to the UI context. The page-level openEditor then
 * picks an editor descriptor and, for external editors, swaps the remote input for a disk-backed
 * one. If the chosen editor fails to open, it falls back to the default text editor.
 */
package com.ibm.team.filesystem.ui.editor;

import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.filesystem.rcp.ui.internal.compare.FileChangeEditorInput;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.OperationManager;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.IOException;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class PartUtil {
    
    /**
     * Creates a comparison editor input based on workspace data.
     * 
     * @return the compare editor input
     */
    public static CompareEditorInput createCompareEditorInput(ITeamRepository server, StateId item1, StateId item2, IPath path1, IPath path2, String leftLabel, String rightLabel) {
        // item2 and path2 are passed ahead of item1 and path1, while the labels are applied in the
        // given left/right order, so the argument order here and the labels must be kept
        // consistent when editing either.
        FileChangeEditorInput input = FileChangeEditorInput.createFrom(server, item2, path2, item1, path1);
        input.setLabels(leftLabel, rightLabel);
        return input;
    }
    
    public static CompareEditorInput createCompareEditorInput(AbstractFileSystemItemWrapper w1, AbstractFileSystemItemWrapper w2, String leftLabel, String rightLabel) {
        // The repository of w1 is used for both items, and each path is built from the wrapper's
        // fully qualified name.
        return createCompareEditorInput(w1.getRepository(), w1.getFileItem(), w2.getFileItem(), new Path(w1.getFQName()), new Path(w2.getFQName()), leftLabel, rightLabel);
    }
    
    /**
     * Open a specific editor on an IEditorInput.
     * 
     * @param page
     *            The page to open the editor in.
     * @param input
     *            The editor's input.
     * @param realName
     *            The name of actual file.
     * @param contentType
     *            The content type of the file.
     * @param activate
     *            Determines if the editor should be activated.
     * @param allowExternal
     *            Whether we allow an external editor to be opened.
     * @return The editor part.
     * @throws PartInitException
     */
    public static IEditorPart openEditor(IWorkbenchPage page, IEditorInput input, String realName, IContentType contentType,
            boolean activate, boolean allowExternal) throws PartInitException {
        // Fails before any page or registry access when no workbench is running, so callers always
        // get a PartInitException rather than a later runtime failure.
        if (!PlatformUI.isWorkbenchRunning()) {
            throw new PartInitException(StatusUtil.newStatus(PartUtil.class, Messages.PartUtil_0));
        }
        IWorkbench workbench = page.getWorkbenchWindow().getWorkbench();
        IEditorRegistry registry = workbench.getEditorRegistry();
        // A supplied realName wins over the input's own name for editor lookup, which matters when
        // the input name does not carry the extension the registry keys on.
        String name = realName == null ? input.getName() : realName;
        IEditorDescriptor descriptor = registry.getDefaultEditor(name, contentType);
        // With no default editor, an operating-system editor for the name is used only if external
        // editors are allowed and one is available.
        if (descriptor == null && allowExternal && registry.isSystemExternalEditorAvailable(name)) {
            descriptor = registry.findEditor(IEditorRegistry.SYSTEM_EXTERNAL_EDITOR_ID);
            // An external program needs a real file, so a remote input is replaced by its
            // disk-backed form; an IOException from that copy becomes a PartInitException carrying
            // the input.
            if (descriptor != null && input instanceof RemoteFileEditorInput) {
            	RemoteFileEditorInput rfei = (RemoteFileEditorInput)input;
                try {
                    input = rfei.asPathEditorInput(null);
                } catch (IOException e) {
                    throw new PartInitException(StatusUtil.newStatus(rfei, e));
                }
            }
        } else if (descriptor != null && descriptor.isOpenExternal() && input instanceof RemoteFileEditorInput) {
        	RemoteFileEditorInput rfei = (RemoteFileEditorInput)input;
            try {
                input = rfei.asPathEditorInput(null);
            } catch (IOException e) {
                throw new PartInitException(StatusUtil.newStatus(rfei, e));
            }
        }
        String id;
        // Example: a descriptor that is not internal with allowExternal false, or no descriptor at
        // all, leads to the default text editor id.
        if (descriptor != null && (allowExternal || descriptor.isInternal())) {
            id = descriptor.getId();
        } else {
            id = "org.eclipse.ui.DefaultTextEditor"; //$NON-NLS-1$
        }
        try {
            return page.openEditor(input, id, activate);
        } catch (PartInitException e) {
            if (id.equals("org.eclipse.ui.DefaultTextEditor")) { //$NON-NLS-1$
                throw e;
            }
            return page.openEditor(input, "org.eclipse.ui.DefaultTextEditor"); //$NON-NLS-1$
        }
    }
    
    /**
     * Convenience form that passes no real name and allows external editors.
     */
    public static void openEditor(final UIContext context, final FileItemWrapper fileWrapper) {
        openEditor(context, fileWrapper, null, true);
    }
    
    public static void openEditor(final UIContext context, final FileItemWrapper fileWrapper, final String realName, final boolean allowExternal) {
        // The fetch runs as a managed operation; the callback receives the fetched input and hands
        // it to the context-based openEditor below.
        OperationManager.runOperation(Messages.PartUtil_4, new FetchInSyncOperation("Opening File", context, fileWrapper, true) { //$NON-NLS-1$
            @Override
            protected void handleCurrentItem(RemoteFileEditorInput editorInput, IProgressMonitor monitor) throws CoreException {
                openEditor(context, editorInput, realName, allowExternal);
            }
        }, true);
    }

    public static void openEditor(final UIContext context, final RemoteFileEditorInput editorInput, final String realName, final boolean allowExternal) {
        IContentType contentType = null; 
        try {
            // The content type is detected from the stored contents plus the real name when given,
            // else the input's name; on a CoreException it is logged and left null, so the editor
            // is then chosen by name alone.
            contentType = ResourceUtil.getContentTypeFor(editorInput.getStorage().getContents(), realName != null ? realName : editorInput.getName());
        } catch (CoreException e1) {
            StatusUtil.log(PartUtil.class, e1);
        }
        final IContentType finalContentType = contentType;
        // The editor is opened later through the context's asyncExec, without activation; a
        // PartInitException there is both shown in a dialog and logged, not propagated.
        context.asyncExec(new Runnable() {
            public void run() {
                try {
                    PartUtil.openEditor(context.getPage(), editorInput, realName, finalContentType, false, allowExternal);
                } catch (PartInitException e) {
                    MessageDialogFactory.showMessage(context.getShell(), Messages.PartUtil_5, StatusUtil.newStatus("com.ibm.team.filesystem.ide.ui", Messages.PartUtil_6, e)); //$NON-NLS-1$
                    StatusUtil.log(getClass(), e);
                }
            }
        });
    }

}
