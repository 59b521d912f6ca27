/*
 * Action that switches the header gadget's overview display on and off. Its checked state starts
 * from, and then follows, the gadget's current setting.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt;

class ShowOverviewAction extends GanttAction {
	private final GanttOverviewHeaderGadget fControlGadget;
	
	public ShowOverviewAction(GanttOverviewHeaderGadget controlGadget) {
		super("Toggle Display Overview", GanttImagePool.SHOW_OVERVIEW);
		
		fControlGadget= controlGadget;
		setChecked(fControlGadget.isShowOverview());
	}
	
	@Override
	public void handle() {
		boolean toggle= ! fControlGadget.isShowOverview();
		
		fControlGadget.setShowOverview(toggle);
		setChecked(toggle);
	}
	@Override
	public int getStyle() {
		return 4;
	}
}
