/*
 * Supplies the build result editor's summary entry for source changes. It finds the snapshot
 * recorded by this build and the snapshot of the latest earlier build of the same definition that
 * also has one, fetches both, and compares them. initializeContributionProvider clears the cached
 * state and runs that fetch. getSummaryText, isSummaryLink, the link action and the drag adapter
 * then read only the cached snapshots and comparison report. Activating the summary link opens a
 * snapshot-to-snapshot compare in the changes view, and dragging the link hands the comparison
 * report to the drop target through LocalSelectionTransfer.
 */
package com.ibm.team.build.internal.ui.scm;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultContributionsQueryModel;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.filesystem.ui.changes.ChangesViewUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

import java.util.ArrayList;
import java.util.List;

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

public class ChangeContributionProvider extends AbstractBuildResultContributionProvider {

	/**
	 * Snapshot of the earlier build; stays null when either build lacks a snapshot or the full
	 * fetch of it returned null.
	 */
	protected IBaselineSet fPreviousBuildSnapshot;
	private IBaselineSet fCurrentBuildSnapshot;
	private IBaselineSetHandle fCurrentBuildSnapshotHandle;
	/**
	 * Comparison report of the two snapshots, set at the end of fetchSnapshots only when both full
	 * snapshots were fetched; a drag adapter is offered only while it is non-null.
	 */
	private IChangeHistorySyncReport fSnapshotComparison;

	/**
	 * Creates a build result contribution provider for changes.
	 * 
	 * @param buildEditor the enclosing build editor
	 * @param id the id for this contribution
	 * @param buildResultContext the build result context
	 */
	public ChangeContributionProvider(FormEditor buildEditor, String id, IBuildResultContext buildResultContext) {
		super(buildEditor, id, buildResultContext);
	}

	/**
	 * Clears the cached snapshot fields before fetching so an early return leaves them null
	 * instead of holding values from an earlier call; repository exceptions propagate to the
	 * caller.
	 */
	public void initializeContributionProvider(IProgressMonitor monitor) throws Exception {
		fPreviousBuildSnapshot = null;
		fCurrentBuildSnapshot = null;
		fCurrentBuildSnapshotHandle = null;
		fetchSnapshots(monitor);
	}

	public BuildStatus getStatus() {
		return BuildStatus.INFO;
	}

	/**
	 * Picks one of three messages: no snapshot on this build, a snapshot but no earlier build with
	 * one, or otherwise a prompt to open the compare.
	 */
	public String getSummaryText() {
		if (fCurrentBuildSnapshotHandle == null)
			return Messages.ChangeContributionProvider_NO_SNAPSHOT;
		if (fPreviousBuildSnapshot == null)
			return Messages.ChangeContributionProvider_NO_SNAPSHOT_PREVIOUS;
		return Messages.ChangeContributionProvider_OPEN_CHANGE_EXPLORER;
	}

	public boolean isSummaryLink() {
		if ((fPreviousBuildSnapshot != null) && (fCurrentBuildSnapshot != null))
			return true;
		return false;
	}

	public void summaryLinkActivated() {
		// Opens the compare only when an active window and page exist, passing the current
		// snapshot's repository, then the current snapshot, then the previous one.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			IWorkbenchPage page = window.getActivePage();
			if (page != null)
				ChangesViewUtil.compareSnapshotWithSnapshot(page, (ITeamRepository)fCurrentBuildSnapshot.getOrigin(), fCurrentBuildSnapshot, fPreviousBuildSnapshot);
		}
	}
	
	public DragSourceAdapter getSummaryLinkDragAdapter() {
		if (fSnapshotComparison != null) {
			// dragStart puts the comparison report into LocalSelectionTransfer as a one-element
			// selection, dragSetData hands that selection over when the drop asks for a supported
			// type, and dragFinished clears it so the shared transfer does not keep the report.
			return new DragSourceAdapter() {
				public void dragStart(DragSourceEvent event) {
					ISelection selection = new StructuredSelection(fSnapshotComparison);
					LocalSelectionTransfer.getTransfer().setSelection(selection);
				}
				
				public void dragSetData(DragSourceEvent event) {
					if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType)) {
						event.data = LocalSelectionTransfer.getTransfer().getSelection();
					}
				} 
				 
				public void dragFinished(DragSourceEvent event) {
					LocalSelectionTransfer.getTransfer().setSelection(null);
				}
			};
		}
		return null;
	}

	/**
	 * Get the snapshot handle from the specified contributions.
	 * 
	 * @param contributions the build result contributions
	 * @param monitor the progress monitor
	 * @return Returns the snapshot of the first contribution.
	 */
	private IBaselineSetHandle getSnapshot(IBuildResultContribution[] contributions, IProgressMonitor monitor) {
		// Only the first contribution is read; an empty array gives null, which fetchSnapshots
		// treats as a build without a snapshot.
		if (contributions.length > 0)
			return (IBaselineSetHandle)contributions[0].getExtendedContribution();
		return null;
	}

	private void fetchSnapshots(IProgressMonitor monitor) throws TeamRepositoryException {
		IBuildResultContext context = getBuildResultContext();
		ITeamRepository repository = (ITeamRepository)context.getBuildResult().getOrigin();
		// Each early return leaves the later fields null, and getSummaryText and isSummaryLink
		// choose their result from which ones are set.
		fCurrentBuildSnapshotHandle = getSnapshot(getContributions(), monitor);
		if (fCurrentBuildSnapshotHandle == null)
			return;
		IBaselineSetHandle previousBuildSnapshotHandle = getPreviousSnapshot(context, monitor);
		if (previousBuildSnapshotHandle == null)
			return;
		List<IBaselineSetHandle> snapshotHandles = new ArrayList<IBaselineSetHandle>();
		snapshotHandles.add(fCurrentBuildSnapshotHandle);
		snapshotHandles.add(previousBuildSnapshotHandle);
		// Both snapshots come back from one call in the order of the handle list, so index 0 is
		// the current snapshot and index 1 the previous one.
		List items = repository.itemManager().fetchCompleteItems(snapshotHandles, 0, monitor);
		fCurrentBuildSnapshot = (IBaselineSet)items.get(0);
		fPreviousBuildSnapshot = (IBaselineSet)items.get(1);
		if ((fCurrentBuildSnapshot == null) || (fPreviousBuildSnapshot == null))
			return;
		IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repository);
		fSnapshotComparison = wm.compareBaselineSets(fCurrentBuildSnapshot, fPreviousBuildSnapshot, null, monitor);
	}

	/**
	 * Queries build result contributions for the snapshot of the most recent earlier build of the
	 * same definition and returns a handle made from its item id, or null when no such build
	 * exists.
	 */
	private IBaselineSetHandle getPreviousSnapshot(IBuildResultContext context, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repository = (ITeamRepository)context.getBuildResult().getOrigin();
		ITeamBuildClient client = (ITeamBuildClient)repository.getClientLibrary(ITeamBuildClient.class);
		BaseBuildResultContributionsQueryModel.BuildResultContributionsQueryModel model = BaseBuildResultContributionsQueryModel.BuildResultContributionsQueryModel.ROOT;
		IDataQuery query = (IDataQuery)IDataQuery.FACTORY.newInstance(model);
		query.select(model.contributions().extendedContribution().itemId());
		// The argument placeholders are created in the order definition, build result, start time,
		// which is the order of the values passed to uncommittedQueryData below; changing either
		// order binds a value to the wrong predicate.
		IPredicate isSameDefinition = model.buildResult().buildDefinition()._eq(query.newItemHandleArg());
		IPredicate isNotMe = model.buildResult()._eq(query.newItemHandleArg())._not();
		// Less-or-equal keeps builds that started at the same time as this one, while isNotMe
		// still excludes this build itself.
		IPredicate startTimeLessEqual = model.buildResult().buildStartTime()._ltOrEq(query.newLongArg());
		IPredicate hasSnapshot = model.contributions().extendedContributionTypeId()._eq("buildSnapshot");
		// Newest start time first with a limit of one yields the latest match: with earlier builds
		// started at 100 and 200 and this one at 300, the build started at 200 is returned.
		query.orderByDsc(model.buildResult().buildStartTime());
		IPredicate filter = isSameDefinition._and(startTimeLessEqual)._and(hasSnapshot)._and(isNotMe);
		query.filter(filter);
		query.setResultLimit(1);
		IDataQueryPage queryPage = client.uncommittedQueryData(query,
			new Object[] {
				context.getBuildResult().getBuildDefinition(),
				context.getBuildResult(),
				context.getBuildResult().getBuildStartTime()},
			1, monitor);
		if (queryPage.getResultSize() > 0) {
			IDataRow row = queryPage.getRow(0);
			// The row's only column is the selected extended contribution item id.
			UUID snapshotUUID = row.getUUID(0);
			return (IBaselineSetHandle)IBaselineSet.ITEM_TYPE.createItemHandle(snapshotUUID, null);
		}
		return null;
	}

	public AbstractBuildResultPage getBuildResultPage() {
		// No page to open for this class
		return null;
	}

	/**
	 * The same type id filters the previous-build query in getPreviousSnapshot.
	 */
	public String[] getExtendedContributionIds() {
		return new String[] {"buildSnapshot"};
	}

	public String getSummaryTitle() {
		return Messages.ChangeContributionProvider_SUMMARY_TITLE;
	}

}
