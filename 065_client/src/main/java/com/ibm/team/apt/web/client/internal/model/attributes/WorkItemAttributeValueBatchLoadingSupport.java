/*
 * Batches requests for attribute values on work items, so that requests covering the same work
 * items share one server fetch. addRequest files each request under a string key in fRequests. The
 * key is the request's handle count, or a new random key when no existing group covers its work
 * item ids. processBatch sends one fetch per key with every grouped attribute handle and the first
 * request's work item handles. It then cuts the flat result into one slice per request, and turns
 * reference-type values into resolved items before calling each request's future.
 */
package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.JSSet;
import com.ibm.team.apt.api.client.internal.IBatchLoadingSupport;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.api.common.workitem.IWorkItemAttribute;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;

class WorkItemAttributeValueBatchLoadingSupport extends DojoObject implements IBatchLoadingSupport {

   static class Request {
      PlanningWorkItemAttribute2 fAttribute;
      IUIItemHandle<IWorkItem>[] fHandles;
      boolean referencesOnly;
      /**
       * Item ids of the request's work items, built only by appendRequest, so only a request that
       * starts a group has it; computeKey reads it from each group's first request.
       */
      private JSSet fKeyHelp;
      private IFuture<Object[], Object> callback;
   }

   private final PlanningClient2 fPlanningClient;
   /**
    * Created by prepareBatch; addRequest and processBatch expect it to exist.
    */
   private JSMap<Request[]> fRequests; // String -> Requests[]

   WorkItemAttributeValueBatchLoadingSupport(PlanningClient2 planningClient) {
      this.fPlanningClient = planningClient;
   }

   @Override
   public String getIdentifier() {
      return Types.getName(WorkItemAttributeValueBatchLoadingSupport.class);
   }

   public void addRequest(Request request, IFuture<Object[], Object> future) {
      request.callback = future;
      // The first candidate key is the handle count, e.g. three work item handles give "3".
      String key = String.valueOf(request.fHandles.length);
      if (fRequests.contains(key)) {
         String newKey = computeKey(key, request);
         // request goes to existing key group
         if (newKey == key) {
            JSArrays.push(fRequests.get(key), request, new Request[0]);
         } 
         // request caused new key to be created 
         else {
            appendRequest(newKey, request);
         }
      } else {
         appendRequest(key, request);
      }
   }

   private void appendRequest(String key, Request request) {
      // precompute a set containing the item ids of all work items
      request.fKeyHelp = new JSSet();
      for (IUIItemHandle<IWorkItem> handle : request.fHandles) {
         request.fKeyHelp.add(handle.getItemId());
      }
      fRequests.put(key, new Request[] { request });
   }

   private String computeKey(String currentKey, Request request) {
      for (String key : fRequests.keys()) {
         Request cachedRequest = fRequests.get(key)[0];

         IUIItemHandle<IWorkItem>[] handles = request.fHandles;
         boolean allIncluded = true;

         // The loop ends as soon as one item id is missing from the cached set.
         for (int i = 0; allIncluded && i < handles.length; i++) {
            allIncluded &= cachedRequest.fKeyHelp.contains(handles[i].getItemId());
         }
         if (allIncluded) {
            return currentKey;
         }
      }
      // A random key not yet used, e.g. with two keys and a random draw of 0.4 the candidate is
      // 0.8; each collision adds up to 17 more.
      double candidate = JSMath.random() * fRequests.keys().length;
      while (fRequests.contains(String.valueOf(candidate))) {
         candidate += 17 * JSMath.random();
      }
      return String.valueOf(candidate);
   }

   @Override
   public void prepareBatch(String identifier) {
      fRequests = new JSMap<Request[]>();
   }

   @Override
   public void processBatch() {
      for (String key : fRequests.keys()) {
         Request[] requests = fRequests.get(key);
         // The group asks for references only if any of its requests does.
         boolean handlesOnly = false;
         
         IUIItemHandle<IWorkItemAttribute>[] attributeHandles = (IUIItemHandle<IWorkItemAttribute>[]) JSArrays.<IUIItemHandle> create();
         for (Request request : requests) {
            JSArrays.push(attributeHandles, UIItemHandle.fromItem(request.fAttribute.getWorkItemAttribute()), new IUIItemHandle[0]);
            handlesOnly |= request.referencesOnly;
         }
         
         // The whole group is fetched for the first request's work items, since grouping matched
         // the other requests against that request's ids.
         fetchWorkItemAttributeValue(requests, attributeHandles, requests[0].fHandles, handlesOnly);
      }
   }

   private void fetchWorkItemAttributeValue(final Request[] requests, IUIItemHandle<IWorkItemAttribute>[] attributeHandles, IUIItemHandle<IWorkItem>[] workItemHandles, boolean handlesOnly) {
      Future<Object[], Object> onAttributeValues = new Future<Object[], Object>();
      onAttributeValues.setErrCallback(new IFuture.IResultCallback<Object>() {
         @Override
         public void call(Object error) {
            for (Request request : requests) {
               request.callback.errback(error);
            }
         }
      });
      onAttributeValues.setCallback(new IFuture.IResultCallback<Object[]>() {
         @Override
         public void call(Object[] values) {
            for (Request request : requests) {
               // splice removes values from the front, so each request takes the next
               // fHandles.length values, e.g. two requests of three handles each and six values
               // give values 0 to 2 to the first and 3 to 5 to the second.
               Object[] subSetOfValues = JSArrays.splice(values, 0, request.fHandles.length);
               processValues(request, request.callback, subSetOfValues);
            }
         }
      });
      fPlanningClient.fetchWorkItemAttributeValue(attributeHandles, handlesOnly, workItemHandles, onAttributeValues);
   }

   private void processValues(Request request, final IFuture<Object[], Object> future, Object[] values) {
      ItemType referenceType = request.fAttribute.getWorkItemAttribute().getReferenceType();
      if (referenceType != null) {
         IUIItemHandle<IUIItem>[] handles = (IUIItemHandle<IUIItem>[]) JSArrays.<IUIItemHandle> create();
         for (Object value : values) {
            // Each raw value is turned into a string and read as an item handle.
            JSArrays.push(handles, UIItemHandle.fromHandle(String.valueOf(value)), new IUIItemHandle[0]);
         }
         // bulk resolve the referenced items
         Future<IUIItem[], Object> onItems = new Future<IUIItem[], Object>();
         onItems.setErrCallback(future.getErrCallback());
         onItems.setCallback(new IFuture.IResultCallback<IUIItem[]>() {
            public void call(IUIItem[] result) {
               future.callback(result);
            }
         });
         fPlanningClient.getItemStore().withItems(handles, onItems);
      } else {
         // Values without a reference type go to the future unchanged.
         future.callback(values);
      }
   }
}
