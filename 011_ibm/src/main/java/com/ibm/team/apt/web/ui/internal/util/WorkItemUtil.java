/*
 * Creates new work items inside a plan view and adds existing work items to a plan. Creation runs
 * as a chain of futures. The view's modification policy approves the placement, the plan model
 * loads its iteration and category attributes, the item store creates a WorkItemProxy, and the
 * plan model turns a NewWorkItem wrapper around that proxy into a plan element. A deferred
 * PlanTypeItemLoader then hands the element to the caller. Adding existing items fetches their
 * data, reports items outside the plan's scope separately, and loads the rest as plan elements
 * with updates suppressed, filling in a category and, on request, cleared rankings.
 */
package com.ibm.team.apt.web.ui.internal.util;

import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IFuture.IResultCallback;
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
import com.ibm.team.apt.web.client.internal.items.workitem.WorkItem;
import com.ibm.team.apt.web.ui.internal.editor.items.PlannedItemsTab;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;

import java.util.List;

public class WorkItemUtil extends DojoObject {

   /**
    * Presents a WorkItemProxy for an unsaved item as an IWorkItem. Identity, label and attribute
    * values come from the proxy, and icon and type come from the given work item type. State,
    * workflow and archive status are fixed values for a new item.
    */
   public static class NewWorkItem extends DojoObject implements IWorkItem {

      private final WorkItemProxy fProxy;

      private final IWorkItemType fWorkItemType;
      private String itemId;

      public NewWorkItem(WorkItemProxy proxy, IWorkItemType workItemType) {
         this.fProxy = proxy;
         this.fWorkItemType = workItemType;
      }

      @Override
      public IUIItemHandle<IProjectArea> getProjectArea() {
         return UIItemHandle.itemHandleFrom(ItemType.ProjectArea, this.fProxy.getProjectAreaItemId());
      }

      /**
       * The first id read is cached so that later calls can assert the proxy still reports the
       * same id.
       */
      public String getItemId() {
         String thisItemId = this.fProxy.getItemId();
         if(this.itemId == null) {
            this.itemId = thisItemId;
         }
         else {
            // the id must not change
            assert thisItemId == this.itemId;
         }
         return thisItemId;
      }

      public ItemType getItemType() {
         return ItemType.WorkItem;
      }

      public String getStateId() {
         return null;
      }

      public boolean isNew() {
         return true;
      }

      public boolean isArchived() {
         return false;
      }

      public String getLabel() {
         return this.fProxy.getSummaryLabel();
      }

      public String getIconUri() {
         return this.fWorkItemType.getIconUri();
      }

      public IUIItemHandle<IWorkItemType> getWorkItemType() {
         return UIItemHandle.itemHandleFor(this.fWorkItemType);
      }

      public IUIItemHandle<IWorkflowInfo> getWorkflowInfo() {
         return null;
      }

      public void setWorkingCopyObject(Object workingCopy) {
         // The proxy is fixed at construction, so this only accepts that same object and stores
         // nothing.
         assert this.fProxy == workingCopy;
      }

      /**
       * Returns the proxy only when it is an instance of the requested type, otherwise null; for
       * example, asking for WorkItemProxy.class yields the proxy itself.
       */
      public <T> T getWorkingCopyObject(Class<T> type) {
         if(Types.isInstance(this.fProxy, type)) {
            return Types.cast(this.fProxy, type);
         }
         return null;
      }

      public Object getValue(String attributeId) {
         ItemProxy.GetValueArgs getArgs = new ItemProxy.GetValueArgs();
         // Reads the id of the attribute's value, so attribute "owner" is read at the path
         // attributes, owner, id.
         getArgs.path = new String[] { "attributes", attributeId, "id" };

         Object result = this.fProxy.getValue(getArgs);
         // For internalResolution the proxy may hold the string "null", which is turned into a
         // real null so that callers see no value.
         if("internalResolution" == attributeId &&
            "null" == result) {
            result = null;
         }
         return result;
      }

      /**
       * Values cannot be set through this wrapper; calls have no effect.
       */
      public void setValue(String attributeId, Object value) {
      }

      public String getIdLabel() {
         return this.fProxy.getIdLabel();
      }
   }

   /**
    * Bundles the target entry, the location relative to it and the type for the view's
    * IModificationPolicy.create.
    */
   private static class WorkItemCreateRequest extends DojoObject implements IWorkItemCreateRequest {
      private final IViewEntry<?> fTarget;

      private final IModificationPolicy.Location fLocation;

      private final IWorkItemType fWorkItemType;

      public WorkItemCreateRequest(IViewEntry<?> target, IModificationPolicy.Location location, IWorkItemType workItemType) {
         this.fTarget = target;
         this.fLocation = location;
         this.fWorkItemType = workItemType;
      }

      public IWorkItemType getWorkItemType() {
         return this.fWorkItemType;
      }

      public IModificationPolicy.Location getLocation() {
         return this.fLocation;
      }

      public IViewEntry<?> getTarget() {
         return this.fTarget;
      }
   }

   /**
    * At run time the steps go in the reverse of their order in the code. initialize fires
    * onAttributes, which asks the item store for a proxy; onProxy then creates the plan element,
    * and onElementsCreated defers the loader. Each stage takes the caller's error callback, so a
    * failure at any step ends at callback's errback.
    */
   static void createNewWorkItem(final IPlanModel planModel, final IWorkItemType workItemType, final IPlanningAttributeDependent attributeDependant, final IFuture<IPlanElement, Object> callback) {

      final Future<WorkItemProxy, Object> onProxy = new Future<WorkItemProxy, Object>();
      onProxy.setErrCallback(callback.getErrCallback());
      onProxy.setCallback(new IResultCallback<WorkItemProxy>() {

         public void call(final WorkItemProxy proxy) {
            Future<IPlanElement[], Object> onElementsCreated;

            onElementsCreated = new Future<IPlanElement[], Object>();
            onElementsCreated.setErrCallback(callback.getErrCallback());
            onElementsCreated.setCallback(new IResultCallback<IPlanElement[]>() {
               public void call(IPlanElement[] result) {
                  // The loader is scheduled through Window rather than run inside this callback;
                  // it completes callback with the first created element.
                  Window.scheduleDeferred(new PlanTypeItemLoader(planModel, callback, result, proxy));
               }

            });

            // The new element is loaded with the view's dependent attributes plus target,
            // category, dirty state, status report and project area, and then with the plan-check
            // attributes of the current plan mode.
            IPlanningAttributeIdentifier[] attributes = JSArrays.concat(attributeDependant.getDependentAttributes(), IPlanItem.TARGET, IPlanItem.CATEGORY, IPlanItem.DIRTY, IPlanItem.STATUS_REPORT, IPlanItem.PROJECT_AREA);
            addPlanCheckAttributes(attributeDependant, attributes);
            planModel.createPlanElements(new IWorkItem[] { new NewWorkItem(proxy, workItemType) }, attributes, onElementsCreated);
         }

      });

      Future<Void, Object> onAttributes = new Future<Void, Object>();
      onAttributes.setErrCallback(callback.getErrCallback());
      onAttributes.setCallback(new IResultCallback<Void>() {
         public void call(Void result) {
            // The proxy is created for the plan's item id, read from the plan model's planning
            // URI.
            PlanningClient2.getInstance().getItemStore().createItem(planModel.getPlanningURI().getItemId(), onProxy);
         }
      });

      // The plan's iteration, category root and default category are loaded first; creation of the
      // proxy starts only once initialize succeeds.
      IPlanningAttributeIdentifier[] requiredAttributes = {IResolvedPlan.PLAN_ITERATION, IResolvedPlan.PLAN_CATEGORIES_ROOT,
         IResolvedPlan.PLAN_CATEGORIES_DEFAULT };

      planModel.initialize(requiredAttributes, new IPlanElement[] { planModel }, onAttributes, new Flag[0]);
   }

   /**
    * Appends the current plan mode's plan-check attributes to the given array in place, so callers
    * pass the same array they go on to use. The dependent is cast to PlannedItemsTab, so this
    * works only for that kind of dependent.
    */
   static void addPlanCheckAttributes(final IPlanningAttributeDependent attributeDependant, IPlanningAttributeIdentifier[] attributes) {
      IPlanningAttributeIdentifier[] planCheckAttributes;
      for(IPlanningAttributeIdentifier identifier : planCheckAttributes = ((PlannedItemsTab)attributeDependant).getPlanMode().getPlanCheckAttributes()) {
         JSArrays.push(attributes, identifier);
      }
   }

   public static void createNewWorkItemInViewer(final IPlanModel planModel, final IPlanningAttributeDependent attributeDependant, IViewModel model, IViewEntry<?> entry, final boolean makeEntryParent, final IFuture<IPlanElement, Object> callback) {
      // The first value of the plan's item type value set serves as the default type. If that
      // first value is null, the callback gets an error and no item is created.
      IWorkItemType workItemType = (IWorkItemType)planModel.findAttribute(IPlanItem.ITEM_TYPE).getValueSet(null).getAllValues()[0];

      if(workItemType == null) {
         callback.errback(new JSError("No work item types found in the plan model"));
         return;
      }

      if(entry != null) {
         Object element = entry.getElement();

         // When the target entry holds a plan element, that element's type replaces the default,
         // so the new item gets the same type as the item it is created next to.
         if(element instanceof IPlanElement) {
            workItemType = (IWorkItemType)((IPlanElement)element).getAttributeValue(IPlanItem.ITEM_TYPE);
         }
      }

      createNewWorkItemOfTypeInViewer(planModel, attributeDependant, workItemType, model, entry, makeEntryParent, callback);
   }

   public static void createNewWorkItemOfTypeInViewer(final IPlanModel planModel, final IPlanningAttributeDependent attributeDependant, final IWorkItemType workItemType, IViewModel model, IViewEntry<?> entry, final boolean makeEntryParent, final IFuture<IPlanElement, Object> callback) {
      final Future<IPlanElement, Object> onWorkItemCreated;

      onWorkItemCreated = new Future<IPlanElement, Object>();
      // A separate future forwards to the caller's callbacks, so the creation chain can start
      // either directly or from the policy's success.
      onWorkItemCreated.setCallback(callback.getCallback());
      onWorkItemCreated.setErrCallback(callback.getErrCallback());

      final WorkItemCreateRequest createRequest = createWorkItemCreateRequest(model, entry, makeEntryParent, workItemType);
      if(createRequest == null) {
         createNewWorkItem(planModel, workItemType, attributeDependant, onWorkItemCreated);
      }
      else {
         IModificationPolicy policy = model.getModificationPolicy();

         // The modification policy must accept the placement first. If it fails, the error goes
         // straight to the caller and nothing is created; if it succeeds, creation starts.
         policy.create(createRequest, new Future<Void, Object>() {

            @Override
            public void errback(Object r) {
               callback.errback(r);
            }

            @Override
            public void callback(Void result) {
               createNewWorkItem(planModel, workItemType, attributeDependant, onWorkItemCreated);
            }

         });
      }
   }

   /**
    * Chooses the entry to create at and whether the new item goes inside it or after it.
    */
   public static WorkItemCreateRequest createWorkItemCreateRequest(final IViewModel model, IViewEntry<?> entry, final boolean makeEntryParent, final IWorkItemType workItemType) {
      if(entry == null) {
         // A selection is used only when exactly one entry is selected; no selection or several
         // selected entries fall through to the fallback below.
         List<IViewEntry<?>> selection = model.getSelectedEntries();
         if(selection != null && selection.size() == 1) {
            entry = selection.get(0);
         }
      }

      if(entry == null) {
         // fall back to an entry on the first level of the content domain
         entry = model.readModel(new IViewModelReadFunction<IViewEntry<?>, RuntimeException>() {
            public IViewEntry<?> run(IViewModelReader readAccessor) throws RuntimeException {
               IViewModelNavigator n = readAccessor.getEntryNavigator(true);
               IViewEntry<?> root = readAccessor.getRootEntry(IViewModel.Domain.Content);

               List<IViewEntry<?>> firstLevel = n.childEntries(root);
               if(firstLevel.isEmpty())
                  return root;

               // prefer a leading group element
               if(firstLevel.get(0).getElement() instanceof IGroupElement) {
                  return firstLevel.get(0);
               }

               // otherwise use the last first-level entry
               return firstLevel.get(firstLevel.size() - 1);
            }
         });
      }

      IModificationPolicy.Location location;
      // Containers get the item as a child: explicitly requested parents, group elements,
      // taskboard containers and a domain. For example, a single selected plain work item with
      // makeEntryParent false gives Location.After, so the new item lands right after it.
      if(makeEntryParent || entry.getElement() instanceof IGroupElement
         || entry.getElement() instanceof ITaskboardItemContainer || entry.getElement() instanceof IViewModel.Domain) {
         location = IModificationPolicy.Location.Child;
      }
      else {
         location = IModificationPolicy.Location.After;
      }

      return new WorkItemCreateRequest(entry, location, workItemType);
   }

   /**
    * Runs under a progress session. The data service resolves the handles against the plan, items
    * from another project go to itemsInOtherProjectCallback, and the rest are loaded as plan
    * elements. Data service errors go to errorCallback.
    */
   public static void addWorkItemsToPlan(final IUIItemHandle<IWorkItem>[] handles, final IPlanModel planModel, final IPlanningAttributeDependent attributeDependent, IProgressService progressService, final IResultCallback<IPlanElement[]> successCallback, final IResultCallback<Object> errorCallback, final IResultCallback<IWorkItem[]> itemsInOtherProjectCallback, final boolean resetRanking) {
      progressService.runWithProgress(new ProgressRunnable<IDataServices, IResultCallback<IPlanElement[]>>() {

         public void run(final IDataServices dataServices, final IResultCallback<IPlanElement[]> callback, IProgressSession progressSession) {

            dataServices.addWorkItemsToPlanData(handles, planModel.getPlanningURI().getItemId(), new Future<AddWorkItemsToPlanRequest, Object>() {

               @Override
               public void errback(Object r) {
                  errorCallback.call(r);
               }

               @Override
               public void callback(AddWorkItemsToPlanRequest result) {
                  if(!JSArrays.isEmpty(result.getOutOfScopeResults())) {
                     itemsInOtherProjectCallback.call(result.getOutOfScopeResults());
                  }

                  // Only the in-scope items are loaded into the plan, keyed by their item ids.
                  String[] itemIds = JSArrays.map(result.getInPlanScopeResults(), new IFunctionWithResult<String, IWorkItem>() {
                     public String apply(IWorkItem item, int index) {
                        return item.getItemId();
                     }
                  });

                  // Updates are suppressed while elements are loaded and edited; the finally block
                  // restores the previous flags even if loading or a callback throws.
                  JSMap<Flag> oldFlags = planModel.setFlags(Flag.NO_UPDATE);

                  ICategory category = null;
                  try {
                     IPlanningAttributeIdentifier[] ids = JSArrays.concat(attributeDependent.getDependentAttributes(), IPlanItem.TARGET, IPlanItem.CATEGORY, IPlanItem.DIRTY, IPlanItem.STATUS_REPORT, IPlanItem.PROJECT_AREA, IPlanItem.ID);

                     // With resetRanking, the human-readable ranking attributes are loaded as
                     // well, because clearRanking checks them.
                     ids = resetRanking ? JSArrays.concat(ids, IPlanItem.HUMAN_READABLE_RANKING, IPlanItem.HUMAN_READABLE_NEW_RANKING) : ids;

                     addPlanCheckAttributes(attributeDependent, ids);

                     IPlanElement[] planElements = planModel.getPlanElements(itemIds, WorkItem.class, ids);

                     for(IPlanElement planElement : planElements) {
                        if(!hasToUpdateCategory(planElement, (IResolvedPlan)planModel.getAdapter(IResolvedPlan.class))) {
                           continue;
                        }

                        // The category is looked up once, for the first element that needs it, and
                        // reused for the rest. When the lookup yields null, elements keep their
                        // current category.
                        if(category == null) {
                           category = getCategory(planModel, (IResolvedPlan)planModel.getAdapter(IResolvedPlan.class));
                        }

                        if(category != null) {
                           planElement.setAttributeValue(IPlanItem.CATEGORY, category);
                        }
                     }

                     if(resetRanking) {
                        for(IPlanElement planElement : planElements) {
                           clearRanking(planElement);
                        }
                     }

                     // The success callback runs while updates are still suppressed, before the
                     // flags are restored.
                     successCallback.call(planElements);
                  }
                  finally {
                     planModel.setFlags(oldFlags);
                  }
               }

            });
         }
      });
   }

   /**
    * Decides whether an added item must get the plan's category. The answer is yes when the item
    * has no team member area and no when that area owns the plan. When the plan loads all
    * execution items, the answer is yes only if the area lies outside the plan's process area
    * hierarchy; otherwise it is yes.
    */
   static boolean hasToUpdateCategory(IPlanElement planElement, IResolvedPlan plan) {
      IProcessArea processArea = (IProcessArea)planElement.getAttributeValue(IPlanItem.TEAM_MEMBER_AREA);
      if(processArea == null) {
         return true;
      }
      // Owner and team member area are compared by item id.
      if(plan.getOwner().getItemId() == processArea.getItemId()) {
         // team member area of work item is owner of plan
         return false;
      }
      if(plan.getPlanRecord().isLoadAllExecutionItems()) {
         // get all process areas of current plan
         return !plan.getProcessAreaHierachy().contains(processArea);
      }
      else {
         return true;
      }
   }

   /**
    * Prefers the plan's default category and otherwise falls back to the root category.
    */
   static ICategory getCategory(IPlanModel planModel, IResolvedPlan plan) {
      ICategory defaultCategory;
      if((defaultCategory = plan.getDefaultCategory()) != null) {
         return defaultCategory;
      }
      else {
         return getRootCategory(planModel, plan);
      }
   }

   /**
    * When the plan has no root category, falls back to the null value of the plan model's category
    * value set.
    */
   static ICategory getRootCategory(IPlanModel planModel, IResolvedPlan plan) {
      ICategory rootCategory;
      if((rootCategory = plan.getRootCategory()) == null) {
         IPlanningAttributeValueSet valueSet = planModel.findAttribute(IPlanItem.CATEGORY).getValueSet(null);
         rootCategory = (ICategory)valueSet.getNullValue();
      }
      return rootCategory;
   }

   /**
    * Uses the plan type's custom iteration attribute when it names one, otherwise the standard
    * target attribute.
    */
   static IPlanningAttributeIdentifier getIterationAttributeId(IPlanType planType) {
      IPlanningAttributeIdentifier iterationAttributeId = IPlanItem.TARGET;

      if(planType.getCustomIterationAttribute() != null) {
         iterationAttributeId = new PlanningAttributeIdentifierImpl(planType.getCustomIterationAttribute());
      }

      return iterationAttributeId;
   }

   /**
    * Clears the stored ranking only where a human-readable ranking is defined and set, and treats
    * the new ranking the same way; other elements are left unchanged.
    */
   static void clearRanking(IPlanElement planElement) {
      if(planElement.isDefined(IPlanItem.HUMAN_READABLE_RANKING) && planElement.getAttributeValue(IPlanItem.HUMAN_READABLE_RANKING) != null) {
         planElement.setAttributeValue(IPlanItem.RANKING, null);
      }
      if(planElement.isDefined(IPlanItem.HUMAN_READABLE_NEW_RANKING) && planElement.getAttributeValue(IPlanItem.HUMAN_READABLE_NEW_RANKING) != null) {
         planElement.setAttributeValue(IPlanItem.NEW_RANKING, null);
      }
   }

   static final boolean $assertionsOff = !WorkItemUtil.class.desiredAssertionStatus();
}
