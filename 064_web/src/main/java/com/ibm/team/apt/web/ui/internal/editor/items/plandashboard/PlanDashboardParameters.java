/*
 * Parameter object for a Dojo widget, carrying the plan's project area, owning process area,
 * iteration, team path, timeline item, plan type, plan item and the editor it belongs to. Each
 * value can be set through its public field or through the same-named native setter, whose return
 * of the object itself lets calls be chained.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.plandashboard;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.team.apt.api.common.planning.IPlanType;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;

public class PlanDashboardParameters extends _Widget._WidgetParameters {

    public IProjectArea projectArea;

    public IProcessArea planOwner;

    public String iterationName;

    public String teamAreaPath;

    public String timelineItemId;

    public IPlanType planType;

    public String planItemId;

    public PlanEditor planEditor;

    public native PlanDashboardParameters projectArea(IProjectArea p);

    public native PlanDashboardParameters planOwner(IProcessArea pa);

    public native PlanDashboardParameters iterationName(String iterationName);

    public native PlanDashboardParameters teamAreaPath(String teamPath);

    public native PlanDashboardParameters timelineItemId(String id);

    public native PlanDashboardParameters planType(IPlanType planType);

    public native PlanDashboardParameters planItemId(String planItemId);

    public native PlanDashboardParameters planEditor(PlanEditor planEditor);
}
