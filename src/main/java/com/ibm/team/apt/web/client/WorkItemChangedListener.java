/*
 * Keeps a plan model in step with work item edits. The constructor subscribes to the
 * workitem/changed topic. Each notification carries a proxy and a change event and refreshes those
 * attributes of the matching plan element that changed or are marked dirty. The element's dirty
 * state is then updated from the proxy, and dispose removes the subscription.
 */
package com.ibm.team.apt.web.client;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.shared.client.internal.model.attributes.DirtyAttribute;
import com.ibm.team.apt.web.client.internal.model.attributes.workitems.IWorkItemAttributeFacade;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.client.internal.WorkItemChangedEvent;

public class WorkItemChangedListener extends DojoObject {

	private dojo.SubscribeHandle fHandle;

	private final IPlanModel fPlanModel;

	public WorkItemChangedListener(IPlanModel model) {
		fPlanModel = model;
		// Updates begin at construction and continue until dispose; topic arguments are expected
		// as the proxy first and the change event second.
		fHandle = dojo.subscribe("workitem/changed", this, new dojo.ITopicListener() { //$NON-NLS-1$

			@Override
			public void topicInvoked(Object... args) {
				WorkItemProxy proxy = (WorkItemProxy) args[0];
				WorkItemChangedEvent event = (WorkItemChangedEvent) args[1];
				onWorkItemProxyChanged(proxy, event);
			}
		});
	}

	public void dispose() {
		dojo.unsubscribe(fHandle);
	}

	private void onWorkItemProxyChanged(WorkItemProxy proxy, WorkItemChangedEvent event) {
		String proxyId = proxy.getItemId();
		// Proxies with no item id, or whose id has no plan element in the model, are ignored.
		if (proxyId == null) {
			return;
		}
		IPlanElement planElement = fPlanModel.getPlanElement(proxyId);
		if (planElement == null) {
			return;
		}

		// A null event skips the attribute refresh, but the dirty state below is still updated.
		if (event != null) {
			IPlanningAttributeIdentifier[] definedAttributes = planElement.getDefinedAttributes();
			for (int i = 0; i < definedAttributes.length; i++) {
				IPlanningAttribute<Object> attribute = fPlanModel.findAttribute(definedAttributes[i]);
				// Assumes findAttribute resolves every defined attribute; only attributes that
				// adapt to the work item facade are refreshed.
				IWorkItemAttributeFacade facade = (IWorkItemAttributeFacade) attribute.getAdapter(IWorkItemAttributeFacade.class);
				// Refreshes when the event reports the backing work item attribute as changed or
				// the plan already marks the attribute dirty, so a dirty attribute picks up the
				// proxy's current value.
				if (facade != null && (event.hasAttributeChanged(facade.getWorkItemAttributeId()) || isAttributeDirty(planElement, attribute))) {
					facade.updateFromProxy(planElement, proxy);
				}
			}
		}

		// Replaces the dirty record with one returned by dirty(), passing the proxy's changed
		// state; elements without a dirty record are left untouched.
		DirtyAttribute.DirtyAttributes value = (DirtyAttribute.DirtyAttributes) planElement.getAttributeValue(IPlanItem.DIRTY);
		if (value != null) {
			planElement.setAttributeValue(IPlanItem.DIRTY, value.dirty(IPlanItem.DIRTY, proxy.isChanged()));
		}
	}

	/**
	 * True only when the element has a dirty record that lists an attribute with the same id as
	 * att.
	 */
	private boolean isAttributeDirty(IPlanElement planElement, IPlanningAttributeIdentifier att) {
		DirtyAttribute.DirtyAttributes value = (DirtyAttribute.DirtyAttributes) planElement.getAttributeValue(IPlanItem.DIRTY);
		if (value != null) {
			for (IPlanningAttributeIdentifier dirtyAtt : value.getAttributes()) {
				if (att.getId() == dirtyAtt.getId()) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

}
