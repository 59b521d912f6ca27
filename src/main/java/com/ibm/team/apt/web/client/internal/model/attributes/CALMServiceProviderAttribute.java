/*
 * Loads the CALM service providers for the plan's record and stores the array once on the plan
 * model, not on individual elements. initialize asks the planning client for provider handles,
 * resolves them to full items through the item store, and defines the result on the model before
 * completing the caller's future. Failures of the handle request and of the item resolution both
 * end in the caller's errback. The plan elements passed in are not read.
 */
package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IFuture.IResultCallback;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.ICALMServiceProvider;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningItemStore;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

public class CALMServiceProviderAttribute extends AbstractWebClientAttribute<ICALMServiceProvider[]> {

    public CALMServiceProviderAttribute(IPlanningAttributeDescription description, PlanningClient2 planningClient, IPlanContext planningContext) {
        super(description, planningClient, planningContext);
    }
    
    @Override
    public void initialize(final IPlanModel planModel, IPlanElement[] planElements, final IFuture<Void, Object> future, Flag... flags) {
        // Captured so the inner callback defines the value under this attribute rather than under
        // the anonymous class.
        final CALMServiceProviderAttribute self = this;
        
        final PlanningClient2 planningClient = getPlanningClient();
        final PlanningItemStore itemStore = planningClient.getItemStore();
        
        IResultCallback<TeamRepositoryException> errHandler = new IResultCallback<TeamRepositoryException>() {
            public void call(TeamRepositoryException object) {
                future.errback(object);
            }
        };
        
        // First stage, which receives the provider handles. Its callback starts the second stage,
        // so the caller's future completes only after both succeed.
        IFuture<IUIItemHandle<ICALMServiceProvider>[], TeamRepositoryException> deferred2 = new Future<IUIItemHandle<ICALMServiceProvider>[], TeamRepositoryException>();
        deferred2.setErrCallback(errHandler);
        deferred2.setCallback(new IResultCallback<IUIItemHandle<ICALMServiceProvider>[]>() {
            public void call(IUIItemHandle<ICALMServiceProvider>[] object) {
                Future<ICALMServiceProvider[], Object> calmServiceProviderFuture = new Future<ICALMServiceProvider[], Object>();
                
                // Resolution failures use the caller's errback directly.
                calmServiceProviderFuture.setErrCallback(future.getErrCallback());
                calmServiceProviderFuture.setCallback(new IResultCallback<ICALMServiceProvider[]>() {
                    public void call(ICALMServiceProvider[] result) {
                        // The value lives on the model, so it is read from the plan model, not
                        // from any element.
                        planModel.define(self, result);
                        future.callback(null);
                    }
                });
                itemStore.withItems(object, calmServiceProviderFuture);
            }
        });
        
        // The plan model must adapt to IResolvedPlan to supply the plan record. The fetch starts
        // after all callbacks are attached.
        planningClient.fetchCALMServiceProviders(((IResolvedPlan)planModel.getAdapter(IResolvedPlan.class)).getPlanRecord(), deferred2);
    }
    
}
