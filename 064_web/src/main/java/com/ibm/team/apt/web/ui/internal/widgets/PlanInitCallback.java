/*
 * Resumes progress loading once plan attributes are initialized, but only while the progress model
 * is still attached to the plan model this callback was made for; a result for a replaced plan is
 * dropped.
 */
package com.ibm.team.apt.web.ui.internal.widgets;

import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.web.ui.internal.widgets.ProgressWidget.ProgressModel;

class PlanInitCallback implements IFuture.IResultCallback<Void> {
    final ProgressModel progressModel;
	private final IPlanModel planModel;
	
	PlanInitCallback(ProgressModel model, IPlanModel model1) {
		this.progressModel = model;
		this.planModel = model1;
	}

	@Override
	public void call(Void result) {
		if (progressModel.fPlanModel != this.planModel) {
		    return;
		} else {
		    progressModel.onPlanInit();
		}
	}
}
