/*
 * A plan action that deletes a plan after the user confirms in a browser dialog. The delete runs
 * under the progress service. On success it tells the search result transformer, publishes a
 * deleted-plan topic and, when the plan has a dashboard URL, sends an HTTP DELETE for it on the
 * front-side URL. Errors from the plan delete, and dashboard errors other than status 410, are
 * shown through the message service.
 */
package com.ibm.team.apt.web.ui.internal.search;

import com.ibm.jdojo.base.IoArgs;
import com.ibm.jdojo.base.IoCallbackArgs;
import com.ibm.jdojo.base.XhrArgs;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.jazz.ajax.BootstrapProperties;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.IProgressRunnable;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.ui.internal.view.plan.PlanImagePool;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;

public class DeletePlanAction extends AbstractAction {

	private final IPlanRecord fPlan;
	private final IServiceProvider fServiceProvider;
	private final SearchResultTransformer fTransformer;
	
	private static final String FRONTSIDE_URL = BootstrapProperties.FRONTSIDE_URL;
	
	private static final String DASHBOARD_URI = "/dashboards"; //$NON-NLS-1$

	public DeletePlanAction(IPlanRecord plan, SearchResultTransformer transformer, IServiceProvider serviceProvider) {
		fPlan = plan;
		fTransformer = transformer;
		fServiceProvider = serviceProvider;
		setName("Delete Plan"); //$NON-NLS-1$
		setIcon(PlanImagePool.DELETE);
		setCanHandle(true);
	}

	@Override
	public String getId() {
		return "plan.delete"; //$NON-NLS-1$
	}
	
	public int getStyle() {
		return 1;
	}

	@Override
	public void handle() {
		// Cancelling the dialog leaves the plan untouched and starts no progress task.
		if (!BrowserEnvironment.window.confirm(NLS.bind("Do you really want to delete the plan '${0}'?", fPlan.getLabel(), new Object[0]))) { //$NON-NLS-1$
			return;
		}
		
		// One handle is built here and shared by the transformer update and the published event.
		final IUIItemHandle<IPlanRecord> planHandle = UIItemHandle.itemHandleFor(fPlan);
		((IProgressService) fServiceProvider.getService(IProgressService.class)).runWithProgress(new IProgressRunnable<Void, RuntimeException>() {
			@Override
			public Void run(final IProgressMonitor monitor) throws RuntimeException {
				// A single tick; the monitor is also handed to the future, and the success
				// callback completes it with done.
				monitor.beginTask("Delete Plan", 1); //$NON-NLS-1$
				PlanningClient2.getInstance().getItemStore().deleteItem(fPlan, Future.newInstance(new IFuture.IResultCallback<Void>() {
					@Override
					public void call(Void result) {
						fTransformer.planDeleted(planHandle);
						// Subscribers to this topic receive the handle of the deleted plan.
						dojo.publish("rtc/plans/page/plan/deleted", planHandle); //$NON-NLS-1$
						String planDashboardUrl = fPlan.getPlanDashboardUrl();
						if (planDashboardUrl != null) {
							int beginIndex = planDashboardUrl.indexOf(DASHBOARD_URI);
							// Only a URL whose dashboards segment starts at index 0 is kept as is.
							// For example, /ctx/dashboards/7 becomes /dashboards/7 before the
							// front-side URL is put in front of it.
							if (beginIndex != 0) {
								// Strip any context root in front of the dashboards path
								planDashboardUrl = planDashboardUrl.substring(beginIndex);
							}
							planDashboardUrl = FRONTSIDE_URL + planDashboardUrl; 
							XhrArgs xhrArgs = new XhrArgs();
							xhrArgs.url = planDashboardUrl;
							xhrArgs.error = new IoArgs.IIOCallback() {
								@Override
								public void call(Object response, IoCallbackArgs ioArgs) {
									// HTTP 410 Gone means the dashboard no longer exists, so it is
									// not reported as an error.
									if (ioArgs.xhr.status != 410) {
										((IMessageService) fServiceProvider.getService(IMessageService.class)).showMessage(
												new Status(Severity.ERROR, "Failed to delete plan", ioArgs.xhr.responseText)); //$NON-NLS-1$
									}
								}
							};
							dojo.xhrDelete(xhrArgs);
						}
						// Done runs once the dashboard request has been issued, not when it
						// completes, because dojo.xhrDelete is asynchronous.
						monitor.done();
					}
				}, new IFuture.IResultCallback<Object>() {
					@Override
					public void call(Object result) {
						((IMessageService) fServiceProvider.getService(IMessageService.class)).showMessage(new Status(Severity.ERROR, "Failed to delete plan", result)); //$NON-NLS-1$
					}
				}, monitor));
				// Returns at once; the outcome arrives later through the callbacks above.
				return null;
			}
		});
	}

}
