package com.ibm.team.apt.web.ui.internal.editor;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelListener;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeDelta;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;
import com.ibm.team.apt.shared.client.internal.model.attributes.DirtyAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.PlanCheckAttribute;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.model.attributes.workitems.IWorkItemAttributeFacade;
import com.ibm.team.apt.web.client.internal.model.attributes.workitems.PathBuilder;
import com.ibm.team.apt.web.ui.internal.StatusUtil;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.MultiWorkItemProxySave;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.client.dtos.MultiOperationReportDTO;

/**
 * Manages a save runnable that saves work items that have been modified
 * through work item related plan attributes.
 *
 */
class WorkItemSaveRunnableManager extends DojoObject implements
		IPlanModelListener {
	
	/**
	 * ID used to identify plan element problems
	 */
	private final static String SAVE_PROBLEM_ID = "plan.workitem.multisave.itemSaveFailed"; //$NON-NLS-1$
	
	/**
	 * Source for plan element problems
	 */
	private final static String SAVE_PROBLEM_SOURCE = "plan.workitem.multisave"; //$NON-NLS-1$

	/**
	 * Manager to run the save with
	 */
	private SaveManager fSaveManager;

	/**
	 * The save runnable with which this manager works
	 */
	private ISaveRunnable fSaveRunnable;

	/**
	 * The plan model
	 */
	private IPlanModel fPlanModel;

	/**
	 * Map of pending saves, maps item id to work item proxy
	 */
	private JSMap<WorkItemProxy> fPendingSaves;

	/**
	 * handles to event subscriptions;
	 */
	private dojo.SubscribeHandle[] fSubscribeHandles = new dojo.SubscribeHandle[0];

	/**
	 * Constructor.
	 * 
	 * @param saveManager
	 *            Manager to run the save with
	 * @param planModel
	 *            The plan model
	 * @param serviceProvider
	 *            Provider of the message service
	 */
	public WorkItemSaveRunnableManager(final SaveManager saveManager,
			final IPlanModel planModel, final IServiceProvider serviceProvider) {
		fSaveManager = saveManager;
		fPlanModel = planModel;
		fPendingSaves = new JSMap<WorkItemProxy>();
		dojo.SubscribeHandle OnWorkItemStoredHandle = dojo.subscribe(
				"workitem/stored", this, new dojo.ITopicListener() { //$NON-NLS-1$
			@Override
			public void topicInvoked(Object... args) {
				// The topic's first argument is the work item proxy that was stored.
				WorkItemProxy proxy = (WorkItemProxy) args[0];
				String itemId = (String) proxy
						.getValue(new ItemProxy.GetValueArgs(PathBuilder.INSTANCE.itemId()));
				if (itemId == null)
					return;
				// Only items this manager queued are refreshed. A stored item that was never
				// queued here is ignored.
				if (fPendingSaves.contains(itemId)) {
					fPendingSaves.remove(itemId);
					IPlanElement planElement = fPlanModel.getPlanElement(itemId);
					IPlanningAttributeIdentifier[] attributes = planElement.getDefinedAttributes();
					Future<Void, Object> onInit = new Future<Void, Object>();
					onInit.setErrCallback(new IFuture.IResultCallback<Object>() {
						@Override
						public void call(Object error) {
							IMessageService service = (IMessageService) serviceProvider
									.getService(IMessageService.class);
							// FIXME: i18n, IDs etc
							service.showMessage(StatusUtil.error(error));
						}
					});
					refreshAfterWorkItemSave(
							new IPlanElement[] { planElement }, attributes,
							onInit);
				}
				// With nothing pending, the runnable is unregistered so the save manager no longer
				// offers it.
				if (fPendingSaves.keys().length == 0) {
					fSaveManager.removeSaveRunnable(fSaveRunnable);
					fSaveRunnable = null;
				}
			}
		});
		JSArrays.push(fSubscribeHandles, OnWorkItemStoredHandle);
		
		dojo.SubscribeHandle OnItemRemovedFromModelHandle = dojo.subscribe("rtc/plans/page/plan/item/removed", //$NON-NLS-1$
				this, new dojo.ITopicListener() {
					@Override
					public void topicInvoked(Object... args) {
						// The topic arguments are the removed plan elements. Their queued saves
						// are dropped because there is no element left to refresh.
						IPlanElement[] elements = (IPlanElement[]) args;
						for (IPlanElement element : elements) {
							String identifier = element.getIdentifier();
							if (fPendingSaves.contains(identifier)) {
								fPendingSaves.remove(identifier);
							}
						}

						if (fPendingSaves.keys().length == 0) {
							fSaveManager.removeSaveRunnable(fSaveRunnable);
							fSaveRunnable = null;
						}
					}
				});
		JSArrays.push(fSubscribeHandles, OnItemRemovedFromModelHandle);
	}

	/**
	 * @param planElement
	 *            The plan element
	 * @param problems
	 *            The problems to add
	 */
	private void setPlanElementProblems(IPlanElement planElement,
			JSMap<PlanCheckAttribute.Problem> problems) {
		PlanCheckAttribute.Problems currentProblems = (PlanCheckAttribute.Problems) planElement
				.getAttributeValue(IPlanItem.STATUS_REPORT);
		// Save problems are kept under SAVE_PROBLEM_SOURCE. Passing an empty map is how the
		// failure path clears them.
		PlanCheckAttribute.Problems newProblems = currentProblems
				.setProblems(SAVE_PROBLEM_SOURCE, problems);
		planElement.setAttributeValue(IPlanItem.STATUS_REPORT, newProblems);
	}

	/**
	 * {@Inheritdoc}
	 */
	@Override
	public void onChanges(IPlanElementDelta[] deltas) {
		for (IPlanElementDelta delta : deltas) {
			onChange(delta);
		}
	}

	/**
	 * Invoked for each individual delta change.
	 * 
	 * @param delta
	 *            the element delta
	 */
	private void onChange(IPlanElementDelta delta) {
		IPlanElement planElement = delta.getPlanElement();

		// Verify that our work item is a IPlanItem
		final IPlanItem planItem = (IPlanItem) planElement
				.getAdapter(IPlanItem.class);

		// It's not a work item, we are not interested
		if (planItem == null) {
			return;
		}

		// If this is a new work item without a summary, ignore it.
		if (planItem.getWorkItem() != null && planItem.getWorkItem().isNew()) {
			// A new work item with a null or empty summary is not queued for saving.
			if (planItem.getSummary() == null || planItem.getSummary().equals("")) { //$NON-NLS-1$
				return;				
			}
		}
		
		// If this delta changes the id from a negative one, ignore it
		IPlanningAttributeDelta idAttributeDelta = delta.getAttributeDelta(IPlanItem.ID);
		if (idAttributeDelta != null && idAttributeDelta.getOldValue() != Undefined.VALUE()) {
			int oldId = (Integer) idAttributeDelta.getOldValue();
			if (oldId < 0) {
				return;
			}
		}
		
		boolean ignore = true;

		// First determine whether there are any interesting changes
		IPlanningAttributeIdentifier[] attributes = delta
				.getAffectedAttributes();
		// Scanning stops at the first attribute that makes the delta interesting.
		for (int i = 0; ignore && i < attributes.length; ++i) {
			IPlanningAttributeIdentifier identifier = attributes[i];

			// A dirty change is interesting only if the element is now dirty
			if (identifier.getId() == IPlanItem.DIRTY.getId()) {
				IPlanningAttributeDelta attributeDelta = delta
						.getAttributeDelta(IPlanItem.DIRTY);
				// Clearing the dirty flag never queues a save; only becoming dirty does.
				ignore = !((DirtyAttribute.DirtyAttributes) attributeDelta
						.getNewValue()).isDirty();
			} else {
				IPlanningAttribute<Object> attribute = fPlanModel
						.findAttribute(identifier);
				IWorkItemAttributeFacade adapter = (IWorkItemAttributeFacade) attribute
						.getAdapter(IWorkItemAttributeFacade.class);
				// Only attributes backed by a work item facade count. Plan-only attributes are
				// never saved through this manager.
				if (adapter != null) {
					// Ignore changes to state 
					// and changes to values that have not been previously set
					// (i.e. from Undefined to something)
					if (identifier.getId() != IPlanItem.WORKFLOW_STATE.getId() 
							&& delta.getAttributeDelta(identifier).getOldValue() != Undefined.VALUE()) {
						ignore = false;
					}
				}
			}
		}

		// Work item not interesting => skip
		if (ignore)
			return;

		// Retrieve the changed work item from the work item proxy
		IWorkItem workItem = planItem.getWorkItem();
		// Without a working-copy proxy there is nothing to save.
		WorkItemProxy proxy = (WorkItemProxy) workItem.getWorkingCopyObject(WorkItemProxy.class);
		if (proxy == null) {
			return;
		}
		
		// Add to pending saves if changed and remove otherwise
		if (proxy.isChanged()) {
			// Keyed by item id, so repeated edits to one item keep a single entry holding the
			// latest proxy.
			fPendingSaves.put(proxy.getItemId(), proxy);
		} else {
			// An item whose edits were reverted leaves the queue, which may empty it below.
			fPendingSaves.remove(proxy.getItemId());
		}

		// If the list of work items to save is not empty
		// and we don't have a save request yet, add it to the save manager
		if (fPendingSaves.keys().length > 0) {
			if (fSaveRunnable == null) {
				fSaveRunnable = createSaveRunnable();
				fSaveManager.addSaveRunnable(fSaveRunnable);
			} else {
				// The runnable is already registered; the save manager is told that the pending
				// set changed.
				fSaveManager.runnableStateChanged();
			}
		} else if (fSaveRunnable != null){
			fSaveManager.removeSaveRunnable(fSaveRunnable);
			fSaveRunnable = null;
		}
	}

	/**
	 * Creates the ISaveRunnable
	 * @return the save runnable for the pending work item saves
	 */
	private ISaveRunnable createSaveRunnable() {
		return new ISaveRunnable() {
			@Override
			public void save(IProgressMonitor monitor,
					final ISaveResult callback) {
				// Swap out the pending saves
				final JSMap<WorkItemProxy> submittedSaves = new JSMap<WorkItemProxy>(fPendingSaves);
				fPendingSaves = new JSMap<WorkItemProxy>();

				// Create the result callbacks
				MultiWorkItemProxySave.IMultiSaveSuccessCallback onSuccess = new MultiWorkItemProxySave.IMultiSaveSuccessCallback() {
					public void invoke() {
						// Callback to refresh attributes associated with the
						// plan elements
						IFuture.IResultCallback<Void> onInit = new IFuture.IResultCallback<Void>() {
							@Override
							public void call(Void result) {
								callback.saveCompleted(StatusUtil.ok());
								// The runnable reference is cleared only after the refresh
								// completes. A refresh error keeps it.
								fSaveRunnable = null;
							}
						};

						IFuture.IResultCallback<Object> onError = new IFuture.IResultCallback<Object>() {
							@Override
							public void call(Object result) {
								callback.saveCompleted(new Status(Severity.ERROR, null, result));
							}
						};
						
						// Request refresh of all plan elements affected by the work item save
						IPlanElement[] planElements = new IPlanElement[0];
						IPlanningAttributeIdentifier[] attributes = new IPlanningAttributeIdentifier[0];
						String[] keys = submittedSaves.keys();
						for (int i = 0; i < keys.length; ++i) {
							// Add the work item plan element
							IPlanElement savedPlanElement = fPlanModel.getPlanElement(keys[i]);
							JSArrays.push(planElements, savedPlanElement);

							// Add the attributes that have been defined on work item plan elements
							JSArrays.pushArray(attributes, savedPlanElement.getDefinedAttributes());
						}

						refreshAfterWorkItemSave(planElements, attributes, com.ibm.team.apt.shared.client.internal.util.Future.newInstance(
								onInit, onError, null));
					}
				};

				MultiWorkItemProxySave.IMultiSaveFailedCallback onFailure = new MultiWorkItemProxySave.IMultiSaveFailedCallback() {
					public void invoke(MultiOperationReportDTO report) {
						Severity severity = Severity.ERROR;
						if(report.problemCode != null) {
							if(report.problemCode == "PreconditionFailure")
								severity = Severity.WARNING;
						}

						// Clear out problems
						for (String key : submittedSaves.keys()) {
							IPlanElement planElement = fPlanModel.getPlanElement(key);
							setPlanElementProblems(planElement, new JSMap<PlanCheckAttribute.Problem>());
						}
						// Set problems on plan element for failed work items
						if (report.problemWorkItems != null) {
							// Each failed item gets one problem carrying the report message and
							// the chosen severity.
							for (String itemId : report.problemWorkItems) {
								IPlanElement planElement = fPlanModel.getPlanElement(itemId);
								PlanCheckAttribute.Problem problem = new PlanCheckAttribute.Problem(SAVE_PROBLEM_ID, severity,
										report.message, null);
								JSMap<PlanCheckAttribute.Problem> problems = new JSMap<PlanCheckAttribute.Problem>();
								problems.put(problem.getIdentifier(), problem);
								setPlanElementProblems(planElement, problems);
							}
						}
						
						// Add back all that were not explicitly added
						for (String key : submittedSaves.keys()) {
							if (!fPendingSaves.contains(key)) {
								fPendingSaves.put(key, submittedSaves.get(key));
							}
						}

						// Report the failure with the message of the report
						callback.saveCompleted(StatusUtil.messageWithoutException(
								severity, report));
					}
				};

				MultiWorkItemProxySave.IMultiSaveErrorCallback onError = new MultiWorkItemProxySave.IMultiSaveErrorCallback() {
					@Override
					public void invoke(Exception exception) {
						// Proxy request error
						callback.saveCompleted(new Status(Severity.ERROR,
								exception.getMessage(), exception));
					}
				};

				// All submitted proxies go in one multi-save request, and one of the three
				// callbacks reports the outcome.
				JSArray<WorkItemProxy> toSave = new JSArray<WorkItemProxy>(
						(WorkItemProxy[]) submittedSaves.values());
				MultiWorkItemProxySave.saveWorkItems(toSave, onSuccess,
						onFailure, onError);
			}
		};
	}

	/**
	 * Refreshes the given attribute identifiers and plan element subjects
	 * 
	 * @param planElements
	 * @param attributes
	 * @param future
	 */
	private void refreshAfterWorkItemSave(
			final IPlanElement[] planElements,
			final IPlanningAttributeIdentifier[] attributes,
			final IFuture<Void, Object> future) {
		// planElements is extended in place, so the caller's array also grows. The same element
		// can be added more than once.
		IUIItemHandle<IWorkItem>[] workItemHandles = (IUIItemHandle<IWorkItem>[]) JSArrays
				.create();

		// Build an array of handles for object cache request below
		for (int i = 0; i < planElements.length; ++i) {
			// Add the work item
			JSArrays.push(
					workItemHandles,
					UIItemHandle.<IWorkItem> itemHandleFrom(
							ItemType.WorkItem, planElements[i].getIdentifier()));

			// Add all referencing plan elements to the plan elements that we
			// need to refresh
			for (IPlanElement element : ((PlanElement) planElements[i])
					.getReferences()) {
				JSArrays.push(planElements, element);
			}
		}

		// Add the plan elements of the handled work items
		for (IUIItemHandle<IWorkItem> workItem : workItemHandles) {
			JSArrays.push(planElements,
					fPlanModel.getPlanElement(workItem.getItemId()));
		}

		// Callback when the work items are loaded
		IFuture.IResultCallback<IWorkItem[]> onWorkItems = new IFuture.IResultCallback<IWorkItem[]>() {
			@Override
			public void call(IWorkItem[] workItems) {
				// Update the plan elements with the returned work item
				for (IWorkItem workItem : workItems) {
					// The cached work item is replaced before initialize runs, so the refreshed
					// attributes read the saved values.
					IPlanElement planElement = fPlanModel.getPlanElement(workItem.getItemId());
					((PlanElement) planElement).updateItem(workItem);
				}

				// Refresh attributes on the plan model for all plan elements
				// and attributes that we assembled
				fPlanModel.initialize(attributes, planElements, future, Flag.Refresh);
			}
		};

		// Load the work items into the object cache
		PlanningClient2.getInstance().getItemStore().withItems(workItemHandles,
				Future.newInstance(onWorkItems, future.getErrCallback(), null),
				Flag.Refresh);
	}
	
	/**
	 * Unsubscribe from dojo topics and clean up
	 */
	public void dispose() {
		// Each topic subscription made in the constructor is released here.
		for (int i = 0; i < fSubscribeHandles.length; i++) {
			dojo.unsubscribe(fSubscribeHandles[i]);
		}
		if(fSaveManager != null)
			fSaveManager.removeSaveRunnable(fSaveRunnable);
	}
}
