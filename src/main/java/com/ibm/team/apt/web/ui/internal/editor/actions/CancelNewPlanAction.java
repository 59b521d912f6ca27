/*
 * Cancels the creation of a new plan: it publishes the cancel topic with the plan record, then
 * sends the browser to the plan welcome page.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.web.client.PlanningUtil;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;

public class CancelNewPlanAction extends AbstractAction {

	private IPlanRecord		fPlanRecord;

	public CancelNewPlanAction(IPlanRecord planRecord) {
		super();
		setName("Cancel");
		setCanHandle(true);
		fPlanRecord = planRecord;
	}

	@Override
	public String getId() {
		return Types.getName(CancelNewPlanAction.class);
	}

	@Override
	public void handle() {
		dojo.publish("rtc/plans/page/new/cancelled", new Object[] { fPlanRecord }); //$NON-NLS-1$
		// location.replace, rather than setting the URL, keeps the abandoned page out of the
		// browser history, so Back does not return to it.
		BrowserEnvironment.window.location.replace(PlanningUtil.getPlanWelcomeURI());
	}

	@Override
	public int getStyle() {
		return 2;
	}

}
