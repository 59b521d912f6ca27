/*
 * Shows, in a build result editor, a one-line summary of the snapshot recorded on the build under
 * the buildSnapshot contribution type. initializeContributionProvider loads that snapshot into
 * fSnapshot, and every other method reads the field. The summary text tells a build with no
 * snapshot apart from one whose snapshot was deleted. A loaded snapshot also makes the summary a
 * link that opens the snapshot editor, and a drag source that carries the snapshot as a local
 * selection.
 */
package com.ibm.team.build.internal.ui.scm;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.filesystem.ui.views.SnapshotEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.scm.common.IBaselineSet;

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
 * A presenter for showing information about a snapshot associated with the build result that is 
 * being visualized.  This is intended to be shown in a viewer that shows contributions 
 */
public class SnapshotContributionProvider extends AbstractBuildResultContributionProvider {

	/**
	 * Null before initialization, when the build has no contribution, and when the recorded
	 * snapshot is no longer found.
	 */
	private IBaselineSet fSnapshot;
	
	public SnapshotContributionProvider(
			FormEditor buildEditor, String id, IBuildResultContext context) {
		super(buildEditor, id, context);
	}

	public void initializeContributionProvider(IProgressMonitor monitor)
			throws Exception {
		// Cleared first, so that a repeated initialization which finds nothing does not keep an
		// earlier snapshot.
		fSnapshot = null;
		ITeamRepository repository = getBuildResultContext().getTeamRepository();
		IBuildResultContribution[] contributions = getContributions();
		if (contributions.length > 0) {
			try {
				// Only the first contribution is fetched. A missing item leaves fSnapshot null,
				// and getSummaryText reports that as deleted because a contribution still exists.
				fSnapshot = (IBaselineSet) repository.itemManager().fetchCompleteItem(
						contributions[0].getExtendedContribution(), IItemManager.REFRESH, monitor);
			} catch (ItemNotFoundException e) {
				// we will show as deleted
			}
		}
	}

	public BuildStatus getStatus() {
		return BuildStatus.INFO;
	}

	public String getSummaryText() {
		// Example: a build with one snapshot contribution whose item was removed gets the deleted
		// message, while a build with no contribution gets the no-snapshot message.
		if (fSnapshot == null) {
			if (getContributions().length > 0) {
				return Messages.SnapshotContributionProvider_SNAPSHOT_DELETED;
			}
			return Messages.SnapshotContributionProvider_NO_SNAPSHOT;
		} else {
			return fSnapshot.getName();
		}
	}
	
	/**
	 * The link is offered only when a snapshot was loaded, since that snapshot is what
	 * summaryLinkActivated opens.
	 */
	public boolean isSummaryLink() {
		if (fSnapshot == null) {
			return false;
		} else {
			return true;
		}
	}	
			
	public void summaryLinkActivated() {
		final IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		// With no active window or page, the click is ignored.
		if (window == null)
			return;
		IWorkbenchPage page = window.getActivePage();
		if (page == null)
			return;
		TeamPlacePart2.open(page, SnapshotEditorInput.newForEdit(fSnapshot));
	}
	
	
	public DragSourceAdapter getSummaryLinkDragAdapter() {
		// Stays null when no snapshot was loaded, so no drag adapter is offered.
		DragSourceAdapter adapter = null;
		if (fSnapshot != null) {
			adapter = new DragSourceAdapter() {
				
				public void dragStart(DragSourceEvent event) {
					// The wrapped snapshot is placed in the shared LocalSelectionTransfer for the
					// drop target to read. The event's own data is filled in later, in
					// dragSetData.
					RawSnapshotWrapper wrapper = new RawSnapshotWrapper(fSnapshot);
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
					// Clears the shared transfer so that it no longer holds the snapshot once the
					// drag ends.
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
		// This is the same contribution type that NewTeamEditorOnSnapshotActionDelegate queries
		// when it looks for a build's snapshot.
		return new String[] { "buildSnapshot" }; //$NON-NLS-1$
	}
	
	public String getSummaryTitle() {
		return Messages.SnapshotContributionProvider_SUMMARY_TITLE;
	}

}
