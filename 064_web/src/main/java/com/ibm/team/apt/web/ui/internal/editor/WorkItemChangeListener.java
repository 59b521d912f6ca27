/*
 * Collects plan model changes to planning items and writes them back to their work items through a
 * shared save manager. onChange queues each dirty item's deltas in SaveRunnableManager, which
 * keeps a save runnable registered with the SaveManager for as long as deltas are queued. When the
 * runnable runs, doSave copies the changed attribute values into each item's work item proxy and
 * saves all proxies in one multi-save. On failure it requeues the deltas; on success it reloads
 * the saved items and clears their dirty flags and save problems. Two topic subscriptions copy
 * queued deltas into a proxy that a work item editor shows, and refresh plan elements for work
 * items stored outside this save.
 */
package com.ibm.team.apt.web.ui.internal.editor;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.dojo.ITopicListener;
import com.ibm.jdojo.base.dojo.Selector;
import com.ibm.jdojo.base.dojo.SubscribeHandle;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSSet;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanElementDelta.Type;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelListener;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeDelta;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IFuture.IResultCallback;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.Severity;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;
import com.ibm.team.apt.shared.client.internal.model.attributes.DirtyAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.DirtyAttribute.DirtyAttributes;
import com.ibm.team.apt.shared.client.internal.model.attributes.PlanCheckAttribute.Problem;
import com.ibm.team.apt.shared.client.internal.model.attributes.PlanCheckAttribute.Problems;
import com.ibm.team.apt.shared.client.internal.util.CountingFuture;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningItemStore;
import com.ibm.team.apt.web.client.internal.model.attributes.PlanningWorkItemAttribute2;
import com.ibm.team.apt.web.client.internal.model.attributes.WorkItemAttributeValueSync;
import com.ibm.team.apt.web.ui.internal.IMessageService;
import com.ibm.team.apt.web.ui.internal.Status;
import com.ibm.team.apt.web.ui.internal.StatusUtil;
import com.ibm.team.workitem.web.cache.internal.MultiWorkItemProxySave;
import com.ibm.team.workitem.web.cache.internal.MultiWorkItemProxySave.IMultiSaveErrorCallback;
import com.ibm.team.workitem.web.cache.internal.MultiWorkItemProxySave.IMultiSaveFailedCallback;
import com.ibm.team.workitem.web.cache.internal.MultiWorkItemProxySave.IMultiSaveSuccessCallback;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.client.dtos.MultiOperationReportDTO;

/**
 * Receives plan model deltas through onChange and owns the plan model, the save queue and the
 * topic subscriptions used by the nested manager.
 */
class WorkItemChangeListener extends DojoObject implements IPlanModelListener {
	
	/**
	 * Holds the deltas waiting to be saved, keyed by plan element identifier, and the proxies of
	 * the save in progress; fOuter gives it the plan model and the sync and refresh steps of the
	 * enclosing listener.
	 */
	static class SaveRunnableManager extends DojoObject {

		private final SaveManager fSaveManager;
	
		/**
		 * Deltas per item id in arrival order; replaced by an empty map when a save starts, so
		 * deltas arriving during a save collect separately.
		 */
		JSMap<IPlanElementDelta[]> fDeltas;
		
		/**
		 * Proxies touched by the current save, each recorded once; set to a new array at save
		 * start, kept across resubmitted rounds, and set to null after a successful refresh, which
		 * the stored-topic listener checks for.
		 */
		JSArray<WorkItemProxy> fPendingSave;
		
		/**
		 * Runnable currently registered with the save manager, or null.
		 */
		ISaveRunnable fSaveRunnable;
		
		final WorkItemChangeListener fOuter;
		
		public SaveRunnableManager(SaveManager saveManager, WorkItemChangeListener outer) {
			fSaveManager = saveManager;
			fOuter = outer;
			fDeltas = new JSMap<IPlanElementDelta[]>();
		}
		
		/**
		 * Keeps the save manager registration in line with the queue: with no deltas the runnable
		 * is removed, with deltas a runnable is created and added once, and later changes only
		 * notify the manager through runnableStateChanged.
		 */
		final void manageSaveRunnable() {
			if (fDeltas.keys().length==0) {
				if (fSaveRunnable != null) {
					fSaveManager.removeSaveRunnable(fSaveRunnable);
					fSaveRunnable = null;
				}
			}
			else {
				if (fSaveRunnable == null) {
					fSaveRunnable = new ISaveRunnable() {
						public void save(IProgressMonitor monitor, ISaveResult callback) {
							// The queued map is taken and replaced before saving, so changes made
							// while the save runs stay separate and are later merged back on
							// failure or resubmitted on success.
							JSMap<IPlanElementDelta[]> toSave = fDeltas;
							
							fDeltas = new JSMap<IPlanElementDelta[]>();
							fPendingSave = new JSArray<WorkItemProxy>();
							doSave(toSave, callback);
						}
					};
					
					fSaveManager.addSaveRunnable(fSaveRunnable);
				}
				else {
					fSaveManager.runnableStateChanged();
				}
			}
		}

		/**
		 * Dropping the last queued item unregisters the runnable through manageSaveRunnable.
		 */
		public void remove(String itemId) {
			fDeltas.remove(itemId);
			manageSaveRunnable();
		}
		
		public boolean contains(String itemId) {
			return fDeltas.contains(itemId);
		}
		
		public IPlanElementDelta[] deltas(String itemId) {
			return fDeltas.get(itemId);
		}
		
		/**
		 * Appends the delta to the item's list, creating the list on its first delta, then updates
		 * the runnable registration.
		 */
		public void add(String itemId, IPlanElementDelta delta) {
			IPlanElementDelta[] deltas = fDeltas.get(itemId);
			
			if (deltas == null) {
				deltas = new IPlanElementDelta[0];
				fDeltas.put(itemId, deltas);
			}
			
			JSArrays.push(deltas, delta, new IPlanElementDelta[0]);
			manageSaveRunnable();
		}
	
		/**
		 * merges all item ids and corresponding deltas from the provided JSMap into the current
		 * JSMap containing the deltas that need to be saved.
		 */
		final void mergeDeltasOnError(JSMap<IPlanElementDelta[]> pendingDeltas) {
			for (String itemId : pendingDeltas.keys()) {
				IPlanElementDelta[] deltas = pendingDeltas.get(itemId);
				
				// The failed deltas go first: pending [a] and queued [b] become [a, b], keeping
				// change order for the retry.
				if (fDeltas.contains(itemId)) {
					deltas = JSArrays.concat(deltas, fDeltas.get(itemId), new IPlanElementDelta[0][]);
				}
				
				fDeltas.put(itemId, deltas);
			}			
		}
		
		/**
		 * Performs a save operation. 
		 */
		final void doSave(final JSMap<IPlanElementDelta[]> pendingDeltas, final ISaveResult callback) {
			// delegate fires once every item's changes are in its proxy; its error callback
			// requeues the whole batch.
			final Future<Void,Object> delegate = new Future<Void, Object>(); 
			
			delegate.setErrCallback(new IResultCallback<Object>() {
				@Override
				public void call(Object error) {
					mergeDeltasOnError(pendingDeltas);

					callback.saveCompleted(StatusUtil.error(error));
				}
			});
			
			//Delegate has been called by all subscopes with the result callback, all changes should be propagated to the work item proxy now. 
			delegate.setCallback(new IResultCallback<Void>() {
				@Override
				public void call(Void result) {
					IMultiSaveSuccessCallback onSuccess = new IMultiSaveSuccessCallback() {
						public void invoke() {
							// Items that changed again while saving are resubmitted with old and
							// new deltas together, e.g. pending [a] plus queued [b] gives [a, b];
							// proxies from earlier rounds in fPendingSave whose items have new
							// deltas are resubmitted with just those.
							JSMap<IPlanElementDelta[]> reSubmitElements = new JSMap<IPlanElementDelta[]>();
							
							
							for (String itemId : pendingDeltas.keys()) {				
								if (fDeltas.contains(itemId)) {
									reSubmitElements.put(itemId, JSArrays.concat(pendingDeltas.get(itemId), fDeltas.get(itemId), new IPlanElementDelta[0][]));
									fDeltas.remove(itemId);
								}
							}							
							
							for (WorkItemProxy workItem : fPendingSave.toArray()) {
								String itemId = workItem.getItemId();
								if (fDeltas.contains(itemId)) {
									reSubmitElements.put(itemId, fDeltas.get(itemId));
									fDeltas.remove(itemId);
								}
							}
							
							// A resubmission restarts doSave with the same callback, so in this
							// path the save manager is told of completion only after the last
							// round, or on a failure.
							if (reSubmitElements.keys().length>0) {
								doSave(reSubmitElements, callback);
								return;
							}
							onOurWorkItemsSaved(callback);
						}
					};

					IMultiSaveFailedCallback onFailure = new IMultiSaveFailedCallback() {
						@Override
						public void invoke(MultiOperationReportDTO report) {

							mergeDeltasOnError(pendingDeltas);

							Severity severity = Severity.ERROR;
							if (report.problemCode != null && report.problemCode == "PreconditionFailure") {
								// A precondition failure is only reported as a warning.
								severity = Severity.WARNING;
							}
							
							callback.saveCompleted(StatusUtil.messageWithoutException(severity, report));
							
							// Each reported work item that is in the plan is marked with a single
							// save problem carrying the report message and the chosen severity.
							if (report.problemWorkItems != null) {
								for (String workItemId : report.problemWorkItems) {
									IPlanElement planElement = fOuter.fPlanModel.getPlanElement(workItemId);
									if (planElement != null) {
										JSMap<Problem> problem = new JSMap<Problem>();
										Problem newProblem = new Problem(SAVE_PROBLEM_ID, severity, report.message, null); 
										problem.put(newProblem.getIdentifier(), newProblem);
										fOuter.setPlanElementProblems(planElement,problem);
									}
								}
							}
						}
					};
					
					IMultiSaveErrorCallback onError = new IMultiSaveErrorCallback() {					
						@Override
						public void invoke(Exception exception) {
							mergeDeltasOnError(pendingDeltas);
							callback.saveCompleted(new Status(Severity.ERROR, exception.getMessage(), exception));
						}
					};
					
					// fPendingSave may hold proxies from earlier rounds of this save, so only
					// proxies for items in this batch are saved.
					WorkItemProxy[] filteredPendingSave = dojo.filter(fPendingSave.toArray(), new dojo.Selector<WorkItemProxy>() {
						@Override
						public boolean select(WorkItemProxy element, int index, WorkItemProxy[] arr) {
							return pendingDeltas.contains(element.getItemId());
						}
					});
					
					
					MultiWorkItemProxySave.saveWorkItems(new JSArray<WorkItemProxy>(filteredPendingSave), onSuccess, onFailure, onError);
				}
			});
			
			//To each changed work item attach current model changes. 
			CountingFuture<Void, Object> future = new CountingFuture<Void, Object>(pendingDeltas.keys().length, delegate);
			
			// The CountingFuture expects one callback per item and calls delegate after all of
			// them; an error from any item is routed to its error callback.
			for (String workItemId : pendingDeltas.keys()) {
				IPlanElement planElement = fOuter.fPlanModel.getPlanElement(workItemId);
				
				final CountingFuture<Void, Object> f = future;
				Future<WorkItemProxy, Object> onChangePropagated = new Future<WorkItemProxy, Object>(); 
				onChangePropagated.setErrCallback(future.getErrCallback());
				onChangePropagated.setCallback(new IResultCallback<WorkItemProxy>() {
					public void call(WorkItemProxy proxy) {
						// A proxy is recorded once even if its item is synced in several rounds.
						if (fPendingSave.indexOf(proxy) == -1) {
							fPendingSave.push(proxy, new WorkItemProxy[0]);
						}
						
						f.callback(null);
					}
				});
				
				fOuter.performPlanElementToWorkItemSync(
						pendingDeltas.get(workItemId),
					    planElement, 
					    onChangePropagated
					);				
			}			
		}
		
		/**
		 * called after the pending work item proxies have been saved; refreshes the corresponding plan elements
		 * and reports the result to the callback
		 * @param callback
		 */
		final void onOurWorkItemsSaved(final ISaveResult callback) {
			Future<Void, Object> onUpdate = new Future<Void, Object>();
			
			onUpdate.setErrCallback(new IResultCallback<Object>() {
				@Override
				public void call(Object error) {
					callback.saveCompleted(StatusUtil.error(error));
				}
			});
			
			onUpdate.setCallback(new IResultCallback<Void>() {
				@Override
				public void call(Void result) {
					// Clearing fPendingSave and fSaveRunnable before manageSaveRunnable makes any
					// deltas queued meanwhile register a fresh runnable.
					fPendingSave=null;
					callback.saveCompleted(StatusUtil.ok());
					fSaveRunnable = null;
					manageSaveRunnable();
				}
			});
			
			// Refreshes the proxies of every round of this save.
			fOuter.onWorkItemsSaved(fPendingSave.toArray(), onUpdate);
		}
	}
	
	/**
	 * SAVE_PROBLEM_ID identifies the problem entry; SAVE_PROBLEM_SOURCE is the source under which
	 * setPlanElementProblems stores save problems, so an empty map there clears them.
	 */
	private static final String SAVE_PROBLEM_ID = "plan.workitem.multisave.itemSaveFailed";
	private static final String SAVE_PROBLEM_SOURCE = "plan.workitem.multisave";
	
	private static final String TOPIC_WORKITEM_STORED = "workitem/stored";
	private static final String TOPIC_WORKITEM_ITEM_VIEWED = "rtc/workitems/item/viewed";
    
	private IServiceProvider fServiceProvider;

	/**
	 * Package-visible so the nested manager can look up plan elements.
	 */
	IPlanModel fPlanModel;
	
	private SaveRunnableManager fRunnableManager;
	
	/**
	 * Passed to Functions.getFunction to look up onError by name.
	 */
	private WorkItemChangeListener self = this;
	
	public WorkItemChangeListener(SaveManager saveManager, IPlanModel planModel, IServiceProvider serviceProvider) {
		this.fPlanModel = planModel;
		fServiceProvider = serviceProvider;
		fRunnableManager = new SaveRunnableManager(saveManager, this);
		// Must be set before subscribe, which appends to it.
		fHandles = new SubscribeHandle[0];
		
		subscribe(TOPIC_WORKITEM_ITEM_VIEWED, new ITopicListener() {
			
			@Override
			public void topicInvoked(Object... args) {
				WorkItemProxy proxy = (WorkItemProxy)args[0];
				onWorkItemEditorChanged(proxy);
			}
		});
		
		subscribe(TOPIC_WORKITEM_STORED, new ITopicListener() {
			@Override
			public void topicInvoked(Object... args) {
				WorkItemProxy item = ((WorkItemProxy)(args[0]));
				// Items in the running save are skipped because onOurWorkItemsSaved refreshes
				// them; the null check covers the case where no save has run or one has just
				// finished.
				if (fRunnableManager.fPendingSave == null || fRunnableManager.fPendingSave.indexOf(item) == -1) {
					onWorkItemsSaved(new WorkItemProxy[] {item}, new Future<Void, Object>());
				}
			}
		});	
	}
	
	private SubscribeHandle[] fHandles;
	private void subscribe(String topic, ITopicListener listener) {
		SubscribeHandle handle = dojo.subscribe(topic, this, listener);
		JSArrays.push(fHandles, handle,new SubscribeHandle[0]);
	}
	
	public void dispose() {
		for (SubscribeHandle handle : fHandles) {
			dojo.unsubscribe(handle);
		}
	}
	


	
	/**
	 * Looked up by name through Functions.getFunction in onWorkItemsSaved, so renaming it breaks
	 * that error path.
	 */
	private void onError(Object error) {      
	    IMessageService messageService = (IMessageService)fServiceProvider.getService(IMessageService.class);      
	    messageService.showMessage(StatusUtil.error(error));
	}
	
	/**
	 * Replaces the problems from SAVE_PROBLEM_SOURCE in the status report; setProblems returns the
	 * updated value, which is written back to the element.
	 */
	final void setPlanElementProblems(IPlanElement planElement, JSMap<Problem> problems) {
	    Problems problemsAttr = planElement.getAttributeValue(IPlanItem.STATUS_REPORT);
	    problemsAttr = problemsAttr.setProblems(SAVE_PROBLEM_SOURCE, problems);
	    planElement.setAttributeValue(IPlanItem.STATUS_REPORT, problemsAttr);
	}
	
	/**
	 * Reloads the given work items into their plan elements: ids without a plan element are
	 * skipped and a proxy without an id is logged, then the store fetches the work items and the
	 * model reinitializes their defined attributes before future completes.
	 */
	private void onWorkItemsSaved(WorkItemProxy[] pendingSave, final IFuture<Void, Object> future) {
		final JSArray<IUIItemHandle<IWorkItem>> handles = new JSArray<IUIItemHandle<IWorkItem>>();
		
		for (WorkItemProxy workItem : pendingSave) {
			final String itemId = workItem.getItemId();
			
			if (itemId == null) {
				Console.error("NO ITEM ID FOR WORK ITEM PROXY");
				Console.error(workItem);
			} else {
				if (this.fPlanModel.getPlanElement(itemId) != null) {
					handles.push(UIItemHandle.create(ItemType.WorkItem, itemId, null), new IUIItemHandle[0]);
				}				
			}
		}
		
		Future<IWorkItem[], Object> onItems = new Future<IWorkItem[], Object>();
		onItems.setErrCallback(future.getErrCallback());
		onItems.setCallback(new IResultCallback<IWorkItem[]>() {
			public void call(final IWorkItem[] workItems) {
				final JSArray<IPlanElement> planElements = new JSArray<IPlanElement>();
				final JSArray<DirtyAttributes> dirtyStates = new JSArray<DirtyAttribute.DirtyAttributes>();
				final JSArray<IPlanningAttribute<?>> allAttributes = new JSArray<IPlanningAttribute<?>>();
				
				for (IWorkItem workItem : workItems) {
		 		    IPlanElement planElement = fPlanModel.getPlanElement(workItem.getItemId());
		 		    
		 		    //TODO: Issue. There might be planning attributes that do not have a work item attribute counterpart. These planning attributes
		 		    //      will not be synced to the server. But our dirty attributes list will get their dirty flag cleared.
		 		    //      Solution: should these attributes really become dirty? If not, we should probably not employ the dirty manager but
		 		    //					have some more specialized way to handle changes of derived attributes that are also held remotely
		 		    ((PlanElement)planElement).updateItem(workItem);
		 		    
		 		    // Only attributes defined on this element are cleared and reinitialized.
		 		    IPlanningAttribute<?>[] attributes = dojo.filter(fPlanModel.getAllAttributes(), new Selector<IPlanningAttribute<?>>() {
						@Override
						public boolean select(IPlanningAttribute<?> element, int index, IPlanningAttribute<?>[] arr) {
							return planElement.isDefined(element);
						}
					});

		 		    DirtyAttributes dirtyState = planElement.getAttributeValue(IPlanItem.DIRTY);

		 		    for (IPlanningAttribute<?> attribute : attributes) {
			 		    // Each such attribute's dirty flag is cleared; for work item backed
			 		    // attributes the work item value under its internal id is set to null.
			 		    dirtyState = dirtyState.dirty(attribute, false);
			 		    
			 		    if (attribute instanceof PlanningWorkItemAttribute2) {
				 			String attributeId = ((PlanningWorkItemAttribute2) attribute).getWorkItemAttribute().getInternalId();
							((IPlanItem)planElement.getAdapter(IPlanItem.class)).getWorkItem().setValue(attributeId,null);
			 		    }			 		    
		 		    }
		 		    allAttributes.pushArray(attributes);
		 		    dirtyStates.push(dirtyState, new DirtyAttribute.DirtyAttributes[0]);
		 		    planElements.push(planElement, new IPlanElement[0]);
		 		    
		 		    // Queued deltas for the refreshed item are dropped.
		 		    fRunnableManager.remove(workItem.getItemId());
				}
				
				Future<Void, Object> onAttributes = new Future<Void, Object>();
				onAttributes.setErrCallback((IResultCallback) Functions.getFunction(self,"onError"));
				onAttributes.setCallback(new IResultCallback<Void>() {
					@Override
					public void call(Void result) {
				 		for (IPlanElement planElement : planElements.toArray()) {
				 			// planElements and dirtyStates were filled in the same order, so shift
				 			// pairs each element with its own dirty state.
				 			DirtyAttributes dirtyState = dirtyStates.shift();
				 			
				 			planElement.setAttributeValue(IPlanItem.DIRTY, dirtyState);
				 			// An empty map clears this item's earlier save problems.
				 			setPlanElementProblems(planElement, new JSMap<Problem>());
				 		}
				 										
						future.callback(null);
					}
				});
	 		    fPlanModel.initialize(allAttributes.toArray(), planElements.toArray(), onAttributes, new Flag[] { Flag.Refresh });
			}
		});
		
		PlanningItemStore store = PlanningClient2.getInstance().getItemStore();
		store.withItems(handles.toArray(), onItems, new Flag[] { Flag.Refresh });
	}
	
	/**
	 * When an item with queued deltas is viewed, those deltas are copied into the viewed proxy;
	 * the result future is not observed.
	 */
	private void onWorkItemEditorChanged(final WorkItemProxy proxy) {
		if (!this.fRunnableManager.contains(proxy.getItemId())) {
			return;
		}
		
		IPlanElementDelta[] deltas = fRunnableManager.deltas(proxy.getItemId());
		
		performPlanElementToWorkItemSync(deltas, fPlanModel.getPlanElement(proxy.getItemId()), new Future<WorkItemProxy, Object>());
	}

	/**
	 * Queues deltas of dirty planning items; returns early for non-planning elements, elements no
	 * longer dirty, removed elements and status-only changes.
	 */
	public void onChange(IPlanElementDelta delta) {
		IPlanElement planElement = delta.getPlanElement();
		
		if (planElement.getAdapter(IPlanItem.class) == null) {
			// We can only sync changes back to planning items
			return;
		}
				
		DirtyAttribute.DirtyAttributes dirty = planElement.getAttributeValue(IPlanItem.DIRTY);
		DirtyAttribute.DirtyAttributes dirtyBefore = null;
		
		IPlanningAttributeDelta<?> delta2 = delta.getAttributeDelta(IPlanItem.DIRTY);
		if (delta2 != null) {
			dirtyBefore = (DirtyAttribute.DirtyAttributes)delta2.getOldValue();
		}
		
		// When an item stops being dirty, as after a save clears its flags, its queue is dropped
		// only if the delta shows it was dirty before.
		if (dirty.isDirty() == false) {
			if (dirtyBefore != null  && dirtyBefore.isDirty()) {
				fRunnableManager.remove(planElement.getIdentifier());
			}
			
			return;
		}
			
		if (delta.isType(Type.Removed)) {
			fRunnableManager.remove(delta.getPlanElement().getIdentifier());
			return;
		}
		
		// Deltas touching only STATUS_REPORT, the attribute setPlanElementProblems writes, are not
		// queued.
		if (delta.getAffectedAttributes().length == 1) {
			if (delta.getAttributeDelta(IPlanItem.STATUS_REPORT) != null) {
				return;
			}
		}
		
		fRunnableManager.add(delta.getPlanElement().getIdentifier(), delta);
	}

	/**
	 * Merges the deltas' affected attribute ids without duplicates, in first-seen order: deltas
	 * with {A, B} and {B, C} give [A, B, C]; then connects the element's proxy, copies those
	 * attributes into it and completes future with that proxy.
	 */
	private void performPlanElementToWorkItemSync(IPlanElementDelta[] deltas, final IPlanElement planElement, final IFuture<WorkItemProxy, Object> future) {
		IPlanningAttributeIdentifier[] allAttributes = new IPlanningAttributeIdentifier[0];
		{
			JSSet<String> visited = new JSSet<String>();
			
			for (IPlanElementDelta delta : deltas) {
				for (IPlanningAttributeIdentifier i : delta.getAffectedAttributes()) {
					if (visited.contains(i.getId())) {
						continue;
					}
					visited.add(i.getId());
					
					JSArrays.push(allAttributes, i, new IPlanningAttributeIdentifier[0]);
				}
			}
		}

		final IPlanningAttributeIdentifier[] allAttributes2 = allAttributes;
		final IPlanElement planElement2 = planElement;
		
		Future<WorkItemProxy, Object> onProxy = new Future<WorkItemProxy, Object>(); 
		onProxy.setErrCallback(future.getErrCallback());
		onProxy.setCallback(new IResultCallback<WorkItemProxy>() {
			@Override
			public void call(WorkItemProxy proxy) {
				
				WorkItemAttributeValueSync.toProxy(proxy, planElement2.getPlanModel(), allAttributes2);
				future.callback(proxy);
			}
		});
		
		WorkItemAttributeValueSync.connectWorkItemProxy(planElement, onProxy);
	}
}
