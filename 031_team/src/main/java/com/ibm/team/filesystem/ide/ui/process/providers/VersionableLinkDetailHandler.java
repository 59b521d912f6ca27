/*
 * Parses versionable link tags into mementos, renders them as a hyperlink or as plain text, and
 * opens the referenced file when a link is clicked. start reads the uuid, the optional state, the
 * resource type and the make-content flag, and that flag tells the context that a long operation
 * is needed. end then picks a display name from the loaded copies, from unmodified metadata or
 * from the link text, and writes a hyperlink only for files. showClickResult acts only on
 * workspace contexts. It opens the single loaded local file, lets the user choose among several,
 * or opens the stored version in an editor. end and showClickResult both call findShareables,
 * which picks its lookup scope from the handles the memento carries.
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
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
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
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.ide.IDE;
import org.xml.sax.Attributes;

/**
 * Handles versionable links from a teamdetail href
 */
public class VersionableLinkDetailHandler extends AbstractLinkDetailHandler<VersionableMemento> {

    /**
     * Lookup from etype strings of the form "<namespace URI> <type name>" to resource types; it is
     * static and is filled the first time findType sees an etype attribute.
     */
    private static Map<String, ResourceType> eTypeMap = null;

    public VersionableLinkDetailHandler() {
    }

    @Override
    public ITagMemento start(ITagDetailHandlerContext ctx, String uri, String localName, String qName, Attributes attr) {
        VersionableMemento m = new VersionableMemento(this);
        m.uuid = UUID.valueOf(attr.getValue("uuid")); //$NON-NLS-1$
        // The state attribute is optional, and when it is absent this method leaves the memento's
        // state unset.
        String value = attr.getValue("state"); //$NON-NLS-1$
        if (value != null) {
            m.state = UUID.valueOf(value);
        }
        m.type = findType(attr);
        // Any value of make-content, even an empty one, switches end to deriving the name from
        // local metadata, and the context is flagged because that involves sharing lookups.
        m.useNameFromMetadata = attr.getValue("make-content") != null; //$NON-NLS-1$
        if (m.useNameFromMetadata) {
            ctx.markRequiringLongOp();
        }
        m.extract(attr);

        return m;
    }

    /**
     * The "type" attribute wins when it holds "file", "directory" or "symlink"; otherwise the
     * etype is looked up in eTypeMap. For example, type="directory" gives FOLDER, while
     * type="other" with no etype gives null, which end renders as plain text.
     */
    private synchronized ResourceType findType(Attributes attr) {
        String typeAttr = attr.getValue("type"); //$NON-NLS-1$
        if (typeAttr != null) {
            if ("file".equals(typeAttr)) { //$NON-NLS-1$
                return ResourceType.FILE;
            }
            if ("directory".equals(typeAttr)) { //$NON-NLS-1$
                return ResourceType.FOLDER;
            }
            if ("symlink".equals(typeAttr)) { //$NON-NLS-1$
                return ResourceType.SYMBOLIC_LINK;
            }
        }
        typeAttr = attr.getValue("etype"); //$NON-NLS-1$
        if (typeAttr != null) {
            if (eTypeMap == null) {
                eTypeMap = new HashMap<String, ResourceType>();
                eTypeMap.put(IFileItem.ITEM_TYPE.getNamespaceURI() + " " + IFileItem.ITEM_TYPE.getName(), ResourceType.FILE); //$NON-NLS-1$
                eTypeMap.put(IFolder.ITEM_TYPE.getNamespaceURI() + " " + IFolder.ITEM_TYPE.getName(), ResourceType.FOLDER); //$NON-NLS-1$
                eTypeMap.put(ISymbolicLink.ITEM_TYPE.getNamespaceURI() + " " + ISymbolicLink.ITEM_TYPE.getName(), ResourceType.SYMBOLIC_LINK); //$NON-NLS-1$

                // Handle type names under these namespace prefixes are accepted as etype keys as
                // well.
                eTypeMap.put("com.ibm.team.filesystem " + FilesystemPackage.eINSTANCE.getFileItemHandle().getName(), ResourceType.FILE); //$NON-NLS-1$
                eTypeMap.put("com.ibm.team.scm " + ScmPackage.eINSTANCE.getFolderHandle().getName(), ResourceType.FILE); //$NON-NLS-1$
                eTypeMap.put("com.ibm.team.filesystem " + FilesystemPackage.eINSTANCE.getSymbolicLinkHandle().getName(), ResourceType.FILE); //$NON-NLS-1$
            }
            ResourceType type = eTypeMap.get(typeAttr);
            if (type != null) {
                return type;
            }
        }
        return null;
    }

    @Override
    public void end(ITagDetailHandlerContext ctx, VersionableMemento memento) {
        String versionableName = null;
        // Metadata naming needs a progress monitor from the context; without one the link text is
        // always used.
        if (memento.useNameFromMetadata && ctx.getProgressMonitor() != null) {
            // The handler explicitly requested a name using the metadata
            // instead of the HTML content provided by the author.
            try {
                Collection<IShareable> shareables = findShareables(memento, ctx.getProgressMonitor());
                if (shareables.size() == 1) {
                    versionableName = shareables.iterator().next().getLocalPath().getName();
                }

                // If we only have one element in the list, or all the names match
                // lets use the name.
                if (shareables.size() > 0) {
                    // A name is kept only if every loaded copy has the same local name. Two copies
                    // both named "Foo.java" give "Foo.java", while "A.java" and "B.java" give
                    // null, so the link text is used instead.
                    String candidateName = null;
                    for (IShareable shareable : shareables) {
                        if (candidateName == null) {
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
                // When nothing is loaded locally, the unmodified metadata may still record the
                // file's name.
                if (shareables.size() == 0 && mon != null) {
                    // Nothing is loaded; try to find the local name of this file using the unmodified metadata.
                    versionableName = guessNameUsingMetadata(memento, mon);
                }
            } catch (FileSystemException e) {
                // A lookup failure is only logged, and rendering goes on with the link text.
                LoggingHelper.log("com.ibm.team.filesystem.ide.ui", e); //$NON-NLS-1$
            }
        }

        if (versionableName == null) {
            versionableName = memento.linkText.toString();
        }

        // Only files get a hyperlink carrying the click runnable; folders, symbolic links and
        // unknown types are written as plain text.
        if (memento.type == ResourceType.FILE) {
            ctx.getLinkWriter().writeHyperlink(versionableName, "", ctx.getOutputBuffer(), memento.getRunnable()); //$NON-NLS-1$
        } else {
            ctx.getOutputBuffer().append(versionableName);
        }
    }

    /**
     * This method tries to retrieve the local name by looking at unmodified info where the version handle is available.
     * Returns the name of the first unmodified info found, or <code>null</code>.
     */
    protected String guessNameUsingMetadata(VersionableMemento v, IProgressMonitor mon) throws FileSystemException {
        IContextHandle wsHandle = v.getContextHandle();
        IComponentHandle cHandle = v.getComponent();
        IVersionableHandle ver = v.getHandle();

        // All three handles are required. The loop returns on its first element, so the first
        // unmodified info found decides the name, and an empty result gives null.
        if (wsHandle != null && cHandle != null && ver != null) {
            Collection<IUnmodifiedInfo> allLoaded = SharingManager.getInstance().findUnmodifiedInfoFor(wsHandle, cHandle, ver, mon);
            for (Iterator iterator = allLoaded.iterator(); iterator.hasNext();) {
                IUnmodifiedInfo info = (IUnmodifiedInfo) iterator.next();
                return info.getName();

            }
        }
        return null;
    }

    @Override
    public void showClickResult(VersionableMemento m, final IWorkbenchWindow window, SubMonitor monitor) throws FileSystemException {
        // The monitor starts with 5 units of work; setWorkRemaining later resets this to two units
        // per shareable once their count is known.
        monitor = SubMonitor.convert(monitor, 5);
        monitor.setTaskName(Messages.VersionableLinkDetailHandler_FILE_OPEN_PROGRESS_MESSAGE);
        final Shell shell = window.getShell();
        // A missing or disposed shell leaves nothing to show UI on, so the click is ignored.
        if (shell == null || shell.isDisposed()) {
            return;
        }

        IComponentHandle cHandle = m.getComponent();
        // The handle combines the link's uuid and state; it is used only when no local file is
        // found.
        IFileItemHandle ver = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(m.uuid, m.state);
        // Only workspace contexts are handled, and for any other context type the click does
        // nothing.
        if (m.contextType == ContextType.WORKSPACE) {
            final IWorkspaceHandle wsHandle = m.getWorkspaceHandle();
            Collection<IShareable> shareables = findShareables(m, monitor);
            ArrayList<IFile> files = new ArrayList<IFile>(shareables.size());
            monitor.setWorkRemaining(shareables.size() * 2);
            for (IShareable shareable : shareables) {
                // Shareables that do not adapt to IFile, such as folders, are skipped.
                IFile file = (IFile) shareable.getAdapter(IFile.class);
                if (file != null) {
                    files.add(file);
                }
            }
            // One local file opens directly, several open a selection dialog, and none falls back
            // to opening the stored version.
            if (files.size() == 1) {
                openFile(window, files.get(0));
            } else if (files.size() > 1) {
                openFiles(window, files);
            } else {
                // open up an editor using the version information
                if (ver.getStateId() != null) {
                    ITeamRepository repo = m.getRepository();
                    // The link text becomes the editor's file name, and the namespace ties the
                    // version to the memento's workspace and component.
                    final FileItemWrapper fiw = new FileItemWrapper(new StateId(ver), m.linkText.toString(), WorkspaceNamespace.create(repo, wsHandle, cHandle));
                    final IWorkbenchPage page = findWorkbenchPage(window);
                    if (page == null) {
                        StatusUtil.log("com.ibm.team.filesystem.ide.ui", "Could not find page"); //$NON-NLS-1$ //$NON-NLS-2$
                        return;
                    }
                    // syncExec blocks until the editor has been opened on the UI thread.
                    shell.getDisplay().syncExec(new Runnable() {

                        public void run() {
                            UIContext context = UIContext.createPageContext(shell, page);
                            PartUtil.openEditor(context, fiw);
                        }
                    });
                } else {
                    shell.getDisplay().syncExec(new Runnable() {

                        public void run() {
                            MessageDialogFactory.showMessage(shell, Messages.VersionableLinkDetailHandler_MissingFileTitle, 2,
                                    Messages.VersionableLinkDetailHandler_MissingFileMessage);
                        }
                    });
                }
            }
        }
    }

    /**
     * The scope narrows with the handles present. With no component, the search uses only the
     * versionable; with a component but no context, it searches within that component; with both,
     * it searches within that context and component.
     */
    protected Collection<IShareable> findShareables(VersionableMemento m, IProgressMonitor progress) throws FileSystemException {
        final SubMonitor monitor = SubMonitor.convert(progress, 3);
        IContextHandle wsHandle = m.getContextHandle();
        IComponentHandle cHandle = m.getComponent();
        IVersionableHandle ver = m.getHandle();

        Collection<IShareable> shareables;
        ISharingManager sharingManager = FileSystemCore.getSharingManager();
        if (cHandle == null) {
            shareables = sharingManager.findShareables(ver, monitor.newChild(1));
        } else if (wsHandle == null) {
            shareables = sharingManager.findShareables(cHandle, ver, monitor.newChild(1));
        } else {
            shareables = sharingManager.findShareables(wsHandle, cHandle, ver, monitor.newChild(1));
        }
        // Only one of the three units is consumed by the lookup, and done completes the rest.
        monitor.done();

        return shareables;
    }

    /**
     * The editor opens asynchronously on the UI thread, and if no page is found nothing happens.
     */
    private void openFile(IWorkbenchWindow window, final IFile file) {
        final IWorkbenchPage page = findWorkbenchPage(window);
        if (page != null) {
            window.getShell().getDisplay().asyncExec(new Runnable() {

                public void run() {
                    try {
                        IDE.openEditor(page, file);
                    } catch (PartInitException e) {
                        // Open failures occur after this method has returned, so they can only be
                        // logged.
                        StatusUtil.log(UiPlugin.getDefault(), e);
                    }
                }
            });
        }
    }

    private void openFiles(IWorkbenchWindow window, List<IFile> files) {
        final IWorkbenchPage page = findWorkbenchPage(window);
        if (page == null) {
            return;
        }
        ListSelectionDialog dialog = new AbstractFileAdvisorDetailProvider.FileSelectionDialog(window.getShell(), files);
        dialog.setTitle(Messages.AbstractFileAdvisorDetailProvider_3);
        // Files are opened only when the dialog ends with OK, each one through openFile, and
        // cancelling opens nothing.
        if (dialog.open() == IDialogConstants.OK_ID) {
            Object[] selectedFiles = dialog.getResult();
            for (int i = 0; i < selectedFiles.length; i++) {
                openFile(window, (IFile) selectedFiles[i]);
            }
        }
    }
}
