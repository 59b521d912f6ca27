/*
 * Turns a plan column description into a Gantt column. The constructor resolves the column's
 * planning attribute and builds one GanttState. Every cell and header gadget made here gets that
 * same state, so range, scales and position listeners are shared across the whole column.
 * getDependentAttributes tells the viewer which attribute changes affect the column's rendering.
 * getScheduleInfoProvider adapts the state's current time attribute.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt;

import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.IScheduleInfoProvider;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.planning.IColumnDescription;
import com.ibm.team.apt.api.ui.essentials.IGanttColumnPropertyDescriptor;
import com.ibm.team.apt.api.ui.essentials.IPlanModelContext;
import com.ibm.team.apt.shared.ui.internal.columns.PlanColumnProvider;
import com.ibm.team.apt.shared.ui.internal.gantt.GanttState;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.PlanAttributeColumnPropertyDescriptor;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.essentials.IActionContributor;
import com.ibm.team.rtc.foundation.api.ui.model.IConnectionPositionObservator;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IColumnMoveController;

public class GanttColumnPropertyDescriptor extends PlanAttributeColumnPropertyDescriptor
		implements IGanttColumnPropertyDescriptor, IActionContributor, IConnectionPositionObservator {
	
	/**
	 * Shared by every gadget this descriptor creates and by the observation-listener methods, so a
	 * zoom or pan made through one gadget reaches all of them.
	 */
	protected GanttState fGanttState;
	
	public GanttColumnPropertyDescriptor(IColumnDescription columnDesc, IPlanModelContext context) {
		super(columnDesc, getAttribute(columnDesc, context));
		fGanttState = new GanttState(columnDesc, context);
	}
	
	/**
	 * Static because it runs inside the super(...) argument list, before any instance field
	 * exists. The attribute identifier is derived from the column's combined handle with
	 * newFrom(1) and then looked up in the context's plan model. The lookup's result, possibly
	 * null, goes straight to the superclass constructor.
	 */
	protected static IPlanningAttribute<?> getAttribute(IColumnDescription columnDesc, IPlanModelContext context) {
		
		String attribueIdValue = new CombinedIdentifier(
			columnDesc.getAttribute().getHandleValue()).newFrom(1);
		
		return context.getPlanModel().findAttribute(
			new PlanningAttributeIdentifierImpl(attribueIdValue)
		);
	}
	
	/**
	 * Starts from an empty array and appends in this order: the Gantt state's own dependencies,
	 * the column attribute, the plan iteration and iteration hierarchy, the model reference time,
	 * then planned and proposed time. Duplicates are not filtered.
	 */
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		IPlanningAttributeIdentifier[] result = new IPlanningAttributeIdentifier[0];
		JSArrays.pushArray(result, fGanttState.getDependentAttributes());
		JSArrays.push(result, fAttribute);
		JSArrays.push(result, IResolvedPlan.PLAN_ITERATION);
		JSArrays.push(result, IResolvedPlan.PLAN_ITERATION_HIERARCHY);
		JSArrays.push(result, IPlanModel.REFERENCE_TIME);
		JSArrays.push(result, IPlanItem.PLANNED_TIME);
		JSArrays.push(result, IPlanItem.PROPOSED_TIME);
		return result;
	}

	@Override
	public CellGadget newCellGadget(IPropertyColumn column,
			IViewEntry<? extends IMappable> rowEntry, GridViewer gridViewer) {
		// The double cast through the raw IViewEntry is needed because Java does not allow a
		// direct cast from IViewEntry<? extends IMappable> to IViewEntry<IPlanElement>.
		return new GanttCell(fGanttState, column, (IViewEntry<IPlanElement>) (IViewEntry) rowEntry, gridViewer);
	}
	
	@Override
	public ColumnHeaderGadget newHeaderGadget(IPropertyColumn column,
			GridViewer gridViewer, IColumnMoveController columnMoveController) {
		// A GanttControlColumn gets the overview header built on the column it wraps. Any other
		// column gets the timeline header, which also supports column moves.
		if (column instanceof PlanColumnProvider.GanttControlColumn) {
			return new GanttOverviewHeaderGadget(fGanttState, ((PlanColumnProvider.GanttControlColumn) column).getColumn(), gridViewer);
		} else {
			return new GanttHeaderGadget(fGanttState, column, gridViewer, columnMoveController);
		}
	}

	public IScheduleInfoProvider getScheduleInfoProvider() {
		IPlanningAttribute<? extends ITimespan> ganttAttribute= fGanttState.getCurrentTimeAttribute();
		// Returns null when the Gantt state has no current time attribute.
		return ganttAttribute != null ? ganttAttribute.getAdapter(IScheduleInfoProvider.class) : null;
	}

	public void contributePopupActions(IPopupMenuManager manager, IViewEntry<?> entry) {
	}
	
	public void addObservationListener(IPositionListener listener) {
		fGanttState.addObservationListener(listener);
	}
	
	public void removeObservationListener(IPositionListener listener) {
		fGanttState.removeObservationListener(listener);
	}

}
