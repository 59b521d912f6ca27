/*
 * Shows, in a build result editor, a one-line summary of the workspace recorded on the build under
 * the buildWorkspace contribution type. initializeContributionProvider loads that workspace into
 * fWorkspace, and all other methods read the field. The summary shows the workspace's name or a
 * no-workspace message. A loaded workspace also makes the summary a link that opens the workspace
 * editor, and a drag source that carries the workspace as a local selection.
 */
package com.ibm.team.build.internal.ui.scm;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.filesystem.ui.views.TeamPlaceEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.scm.common.IWorkspace;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;

/**
 * A presenter for showing information about a workspace associated with the build result that is 
 * being visualized.  This is intended to be shown in a viewer that shows contributions 
 */
public class WorkspaceContributionProvider extends AbstractBuildResultContributionProvider {

	/**
	 * Null before initialization, and also when there is no contribution or the recorded workspace
	 * cannot be found.
	 */
	private IWorkspace fWorkspace;
	
	public WorkspaceContributionProvider(
			FormEditor buildEditor, String id, IBuildResultContext context) {
		super(buildEditor, id, context);
	}

	public void initializeContributionProvider(IProgressMonitor monitor)
			throws Exception {
		// Reset first, so that a repeated initialization cannot keep a workspace from an earlier
		// run.
		fWorkspace = null;
		ITeamRepository repository = getBuildResultContext().getTeamRepository();
		IBuildResultContribution[] contributions = getContributions();
		if (contributions.length > 0) {
			try {
				// Only the first contribution is fetched, with the DEFAULT flag. Unlike the
				// snapshot provider, a missing item is not told apart from a missing contribution,
				// so both cases show the no-workspace text.
				fWorkspace = (IWorkspace) repository.itemManager().fetchCompleteItem(
						contributions[0].getExtendedContribution(), IItemManager.DEFAULT, monitor);
			} catch (ItemNotFoundException e) {
				// shown as no workspace
			}
		}
	}

	public BuildStatus getStatus() {
		return BuildStatus.INFO;
	}

	public String getSummaryText() {
		if (fWorkspace == null) {
			return Messages.WorkspaceContributionProvider_NO_WORKSPACE;
		} else {
			return fWorkspace.getName();
		}
	}
	
	public boolean isSummaryLink() {
		// Only a loaded workspace makes the summary clickable.
		if (fWorkspace == null) {
			return false;
		} else {
			return true;
		}
	}	
	
	public void summaryLinkActivated() {
		final IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		// If there is no active window or page, the click is dropped silently.
		if (window == null)
			return;
		IWorkbenchPage page = window.getActivePage();
		if (page == null)
			return;
		// The workspace is wrapped the same way as for dragging before the team place editor opens
		// it.
		TeamPlacePart2.open(page, TeamPlaceEditorInput.newForEdit(AbstractPlaceWrapper.newWrapper(fWorkspace)));
	}
	
	
	public DragSourceAdapter getSummaryLinkDragAdapter() {
		// Remains null when no workspace was loaded, so the summary cannot be dragged.
		DragSourceAdapter adapter = null;
		if (fWorkspace != null) {
			adapter = new DragSourceAdapter() {
				
				public void dragStart(DragSourceEvent event) {
					// A new wrapper goes into the shared LocalSelectionTransfer when the drag
					// starts. dragSetData hands that selection to the event, and dragFinished
					// clears it again.
					AbstractPlaceWrapper wrapper = AbstractPlaceWrapper.newWrapper(fWorkspace);
					ISelection sel = new StructuredSelection(wrapper);
					LocalSelectionTransfer.getTransfer().setSelection(sel);
				}

				public void dragSetData(DragSourceEvent event) {
					if (LocalSelectionTransfer.getTransfer().isSupportedType(
								event.dataType)) {
						event.data = LocalSelectionTransfer.getTransfer()
								.getSelection();
					}
				}

				public void dragFinished(DragSourceEvent event) {
					LocalSelectionTransfer.getTransfer().setSelection(null);
				}

			};
		}
		return adapter;
	}	
	
	
	public AbstractBuildResultPage getBuildResultPage() {
		return null;
	}

	@Override
	public String[] getExtendedContributionIds() {
		return new String[] { "buildWorkspace" }; //$NON-NLS-1$
	}

	@Override
	public String getSummaryTitle() {
		return Messages.WorkspaceContributionProvider_SUMMARY_TITLE;
	}
}
