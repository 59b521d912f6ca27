/*
 * Opens a compare editor for the first selected remote change summary. run filters out summaries
 * it cannot open and shows a path message for one change-type combination. Otherwise it queues a
 * repository job that builds a CompareEditorInput in one of two ways. If a local shareable's
 * remote matches the change's after state, the local file is compared with the change's initial
 * state. If not, a file change is built from the summary. The job then hands the input back to the
 * UI display to open it, reusing an existing editor where allowed, and tells the optional
 * listener. The static helpers choose and reuse editors, build path strings and test whether a
 * change can be opened.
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
import com.ibm.team.filesystem.rcp.ui.internal.RcpUiPlugin;
import com.ibm.team.filesystem.rcp.ui.internal.compare.AbstractCompareEditorInput;
import com.ibm.team.filesystem.rcp.ui.internal.compare.FileChangeEditorInput;
import com.ibm.team.filesystem.rcp.ui.internal.compare.FileStateComputer;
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
import com.ibm.team.scm.common.IChangeSet;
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
import org.eclipse.jface.preference.IPreferenceStore;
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
	private static final String TEAM_UI_BUNDLE_ID = "org.eclipse.team.ui"; //$NON-NLS-1$
	/**
	 * This key is read from the Team UI bundle's instance scope by isReuseOpenEditor.
	 */
	private static final String REUSE_OPEN_COMPARE_EDITORS_PREFERENCE = "org.eclipse.team.ui.reuse_open_compare_editors"; //$NON-NLS-1$
	
	private IWorkbenchPage workbenchPage;
	private ISelection selection;
	/**
	 * listener may be null. editor may be null, in which case a reusable editor is searched for
	 * when opening. After each open with a listener, editor is replaced by the editor that shows
	 * the new input.
	 */
	private ICompareEditorListener listener;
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
	 * Only a StructuredSelection whose first element is an IRemoteChangeSummary is handled; every
	 * other element and selection type is ignored.
	 */
	public void run() {
		if (this.selection instanceof StructuredSelection) {
			StructuredSelection ss = (StructuredSelection) selection;
			Object firstElement = ss.getFirstElement();
			if (firstElement instanceof IRemoteChangeSummary) {
				final IRemoteChangeSummary change = (IRemoteChangeSummary) firstElement;
				
				if (!isOpenable(change)) return;
				
				IChangeSummary changeSummary = change.getChangeSummary();
				// For this flag combination no compare is opened; the user only gets an
				// information box naming the new and old paths.
				if (changeSummary.isChangeType(8) && !changeSummary.isChangeType(4)) {
	                String oldPath = getPathString(changeSummary, true);
	                String newPath = getPathString(changeSummary, false);
	                
	                MessageBox messageBox = new MessageBox(this.workbenchPage.getActivePart().getSite().getShell(), SWT.ICON_INFORMATION | SWT.OK);
	                messageBox.setText(Messages.OpenInCompareAction_0);
	                messageBox.setMessage(NLS.bind(Messages.OpenInCompareAction_1, newPath, oldPath));
	                messageBox.open();
	                return;
				}
				
				ITeamRepository repo = change.getActivity().getActivitySource().getModel().localTeamRepository();
				// The plain JobRunner is replaced by one tied to the active part's site when the
				// page has an active part.
				IOperationRunner runner =  new JobRunner(true);
				if (this.workbenchPage != null) {
					IWorkbenchPart part = this.workbenchPage.getActivePart();
					if (part != null) {
						runner = new PartSiteJobRunner(part.getSite(), true);
					}
				}
				// The display is taken on the thread that runs the action, so the job can post the
				// editor opening back to it.
				final Display display = Display.getCurrent();
				runner.enqueue(
						Messages.OpenInCompareAction_2,
						new RepositoryOperation(repo) {
							public void repositoryRun(IProgressMonitor monitor, final IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
								// Progress is split 10 units for the shareable lookup and 90 for
								// building the file state or change.
								SubMonitor progress = SubMonitor.convert(monitor, 100);
								IShareable shareable = findShareableWithMatchingRemote(change, progress.newChild(10));
								final CompareEditorInput input;
								// This branch compares the local shareable with the change's
								// initial state. The right label names the file, its version id
								// and the workspace connection, and it is set only when a local
								// connection exists.
								if (shareable != null) {
									boolean getVersionIds = FileStateComputer.showVersionIdForCompare();
									FileState fileState = FileChangeFactory.createFromRemoteSummary(change, false, getVersionIds, progress.newChild(90)).getInitial();
									String customRightLabel = null;
									IWorkspaceConnection connection = change.getActivity().getActivitySource().getModel().getWorkspaceSyncContext().getLocal();
									if (connection != null) {
										customRightLabel = CompareWithAction.computeRemoteFilenameWithVersionId(fileState.getPath().getName(), getVersionId(fileState), connection.getName());
									}
									input = DelegatingSaveableCompareEditorInput.createInput(workbenchPage, shareable, fileState, customRightLabel, false);
								} else {
									boolean getVersionIds = FileStateComputer.showVersionIdForCompare();
									// Only the first change built from the single summary is used;
									// an empty result leaves input null.
									Collection<FileChange> changes = ConfigurationChangeFactory.createChangeForSummaries(Collections.singletonList(change), false, getVersionIds, progress.newChild(90)).getChanges();
									final FileChange fileChange;
									if (!changes.isEmpty()) {
										fileChange = changes.iterator().next();
										FileChangeEditorInput fileChangeEditorInput = FileChangeEditorInput.createFrom(fileChange);
										fileChangeEditorInput.setLabels(Messages.OpenInCompareAction_5, NLS.bind(Messages.OpenInCompareAction_6, change.getActivity().getActivitySource().getName()));
										input = fileChangeEditorInput;
									} else {
										input = null;
									}
								}
								// Opening the editor and showing dialogs must happen on the UI
								// thread, so this work runs on the captured display.
								SWTUtil.greedyExec(display, new Runnable() {
									public void run() {
										if (input != null) {
											openCompareEditor(input, workbenchPage, editor);
											if(listener != null) {
												listener.created(input);												
												// The editor showing the new input is looked up and
												// stored, so the listener and later runs work with
												// that editor.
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

	/**
	 * Returns "" when the compare version-id preference is off or fileState is null. Otherwise it
	 * returns the long id when the repository-id preference is set, and the short id if not.
	 */
	private String getVersionId(FileState fileState) {
		IPreferenceStore store = RcpUiPlugin.getDefault().getPreferenceStore();;
		boolean showLongIdentifier = store.getBoolean("pref_show_version_identifiers_repository_id"); //$NON-NLS-1$
		if (!showVersionIdForCompare() || fileState == null) {
			return ""; //$NON-NLS-1$
		}
		if (showLongIdentifier) {
			return fileState.getLongVersionId();
		}
		return fileState.getShortVersionId();
	}

	/**
	 * Only outgoing summaries whose change set is active are looked up. The shareable is returned
	 * only if its remote state id equals the summary's after state. Any exception, or any
	 * mismatch, gives null, which makes run build the input from the summary instead.
	 */
	private IShareable findShareableWithMatchingRemote(IRemoteChangeSummary change, SubMonitor progress) {
		progress.setWorkRemaining(10);
		IChangeSet changeSet = change.getActivity().getChangeSet();
		if (change instanceof IOutgoingRemoteChangeSummary && changeSet != null && changeSet.isActive()) {
			try {
				IShareable shareable = ComponentSyncUtil.findShareable(change, progress.newChild(5));
				if (shareable == null) return null;
				IVersionableHandle remote = shareable.getRemote(progress.newChild(5));
				if (remote != null && remote.sameStateId(change.getChangeSummary().afterState())) {
					return shareable;
				}
				return null;
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns the editor it found, which is null when a new editor had to be opened.
	 */
	public static IReusableEditor openCompareEditor(CompareEditorInput input,
			IWorkbenchPage page) {
		IReusableEditor editor= findReusableEditor(input, page);
		internalOpenCompareEditor(input, page, editor);
		return editor;
	}

	/**
	 * The first pass returns an editor already showing an equal input. The second pass runs only
	 * when the Team UI reuse preference is on, and it returns the first non-dirty reusable editor
	 * with a compare input. getEditor(false) does not restore editors, so editors that are not yet
	 * restored are skipped.
	 */
	public static IReusableEditor findReusableEditor(
			CompareEditorInput input, IWorkbenchPage page) {
		IEditorReference[] editorRefs= page.getEditorReferences();
        for (int i= 0; i < editorRefs.length; i++) {
        	IEditorPart part = editorRefs[i].getEditor(false);
        	if (part instanceof IReusableEditor) {
        		IReusableEditor re = (IReusableEditor) part;
				if (input.equals(re.getEditorInput())) {
        			return re;
        		}
        	}
        }
        if (isReuseOpenEditor()) {
            for (int i= 0; i < editorRefs.length; i++) {
				IEditorPart part= editorRefs[i].getEditor(false);
                if (part != null && part instanceof IReusableEditor && !part.isDirty() && isCompatibleInput(part.getEditorInput())) {
                    return (IReusableEditor) part;
                }
            }
        }
		return null;
	}

	private static boolean isCompatibleInput(IEditorInput editorInput) {
		if (editorInput instanceof AbstractCompareEditorInput) {
			return true;
		}
		if (editorInput instanceof DelegatingSaveableCompareEditorInput) {
			return true;
		}
		return false;
	}

	private static boolean isReuseOpenEditor() {
        IPreferenceStore preferences = new ScopedPreferenceStore(new InstanceScope(), TEAM_UI_BUNDLE_ID);
        return preferences.getBoolean(REUSE_OPEN_COMPARE_EDITORS_PREFERENCE);
	}
	
	/**
	 * An editor given by the caller takes priority; a search happens only when it is null.
	 */
	public static void openCompareEditor(CompareEditorInput input,
			IWorkbenchPage page, IReusableEditor editor) {
		if (editor == null) {
			editor = findReusableEditor(input, page);
		}
		internalOpenCompareEditor(input, page, editor);
	}
	
	/**
	 * Does nothing when page or input is null. An editor is reused only if it is neither dirty nor
	 * pinned. If it already shows an equal input it is just shown; otherwise its input is swapped.
	 * A dirty or pinned editor, or no editor, leads to a new compare editor.
	 */
	private static void internalOpenCompareEditor(CompareEditorInput input,
			IWorkbenchPage page, IReusableEditor editor) {
		if (page == null) return;
		if (input == null) return;
		
		if(editor != null) {
			IEditorReference editorReference = EditorUtils.getEditorReference(editor, page);
			if (!editorReference.isDirty() && !editorReference.isPinned()) {
				IEditorInput otherInput = editor.getEditorInput();
				if (otherInput.equals(input)) {
					showEditor(page, editor);
				} else {
					CompareUI.reuseCompareEditor(input, editor);
					showEditor(page, editor);
				}
			} else {
				CompareUI.openCompareEditorOnPage(input, page);
			}
		} else {
			CompareUI.openCompareEditorOnPage(input, page);
		}
	}
	
	private static void showEditor(final IWorkbenchPage page, final IReusableEditor editor) {
		// OpenStrategy decides whether the editor gets focus or is only brought to the top.
		Display.getDefault().syncExec(new Runnable(){
			public void run(){
				if(OpenStrategy.activateOnOpen()){
					page.activate(editor);
				}else{
					page.bringToTop(editor);
				}
			}
		});
	}

    public static IPath getPath(IChangeSummary changeSummary, boolean beforeState) {
        return Path.fromOSString(getPathString(changeSummary, beforeState));
    }

    /**
     * Joins the segments, each with a leading '/'; for example {"src", "A.java"} becomes
     * "/src/A.java", and an empty hint gives "". For the after state, a null new path hint falls
     * back to the original hint.
     */
    public static String getPathString(IChangeSummary changeSummary, boolean beforeState) {
        String[] pathHint;
        if (beforeState) {
            pathHint = changeSummary.getPathHint();
        } else {
            pathHint= changeSummary.getNewPathHint();
            if(pathHint == null) {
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
	 * Anything that is not a folder can be opened; a folder can be opened only if the summary has
	 * one of the listed change flags. A null summary cannot be opened.
	 */
	public static boolean isOpenable(IRemoteChangeSummary change) {
		IChangeSummary changeSummary = change.getChangeSummary();
		if (changeSummary != null 
                && (!(changeSummary.item() instanceof IFolderHandle)
					|| changeSummary.isModificationChange(16) 
					|| changeSummary.isChangeType(1)
					|| changeSummary.isChangeType(2))) {
			
			return true;
		}
		return false;
	}

	public static boolean showVersionIdForCompare() {
		IPreferenceStore store = RcpUiPlugin.getDefault().getPreferenceStore();
		return store.getBoolean("pref_show_version_identifiers_compare"); //$NON-NLS-1$
	}
}
