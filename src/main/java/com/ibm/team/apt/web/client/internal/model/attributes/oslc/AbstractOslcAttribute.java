/*
 * Initializes a planning attribute for plan elements backed by OSLC change requests. initialize
 * loads a ChangeRequest for each element that adapts to ICmChangeRequest, using the subclass's
 * getProfile, and registers the subclass's onLoad callback to write the attribute value once that
 * load succeeds. Elements without that adapter get a null value at once. All pending loads are
 * combined through a CountDownFutureBuilder, and its outcome reaches the caller's future as an
 * error or as a null success.
 */
package com.ibm.team.apt.web.client.internal.model.attributes.oslc;

import com.ibm.jdojo.base.dojo;
import com.ibm.team.apt.api.client.ICmChangeRequest;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.items.compability.ChangeRequest;
import com.ibm.team.apt.web.client.internal.items.compability.CmChangeRequestUIItem;
import com.ibm.team.apt.web.client.internal.model.attributes.AbstractWebClientAttribute;
import com.ibm.team.rtc.foundation.web.ui.items.model.CountDownFutureBuilder;
import com.ibm.team.rtc.foundation.web.ui.items.model.Future;
import com.ibm.team.rtc.foundation.web.ui.items.model.Item;

public abstract class AbstractOslcAttribute<T> extends AbstractWebClientAttribute<T> {

	public AbstractOslcAttribute(IPlanningAttributeDescription description, PlanningClient2 planningClient, IPlanContext planContext) {
		super(description, planningClient, planContext);
	}

	@Override
	public void initialize(final IPlanModel planModel, IPlanElement[] planElements, final IFuture<Void, Object> future, Flag... flags) {
		// Captured because inside the anonymous iterator and callbacks below, this would refer to
		// the iterator rather than to this attribute.
		final IPlanningAttributeIdentifier attribute = this;
		final CountDownFutureBuilder builder = new CountDownFutureBuilder();

		dojo.forEach(planElements, new dojo.Iterator<IPlanElement>() {
			public void apply(IPlanElement planElement, int idx, IPlanElement[] arr) {
				ICmChangeRequest cr = (ICmChangeRequest) planElement.getAdapter(ICmChangeRequest.class);

				if (cr != null) {
					// Assumes the adapter is a CmChangeRequestUIItem; any other ICmChangeRequest
					// implementation throws ClassCastException here.
					Item item = ((CmChangeRequestUIItem) cr).getItem();
					Future<ChangeRequest> f = ChangeRequest.load(item, getProfile(), true);
					builder.add(f.onSuccess(onLoad(item, attribute, planModel)));
				} else {
					planElement.define(attribute, null);
				}
			}
		});

		Future<Void> f = builder.buildNamed("<init> " + getDescription().getId()); //$NON-NLS-1$
		f.onError(new Future.ICallback<Object>() {
			public void call(Object _error) {
				future.errback(_error);
			}
		});
		f.onSuccess(new Future.ICallback<Void>() {
			public void call(Void _ignore) {
				future.callback(null);
			}
		});
	}

	/**
	 * Subclasses return the callback that writes the loaded value onto the plan element for item.
	 */
	protected abstract Future.ICallback<ChangeRequest> onLoad(Item item, IPlanningAttributeIdentifier attribute, IPlanModel planModel);

	protected abstract ChangeRequest.ChangeRequestProfile getProfile();

}
