/*
 * Renders a versionable tag from marked-up text as a name or hyperlink, and opens the matching
 * file when that link is clicked. start copies the tag's attributes into a VersionableMemento. end
 * chooses the name to show: a local name shared by every loaded copy, a name from unmodified-file
 * metadata, or the tag's own link text. On click, showClickResult looks up the loaded copies
 * through the sharing manager. It opens a single copy directly, lets the user choose when there
 * are several, or otherwise opens the recorded repository state in an editor.
 */
package com.ibm.team.filesystem.ide.ui.process.providers;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.IUnmodifiedInfo;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.internal.FilesystemPackage;
import com.ibm.team.filesystem.ide.ui.process.AbstractFileAdvisorDetailProvider;
import com.ibm.team.filesystem.ide.ui.process.Messages;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.editor.PartUtil;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.ScmPackage;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.ide.IDE;
import org.xml.sax.Attributes;

public class VersionableLinkDetailHandler extends AbstractLinkDetailHandler<VersionableMemento> {

    /**
     * Filled lazily by findType on the first etype lookup, and shared by all handler instances;
     * keys are a namespace URI, one space and a type name.
     */
    private static Map<String, ResourceType> eTypeMap = null;
    @Override
    public ITagMemento start(ITagDetailHandlerContext ctx, String uri, String localName, String qName, Attributes attr) {
        VersionableMemento memento = new VersionableMemento(this);
        // The uuid attribute is always read; state is optional, so without it memento.state stays
        // null and handles built from the memento carry no state id.
        memento.uuid = UUID.valueOf(attr.getValue("uuid")); //$NON-NLS-1$
        String value = attr.getValue("state");  //$NON-NLS-1$
        if (value != null) {
            memento.state = UUID.valueOf(value);
        }
        memento.type = findType(attr);
        // Only the presence of make-content counts, not its value; it makes end look up a real
        // local name, so the context is told a long operation is needed.
        memento.useNameFromMetadata= attr.getValue("make-content")!=null; //$NON-NLS-1$
        if (memento.useNameFromMetadata) {
            ctx.markRequiringLongOp();
        }
        memento.extract(attr);
        return memento;
    }

    /**
     * A plain type attribute is checked first, so type="directory" yields FOLDER whatever etype
     * says. An etype value must match a map key exactly; no match or no attribute gives null, and
     * getHandle then returns null.
     */
    private synchronized ResourceType findType(Attributes attr) {
        String typeAttr = attr.getValue("type");//$NON-NLS-1$
        if (typeAttr != null) {
            if ("file".equals(typeAttr)) return ResourceType.FILE; //$NON-NLS-1$
            if ("directory".equals(typeAttr)) return ResourceType.FOLDER; //$NON-NLS-1$
            if ("symlink".equals(typeAttr)) return ResourceType.SYMBOLIC_LINK; //$NON-NLS-1$
        }
        typeAttr = attr.getValue("etype");//$NON-NLS-1$
        if (typeAttr != null) {
            if (eTypeMap==null) {
                eTypeMap = new HashMap<String, ResourceType>();
                eTypeMap.put(IFileItem.ITEM_TYPE.getNamespaceURI()+" "+IFileItem.ITEM_TYPE.getName(), ResourceType.FILE); //$NON-NLS-1$
                eTypeMap.put(IFolder.ITEM_TYPE.getNamespaceURI()+" "+IFolder.ITEM_TYPE.getName(), ResourceType.FOLDER); //$NON-NLS-1$
                eTypeMap.put(ISymbolicLink.ITEM_TYPE.getNamespaceURI()+" "+ISymbolicLink.ITEM_TYPE.getName(), ResourceType.SYMBOLIC_LINK); //$NON-NLS-1$
                // Handle type names under short namespace strings are mapped too, so tags naming
                // the handle type resolve the same as tags naming the item type.
                eTypeMap.put("com.ibm.team.filesystem "+FilesystemPackage.eINSTANCE.getFileItemHandle().getName(), ResourceType.FILE); //$NON-NLS-1$
                eTypeMap.put("com.ibm.team.scm "+ScmPackage.eINSTANCE.getFolderHandle().getName(), ResourceType.FOLDER); //$NON-NLS-1$
                eTypeMap.put("com.ibm.team.filesystem "+FilesystemPackage.eINSTANCE.getSymbolicLinkHandle().getName(), ResourceType.SYMBOLIC_LINK); //$NON-NLS-1$
            }
            ResourceType type = eTypeMap.get(typeAttr);
            if (type != null) return type;
        }
        return null;
    }

    @Override
    public void end(ITagDetailHandlerContext ctx, VersionableMemento memento) {
        String versionableName = null;

        // The lookup runs only when make-content was set and a monitor exists; otherwise the link
        // text is used.
        if (memento.useNameFromMetadata && ctx.getProgressMonitor()!=null) {
            try {
                Collection<IShareable> shareables = findShareables(memento, ctx.getProgressMonitor());
                if (shareables.size()==1) {
                    IShareable shareable = shareables.iterator().next();
                    versionableName = shareable.getLocalPath().getName();
                }
                // Keeps a name only if all copies agree: two copies both named a.txt give a.txt,
                // while a.txt and b.txt give null, so the link text is used below. For one copy
                // this gives the same name as the branch above.
                if (shareables.size()>0) {
                    String candidateName = null;
                    for (IShareable shareable : shareables) {
                        if (candidateName==null) {
                            candidateName = shareable.getLocalPath().getName();
                        } else {
                            if (!candidateName.equals(shareable.getLocalPath().getName())) {
                                candidateName = null;
                                break;
                            }
                        }
                    }
                    versionableName = candidateName;
                }
                IProgressMonitor mon = ctx.getProgressMonitor();
                // With no loaded copies, the name is taken from unmodified metadata instead.
                if (shareables.size()==0 && mon!=null) {
                    versionableName = guessNameUsingMetadata(memento, mon);
                }
            } catch (FileSystemException e) {
                // A failed lookup is logged and the link text is shown, so rendering still
                // completes.
                LoggingHelper.log("com.ibm.team.filesystem.ide.ui", e); //$NON-NLS-1$
            }
        }
        if (versionableName==null) {
            versionableName = memento.linkText.toString();
        }

        // Only files become hyperlinks whose click runs the memento's runnable; folders, symbolic
        // links and unknown types are written as plain text.
        if (memento.type==ResourceType.FILE) {
            ctx.getLinkWriter().writeHyperlink(versionableName, "", ctx.getOutputBuffer(), //$NON-NLS-1$
                    memento.getRunnable());
        } else {
            ctx.getOutputBuffer().append(versionableName);
        }
    }

    /**
     * Returns the name of the first unmodified info found for the context, component and
     * versionable, or null when there is none, which makes end fall back to the link text.
     */
    protected String guessNameUsingMetadata(VersionableMemento memento, IProgressMonitor mon) throws FileSystemException {
        IContextHandle wsHandle = memento.getContextHandle();
        IComponentHandle cHandle = memento.getComponent();
        IVersionableHandle ver = memento.getHandle();

        Collection<IUnmodifiedInfo> allLoaded = SharingManager.getInstance().findUnmodifiedInfoFor(wsHandle, cHandle, ver, mon);

        for (Iterator iterator = allLoaded.iterator(); iterator.hasNext();) {
            IUnmodifiedInfo info = (IUnmodifiedInfo) iterator.next();
            return info.getName();
        }
        return null;
    }

    @Override
    public void showClickResult(final VersionableMemento memento, final IWorkbenchWindow window, SubMonitor monitor)
            throws FileSystemException {
        // Starts with five units; the count is reset once the number of shareables is known.
        monitor= SubMonitor.convert(monitor, 5);
        monitor.setTaskName(Messages.VersionableLinkDetailHandler_FILE_OPEN_PROGRESS_MESSAGE);

        final Shell shell = window.getShell();
        // Without a live shell there is no window to open an editor in, so the click does nothing.
        if (shell == null || shell.isDisposed()) {
            return;
        }
        IComponentHandle cHandle = memento.getComponent();
        // Always built as a file handle; its state id, null when the tag had no state, decides
        // below whether the repository fallback runs.
        final IFileItemHandle ver = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(memento.uuid, memento.state);

        // Clicks are acted on only for workspace contexts; any other context type does nothing.
        if (memento.contextType== ContextType.WORKSPACE) {
            IWorkspaceHandle wsHandle = memento.getWorkspaceHandle();

            Collection<IShareable> shareables = findShareables(memento, monitor);
            ArrayList<IFile> files = new ArrayList<IFile>(shareables.size());
            monitor.setWorkRemaining(shareables.size()*2);
            for (IShareable shareable : shareables) {
                // Shareables that do not adapt to an Eclipse IFile are left out of the list.
                IFile file = (IFile)shareable.getAdapter(IFile.class);
                if (file!=null) {
                    files.add(file);
                }
            }
            if (files.size()==1) {
                openFile(window,files.get(0));
                return;
            }
            if (files.size()>1) {
                openFiles(window, files);
                return;
            }

            // With no loaded file, the exact state is opened from the repository through a wrapper
            // named by the link text; without a state id nothing opens.
            if (ver.getStateId() != null) {
                ITeamRepository repo = memento.getRepository();
                final FileItemWrapper fiw = new FileItemWrapper(new StateId(ver), memento.linkText.toString(), WorkspaceNamespace.create(repo, wsHandle, cHandle));
                final IWorkbenchPage page = findWorkbenchPage(window);
                if (page == null) {
                    StatusUtil.log("com.ibm.team.filesystem.ide.ui", "Could not find page"); //$NON-NLS-1$ //$NON-NLS-2$
                    return;
                }
                // syncExec runs the editor opening on the display's UI thread and blocks until it
                // finishes.
                shell.getDisplay().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        UIContext context = UIContext.createPageContext(shell, page);
                        PartUtil.openEditor(context, fiw);
                    }
                });
            }
        }
    }

    /**
     * Picks the narrowest lookup the memento allows: the versionable alone when there is no
     * component, within the component when there is no context, and within both otherwise.
     */
    protected Collection<IShareable> findShareables(VersionableMemento memento, IProgressMonitor progress) throws FileSystemException {
        SubMonitor monitor = SubMonitor.convert(progress,3);
        IContextHandle wsHandle = memento.getContextHandle();
        IComponentHandle cHandle = memento.getComponent();
        IVersionableHandle ver = memento.getHandle();

        Collection<IShareable> shareables;
        ISharingManager sharingManager = FileSystemCore.getSharingManager();
        if (cHandle == null) {
            shareables = sharingManager.findShareables(ver, monitor.newChild(1));
        } else if (wsHandle == null) {
            shareables = sharingManager.findShareables(cHandle, ver, monitor.newChild(1));
        } else {
            shareables = sharingManager.findShareables(wsHandle, cHandle, ver, monitor.newChild(1));
        }
        monitor.done();
        return shareables;
    }

    /**
     * The editor opens later on the UI thread via asyncExec; a missing page skips it, and a
     * PartInitException is logged.
     */
    private void openFile(IWorkbenchWindow window,final IFile file) {
        final IWorkbenchPage page = findWorkbenchPage(window);
        if (page != null) {
            Shell shell = window.getShell();
            Display display = shell.getDisplay();
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    try {
                        IDE.openEditor(page, file);
                    } catch (PartInitException e) {
                        StatusUtil.log(UiPlugin.getDefault(), e);
                    }
                }
            });
        }
    }

    /**
     * Shows a selection dialog over the loaded copies and opens each chosen file through openFile;
     * cancelling opens nothing.
     */
    private void openFiles(IWorkbenchWindow window, List<IFile> files) {
        final IWorkbenchPage page = findWorkbenchPage(window);
        if (page != null) {
            Shell shell = window.getShell();
            ListSelectionDialog dialog = new AbstractFileAdvisorDetailProvider.FileSelectionDialog(shell, files);
            dialog.setTitle(Messages.AbstractFileAdvisorDetailProvider_3);
            if (dialog.open() == Window.OK) {
                Object[] selectedFiles = dialog.getResult();
                for (int i = 0; i < selectedFiles.length; i++) {
                    openFile(window, (IFile) selectedFiles[i]);
                }
            }
        }
    }
}
