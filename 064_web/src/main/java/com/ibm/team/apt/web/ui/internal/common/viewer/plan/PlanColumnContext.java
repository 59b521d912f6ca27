/*
 * Chooses how each plan column is built and rendered: given a saved column description or one of
 * the fixed plan columns, it resolves the planning attribute from the plan model and returns a
 * matching property descriptor. The constructor fills three lookup tables keyed by attribute id
 * string, holding cell gadget classes, gadget factory classes and extra attributes a column needs.
 * createColumnDescriptor reads these tables to decide between a plain and a specific attribute
 * descriptor. Timespan and complexity attributes, and progress in on-demand mode, bypass the
 * tables and get their own descriptor types. The resolved plan's ranking mode can redirect the
 * ranking column to the explicit-ranking attribute.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.planning.IColumnDescription;
import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.api.ui.essentials.IColumnContext;
import com.ibm.team.apt.api.ui.essentials.IPlanColumnIdentifier;
import com.ibm.team.apt.api.ui.essentials.IPlanModelContext;
import com.ibm.team.apt.shared.client.internal.RankingMode;
import com.ibm.team.apt.shared.ui.internal.columns.PlanColumns;
import com.ibm.team.apt.web.client.PlanningUtil1;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories.AttributeRankingGadgetFactory;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories.BlockedGadgetFactory;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories.ConstraintDateGadgetFactory;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories.ConstraintTypeGadgetFactory;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories.ExecutionItemsDurationGadgetFactory;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories.ExplicitRankingGadgetFactory;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories.PercentageGadgetFactory;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories.ProgressGadgetFactory;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories.StateGadgetFactory;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories.SummaryGadgetFactory;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories.WorkItemIdGadgetFactory;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt.GanttColumnPropertyDescriptor;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt.RollUpGanttColumnPropertyDescriptor;
import com.ibm.team.apt.web.ui.internal.editor.config.ResolvedPlanMode;
import com.ibm.team.rtc.foundation.api.ui.essentials.IColumnPropertyDescriptor;
import com.ibm.team.rtc.foundation.web.ui.gadgets.factories.IHTMLGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;

/**
 * Each instance holds its own tables, filled once in the constructor and only read afterwards.
 */
public class PlanColumnContext extends DojoObject implements IColumnContext {

	/**
	 * Cell gadget class per attribute id; an entry here makes the column use a specific descriptor
	 * on both board and non-board views.
	 */
	private final JSMap<Class<? extends CellGadget>> fSpecificCells;
	/**
	 * Gadget factory class per attribute id; unlike a cell entry, an entry here alone leads to a
	 * specific descriptor only when fIsBoard is true.
	 */
	private final JSMap<Class<? extends IHTMLGadgetFactory>> fSpecificGadgets;
	/**
	 * Extra attributes per attribute id, read only on the specific branch; other specific columns
	 * get whatever the map returns for a missing key.
	 */
	private final JSMap<IPlanningAttributeIdentifier[]> fSpecificDependencies;
	
	private final IPlanModelContext fContext;
	/**
	 * Set once at construction and read only in createColumnDescriptor, where it decides whether
	 * gadget-only attributes become specific columns.
	 */
	private final boolean fIsBoard;

	/**
	 * The mode argument is neither stored nor read; the ranking mode is fetched from the plan
	 * model on each call instead.
	 */
	public PlanColumnContext(IPlanModelContext context, ResolvedPlanMode mode, boolean isBoard) {
		fSpecificCells= new JSMap<Class<? extends CellGadget>>();
		fSpecificGadgets= new JSMap<Class<? extends IHTMLGadgetFactory>>();
		fSpecificDependencies= new JSMap<IPlanningAttributeIdentifier[]>();
		fIsBoard= isBoard;
		
		fContext= context;
		
		// These arrays become the dependencies argument of
		// SpecificPlanAttributeColumnPropertyDescriptor, so a key here has effect only if the same
		// id also appears in the cell or gadget map below.
		fSpecificDependencies.put(IPlanItem.SUMMARY.getId(), new IPlanningAttributeIdentifier[] { IPlanItem.ID, IPlanItem.ITEM_TYPE, IPlanItem.RESOLVED,  IPlanItem.URI } );
		fSpecificDependencies.put(IPlanItem.ESTIMATE.getId(), new IPlanningAttributeIdentifier[] { IPlanItem.ITEM_TYPE } );
		fSpecificDependencies.put(IPlanItem.EFFORT.getId(), new IPlanningAttributeIdentifier[] { IPlanItem.ITEM_TYPE } );
		fSpecificDependencies.put(IPlanItem.WORKFLOW_STATE.getId(), new IPlanningAttributeIdentifier[] { IPlanItem.WORKFLOW_ACTION } );
				
		// cells:
		fSpecificCells.put(IPlanItem.ID.getId(), WorkItemIdCell.class);
		fSpecificCells.put(IPlanItem.SUMMARY.getId(), SummaryCell.class);
		// A literal id with no IPlanItem constant; it must stay identical to the key used in the
		// gadget map below, or the two lookups diverge.
		fSpecificCells.put("com.ibm.team.tempo.probability", PercentageCell.class);
		fSpecificCells.put(IPlanItem.CONSTRAINT_DATE.getId(), ConstraintDateCell.class);
		fSpecificCells.put(IPlanItem.CONSTRAINT_TYPE.getId(), ConstraintTypeCell.class);
		fSpecificCells.put(IPlanItem.PROGRESS.getId(), ProgressCell.class);
		fSpecificCells.put(IPlanItem.HUMAN_READABLE_RANKING.getId(), AttributeRankingCell.class);
		fSpecificCells.put(IPlanItem.HUMAN_READABLE_NEW_RANKING.getId(), RankingCell.class);
		// Estimate and effort share one cell class here and one gadget factory below.
		fSpecificCells.put(IPlanItem.ESTIMATE.getId(), ExecutionItemsDurationCell.class);
		fSpecificCells.put(IPlanItem.EFFORT.getId(), ExecutionItemsDurationCell.class);
		fSpecificCells.put(IPlanItem.WORKFLOW_STATE.getId(), StateCell.class);
		
		// gadgets:
		fSpecificGadgets.put(IPlanItem.ID.getId(), WorkItemIdGadgetFactory.class);
		fSpecificGadgets.put(IPlanItem.SUMMARY.getId(), SummaryGadgetFactory.class);
		// Blocked has a gadget factory but no cell class, so it gets a specific descriptor only on
		// boards.
		fSpecificGadgets.put(IPlanItem.BLOCKED.getId(), BlockedGadgetFactory.class);
		fSpecificGadgets.put("com.ibm.team.tempo.probability", PercentageGadgetFactory.class);
		fSpecificGadgets.put(IPlanItem.CONSTRAINT_DATE.getId(), ConstraintDateGadgetFactory.class);
		fSpecificGadgets.put(IPlanItem.CONSTRAINT_TYPE.getId(), ConstraintTypeGadgetFactory.class);
		fSpecificGadgets.put(IPlanItem.PROGRESS.getId(), ProgressGadgetFactory.class);
		fSpecificGadgets.put(IPlanItem.HUMAN_READABLE_RANKING.getId(), AttributeRankingGadgetFactory.class);
		fSpecificGadgets.put(IPlanItem.HUMAN_READABLE_NEW_RANKING.getId(), ExplicitRankingGadgetFactory.class);
		fSpecificGadgets.put(IPlanItem.ESTIMATE.getId(), ExecutionItemsDurationGadgetFactory.class);
		fSpecificGadgets.put(IPlanItem.EFFORT.getId(), ExecutionItemsDurationGadgetFactory.class);
		fSpecificGadgets.put(IPlanItem.WORKFLOW_STATE.getId(), StateGadgetFactory.class);
		
		
	}

	/**
	 * Adapts the plan model to IResolvedPlan and reads the ranking mode from its plan record; it
	 * is evaluated on each call, not cached, so it follows the current plan.
	 */
	private String rankingMode() {
		return ((IResolvedPlan)fContext.getPlanModel().getAdapter(IResolvedPlan.class)).getPlanRecord().getRankingMode();
	}
	
	/**
	 * Returns null when the plan model has no attribute for the column's id, so callers must
	 * handle a missing column.
	 */
	public IColumnPropertyDescriptor createColumnDescriptor(IColumnDescription columnDesc) {
		// Derives the plan-item attribute id from the column's attribute handle value via
		// CombinedIdentifier.newFrom(1); all map lookups below use this id, not the handle value.
		String attribueIdValue= new CombinedIdentifier(columnDesc.getAttribute().getHandleValue()).newFrom(1);
		if (IPlanItem.HUMAN_READABLE_RANKING.getId().equals(attribueIdValue) && RankingMode.isExplicitRanking(rankingMode())) {
			// explicit ranking is shown in a separate ranking column
			attribueIdValue= IPlanItem.HUMAN_READABLE_NEW_RANKING.getId();
		}
		IPlanningAttribute<?> attribute= getAttribute(new PlanningAttributeIdentifierImpl(attribueIdValue));
		if (attribute != null) {
			// Timespan attributes become Gantt columns regardless of the tables. The roll-up
			// variant is chosen only when the attribute declares exactly one dependent attribute
			// and that one is the roll-up scheduler. For example, two dependents, even if one is
			// the scheduler, give the plain Gantt descriptor.
			if (attribute.getDescription().getAttributeType() == PlanningAttributeType.TIMESPAN) {
				if (attribute instanceof IPlanningAttributeDependent && ((IPlanningAttributeDependent) attribute).getDependentAttributes().length == 1 && ((IPlanningAttributeDependent) attribute).getDependentAttributes()[0].getId() == IPlanModel.ROLL_UP_SCHEDULER.getId())
					return new RollUpGanttColumnPropertyDescriptor(columnDesc, fContext);
				else
					return new GanttColumnPropertyDescriptor(columnDesc, fContext);
			} else if (attribute.getId() == IPlanItem.COMPLEXITY.getId()) {
				return new ComplexityColumnPropertyDescriptor(columnDesc, attribute);
			} else if (!PlanningUtil1.onDemand || attribute.getId() != IPlanItem.PROGRESS.getId()) {
				// Trace: summary has a cell class, so it is specific everywhere; blocked has only
				// a gadget factory, so it is specific on a board and plain elsewhere; an attribute
				// in neither map is always plain.
				if (!fSpecificCells.contains(attribute.getId()) && (!fSpecificGadgets.contains(attribute.getId()) || !fIsBoard)) {
					return new PlanAttributeColumnPropertyDescriptor(columnDesc, attribute);
				} else {
					// All three lookups are passed even when some have no entry for this id; for
					// example, blocked on a board has neither a cell class nor a dependency entry.
					return new SpecificPlanAttributeColumnPropertyDescriptor(columnDesc, attribute,
							fSpecificCells.get(attribute.getId()),
							fSpecificGadgets.get(attribute.getId()),
							fSpecificDependencies.get(attribute.getId())
					);
				}
			} else {
				// Reached only when PlanningUtil1.onDemand is true and the attribute is progress,
				// so the progress cell and gadget entries are not used in that mode.
				return new ProgressColumnPropertyDescriptor(columnDesc, attribute);
			}
		}
		return null;
	}

	/**
	 * Builds descriptors for the fixed, non-attribute plan columns by comparing the identifier
	 * with each PlanColumns constant; unknown identifiers give null, and none of these columns
	 * gets a sorter.
	 */
	public IColumnPropertyDescriptor createPlanColumnDescriptor(IPlanColumnIdentifier identifier) {
		if (identifier.getIdentifier() == PlanColumns.ACTION.getIdentifier()) {
			return new ActionColumnPropertyDescriptor();
		} else if (identifier.getIdentifier() == PlanColumns.MARKER.getIdentifier()) {
			return new PlanColumnPropertyDescriptor(PlanColumns.MARKER.getIdentifier(), PlanColumns.MARKER.getLabel(), new IPlanningAttributeIdentifier[] { IPlanItem.DIRTY, IPlanItem.STATUS_REPORT }, MarkerCell.class, null);
		} else if (identifier.getIdentifier() == PlanColumns.GROUP_INFO.getIdentifier()) {
			return new PlanColumnPropertyDescriptor(PlanColumns.GROUP_INFO.getIdentifier(), PlanColumns.GROUP_INFO.getLabel(), new IPlanningAttributeIdentifier[] { IPlanItem.RESOLVED }, GroupInfoCell.class, null);
		} else if (identifier.getIdentifier() == PlanColumns.GROUP_PROGRESS.getIdentifier()) {
			// Group progress declares an empty dependency array rather than null, so callers can
			// iterate it without a null check.
			return new PlanColumnPropertyDescriptor(PlanColumns.GROUP_PROGRESS.getIdentifier(), PlanColumns.GROUP_PROGRESS.getLabel(), new IPlanningAttributeIdentifier[] {}, GroupProgressCell.class, null);
		} else {
			return null;
		}
	}

	/**
	 * Looks the attribute up in the plan model at call time; createColumnDescriptor handles a null
	 * result by returning null itself.
	 */
	private IPlanningAttribute<?> getAttribute(IPlanningAttributeIdentifier id) {
		return fContext.getPlanModel().findAttribute(id);
	}
	
}
