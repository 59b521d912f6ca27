/*
 * Builds compare inputs and opens repository files in workbench editors. Opening a FileItemWrapper
 * runs a repository operation that creates a RemoteFileEditorInput. That input is passed to the
 * UIContext overload, which detects the content type on the calling thread and then posts a
 * runnable through context.asyncExec. The runnable calls the page-level openEditor, which picks an
 * editor descriptor, swaps the remote input for a path-based one when the chosen editor runs
 * outside Eclipse, and falls back to the default text editor.
 */
package com.ibm.team.filesystem.ui.editor;

import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.filesystem.rcp.ui.internal.compare.FileChangeEditorInput;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationManager;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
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
     * Create a CompareEditorInput that compares two versions of a file,
     * using the given labels for the two sides.
     */
    public static CompareEditorInput createCompareEditorInput(ITeamRepository server, StateId baseItem, StateId newItem, IPath origFile, IPath newFile, String leftName, String rightName) {
        // FileChangeEditorInput.createFrom takes the new state and path before the base state and
        // path, so the argument order here is reversed from this method's parameters.
        FileChangeEditorInput fceInput = FileChangeEditorInput.createFrom(server, newItem, newFile, baseItem, origFile);
        fceInput.setLabels(leftName, rightName);
        
        return fceInput;
    }
    
    public static CompareEditorInput createCompareEditorInput(AbstractFileSystemItemWrapper base, AbstractFileSystemItemWrapper newBase,
            String leftName, String rightName) {
        // The repository handle comes from base only, so both wrappers are assumed to live in the
        // same repository; each path is built from the wrapper's fully qualified name.
        return createCompareEditorInput(base.getRepositoryHandle(), base.getFileItem(), newBase.getFileItem(), new Path(base.getFQName()), new Path(newBase.getFQName()), leftName, rightName);
    }
    
    public static IEditorPart openEditor(IWorkbenchPage page, IEditorInput input, String name, IContentType contenttype, boolean inSameWindow, boolean preferExternalEditor) throws PartInitException {
        // Fails before touching the page when the workbench is not running, so callers get a
        // PartInitException rather than a workbench error.
        if (!PlatformUI.isWorkbenchRunning())
            throw new PartInitException(StatusUtil.newStatus(PartUtil.class, Messages.PartUtil_0));
        
        IWorkbench workbench = page.getWorkbenchWindow().getWorkbench();
        IEditorRegistry editorRegistry = workbench.getEditorRegistry();
        // A non-null name overrides the input's own name. It is used both for the default-editor
        // lookup and for the external-editor availability check.
        String descriptorName = name == null ? input.getName() : name;
        
        // find suitable default editor
        IEditorDescriptor editorDesc = editorRegistry.getDefaultEditor(descriptorName, contenttype);
        
        // if desired & no internal editor found then try to find an external one.
        if (editorDesc == null && preferExternalEditor && editorRegistry.isSystemExternalEditorAvailable(descriptorName)) {
            editorDesc = editorRegistry.findEditor("org.eclipse.ui.systemExternalEditor");// //$NON-NLS-1$
            // for external editors must always pass in a pathEditorInput
            if (editorDesc != null && input instanceof RemoteFileEditorInput) {
                RemoteFileEditorInput rfei = (RemoteFileEditorInput) input;
                try {
                    // An IOException from materialising the file is wrapped in a
                    // PartInitException, so callers only have to handle that one exception type.
                    input = rfei.asPathEditorInput(null);
                } catch (IOException e) {
                    throw new PartInitException(StatusUtil.newStatus(rfei, e));
                }
            }
        }
        
        // if found editorDesc is configured to launch externally & input is only known to eclipse via Eclipse VFS (i.e. RemteFileEditorInput) then
        // I have to provide a real input (i.e. one represented by java.io.File)
        else if (editorDesc != null && editorDesc.isOpenExternal() && input instanceof RemoteFileEditorInput) {
            RemoteFileEditorInput rfei = (RemoteFileEditorInput) input;
            try {
                input = rfei.asPathEditorInput(null);
            } catch (IOException e) {
                throw new PartInitException(StatusUtil.newStatus(rfei, e));
            }
        }
        String descriptorId;
        
        // The default text editor is used when nothing was found, or when the found editor is not
        // internal and external editors were not preferred. For example, with preferExternalEditor
        // false and an external descriptor, the default text editor opens; with
        // preferExternalEditor true, the external descriptor's id is kept.
        if (editorDesc == null || !(preferExternalEditor || editorDesc.isInternal()))
            descriptorId = "org.eclipse.ui.DefaultTextEditor"; //$NON-NLS-1$
        else
            descriptorId = editorDesc.getId();
        
        // try to open it with the editorDesc.getId. If that fails then try to default to the defaultTextEditorId
        try {
            return page.openEditor(input, descriptorId, inSameWindow);
        } catch (PartInitException e) {
            // When the chosen editor cannot open the input, the default text editor is tried once.
            // If the default text editor itself failed, there is nothing left to try, so the error
            // is rethrown. The retry does not pass the inSameWindow flag.
            if (descriptorId.equals("org.eclipse.ui.DefaultTextEditor")) //$NON-NLS-1$
                throw e;
            else
                return page.openEditor(input, "org.eclipse.ui.DefaultTextEditor");//$NON-NLS-1$
        }
    }
    
    
    public static void openEditor(final UIContext context, FileItemWrapper fileWrapper) {
        // Uses the input's own name and prefers an external editor when no internal one matches.
        openEditor(context, fileWrapper, null, true);
    }
    public static void openEditor(final UIContext context, final FileItemWrapper fileWrapper, final String realName, final boolean preferExternalEditor) {
        OperationManager.runOperation(Messages.PartUtil_4, new RepositoryOperation() {

            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
                try {
                    // This call blocks on the repository. The input is named by the workspace's
                    // context name and reports progress to the operation's monitor.
                    RemoteFileEditorInput editorInput = RemoteFileEditorInput.createInput(fileWrapper.getRepository(), 
                            fileWrapper.getFileItem(), fileWrapper.getWorkspace().getContext(null).getName(), monitor);
                    openEditor(context, editorInput, realName, preferExternalEditor);
                    
                } catch (ItemNotFoundException e) {
                    // A missing item is reported to the user in a dialog posted through
                    // context.asyncExec, while any other TeamRepositoryException propagates to the
                    // operation manager.
                    context.asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            MessageDialogFactory.showMessage(context.getShell(), Messages.PartUtil_5, 
                                StatusUtil.newStatus("com.ibm.team.filesystem.ide.ui", Messages.PartUtil_itemNotAccessibleMessage, e));//$NON-NLS-1$
                        }
                    } );
                }
            }
            
        }, true);
    }

    public static void openEditor(final UIContext context, final RemoteFileEditorInput editorInput, final String realName, final boolean preferExternalEditor) {
        IContentType contentType = null;
        try {
            // The stream contents are read here, before the asyncExec, so in the
            // repository-operation path this I/O stays off the posted runnable. If it fails, the
            // error is logged and the content type stays null, leaving the editor lookup to rely
            // on the name alone.
            contentType = ResourceUtil.getContentTypeFor(editorInput.getStorage().getContents(), realName != null ? realName : editorInput.getName());
        } catch (CoreException e1) {
            StatusUtil.log(PartUtil.class, e1);
        }
        final IContentType finalContentType = contentType;
        
        context.asyncExec(new Runnable() {
            @Override
            public void run() {
                try {
                    // The editor is always opened with inSameWindow false. A failure is shown in a
                    // dialog and logged, and is not rethrown out of the runnable.
                    PartUtil.openEditor(context.getPage(), editorInput, realName, finalContentType, false, preferExternalEditor);
                } catch (PartInitException e) {
                    MessageDialogFactory.showMessage(context.getShell(), Messages.PartUtil_5, 
                            StatusUtil.newStatus("com.ibm.team.filesystem.ide.ui", Messages.PartUtil_6, e)); //$NON-NLS-1$
                    StatusUtil.log(getClass(), e);
                }
            }
        });
    }
}
