/*
 * Watches a plan model for resource allocation changes and saves them through the plan editor's
 * SaveManager. onChanges queues one shared save runnable when an allocation delta arrives. When
 * the editor saves, performSave commits open cell edits and sends the allocations with
 * PlanningClient2. On success, handleSuccessfullySaved resolves the returned item handles and the
 * plan owner, rebases the allocation state and refreshes the affected grid rows. It also posts an
 * info message about newly added contributors. Success or failure is reported through the
 * ISaveResult callback passed to the runnable.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.grid.elements;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelListener;
import com.ibm.team.apt.api.client.IPlanningAttributeDelta;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.api.common.rm.IPlanResourceAllocation;
import com.ibm.team.apt.api.common.rm.ITeamAllocation;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.dto.ResultDTO;
import com.ibm.team.apt.web.ui.internal.editor.BuildArtifactUrlHelpers;
import com.ibm.team.apt.web.ui.internal.editor.ISaveResult;
import com.ibm.team.apt.web.ui.internal.editor.ISaveRunnable;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.apt.web.ui.internal.editor.SaveManager;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

import java.util.List;

public class AllocationChangeListner extends DojoObject implements IPlanModelListener {

	/**
	 * One runnable instance is kept so that hasSaveRunnable can tell whether a save is already
	 * queued and it is not added twice.
	 */
	private ISaveRunnable fSaveRunnable;
	private final IPlanModel fPlanModel;
	private final SaveManager fSaveManager;
	private AllocationRootElement fViewModelElement;
	private PlanEditor fPlanEditor;
	private GridViewer fGridViewer;

	public AllocationChangeListner(IPlanModel planModel, GridViewer gridViewer, PlanEditor planEditor,
			AllocationRootElement viewModelElement) {
		this.fPlanModel = planModel;
		this.fPlanEditor = planEditor;
		this.fViewModelElement = viewModelElement;
		this.fGridViewer = gridViewer;
		this.fSaveManager = this.fPlanEditor.getSaveManager();
		this.fSaveRunnable = new ISaveRunnable() {
			public void save(IProgressMonitor monitor, ISaveResult callback) {
				performSave(monitor, callback);
			}
		};
	}

	/**
	 * Returns at once if the save is already queued. Otherwise the loop stops at the first delta
	 * with a RESOURCE_ALLOCATIONS change whose old value is not Undefined. Deltas whose old value
	 * is Undefined never queue a save.
	 */
	public void onChanges(IPlanElementDelta[] deltas) {
		if (this.fSaveManager.hasSaveRunnable(this.fSaveRunnable))
			return;
		boolean isAffected = false;
		int i = 0;
		IPlanningAttributeDelta attrDelta;
		for (; (!isAffected) && (i < deltas.length); ++i) {
			attrDelta = deltas[i].getAttributeDelta(IResolvedPlan.RESOURCE_ALLOCATIONS);
			isAffected |= (attrDelta != null) && (attrDelta.getOldValue() != Undefined.VALUE());
		}
		if (isAffected)
			this.fSaveManager.addSaveRunnable(this.fSaveRunnable);
	}

	private void performSave(final IProgressMonitor monitor, final ISaveResult callback) {
		monitor.beginTask("Saving allocations", 4);
		JSArray<AllocationElement> allocations = this.fViewModelElement.getAllocations();
		for (int i = 0; i < allocations.length; i++) {
			AllocationElement allocation = (AllocationElement) allocations.get(i);
			// finish edit mode to commit work hour changes from input control
			if ((allocation != null) && (allocation.isInEditMode()))
				allocation.exitEditMode();
		}

		// The save call is asynchronous, so performSave returns before the server answers. Success
		// continues in handleSuccessfullySaved; failure ends the monitor and reports an ERROR
		// status carrying the exception.
		IFuture<ResultDTO, TeamRepositoryException> deferred = new Future<ResultDTO, TeamRepositoryException>();
		deferred.setCallback(new IFuture.IResultCallback<ResultDTO>() {
			public void call(ResultDTO result) {
				handleSuccessfullySaved(monitor, callback, result);
			}
		});

		deferred.setErrCallback(new IFuture.IResultCallback<TeamRepositoryException>() {
			public void call(TeamRepositoryException error) {
				monitor.done();
				callback.saveCompleted(new Status(Severity.ERROR, "Error while saving allocations", error));
			}
		});
		PlanningClient2.getInstance().saveAllocations(this.fPlanModel, deferred);
	}

	/**
	 * The outer future is the single place that reports the final result. Its success path ends
	 * the monitor and reports a NONE status. The item lookup below shares its error callback, so a
	 * lookup failure is reported as an ERROR status too.
	 */
	private void handleSuccessfullySaved(final IProgressMonitor monitor, final ISaveResult callback, ResultDTO result) {
		final IFuture<ResultDTO, Object> future = new Future<ResultDTO, Object>();
		future.setCallback(new IFuture.IResultCallback<ResultDTO>() {
			public void call(ResultDTO result) {
				monitor.done();
				callback.saveCompleted(new Status(Severity.NONE, null, null));
			}
		});

		future.setErrCallback(new IFuture.IResultCallback<Object>() {
			public void call(Object error) {
				callback.saveCompleted(new Status(Severity.ERROR, "Error while saving allocations", error));
			}
		});

		// munge into rep items
		IUIItemHandle[] handles = (IUIItemHandle[]) JSArrays.create();
		// The server returns plain string handles, which are turned into UI item handles so the
		// item store can resolve them.
		for (String item : result.items) {
			JSArrays.push(handles, UIItemHandle.fromHandle(item));
		}
		// munge plan owner into rep items
		IResolvedPlan resolvedPlan = (IResolvedPlan) this.fPlanModel.getAdapter(IResolvedPlan.class);
		IUIItemHandle planOwner = resolvedPlan.getPlanRecord().getOwner();
		// The plan owner is resolved in the same batch, so its process area and label are
		// available for the message.
		JSArrays.push(handles, planOwner);

		Future<IUIItem[], Object> itemFuture = new Future<IUIItem[], Object>();
		// don't want to lose error callback
		itemFuture.setErrCallback(future.getErrCallback());
		itemFuture.setCallback(new IFuture.IResultCallback<IUIItem[]>() {

			public void call(IUIItem[] result) {
				ITeamAllocation[] allocations = (ITeamAllocation[]) JSArrays.create();
				IContributor[] contributors = (IContributor[]) JSArrays.create();
				IProcessArea planOwner = null;
				// Items are sorted by type. If more than one process area is returned, the last
				// one becomes the plan owner; items of any other type are ignored.
				for (IUIItem item : result) {
					if ((item instanceof ITeamAllocation)) {
						JSArrays.push(allocations, (ITeamAllocation) item);
					} else if ((item instanceof IContributor)) {
						JSArrays.push(contributors, (IContributor) item);
					} else if ((item instanceof IProcessArea)) {
						planOwner = (IProcessArea) item;
					}
				}

				// need to rebase so add/remove allocation state is reset
				((IPlanResourceAllocation) AllocationChangeListner.this.fPlanModel
						.getAttributeValue(IResolvedPlan.RESOURCE_ALLOCATIONS)).resetAllocationChanges(allocations);

				// Only rows whose allocations or contributors came back from the save are redrawn.
				AllocationChangeListner.this.updateViewer(allocations, contributors);

				// notify users
				if (contributors.length > 0) {
					AllocationChangeListner.this.showMessage(contributors, planOwner);
				}
				// Firing the outer future here runs its success path, so the save is reported only
				// after the rebase and view refresh have finished.
				future.callback(null);
			}
		});

		// No flags are passed; itemFuture receives the resolved items in the callback set above.
		PlanningClient2.getInstance().getItemStore().withItems(handles, itemFuture, new Flag[0]);
	}

	/**
	 * Maps the saved model items to their view-model elements. Items that have no element in the
	 * current view model are skipped, so only visible rows are refreshed.
	 */
	private void updateViewer(ITeamAllocation[] allocations, IContributor[] contributors) {
		ContributorElement[] contributorElements = (ContributorElement[]) JSArrays.create();
		for (int i = 0; i < contributors.length; i++) {
			ContributorElement contributorElement = this.fViewModelElement.getContributor(contributors[i]);
			if (contributorElement != null)
				JSArrays.push(contributorElements, contributorElement);
		}

		AllocationElement[] allocationElements = (AllocationElement[]) JSArrays.create();
		for (int i = 0; i < allocations.length; i++) {
			AllocationElement allocationElement = this.fViewModelElement.getAllocation(allocations[i]);
			if (allocationElement != null)
				JSArrays.push(allocationElements, allocationElement);
		}
		updateViewEntries(contributorElements, allocationElements);
	}

	/**
	 * Inside one updateModel transaction, only the first view entry of each element is updated,
	 * with an empty property list. Elements that have no entries are skipped.
	 */
	private void updateViewEntries(final ContributorElement[] contributorElements, final AllocationElement[] allocationElements) {
		this.fGridViewer.getViewModel().updateModel(new IViewModelUpdateFunction<Boolean, RuntimeException>() {

			public Boolean run(IViewModelUpdater updateAccessor) throws RuntimeException {
				for (int i = 0; i < allocationElements.length; i++) {
					List<IViewEntry<AllocationElement>> allocationViewEntries = updateAccessor
							.getElementEntries(allocationElements[i]);
					if ((allocationViewEntries != null) && (allocationViewEntries.size() > 0)) {
						updateAccessor.update(allocationViewEntries.get(0), new String[0]);
					}
				}
				for (int i = 0; i < contributorElements.length; i++) {
					List<IViewEntry<ContributorElement>> contributorViewEntries = updateAccessor
							.getElementEntries(contributorElements[i]);
					if ((contributorViewEntries != null) && (contributorViewEntries.size() > 0)) {
						updateAccessor.update(contributorViewEntries.get(0), new String[0]);
					}
				}
				return false;
			}
		});
	}

	/**
	 * ${0} is the owner label and ${1} the first contributor. For example, contributors [A, B, C]
	 * with owner T give "A, B and others are added to T."; a single A gives "A is added to T.".
	 * Requires at least one contributor and a non-null owner. The corrective text that follows
	 * embeds an HTML link to the owner's process area.
	 */
	private void showMessage(IContributor[] contributors, IProcessArea planOwner) {
		String message = "${1} is added to ${0}.";
		Object[] bindings = (Object[]) JSArrays.create();
		JSArrays.push(bindings, planOwner.getLabel(), contributors[0].getLabel());
		if (contributors.length == 2) {
			message = "${1} and ${2} are added to ${0}.";
			JSArrays.push(bindings, contributors[1].getLabel());
		} else if (contributors.length > 2) {
			message = "${1}, ${2} and others are added to ${0}.";
			JSArrays.push(bindings, contributors[1].getLabel());
		}
		message = NLS.bind(message, bindings);
		String processAreaLinkString = getPlanOwnerLink(planOwner);
		String correctionActionMessage = NLS
				.bind(" Refresh the plan to get the changes. Users are added without a process role. To assign a process role go to ${0}.",
						processAreaLinkString);
		IMessageService service = (IMessageService) this.fPlanEditor.getService(IMessageService.class);
		service.showMessage(new Status(Severity.INFO, message + correctionActionMessage, null));
	}

	/**
	 * ${0} is the URL, and ${1} the label, used both as the tooltip and as the visible text.
	 */
	private static final String LINK_TEMPLATE = "<a href=\"${0}\" title=\"${1}\" class=\"link\"><span class=\"label\">${1}</span></a>";

	/**
	 * A project area URL needs only its own handle. A team area URL also takes the plan record's
	 * project area.
	 */
	private String getPlanOwnerLink(IProcessArea planOwner) {
		String processAreaURL;
		if (planOwner.getItemType() == ItemType.ProjectArea) {
			processAreaURL = BuildArtifactUrlHelpers.projectAreaUrl(
					UIItemHandle.itemHandleFor(planOwner), null);
		} else {
			processAreaURL = BuildArtifactUrlHelpers.teamAreaUrl(
					UIItemHandle.itemHandleFor(planOwner), this.fPlanEditor.getPlanRecord().getProjectArea());
		}
		return NLS.bind(LINK_TEMPLATE, processAreaURL, planOwner.getLabel());
	}
}
