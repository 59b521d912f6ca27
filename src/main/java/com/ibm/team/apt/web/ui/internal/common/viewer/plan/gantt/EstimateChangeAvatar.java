/*
 * A drag avatar that shows a duration label centred above the pointer. doCreate builds the label
 * element. update replaces the label text on each call. The duration format is built lazily on
 * first use from the duration configuration of the plan's project area. It relies on the viewer's
 * input being an IPlanModel that adapts to IResolvedPlan.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IDurationConfiguration;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.ui.internal.common.util.ProjectDurationFormat;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.AvatarGadget;

class EstimateChangeAvatar extends AvatarGadget {

	private HTMLElement fEstimateElement;
	private ProjectDurationFormat fDurationFormat;

	public EstimateChangeAvatar(GridViewer viewer) {
		super(viewer);
	}
	
	@Override
	public dijit.Position getOffset() {
		dojo.Box marginBox = dojo.marginBox(fGadgetNode);
		// Centres the avatar horizontally and lifts it 10 px above its own height; for example, an
		// 80×20 box gives an offset of (-40, -30).
		return new dijit.Position(-marginBox.w / 2, -(marginBox.h + 10));
	}
	
	@Override
	protected HTMLElement doCreate() {
		HTMLElement result = super.doCreate();
		dojo.addClass(result, "estimate"); //$NON-NLS-1$
		fEstimateElement = (HTMLElement) dojo.create(HTMLTags.DIV, null, result);
		return result;
	}
	
	public void update(IDuration duration) {
		String label = getDurationFormat().getLabel(duration, null);
		// Position.only replaces the element's children, so repeated updates show a single label
		// instead of appending text.
		dojo.place(dojo.doc.createTextNode(label), fEstimateElement, dojo.Position.only);
	}
	
	private ProjectDurationFormat getDurationFormat() {
		// Created once and cached, so the project configuration is looked up only on the first
		// update.
		if (fDurationFormat == null) {
			IPlanModel planModel = (IPlanModel) fViewer.getViewModel().getInput();
			IUIItemHandle<IProjectArea> projectArea = planModel.getAdapter(IResolvedPlan.class).getPlanRecord().getProjectArea();
			IDurationConfiguration durationConfig = PlanningClient2.getInstance().getProjectConfiguration(projectArea)
					.getDurationConfiguration();
			fDurationFormat= new ProjectDurationFormat(durationConfig);
		}
		return fDurationFormat;
	}
	
}
