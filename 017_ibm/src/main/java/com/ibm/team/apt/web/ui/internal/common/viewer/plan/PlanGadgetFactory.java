/*
 * Builds the gadgets of a plan grid viewer: cells, column headers, row and card entries, link
 * connections and the root entry. One factory method takes a planned items tab, which also serves
 * as the plan mode context; the other takes only a plan mode context and leaves the tab null, so
 * many branches pass null in place of the tab's model or editor. setGridViewer has to be called
 * before gadgets are built, because every gadget receives fGridViewer. Cells and headers are first
 * delegated to column descriptors that implement IColumnGadgetCreator, and entries are chosen by
 * the type of the row's element, with GridRow as the fallback.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.ICmChangeRequest;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.ui.essentials.tags.StickyNoteTag;
import com.ibm.team.apt.api.ui.structure.IGroupElement;
import com.ibm.team.apt.api.ui.structure.IScrumBoardItemContainer;
import com.ibm.team.apt.api.ui.structure.ITaskboardItemContainer;
import com.ibm.team.apt.shared.ui.internal.columns.KanbanStateGroupColumnDescriptor;
import com.ibm.team.apt.shared.ui.internal.columns.PlanColumns;
import com.ibm.team.apt.shared.ui.structure.ScheduleGroupElement;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.AbstractBoardViewer;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.kanban.KanbanEntryColumnHeaderGadget;
import com.ibm.team.apt.web.ui.internal.editor.items.PlannedItemsTab;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.ILinkEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.AbstractGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ConnectionGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.EntryColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IConnectionGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.RootEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.UnsupportedCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IColumnMoveController;
import com.ibm.team.rtc.foundation.web.ui.model.EntryUtils;

import java.util.List;

/**
 * An {@link IGridGadgetFactory} that creates the gadgets of a plan viewer.
 *
 */
public class PlanGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory, IConnectionGadgetFactory {

	/**
	 * Stays null until setGridViewer is called, and is then handed to every gadget this factory
	 * creates.
	 */
	private GridViewer fGridViewer;

	/**
	 * Null when the factory comes from newPlanCadgetFactoryWithPlanModeContext, which is why most
	 * gadget constructors below guard its getters with a null check.
	 */
	private PlannedItemsTab fPlannedItemsTab;

	/**
	 * Given only to header gadgets built by IColumnGadgetCreator descriptors, so it decides
	 * whether those headers can be dragged to reorder columns.
	 */
	private ColumnMoveController fColumnMoveController;

	/**
	 * Read only for the plan mode handed to GroupProgressCell.
	 */
	private AbstractBoardViewer.IResolvedPlanModeContext fPlanModeContext;

	/**
	 * Lets column headers be reordered only through a planned items tab; when it is built with a
	 * null tab, both methods always return false.
	 */
	private static class ColumnMoveController extends DojoObject implements IColumnMoveController {

		private final PlannedItemsTab fPlannedItemsTab;

		public ColumnMoveController(PlannedItemsTab plannedItemsTab) {
			fPlannedItemsTab = plannedItemsTab;
		}

		@Override
		public boolean canMoveColumn(String columnId) {
			// Columns can be dragged only while the tab is in edit mode.
			if (fPlannedItemsTab != null && fPlannedItemsTab.isInEditMode()) {
			    return true;
			}
			return false;
        }

		@Override
		public boolean moveColumn(String columnId, String beforeColumnId, boolean before) {
			// The move is done by the tab's plan mode, and its boolean result is passed back as
			// the result of the move.
			if (fPlannedItemsTab != null && fPlannedItemsTab.getPlanMode().moveColumn(columnId, beforeColumnId, before)) {
			    return true;
			}
			return false;
		}

	}

	/**
	 * Private so that instances come only from the two factory methods, which set the context and
	 * the column move controller together.
	 */
	private PlanGadgetFactory() {
	}

	public static PlanGadgetFactory newPlanGadgetFactoryWithPlannedItemsTab(PlannedItemsTab plannedItemsTab) {
		PlanGadgetFactory  planGadgetFactory = new PlanGadgetFactory();
		planGadgetFactory.fPlannedItemsTab = plannedItemsTab;
		// The tab itself is assigned as the plan mode context, so this compiles only because
		// PlannedItemsTab is an IResolvedPlanModeContext.
		planGadgetFactory.fPlanModeContext = plannedItemsTab;
		planGadgetFactory.fColumnMoveController = new ColumnMoveController(plannedItemsTab);
		return planGadgetFactory;
	}

	public static PlanGadgetFactory newPlanCadgetFactoryWithPlanModeContext(AbstractBoardViewer.IResolvedPlanModeContext planModeContext) {
		PlanGadgetFactory  planGadgetFactory = new PlanGadgetFactory();
		planGadgetFactory.fPlanModeContext = planModeContext;
		planGadgetFactory.fPlannedItemsTab = null;
		// With a null tab, this controller refuses every column move.
		planGadgetFactory.fColumnMoveController = new ColumnMoveController(null);
		return planGadgetFactory;
	}

	public void setGridViewer(GridViewer gridViewer) {
		fGridViewer = gridViewer;
	}

	@Override
	public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
		Object columnPropertyDescriptor = column.getPropertyDescriptor();
		// Checked before the general IColumnGadgetCreator dispatch so that group rows in the group
		// progress column get a GroupProgressCell that knows the plan mode. A plan item row in the
		// same column fails the IGroupElement test and gets the descriptor's own cell at the next
		// branch.
		if (column.getId() == PlanColumns.GROUP_PROGRESS.getIdentifier() && columnPropertyDescriptor instanceof IColumnGadgetCreator && rowEntry.getElement() instanceof IGroupElement) {
			return new GroupProgressCell(column, rowEntry, fGridViewer, fPlanModeContext.getPlanMode());
		}
		if (columnPropertyDescriptor instanceof IColumnGadgetCreator) {
			return ((IColumnGadgetCreator)columnPropertyDescriptor).newCellGadget(column, rowEntry, fGridViewer);
		}
		// For the action column, rows carrying a sticky note tag get the taskboard variant of the
		// action cell, and all other rows get the plan variant.
		if (column.getId() == PlanColumns.ACTION.getIdentifier()) {
			if (!rowEntry.getTags(StickyNoteTag.class).isEmpty()) {
				return new TaskboardActionCell(column, (IViewEntry)rowEntry, fGridViewer, fPlannedItemsTab);
			}
			return new PlanActionCell(column, (IViewEntry)rowEntry, fGridViewer, fPlannedItemsTab);
		}
		// Reached when the column has no gadget creating descriptor and is not the action column.
		return new UnsupportedCell(column, (IViewEntry)rowEntry, fGridViewer); // we don't support this type of column
	}

	@Override
	public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
		// Descriptor supplied headers take priority and are the only ones that get the column move
		// controller.
		if (column instanceof IPropertyColumn) {
			Object columnPropertyDescriptor = ((IPropertyColumn)column).getPropertyDescriptor();
			if (columnPropertyDescriptor instanceof IColumnGadgetCreator) {
				return ((IColumnGadgetCreator)columnPropertyDescriptor).newHeaderGadget((IPropertyColumn)column, fGridViewer, fColumnMoveController);
			}
		}
		if (column instanceof IEntryColumn) {
			Object columnDescriptor = ((IEntryColumn)column).getColumnDescriptor();
			// Kanban state columns get their own header; every other entry column gets the generic
			// entry column header.
			if (columnDescriptor instanceof KanbanStateGroupColumnDescriptor) {
				return new KanbanEntryColumnHeaderGadget((IEntryColumn)column, fGridViewer);
			}
			return new EntryColumnHeaderGadget((IEntryColumn)column, fGridViewer);
		}
		if (column.getId() == PlanColumns.ACTION.getIdentifier()) {
			return new MassSelectionColumnHeaderGadget(column, (IViewEntry)viewEntry, fGridViewer, fPlannedItemsTab.getPlanEditor());
		}
		return new ColumnHeaderGadget(column, fGridViewer);
	}

	@Override
	public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn, IViewModelReader readAccessor) {
		ViewEntryGadget viewEntryGadget = null;
		// Collects the display class names, which are applied to whichever gadget is chosen at the
		// end, including the GridRow fallback.
		String[] entryClasses = new String[0];
		IMappable element = rowEntry.getElement();
		if (element instanceof IPlanElement) {
			IViewEntry<IPlanElement> planElementRowEntry = EntryUtils.cast(rowEntry, IPlanElement.class);
			// Plan elements that adapt to IPlanItem render as sticky notes when the row carries a
			// sticky note tag, and as table rows with the "item" class otherwise.
			if (((IPlanElement)planElementRowEntry.getElement()).getAdapter(IPlanItem.class) != null) {
				List<StickyNoteTag> stickyNoteTags = rowEntry.getTags(StickyNoteTag.class);
				if (!stickyNoteTags.isEmpty()) {
					// Only the first tag decides between the new and the old sticky note gadget.
					StickyNoteTag stickyNoteTag = stickyNoteTags.get(0);
					if (stickyNoteTag != null && stickyNoteTag.useNewStickies()) {
						// New sticky notes take their card size from the tab, or MEDIUM when the
						// factory has no tab.
						viewEntryGadget = new TaskboardStickyNote2(planElementRowEntry, entryColumn, readAccessor, this, fGridViewer, fPlannedItemsTab == null ? CardDisplaySize.MEDIUM : fPlannedItemsTab.getCardSize());
					} else {
						viewEntryGadget = new TaskboardStickyNote(planElementRowEntry, entryColumn, readAccessor, this, fGridViewer);
					}
				} else {
					viewEntryGadget = new PlanItemRow((IViewEntry)rowEntry, entryColumn, readAccessor, this, fGridViewer, (IServiceProvider)fPlannedItemsTab, fPlannedItemsTab == null ? null : (IPlanningAttributeDependent)fPlannedItemsTab.getPlanEditor(), new DropStatusNotifier());
					JSArrays.push(entryClasses, "item");
				}
			} else if (((IPlanElement)planElementRowEntry.getElement()).getAdapter(ICmChangeRequest.class) != null) {
				viewEntryGadget = new PlanItemRow((IViewEntry)rowEntry, entryColumn, readAccessor, this, fGridViewer, (IServiceProvider)fPlannedItemsTab, fPlannedItemsTab == null ? null : (IPlanningAttributeDependent)fPlannedItemsTab.getPlanEditor(), new DropStatusNotifier());
				JSArrays.push(entryClasses, "item");
			}
		} else if (element instanceof IGroupElement) {
			// Schedule groups get no dedicated gadget, only the "group" class, so they render as a
			// plain GridRow.
			if (element instanceof ScheduleGroupElement) {
				JSArrays.push(entryClasses, "group");
			} else {
				viewEntryGadget = new PlanGroupRow((IViewEntry)rowEntry, entryColumn, readAccessor, this, fGridViewer, fPlannedItemsTab == null ? null : fPlannedItemsTab.getPlanModel(), fPlannedItemsTab == null ? null : (IServiceProvider)fPlannedItemsTab.getPlanEditor(), (IPlanningAttributeDependent)fPlannedItemsTab, new DropStatusNotifier());
				JSArrays.push(entryClasses, "planGroup");
			}
		} else if (element instanceof ITaskboardItemContainer) {
			viewEntryGadget = new TaskboardContainerGadget((IViewEntry)rowEntry, entryColumn, readAccessor, this, fGridViewer);
		} else if (element instanceof IEntryColumn) {
			viewEntryGadget = new TaskboardStateColumnGadget(EntryUtils.cast(rowEntry, IEntryColumn.class), entryColumn, readAccessor, this, fGridViewer, fPlannedItemsTab == null ? null : fPlannedItemsTab.getPlanModel(), fPlannedItemsTab, fPlannedItemsTab == null ? null : fPlannedItemsTab.getPlanEditor(), new DropStatusNotifier());
		} else if (element instanceof IScrumBoardItemContainer) {
			viewEntryGadget = new ScrumBoardItemContainerGadget((IViewEntry)rowEntry, entryColumn, readAccessor, this, fGridViewer, fPlannedItemsTab == null ? null : fPlannedItemsTab.getPlanModel(), (IServiceProvider)fPlannedItemsTab, fPlannedItemsTab == null ? null : (IPlanningAttributeDependent)fPlannedItemsTab.getPlanEditor(), new DropStatusNotifier());
		}

		// Fallback for elements of any other type and for the cases above that left the gadget
		// unset.
		if (viewEntryGadget == null) {
			viewEntryGadget = new GridRow((IViewEntry)rowEntry, entryColumn, readAccessor, this, fGridViewer);
		}
		viewEntryGadget.setDisplayClasses(entryClasses);
		return viewEntryGadget;
	}

	@Override
	public ConnectionGadget newConnectionGadget(ViewEntryGadget sourceGadget, ViewEntryGadget targetGadget, ILinkEntry linkDescriptor) {
		// Connections between two entry gadgets are built the same way for every link, with no
		// type-specific handling.
		return new ConnectionGadget(sourceGadget, targetGadget, linkDescriptor, fGridViewer);
	}

	public RootEntryGadget newRootEntryGadget(IViewEntry<IViewModel.Domain> rootEntry, IViewModelReader readAccessor, GridViewer gridViewer) {
		// Builds the root with the grid viewer passed in by the caller rather than fGridViewer,
		// and with null model and editor when there is no tab.
		return new PlanRootEntryGadget(rootEntry, readAccessor, this, gridViewer, fPlannedItemsTab == null ? null : fPlannedItemsTab.getPlanModel(), fPlannedItemsTab == null ? null : fPlannedItemsTab.getPlanEditor(), fPlannedItemsTab);
	}

}
