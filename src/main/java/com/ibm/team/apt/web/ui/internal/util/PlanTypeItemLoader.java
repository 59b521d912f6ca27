/*
 * Final, deferred step of creating a work item. It gets the resolved plan behind the plan model
 * and asks the item store for that plan's plan type. Once the plan type arrives, it completes the
 * stored future with the first created plan element. An error from the store goes to the future's
 * error callback.
 */
package com.ibm.team.apt.web.ui.internal.util;

import com.ibm.jdojo.dom.Window;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanningItemStore;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanType;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;

class PlanTypeItemLoader implements Window.IDeferredRunnable {
   private final IPlanModel planModel;

   private final IFuture callback;

   /**
    * Plan elements created for the new work item; only the first one is handed on.
    */
   private final IPlanElement[] result;

   private final WorkItemProxy proxy;

   PlanTypeItemLoader(IPlanModel model, IFuture future, IPlanElement[] elements, WorkItemProxy proxy) {
      this.planModel = model;
      this.callback = future;
      this.result = elements;
      this.proxy = proxy;
   }

   public void run() {
      IResolvedPlan r = (IResolvedPlan)planModel.getAdapter(IResolvedPlan.class);

      Future<IPlanType, Object> onItem = new Future<IPlanType, Object>();
      onItem.setErrCallback(this.callback.getErrCallback());
      onItem.setCallback(new IFuture.IResultCallback<IPlanType>() {
         public void call(IPlanType result) {
            // Fires only after the plan type is available, and passes on result[0], not the plan
            // type.
            PlanTypeItemLoader.this.callback.callback(PlanTypeItemLoader.this.result[0]);
         }

      });

      IUIItemHandle<IPlanType> planTypeHandle = r.getPlanRecord().getPlanType();
      IPlanningItemStore store = PlanningClient2.getInstance().getItemStore();
      store.withItem(planTypeHandle, onItem, new Flag[0]);
   }
}
