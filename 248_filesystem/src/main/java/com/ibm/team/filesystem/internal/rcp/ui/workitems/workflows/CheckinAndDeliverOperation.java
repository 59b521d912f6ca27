/*
 * Checks in local changes for one or more source and target workspace pairs, then delivers the
 * resulting change sets as one batch. Callers queue each pair with add() before calling run().
 * run() walks the queue in insertion order. For each request it checks in the local changes,
 * compares the source with the target again, puts the comment and work item link on the new change
 * sets, and registers a deliver on one shared deliver operation. That shared operation runs only
 * after every request has been checked in.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.operations.NewCheckInOperation;
import com.ibm.team.filesystem.client.operations.DeliverDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IDeliverOperation;
import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.filesystem.client.workitems.IFileSystemWorkItemManager;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.WorkspaceComparisonFlags;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class CheckinAndDeliverOperation implements IFileSystemOperation {

	/**
	 * Pending requests in the order add() queued them; run() reads this list but never clears it.
	 */
	private List<CheckInAndDeliverRequest> requests = new ArrayList<CheckInAndDeliverRequest>();
	private final IWorkItemHandle workItem;
	private final DeliverDilemmaHandler dilemmaHandler;
	private final String changeSetComment;

	/**
	 * One queued unit of work: the local changes to check into a component of the source
	 * workspace, and the target workspace to deliver them to.
	 */
	private static class CheckInAndDeliverRequest {
		public IWorkspaceConnection source;
		public IWorkspaceConnection target;
		public List<ILocalChange> localChanges;
		public IChangeHistorySyncReport report;
		public List<IChangeSetHandle> changeSets;
		public IComponentHandle component;
	}

	/**
	 * workItem may be null, and then no links are created. changeSetComment is trimmed whenever an
	 * active committed change set is found, so it must be non-null.
	 */
	public CheckinAndDeliverOperation(IWorkItemHandle workItem,
			String changeSetComment, DeliverDilemmaHandler dilemmaHandler) {
		this.workItem = workItem;
		this.changeSetComment = changeSetComment;
		this.dilemmaHandler = dilemmaHandler;
	}

	/**
	 * Only records the request; no repository work happens until run(). The report passed here is
	 * replaced inside checkIn by a fresh comparison.
	 */
	public void add(IWorkspaceConnection source, IWorkspaceConnection target,
		IChangeHistorySyncReport report, IComponentHandle component,
		List<ILocalChange> localChanges) {
		CheckInAndDeliverRequest request = new CheckInAndDeliverRequest();
		request.component = component;
		request.source = source;
		request.target = target;
		request.localChanges = localChanges;
		request.report = report;
		requests.add(request);
	}

	public void run(IProgressMonitor monitor)
		throws FileSystemClientException, TeamRepositoryException {

		// The 100 units split into 75 for the check-ins, one equal share per request, and 25 for
		// the final deliver. With 3 requests, each check-in gets 25 of the 100.
		SubMonitor progress = SubMonitor.convert(monitor,
			Messages.CheckinAndDeliverOperation_PROGRESS_DELIVER, 100);
		// A single deliver operation collects the deliver for every request; checkIn only queues
		// onto it.
		IDeliverOperation deliverOperation = (IDeliverOperation) IOperationFactory.instance
			.getDeliverOperation(dilemmaHandler);
		SubMonitor loopProgress = progress.newChild(75)
			.setWorkRemaining(requests.size());
		for (CheckInAndDeliverRequest request : requests) {
			checkIn(request, deliverOperation, loopProgress.newChild(1));
		}
		// Performs all the deliveries queued by checkIn, after every check-in has finished.
		deliverOperation.run(progress.newChild(25));
	}

	private void checkIn(CheckInAndDeliverRequest request,
		IDeliverOperation deliverOperation, IProgressMonitor monitor)
		throws TeamRepositoryException, FileSystemClientException {

		// The 100 units go 5 to the request, 55 to the commit, 10 to the compare, 5 to the fetch
		// and 10 to the comment and link loop, which leaves 15 unallocated.
		SubMonitor progress = SubMonitor.convert(monitor,
			Messages.CheckinAndDeliverOperation_PROGRESS_MESSAGE, 100);

		IWorkspaceConnection source = request.source;
		IWorkspaceConnection target = request.target;
		List<ILocalChange> localChanges = request.localChanges;
		IChangeHistorySyncReport report = request.report;
		IComponentHandle component = request.component;

		NewCheckInOperation checkInOperation = new NewCheckInOperation(
			dilemmaHandler.getCommitDilemmaHandler());
		checkInOperation.requestCheckin(source, component,
			(ILocalChange[]) localChanges.toArray(new ILocalChange[0]), null,
			changeSetComment, progress.newChild(5));
		checkInOperation.run(progress.newChild(55));

		// Only the change sets committed by this check-in are annotated below, not any other
		// outgoing change sets in the source.
		Collection<IChangeSetHandle> committedChangeSets = checkInOperation
			.getCommittedChangeSets();
		// Compare again so the report includes the change sets just checked in
		report = source.compareTo(target,
			WorkspaceComparisonFlags.INCLUDE_BASELINE_INFO,
			Collections.EMPTY_LIST, progress.newChild(10));
		progress.setTaskName(Messages.CheckinAndDeliverOperation_PROGRESS_MESSAGE_CHECKIN);

		IFileSystemWorkItemManager workItemManager = (IFileSystemWorkItemManager) source.teamRepository().getClientLibrary(IFileSystemWorkItemManager.class);
		List<IChangeSetHandle> outgoingHandles = new ArrayList(
			committedChangeSets);
		List<IChangeSet> outgoing = source.teamRepository().itemManager()
			.fetchCompleteItems(outgoingHandles, 0,
				progress.newChild(5));
		// Two units per change set: one for setting the comment and one for creating the link.
		SubMonitor loopProgress = progress.newChild(10).setWorkRemaining(
			outgoing.size() * 2);
		IWorkspaceManager manager = SCMPlatform
			.getWorkspaceManager(source.teamRepository());
		for (IChangeSet changeSet : outgoing) {
			// Null entries and change sets that are not active are skipped, so they get neither
			// the comment nor the link.
			if ((changeSet != null) && (changeSet.isActive())) {
				// A comment made only of whitespace is not applied; when a comment is applied, the
				// untrimmed text is stored.
				String trimmedComment = changeSetComment.trim();
				if (trimmedComment.length() > 0) {
					manager.setComment(changeSet, changeSetComment,
						loopProgress.newChild(1));
				}
				if (workItem != null) {
					workItemManager.createLink(source.getResolvedWorkspace(),
						changeSet, new IWorkItemHandle[] { workItem },
						loopProgress.newChild(1));
				}
			}
		}
		// Queues this request's deliver on the shared operation using the refreshed report; the
		// actual transfer happens when run() calls deliverOperation.run.
		deliverOperation.deliver(source, target, report, component);
	}
}
