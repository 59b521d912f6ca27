/*
 * Opens an Eclipse compare editor for the first element of a selection when that element is an
 * openable IRemoteChangeSummary. A change that matches the rename condition only shows a message
 * box with the new and old paths. Otherwise an operation is queued on a job runner, preferably one
 * bound to the active part's site. In the background it tries to find a local shareable whose
 * remote state equals the change's after state. If one is found, the input compares that shareable
 * with the change's initial file state; otherwise the input is built from a FileChange created
 * from the summary. On the captured display, the static helpers then reuse a suitable open compare
 * editor or open a new one, and an optional listener is told about the input and editor.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.ide.ui.internal.compare.DelegatingSaveableCompareEditorInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ConfigurationChangeFactory;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.FileChangeFactory;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.ui.internal.compare.AbstractCompareEditorInput;
import com.ibm.team.filesystem.rcp.ui.internal.compare.FileChangeEditorInput;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.patches.actions.CompareWithAction;
import com.ibm.team.internal.filesystem.ui.util.EditorUtils;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.parts.PartSiteJobRunner;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.OpenStrategy;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class OpenInCompareAction extends Action {
    
    /**
     * Preference qualifier under which the Team UI bundle stores its compare editor settings.
     */
    private static final String TEAM_UI_BUNDLE_ID = "org.eclipse.team.ui"; //$NON-NLS-1$
    
    /**
     * Boolean Team UI preference key; when it is true, any clean compatible compare editor can be
     * reused for a new input.
     */
    private static final String REUSE_OPEN_COMPARE_EDITORS_PREFERENCE = TEAM_UI_BUNDLE_ID + ".reuse_open_compare_editors"; //$NON-NLS-1$
    
    private IWorkbenchPage workbenchPage;
    private ISelection selection;
    /**
     * Optional callback; it is notified with each new input and the editor that shows it, and
     * stays null when the two-argument constructor is used.
     */
    private ICompareEditorListener listener;
    /**
     * Editor preferred for showing the result. After an open it is replaced with whatever editor
     * the page finds for the input, but only when a listener is present.
     */
    private IReusableEditor editor;
    
    public OpenInCompareAction(IWorkbenchPage page, ISelection selection, IReusableEditor editor, ICompareEditorListener listener) {
        this.selection = selection;
        this.workbenchPage = page;
        this.editor = editor;
        this.listener = listener;
    }
    
    public OpenInCompareAction(IWorkbenchPage workbenchPage, ISelection selection) {
        this(workbenchPage, selection, null, null);
    }
    
    /**
     * Only a StructuredSelection is handled, and only its first element is used; anything else
     * makes run a no-op.
     */
    public void run() {
        if (selection instanceof StructuredSelection) {
            StructuredSelection ss = (StructuredSelection)selection;
            Object firstElement = ss.getFirstElement();
            if (firstElement instanceof IRemoteChangeSummary) {
                final IRemoteChangeSummary change = (IRemoteChangeSummary)firstElement;
                if (isOpenable(change)) {
                    // For a pure rename, show the old and new paths instead of opening a compare editor
                    IChangeSummary changeSummary = change.getChangeSummary();
                    if (changeSummary.isChangeType(8) && !changeSummary.isChangeType(4)) {
                        String oldPath = getPathString(changeSummary, true);
                        String newPath = getPathString(changeSummary, false);
                        MessageBox messageBox = new MessageBox(workbenchPage.getActivePart().getSite().getShell(), SWT.ICON_INFORMATION | SWT.OK);
                        messageBox.setText(Messages.OpenInCompareAction_0);
                        // The message is bound with the new path first and the old path second,
                        // and the compare editor is not opened.
                        messageBox.setMessage(NLS.bind(Messages.OpenInCompareAction_1, newPath, oldPath));
                        messageBox.open();
                        return;
                    }
                    final ITeamRepository repo = change.getActivity().getActivitySource().getModel().localTeamRepository();
                    // The default runner is a plain JobRunner; when a page with an active part
                    // exists, it is replaced by a runner bound to that part's site.
                    IOperationRunner runner = new JobRunner(true);
                    if(workbenchPage != null){
                        IWorkbenchPart part = workbenchPage.getActivePart();
                        if(part != null){
                            runner = new PartSiteJobRunner(part.getSite(), true);
                        }
                    }
                    // The display is captured before queuing because the operation later posts the
                    // editor opening back to it; Display.getCurrent returns null on a thread that
                    // has no display.
                    final Display display = Display.getCurrent();
                    runner.enqueue(Messages.OpenInCompareAction_2, new RepositoryOperation(repo) {
                        public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException,
                                OperationFailedException {
                            int stepsTotal = 100;
                            // Of the 100 progress units, 10 go to the shareable lookup and 90 to
                            // building either the file state or the file change; only one of the
                            // two 90-unit branches runs.
                            SubMonitor progress = SubMonitor.convert(monitor, stepsTotal);
                            final CompareEditorInput input;
                            IShareable shareable = findShareableWithMatchingRemote(change, progress.newChild(10));
                            if (shareable != null) {
                                // The local shareable is compared against the initial state of the
                                // change, so the editor shows the local file opposite the content
                                // from before the change.
                                FileState fileState = FileChangeFactory.createFromRemoteSummary(change, false, progress.newChild(90)).getInitial();
                                String customRightLabel = null;
                                IWorkspaceConnection connection = change.getActivity().getActivitySource().getModel().getWorkspaceSyncContext().getLocal();
                                // A custom right label is only computed when a local workspace
                                // connection exists; otherwise customRightLabel stays null.
                                if (connection != null) {
                                    customRightLabel = CompareWithAction.computeRemoteFilename(fileState.getPath().getName(), connection.getName());
                                }
                                input = DelegatingSaveableCompareEditorInput.createInput(workbenchPage, shareable, fileState, customRightLabel, false);
                            } else {
                                Collection<FileChange> changes = ConfigurationChangeFactory.createChangeForSummaries(
                                        Collections.singletonList(change), false, progress.newChild(90)).getChanges();
                                // An empty change collection leaves the input null, which later
                                // produces an information dialog instead of an editor.
                                if (!changes.isEmpty()) {
                                    // Only the first change in the collection is shown.
                                    FileChange fileChange = changes.iterator().next();
                                    FileChangeEditorInput fileChangeEditorInput = FileChangeEditorInput.createFrom(fileChange);
                                    fileChangeEditorInput.setLabels(Messages.OpenInCompareAction_5,
                                            NLS.bind(Messages.OpenInCompareAction_6, change.getActivity().getActivitySource().getName()));
                                    input = fileChangeEditorInput;
                                } else {
                                    input = null;
                                }
                            }
                        
                            // Opening the editor and showing dialogs happen on the captured
                            // display, after the background work has finished.
                            SWTUtil.greedyExec(display, new Runnable() {

                                public void run() {
                                    if (input != null) {
                                        openCompareEditor(input, workbenchPage, editor);
                                        if(listener != null){
                                            listener.created(input);
                                            // The editor field is refreshed from the page by the
                                            // new input, so the listener and later calls on this
                                            // action use the editor that now shows it.
                                            editor = (IReusableEditor)workbenchPage.findEditor(input);
                                            listener.setEditor(editor);
                                        }
                                    } else {
                                        MessageDialog.openInformation(workbenchPage.getWorkbenchWindow().getShell(), null, Messages.OpenInCompareAction_4); 
                                    }

                                }
                            });
                        }

                    });
                }
            }
        }
    }
    
    /**
     * Returns a shareable only for an outgoing summary whose change set is active, and only when
     * the shareable's remote handle has the same state id as the change's after state. A missing
     * shareable, a missing remote, a mismatched state or any exception all give null.
     * setWorkRemaining resets the child monitor to 10 units, and each of the two lookups gets 5.
     */
    private IShareable findShareableWithMatchingRemote(IRemoteChangeSummary change, SubMonitor progress) {
        int stepsTotal = 10;
        progress.setWorkRemaining(stepsTotal);

        if (change instanceof IOutgoingRemoteChangeSummary &&
            change.getActivity().getChangeSet().isActive()) {
            try {
                IShareable shareable = ComponentSyncUtil.findShareable(change, progress.newChild(5));
                if (shareable == null) {
                    return null;
                }
                IVersionableHandle remote = shareable.getRemote(progress.newChild(5));
                if (remote == null || !remote.sameStateId(change.getChangeSummary().afterState())) {
                    return null;
                }
                return shareable;
            } catch (Exception e) {
                // Any failure means no matching shareable
            }
        }
        return null;
    }
    
    /**
     * Open a compare editor in the specified page for the provided 
     * compare input without prompting the user.
     * 
     * @param input the compare editor input
     * @param page the workbench page
     * @return the editor opened/reused for the input
     */
    public static IReusableEditor openCompareEditor(CompareEditorInput input, IWorkbenchPage page) {
        // Unlike the three-argument overload, this one always searches for a reusable editor and
        // returns it, which may be null when a new editor was opened.
        IReusableEditor editor = findReusableEditor(input, page);
        internalOpenCompareEditor(input, page, editor);
        return editor;
    }

    /**
     * Searches in two passes over editors that are already instantiated; getEditor(false) does not
     * restore editors that are not yet loaded. The first pass returns any reusable editor whose
     * input equals the given one, even if it is dirty. The second pass runs only when the reuse
     * preference is on, and returns the first clean editor whose input is of a compatible compare
     * type.
     */
    public static IReusableEditor findReusableEditor(
            CompareEditorInput input, IWorkbenchPage page) {
        IEditorReference[] editorRefs = page.getEditorReferences();
        for (int i = 0; i < editorRefs.length; i++) {
            IEditorPart part= editorRefs[i].getEditor(false);
            if (part instanceof IReusableEditor) {
                IReusableEditor re = (IReusableEditor) part;
                if (input.equals(re.getEditorInput())) {
                    return re;
                }
            }
        }
        if (isReuseOpenEditor()) {
            for (int i = 0; i < editorRefs.length; i++) {
                IEditorPart part= editorRefs[i].getEditor(false);
                if(part != null && part instanceof IReusableEditor){
                    if(!part.isDirty()){
                        IEditorInput editorInput = part.getEditorInput();
                        if (isCompatibleInput(editorInput)) {
                            return (IReusableEditor)part;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only the two compare input types handled here can be replaced with another input.
     */
    private static boolean isCompatibleInput(IEditorInput editorInput) {
        if (editorInput instanceof AbstractCompareEditorInput ||
                editorInput instanceof DelegatingSaveableCompareEditorInput) {
            return true;
        }
        return false;
    }

    /**
     * A new preference store is created for each call, so the current stored value is read every
     * time.
     */
    private static boolean isReuseOpenEditor(){
        return new ScopedPreferenceStore(new InstanceScope(), TEAM_UI_BUNDLE_ID).getBoolean(REUSE_OPEN_COMPARE_EDITORS_PREFERENCE);
    }

    /**
     * Open a compare editor in the specified page for the provided 
     * compare input.
     * <p>
     * If the given editor is not null, it is used. Otherwise, an editor
     * that is already open in the page may be reused if one is found 
     * for the given input. Otherwise, an editor is created.
     * 
     * @param input the compare editor input
     * @param page the workbench page
     * @param editor an optional editor 
     */
    public static void openCompareEditor(CompareEditorInput input, IWorkbenchPage page, IReusableEditor editor) {
        // A search only happens when the caller supplies no editor; a supplied editor is used as
        // given.
        if (editor == null)
            editor = findReusableEditor(input, page);
        internalOpenCompareEditor(input, page, editor);
    }

    private static void internalOpenCompareEditor(CompareEditorInput input,
            IWorkbenchPage page, IReusableEditor editor) {
        // A null page or a null input makes this a no-op.
        if (page == null || input == null)
            return;
        if (editor != null) {
            IEditorReference editorReference = EditorUtils.getEditorReference(editor, page);
            // A dirty or pinned editor is never replaced, so a separate editor is opened. A clean
            // editor gets the new input only when its current input differs; in both cases the
            // editor is then shown.
            if (editorReference.isDirty() || editorReference.isPinned()) {
                // If the editor is dirty or pinned, open a new editor
                CompareUI.openCompareEditorOnPage(input, page);
            } else {
                IEditorInput otherInput = editor.getEditorInput();
                if (!otherInput.equals(input)) {
                    // Reuse the editor to show the input
                    CompareUI.reuseCompareEditor(input, editor);
                    showEditor(page, editor);
                } else {
                    showEditor(page, editor);
                }
            }
        } else {
            CompareUI.openCompareEditorOnPage(input, page);
        }
    }

    /**
     * syncExec runs on the default display and blocks until the editor has been activated or
     * brought to the top. The workbench open strategy decides which of the two happens.
     */
    private static void showEditor(final IWorkbenchPage page, final IEditorPart reusableEditor) {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                if (OpenStrategy.activateOnOpen()) {
                    page.activate(reusableEditor);
                } else {
                    page.bringToTop(reusableEditor);
                }
            }
        });
    }

    /**
     * Wraps getPathString in an IPath, using the same before-state and after-state rule.
     */
    public static IPath getPath(IChangeSummary changeSummary, boolean beforeState) {
        return Path.fromOSString(getPathString(changeSummary, beforeState));
    }

    /**
     * Joins the path hint segments with a leading slash before each one. For example,
     * ["src","A.java"] becomes "/src/A.java", and an empty array gives "". For the after state,
     * the new path hint is used, falling back to the old one when it is null.
     */
    public static String getPathString(IChangeSummary changeSummary, boolean beforeState) {
        String[] pathHint;
        if (beforeState) {
            pathHint = changeSummary.getPathHint();
        } else {
            pathHint = changeSummary.getNewPathHint();
            if (pathHint == null) {
                pathHint = changeSummary.getPathHint();
            }
        }
        StringBuffer path = new StringBuffer();
        for (int i = 0; i < pathHint.length; i++) {
            path.append('/').append(pathHint[i]);
        }
        return path.toString();
    }

    /**
     * A change is openable when its summary is non-null and either the item is not a folder, or it
     * is a folder whose summary reports modification 16 or change type 1 or 2.
     */
    public static boolean isOpenable(IRemoteChangeSummary change) {
        IChangeSummary changeSummary = change.getChangeSummary();
        if ((changeSummary != null) &&
            (!(changeSummary.item() instanceof IFolderHandle) || 
                (changeSummary.isModificationChange(16) ||
                 changeSummary.isChangeType(1) ||
                 changeSummary.isChangeType(2)
                ))) {
            return true;
        }
        return false;
    }

}
