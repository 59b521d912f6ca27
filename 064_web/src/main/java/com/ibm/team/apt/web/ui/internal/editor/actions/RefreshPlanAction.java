/*
 * Reloads the whole plan shown in a plan editor from the repository through the editor's refresh
 * manager, and labels the command with the platform's keyboard shortcut. A busy flag drives the
 * enabled state: handle sets the flag and disables the action before starting the refresh, and
 * both the success and error callbacks clear it. A second request made while one is in flight
 * therefore returns at once.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.base.dojo;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.apt.web.ui.internal.view.plan.PlanImagePool;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.workitem.web.client.internal.rest.ItemNotFoundException;

/**
 * The Refresh action
 *
 */
public class RefreshPlanAction extends AbstractAction {
	private static final String ID= "plan.refresh"; //$NON-NLS-1$
	private static final String REFRESH_PLAN_ACTION_SHORT_CUT=    " (Ctrl+Shift+R)";
	private static final String REFRESH_PLAN_ACTION_SHORT_CUT_MAC=" (Cmd+Shift+R)";
	
	private PlanEditor fPlanEditor;

	/**
	 * True from the start of a refresh until it completes or fails; keeps the action disabled
	 * meanwhile.
	 */
	private boolean fIsRefreshing;

	/**
	 * Constructor
	 * 
	 * @param planEditor
	 *            The plan editor part
	 * 
	 */
	public RefreshPlanAction(PlanEditor planEditor) {
		fPlanEditor= planEditor;
		
		fName= "Refresh";
		// On Mac the label reads "Refresh (Cmd+Shift+R)", elsewhere "Refresh (Ctrl+Shift+R)".
		if (dojo.isMac()) {
			fName = fName.concat(REFRESH_PLAN_ACTION_SHORT_CUT_MAC);
		} else {
			fName = fName.concat(REFRESH_PLAN_ACTION_SHORT_CUT);
		}
		setIcon(PlanImagePool.REFRESH);
		
		// Enable this action only if the plan exists in repository 
		fIsRefreshing= false;
		updateEnableState();
	}
	
	@Override
	public String getId() {
		return ID;
	}
	
	public int getStyle() {
		return 1;
	}
	
	@Override
	public boolean canHandle() {
		return fCanHandle;
	}

	
	private void updateEnableState() {
		// Enabled only when no refresh is running and the editor's plan record is not new.
		setCanHandle(!fIsRefreshing && !fPlanEditor.getPlanRecord().isNew());
	}

	@Override
	public void handle() {

		if (!canHandle()) {
			return;
		}
		
		fIsRefreshing= true;
		updateEnableState();

		IUIItemHandle<IPlanRecord> planHandle= fPlanEditor.getPlanHandle();

		IFuture<Boolean, Object> future= new Future<Boolean, Object>();
		future.setCallback(new IFuture.IResultCallback<Boolean>() {
			@Override
			public void call(Boolean result) {
				// After a successful refresh, listeners on this topic are told to refresh their
				// work item caches.
				dojo.publish("workitem/cache/refresh", new Object[0]);
				
				fIsRefreshing= false;
				updateEnableState();
			}
		});
		future.setErrCallback(new IFuture.IResultCallback<Object>() {
			@Override
			public void call(Object result) {
				fIsRefreshing= false;
				updateEnableState();

				// A missing item gets a message that the plan is not in the repository; any other
				// error is reported as a generic refresh failure, and both messages carry the
				// original error.
				if(result instanceof ItemNotFoundException) {
					fPlanEditor.getService(IMessageService.class)
					.showMessage(new Status(Severity.ERROR, "The plan is not available in the repository.", result));
				} else {
					fPlanEditor.getService(IMessageService.class)
					.showMessage(new Status(Severity.ERROR, "Failed to refresh the plan", result));
				}
			}
		});

		fPlanEditor.getRefreshManager().refresh(planHandle, future);
	}
}
