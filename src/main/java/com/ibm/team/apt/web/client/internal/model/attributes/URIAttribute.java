/*
 * Sets each plan element's URI attribute and finishes synchronously. Work items get their named
 * URI from `Location`. When that yields null, a change-management item gets its item id. Anything
 * else gets null.
 */
package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.team.apt.api.client.ICmChangeRequest;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.items.compability.CmChangeRequestUIItem;
import com.ibm.team.apt.web.client.internal.util.Location;
import com.ibm.team.rtc.foundation.web.ui.items.model.Item;

public class URIAttribute extends AbstractWebClientAttribute<String> {
   public URIAttribute(IPlanningAttributeDescription description, PlanningClient2 planningClient,
                       IPlanContext context) {
      super(description, planningClient, context);
   }

   @Override
   public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
      for (int i=0; i<planElements.length; ++i) {
         IPlanElement planElement = planElements[i];
         String value = null;
         IPlanItem planItem = (IPlanItem)planElement.getAdapter(IPlanItem.class);
         // The value stays null when the element is not a plan item; `getNamedURI` can also return
         // null.
         if (planItem != null) {
            IWorkItem workItem = planItem.getWorkItem();
            value = Location.getNamedURI(workItem);
         }

         // If no value was determined yet consider this to be a change request.
         if (value == null) {
            ICmChangeRequest changeRequest = (ICmChangeRequest)planElement.getAdapter(ICmChangeRequest.class);
            if (changeRequest != null) {
               Item item = ((CmChangeRequestUIItem)changeRequest).getItem();
               value = item.getItemId();
            }
         }
         // Every element is defined, even with null, so none is left without a value.
         planElement.define(this, value);
      }
      // No asynchronous work was started, so the caller is released once the loop ends.
      future.callback(null);

   }

}
