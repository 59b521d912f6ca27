/*
 * Creates new work items inside a plan viewer and adds existing work items to a plan, chaining
 * asynchronous plan model, item store and modification policy calls through futures and callbacks.
 * Creation picks a work item type and builds a create request that places the item relative to a
 * view entry. The view's modification policy then triggers the chain: initialize plan attributes,
 * create a work item proxy, wrap it as a placeholder work item, create its plan element, then set
 * iteration and category once the plan type is loaded. Adding loads the items, builds plan
 * elements, adjusts category, iteration and ranking, checks project membership, optionally saves
 * the plan, and then starts planning.
 */
package com.ibm.team.apt.web.ui.internal.util;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlan;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeValue;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.IResolvedPlanAttributes;
import com.ibm.team.apt.api.client.ITimelineAttributes;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanningItemStore;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanType;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.workitem.ICategory;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.api.common.workitem.IWorkflowInfo;
import com.ibm.team.apt.api.ui.essentials.IWorkItemCreateRequest;
import com.ibm.team.apt.api.ui.structure.IGroupElement;
import com.ibm.team.apt.api.ui.structure.ITaskboardItemContainer;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.ui.internal.editor.items.PlannedItemsTab;
import com.ibm.team.rtc.foundation.api.ui.essentials.ICreateHandler;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;

import java.util.ArrayList;
import java.util.List;

public class WorkItemUtil extends DojoObject {

	/**
	 * Adapts an unsaved WorkItemProxy to IWorkItem so it can be passed to createPlanElements. It
	 * reports itself as new and not archived, with no state id or workflow info. Label and project
	 * area come from the proxy; icon and type come from the work item type given at construction.
	 */
	static class NewWorkItem extends DojoObject implements IWorkItem {
		private final WorkItemProxy fProxy;
		private final IWorkItemType fWorkItemType;
		/**
		 * Holds the first id read from the proxy, so later reads can be asserted to return the
		 * same id object.
		 */
		private String itemId;
		
		public NewWorkItem(WorkItemProxy proxy, IWorkItemType workItemType) {
			fProxy= proxy;
			fWorkItemType= workItemType;
		}
		@Override
		public IUIItemHandle<IProjectArea> getProjectArea() {
			return UIItemHandle.itemHandleFrom(ItemType.ProjectArea, fProxy.getProjectAreaItemId());
		}

		@Override
		public String getItemId() {
			String thisItemId = fProxy.getItemId();
			// The first call only records the id. Later calls assert identity with it, so a proxy
			// whose id changed after creation trips the assertion when assertions are enabled.
			if (itemId == null) {
				itemId = thisItemId;
			} else {
				assert thisItemId == itemId;
			}
			return thisItemId;
		}

		@Override
		public ItemType getItemType() {
			return ItemType.WorkItem;
		}

		@Override
		public String getStateId() {
			return null;
		}

		@Override
		public boolean isNew() {
			return true;
		}

		@Override
		public boolean isArchived() {
			return false;
		}

		@Override
		public String getLabel() {
			return fProxy.getSummaryLabel();
		}

		@Override
		public String getIconUri() {
			return fWorkItemType.getIconUri();
		}

		@Override
		public IUIItemHandle<IWorkItemType> getWorkItemType() {
			return UIItemHandle.itemHandleFor(fWorkItemType);
		}

		public IUIItemHandle<IWorkflowInfo> getWorkflowInfo() {
			return null;
		}

		public void setWorkingCopyObject(Object workingCopy) {
			// Stores nothing; the working copy is always the wrapped proxy, and this only asserts
			// that.
			assert fProxy == workingCopy;
		}

		@Override
		public <T> T getWorkingCopyObject(Class<T> type) {
			// Hands out the proxy only when it is an instance of the requested type; any other
			// type yields null rather than a failed cast.
			if (Types.isInstance(fProxy, type)) {
				return (T) Types.cast(fProxy, type);
			}
			return null;
		}

		public Object getValue(String attributeId) {
			ItemProxy.GetValueArgs getArgs= new ItemProxy.GetValueArgs();
			// Reads the id of the attribute's value from the proxy's attributes tree, so the
			// result is an id, not the full value object.
			getArgs.path= new String[] { "attributes", attributeId, "id" };
			Object result= fProxy.getValue(getArgs);
			
			// For internalResolution the proxy may answer with the string "null"; that is turned
			// into a real null so callers see the attribute as unset.
			if ("internalResolution" == attributeId && "null" == result) {
				result= null;
			}
			
			return result;
		}

		public void setValue(String attributeId, Object value) {
			// nothing to do at the moment
		}
	}
	
	/**
	 * Immutable request handed to the view's modification policy. It names the entry the item is
	 * placed against, whether it becomes that entry's Child or goes After it, and the work item
	 * type.
	 */
	public static class WorkItemCreateRequest extends DojoObject implements
			IWorkItemCreateRequest {

		private final IViewEntry<?> fTarget;

		private final IModificationPolicy.Location fLocation;
		
		private final IWorkItemType fWorkItemType;

		public WorkItemCreateRequest(IViewEntry<?> target, IModificationPolicy.Location location, IWorkItemType workItemType) {
			fTarget = target;
			fLocation = location;
			fWorkItemType= workItemType;
		}

		public IWorkItemType getWorkItemType() {
			return fWorkItemType;
		}

		public IModificationPolicy.Location getLocation() {
			return fLocation;
		}

		public IViewEntry<?> getTarget() {
			return fTarget;
		}

	}
	
	/**
	 * The default type is the first value in the plan's item type value set; if that is null the
	 * caller's errback gets a JSError and nothing is created. When the entry's element is a plan
	 * element, its own type replaces the default, so the new item matches the item it is created
	 * next to.
	 */
	public static void createNewWorkItemInViewer(IPlanModel planModel,
			IPlanningAttributeDependent attributeDependant, IViewModel model,
			IViewEntry<?> entry, boolean makeEntryParent,
			IFuture<IPlanElement, Object> callback) {
		IWorkItemType workItemType = (IWorkItemType) planModel.findAttribute(IPlanItem.ITEM_TYPE).getValueSet(null).getAllValues()[0];
		if (workItemType == null) {
			callback.errback(new JSError("No work item types found in the plan model"));
			return;
		}
		if (entry != null) {
			Object element = entry.getElement();
			if (element instanceof IPlanElement) {
				workItemType = (IWorkItemType) ((IPlanElement) element).getAttributeValue(IPlanItem.ITEM_TYPE);
			}
		}
		createNewWorkItemOfTypeInViewer(planModel, attributeDependant, workItemType, model, entry, makeEntryParent, callback); 
	}

	public static void createNewWorkItemOfTypeInViewer(final IPlanModel planModel,
			final IPlanningAttributeDependent attributeDependant, final IWorkItemType workItemType, final IViewModel model,
			IViewEntry<?> entry, final boolean makeEntryParent,
			final IFuture<IPlanElement, Object> callback) {
		// A private future copies the caller's callbacks, so a direct creation reports straight to
		// the caller; on the policy path its result callback is replaced below.
		final Future<IPlanElement,Object> onWorkItemCreated= new Future<IPlanElement, Object>();
		onWorkItemCreated.setCallback(callback.getCallback());
		onWorkItemCreated.setErrCallback(callback.getErrCallback());
		
		WorkItemCreateRequest createRequest = createWorkItemCreateRequest(model, entry, makeEntryParent, workItemType);
		if (createRequest == null) {
			createNewWorkItem(planModel, workItemType, attributeDependant, onWorkItemCreated);
		} else {
			// The policy decides whether and when creation happens; only inside doCreate is the
			// work item actually created.
			IModificationPolicy policy= model.getModificationPolicy();
			policy.create(createRequest, new IModificationPolicy.ICreateCallback() {
				@Override
				public void doCreate(ICreateHandler.ICreateRequest request,
						final IModificationPolicy.IOnCreateCallback onCreate) {
					onWorkItemCreated.setCallback(new IFuture.IResultCallback<IPlanElement>() {
						@Override
						public void call(IPlanElement planElement) {
							// onCreate runs first, so the policy can place the element in the view
							// at the requested location before the caller's callback sees it.
							onCreate.call(planElement);
							callback.callback(planElement);
						}
					});
					createNewWorkItem(planModel, workItemType, attributeDependant, onWorkItemCreated);
				}});
		}
	}

	/**
	 * The target is the given entry, else the single selected entry, else a content entry. That is
	 * the root if it has no children, the first top-level entry if it is a group, otherwise the
	 * last top-level entry. Example: no selection and three ungrouped top-level items gives the
	 * third item with Location After, so the new item lands at the end.
	 */
	public static WorkItemCreateRequest createWorkItemCreateRequest(IViewModel model, IViewEntry<?> entry, final boolean makeEntryParent, final IWorkItemType workItemType) {
		if (entry == null) {
			List<IViewEntry<?>> selection = model.getSelectedEntries();
			// Only an unambiguous selection is used; zero or several selected entries fall through
			// to the content tree.
			if (selection != null && selection.size() == 1) {
				entry = selection.get(0);
			}
		}
		if (entry == null) {
			entry =  model.readModel(new IViewModelReadFunction<IViewEntry<?>, RuntimeException>() {
				@Override
				public IViewEntry<?> run(IViewModelReader readAccessor) throws RuntimeException {
					IViewModelNavigator n = readAccessor.getEntryNavigator(true);
					IViewEntry<?> root = readAccessor.getRootEntry(IViewModel.Domain.Content);
					List<IViewEntry<?>> firstLevel = n.childEntries(root);
					if (firstLevel.isEmpty())
						return root;
					else {
						if (firstLevel.get(0).getElement() instanceof IGroupElement)
							return firstLevel.get(0);
						else
							return firstLevel.get(firstLevel.size() - 1);
					}
				}});
		}
		// Child when the caller asks for it or the element is a group, a taskboard container or a
		// model domain, since items go inside those; otherwise the new item becomes a sibling
		// after the entry.
		IModificationPolicy.Location location = (makeEntryParent || entry.getElement() instanceof IGroupElement || entry.getElement() instanceof ITaskboardItemContainer || entry.getElement() instanceof IViewModel.Domain) ? IModificationPolicy.Location.Child : IModificationPolicy.Location.After;
		WorkItemCreateRequest createRequest = new WorkItemCreateRequest(entry, location, workItemType);
		return createRequest;
	}
	
	/**
	 * Call order is fixed by the nesting. First the plan's iteration and category attributes are
	 * initialized. Then the work item proxy is created, then the plan element, and last the
	 * iteration and category values are written. Every future forwards its errback to the caller's
	 * errback, so a failure at any step ends the chain there.
	 */
	static void createNewWorkItem(final IPlanModel planModel, final IWorkItemType workItemType, final IPlanningAttributeDependent attributeDependant, final IFuture<IPlanElement, Object> callback) {
		final Future<WorkItemProxy,Object> onProxy= new Future<WorkItemProxy, Object>();
		onProxy.setErrCallback(callback.getErrCallback());
		onProxy.setCallback(new IFuture.IResultCallback<WorkItemProxy>() {
			@Override
			public void call(final WorkItemProxy proxy) {
				Future<IPlanElement[], Object> onElementsCreated= new Future<IPlanElement[], Object>();
				onElementsCreated.setErrCallback(callback.getErrCallback());
				onElementsCreated.setCallback(new IFuture.IResultCallback<IPlanElement[]>() {
					@Override
					public void call(final IPlanElement[] result) {

						/*
						 * defer this initialization
						 */
						BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
							@Override
							public void run() {
								// The timeout of 0 runs this body after the current call stack
								// returns instead of inside the createPlanElements callback.
								final IResolvedPlan resolvedPlan = (IResolvedPlan) planModel.getAdapter(IResolvedPlan.class);
								Future<IPlanType,Object> onItem= new Future<IPlanType,Object>();
								onItem.setErrCallback(callback.getErrCallback());
								onItem.setCallback(new IFuture.IResultCallback<IPlanType>() {
									@Override
									public void call(IPlanType planType) {

										// update iteration and category attributes
										IPlanElement planElement = result[0];
										// Only the first created element is filled in; one work
										// item was passed in, so one element is expected.
										planElement.setAttributeValue(getIterationAttributeId(planType), resolvedPlan.getIteration());
										planElement.setAttributeValue(IPlanItem.CATEGORY, getCategory(planModel, resolvedPlan));

										
										callback.callback(planElement);
										// The proxy's use count is released only after the caller
										// has been given the element; on the error path no
										// decrement happens here.
										if (proxy != null) {
											proxy.decrementUseCount(false);
										}
									}});
								IUIItemHandle<IPlanType> planTypeHandle = resolvedPlan.getPlanRecord().getPlanType();
								IPlanningItemStore store= PlanningClient2.getInstance().getItemStore();
								store.withItem(planTypeHandle, onItem);
							}
						}, 0);
			
					}});
				// Requests the viewer's dependent attributes plus target, category, dirty, status
				// report and project area. The plan check attributes are pushed onto this same
				// array below, before it is used.
				IPlanningAttributeIdentifier[] attributes= JSArrays.concat(attributeDependant.getDependentAttributes(), IPlanItem.TARGET, new IPlanningAttributeIdentifier[] { 
					IPlanItem.CATEGORY,
					IPlanItem.DIRTY,
					IPlanItem.STATUS_REPORT,
					IPlanItem.PROJECT_AREA,
				});
				
				
				// Must run before createPlanElements, because it appends to the attributes array
				// in place.
				addPlanCheckAttributes(attributeDependant, attributes);
				
				planModel.createPlanElements(new IWorkItem[] { new NewWorkItem(proxy, workItemType) }, attributes, onElementsCreated);
			}
		});
		Future<Void, Object> onAttributes= new Future<Void, Object>();
		onAttributes.setErrCallback(callback.getErrCallback());
		onAttributes.setCallback(new IFuture.IResultCallback<Void>() {

			@Override
			public void call(Void result) {
				PlanningClient2 planningClient= PlanningClient2.getInstance();
				new WorkItemNamespace(planningClient.getConfiguration(), planningClient.getRichClient())
					.createWorkItem(workItemType, onProxy, new Flag[0]);
			}});
		IPlanningAttributeIdentifier[] requiredAttributes= { IResolvedPlan.PLAN_ITERATION, IResolvedPlan.PLAN_CATEGORIES_ROOT, IResolvedPlan.PLAN_CATEGORIES_DEFAULT } ;
		planModel.initialize(requiredAttributes, new IPlanElement[] { planModel }, onAttributes);		
		
	}

	/**
	 * Mutates the given array by pushing each plan check attribute of the plan mode. The dependent
	 * must be a PlannedItemsTab or the cast fails.
	 */
	static void addPlanCheckAttributes(
			final IPlanningAttributeDependent attributeDependant,
			IPlanningAttributeIdentifier[] attributes) {
		/*
		 * add all plan check attributes as well
		 */
		for (IPlanningAttributeIdentifier identifier : ((PlannedItemsTab) attributeDependant).getPlanMode().getPlanCheckAttributes()) {
			JSArrays.push(attributes, identifier);
		}
	}
	
	/**
	 * Runs under the progress service. When handles are given, the items are loaded from the item
	 * store first, and a load failure goes to errorCallback. Plan elements are then built and
	 * adjusted. If the plan is saved and the project area value set is not overridden, the plan is
	 * saved before planning starts. Items found outside the owning project are reported before the
	 * success callback.
	 */
	@SuppressWarnings("unchecked")
	public static void addWorkItemsToPlan(
		final IUIItemHandle<IWorkItem>[] handles, 
		final IPlanModel planModel,
		final IPlanningAttributeDependent attributeDependent,
		IProgressService progressService,
		final IFuture.IResultCallback<IPlanElement[]> successCallback,
		final IFuture.IResultCallback<Object> errorCallback,
		final IFuture.IResultCallback<IWorkItem[]> itemsInOtherProjectCallback,
		final boolean resetRanking) {
		
		progressService.runWithProgress(new IProgressService.IProgressRunnable() {
			@Override
			public IFuture<?, ?> run() {
				Runnable onLoad = new Runnable() {
					@Override
					public void run() {
						planModel.createPlanElementObjects(handles, attributeDependent.getDependentAttributes(), new IFuture.IResultCallback<IPlanElement[]>() {
							@Override
							public void call(final IPlanElement[] planElements) {
								
								
								final List<IPlanElement> elementsToUpdate= new ArrayList<IPlanElement>();
								final List<IWorkItem> itemsInOtherProject= new ArrayList<IWorkItem>();
								
								final IPlan plan= (IPlan) planModel.getAdapter(IPlan.class);
								

								for (final IPlanElement planElement : planElements) {
									// Elements with a negative timeline index are skipped
									// entirely: not updated, not passed to startPlanning and not
									// returned to successCallback.
									int index = (Integer)planModel.getAttributeValue(planElement, ITimelineAttributes.INDEX);
									if (index < 0) {
										continue;
									}
									
									if (hasToUpdateCategory(planElement, (IResolvedPlan) plan)) {
										planElement.setAttributeValue(IPlanItem.CATEGORY, getCategory(planModel, (IResolvedPlan) plan));
									}

									if (plan instanceof IResolvedPlan) {
										// The iteration is written only when the plan is resolved,
										// into the target attribute or the plan type's custom
										// iteration attribute.
										planElement.setAttributeValue(getIterationAttributeId(((IResolvedPlan) plan).getPlanRecord().getPlanType().getResolved()), ((IResolvedPlan) plan).getIteration());
									}

									/*
									 * clear out potentially existing ranking values
									 */
									if (resetRanking)
										clearRanking(planElement);
									
									
									/*
									 * Check if the item has to be checked for plan membership
									 */
									final IUIItemHandle<IWorkItem> planItem= (IUIItemHandle<IWorkItem>) planElement.getAttributeValue(IPlanItem.PLAN_ITEM);
									// The membership check runs only for a saved plan whose
									// project area value set is not overridden, and only when the
									// item's id differs from the plan owner's id.
									if (plan != null && plan.isSaved() && !planModel.isValueSetOverriden(IPlanItem.PROJECT_AREA) &&
											!(planItem.getItemId().equals(plan.getOwner().getItemId()))) {
									
										assert handles != null;
										
										addPlanCheckAttributes(attributeDependent, planElement.getAttributes());
										
										// Asynchronous: itemsInOtherProject is filled from this
										// callback and read later, in the startPlanning callback.
										planModel.initializeAttributes(planElement.getAttributes(), new IPlanElement[] {  planElement }, new IFuture.IResultCallback<Void>() {
											@Override
											public void call(Void result) {
												// An item counts as inside the owned project when
												// any plan check attribute has a non-empty value
												// list. Otherwise the first handle with a matching
												// id contributes its resolved work item, once.
												boolean inOwnedProject= false;
												for (IResolvedPlanAttributes planCheckAttribute : plan.getOwner().getPlanCheckAttributes()) {
													List<IPlanningAttributeValue<?>> values= planModel.getAttributeValues(planElement, planCheckAttribute.getIdentifier());
													if (!JSArrays.isEmpty(values)) {
														inOwnedProject= true;
														break;
													}
												}
												if (!inOwnedProject) {
													for (int j= 0,NumHandles= handles.length; j < NumHandles; j++) {
														IUIItemHandle<IWorkItem> checkHandle= handles[j];
														if (planItem.getItemId().equals(checkHandle.getItemId())) {
															// getResolved is available because withItems loaded
															// these handles before onLoad ran.
															itemsInOtherProject.add(JSArrays.get(handles, j).getResolved());
															break;
														}
													}
												}
											}});
									}
									
									elementsToUpdate.add(planElement);
									
								}
								
								Runnable onElementsStartPlanning= new Runnable() {
									@Override
									public void run() {
										planModel.startPlanning(JSArrays.peek(elementsToUpdate), new IFuture.IResultCallback<IPlanElement[]>() {
											@Override
											public void call(IPlanElement[] planItem) {
												if (!JSArrays.isEmpty(itemsInOtherProject)) {
													// Reported before success, and only when at least
													// one item was found outside the owned project.
													itemsInOtherProjectCallback.call(JSArrays.toArray(itemsInOtherProject, IWorkItem.class));
												}
												successCallback.call(JSArrays.toArray(elementsToUpdate, IPlanElement.class));
											}
										});
									}
								};

								
								// Same conditions as the membership check, without the owner test.
								// The plan is marked dirty and saved first, and planning starts
								// only once the save completes; otherwise planning starts right
								// away.
								if (plan != null && plan.isSaved() && !planModel.isValueSetOverriden(IPlanItem.PROJECT_AREA)) {
									plan.setDirty();
									planModel.save(null, onElementsStartPlanning, new Flag[] { Flag.ERRBACK });
								} else {
									onElementsStartPlanning.run();
								}
								
							}}, new Flag[] { Flag.ERRBACK, Flag.SILENT });
						
					}
				};
				
				// With null or empty handles there is nothing to load, so element creation starts
				// immediately.
				if (handles == null || JSArrays.isEmpty(handles)) {
					onLoad.run();
				} else {
					IPlanningItemStore store= PlanningClient2.getInstance().getItemStore();
					store.withItems(handles, onLoad, errorCallback);
				}
				
				return null;
			}
		});
	}
	
	/**
	 * @param planElement element in question
	 * @param plan plan in question
	 * @return true, iff the category attribute has to be updated with respect to the plan and the current value of
	 * the element.
	 */
	static boolean hasToUpdateCategory(IPlanElement planElement, IResolvedPlan plan) {
		// An element without a team area always gets the plan's category. If its team area is the
		// plan owner, it keeps its category. If the plan does not load all execution items, it is
		// updated. Otherwise it is updated only when the team area is outside the plan's process
		// area hierarchy. Example: an item in a child team area of the owner, with all execution
		// items loaded, keeps its category.
		IProcessArea processArea = (IProcessArea) planElement.getAttributeValue(IPlanItem.TEAM_MEMBER_AREA);
		if (processArea == null) {
			return true;
		} else {
			if (plan.getOwner().getItemId() == processArea.getItemId())
				return false;
			else {
				if (!plan.getPlanRecord().isLoadAllExecutionItems()) {
					return true;
				} else {
					return !plan.getProcessAreaHierachy().contains(processArea);
				}
			}
		}
	}

	/**
	 * Prefers the plan's default category and falls back to the root category.
	 */
	static ICategory getCategory(final IPlanModel planModel, IResolvedPlan plan) {
		ICategory defaultCategory = plan.getDefaultCategory();
		if (defaultCategory != null)
			return defaultCategory;
		else
			return getRootCategory(planModel, plan);
	}

	static ICategory getRootCategory(final IPlanModel planModel, IResolvedPlan plan) {
		ICategory rootCategory = plan.getRootCategory();
		if (rootCategory == null) {
			// Without a root category on the plan, the category value set's null value is used.
			IPlanningAttributeValueSet valueSet = planModel.findAttribute(IPlanItem.CATEGORY).getValueSet(null);
			rootCategory = (ICategory) valueSet.getNullValue();
		}
		return rootCategory;
	}

	/**
	 * Uses the target attribute unless the plan type names a custom iteration attribute, in which
	 * case an identifier is built from that attribute.
	 */
	static IPlanningAttributeIdentifier getIterationAttributeId(IPlanType planType) {
		IPlanningAttributeIdentifier iterationAttributeId = IPlanItem.TARGET;
		if (planType.getCustomIterationAttribute() != null) {
			iterationAttributeId = new PlanningAttributeIdentifierImpl(planType.getCustomIterationAttribute());
		}
		return iterationAttributeId;
	}

	/**
	 * Each ranking is cleared only when its human-readable form is defined and non-null. An
	 * undefined or null human-readable value leaves that ranking untouched.
	 */
	static void clearRanking(IPlanElement planElement) {
		if (planElement.isDefined(IPlanItem.HUMAN_READABLE_RANKING) && 
				planElement.getAttributeValue(IPlanItem.HUMAN_READABLE_RANKING) != null)
			planElement.setAttributeValue(IPlanItem.RANKING, null);
		
		if (planElement.isDefined(IPlanItem.HUMAN_READABLE_NEW_RANKING) &&
				planElement.getAttributeValue(IPlanItem.HUMAN_READABLE_NEW_RANKING) != null)
			planElement.setAttributeValue(IPlanItem.NEW_RANKING, null);
	}
}
