/*
 * Builds report parameters for a chart once the plan model is ready, then hands them to the
 * listener's chart widget. When called, it reads the resolved plan and turns the iteration
 * hierarchy, the owning team area and the execution item types into quoted strings. It pairs these
 * with the listener's three parameter names, adds legends if the report has any, and calls
 * updateGraph. The listener supplies the report, the helper methods and the widget; the plan model
 * is fixed at construction.
 */
package com.ibm.team.apt.web.ui.internal.editor;

import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.planning.IReportDescription;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.web.ui.internal.widgets.ChartWidget;

class ChartPlanModelCallback implements IFuture.IResultCallback<Void> {
    
    final PlanEditorHeader.ChartPlanModelListener listener;
    
    private final IPlanModel planModel;

    ChartPlanModelCallback(PlanEditorHeader.ChartPlanModelListener listener, IPlanModel planModel) {
        this.listener = listener; 
        this.planModel = planModel;
    }

    /**
     * The Void result is ignored; the call only signals that the plan model can now be read.
     */
    public void call(Void result) {
        IResolvedPlan resolvedPlan = planModel.getAdapter(IResolvedPlan.class);
        // Iterations come from the report's resolveHierarchy, given the plan's iteration and its
        // hierarchy; their labels become the interval parameter.
        IIteration[] iterations = listener.fReport.resolveHierarchy(resolvedPlan.getIteration(), resolvedPlan.getIterationHierarchy());
        String iterationParameter = "";
        // Each label is wrapped in single quotes, with commas only between entries: labels A and B
        // give 'A','B', and an empty array leaves the empty string.
        for (int i = 0; i < iterations.length; i++) {
            iterationParameter += '\'' + iterations[i].getLabel() + '\'';
            if (i < iterations.length -1) iterationParameter += ','; 
        }
        String teamAreaParameter = "";
        IProcessArea processArea = resolvedPlan.getOwner();
        // Only a team-area owner yields a value; for any other owner the parameter stays empty but
        // still fills its slot below.
        if (processArea.getItemType() == ItemType.TeamArea) {
            String teamAreaHierarchy = resolvedPlan.getTeamAreaPath();
            // The whole team area parameter is quoted once as a single value, unlike the lists
            // above and below.
            teamAreaParameter += '\'' + listener.buildTeamAreaParameter(planModel, processArea, teamAreaHierarchy) + "'"; 
        }

        String executionItemTypesParameter = "";
        JSArray<IWorkItemType> executionItemTypesArr = listener.findExecutionItemTypes(planModel);
        // Item type labels use the same quoted, comma-separated format as the iterations.
        for (int i = 0; i < executionItemTypesArr.length; i++) {
            executionItemTypesParameter += '\'' + executionItemTypesArr.get(i).getLabel() + '\'';
            if (i < executionItemTypesArr.length -1) executionItemTypesParameter += ','; 
        }
        ChartWidget.ChartParams chartParams = new ChartWidget.ChartParams();
        chartParams.reportUUID = listener.fReport.getReportUUID();
        // Names and values are matched by position, so the order of these two arrays must stay in
        // step.
        chartParams.parameterNames = new String[] {PlanEditorHeader.ChartPlanModelListener.INTERVAL_PARAM_NAME,
                PlanEditorHeader.ChartPlanModelListener.TEAMAREA_PARAM_NAME,
                PlanEditorHeader.ChartPlanModelListener.TYPE_PARAM_NAME};
        chartParams.parameterValues = new String[] {iterationParameter, teamAreaParameter, executionItemTypesParameter};
        IReportDescription.IReportLegendDescription[] legends= listener.fReport.getLegends();
        // With no legends, chartParams.legends is left unset rather than set to an empty array.
        if (legends != null && legends.length > 0){
            chartParams.legends = new ChartWidget.ChartWidgetLegend[legends.length];
            for (int j = 0; j < legends.length; j++) {
                chartParams.legends[j]= listener.newLegend(legends[j].getIconName(), legends[j].getLabel());
            }
        }
        listener.fChartWidget.updateGraph(chartParams);
    }
}
