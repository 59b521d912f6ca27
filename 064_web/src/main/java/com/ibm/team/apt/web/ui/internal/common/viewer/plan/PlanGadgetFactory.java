/*
 * Builds the gadgets a grid viewer shows for a plan: cells, column headers, row entries, link
 * connections and the root entry. Each class is chosen from the column descriptor, the column
 * identifier, the row element's type and its sticky-note tags. Cell, header, entry and connection
 * gadgets receive the viewer stored by setGridViewer, so that call has to come before they are
 * created. The planned-items tab supplies plan mode, plan model, plan editor and card size, and
 * many paths pass null or a default when the tab is null. Column drags in headers go through an
 * inner controller tied to the same tab's edit mode.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.ICmChangeRequest;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.ui.essentials.tags.StickyNoteTag;
import com.ibm.team.apt.api.ui.structure.IGroupElement;
import com.ibm.team.apt.api.ui.structure.IScrumBoardItemContainer;
import com.ibm.team.apt.api.ui.structure.ITaskboardItemContainer;
import com.ibm.team.apt.shared.ui.internal.columns.KanbanStateGroupColumnDescriptor;
import com.ibm.team.apt.shared.ui.internal.columns.PlanColumns;
import com.ibm.team.apt.shared.ui.structure.ScheduleGroupElement;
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
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridGadget;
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

public class PlanGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory, IConnectionGadgetFactory {

	
	/**
	 * Null until setGridViewer runs, and passed unchanged to the cell, header, entry and
	 * connection gadgets built below.
	 */
	private GridViewer fGridViewer;
	private final PlannedItemsTab fPlannedItemsTab;

	/**
	 * One instance per factory, shared by every header gadget built from an IColumnGadgetCreator
	 * descriptor.
	 */
	private final ColumnMoveController fColumnMoveController;
	
	/**
	 * Lets header gadgets reorder columns only while the planned-items tab is in edit mode, and
	 * carries out moves through the tab's plan mode.
	 */
	private static class ColumnMoveController extends DojoObject implements IColumnMoveController {
		private final PlannedItemsTab fPlannedItemsTab;

		public ColumnMoveController(PlannedItemsTab plannedItemsTab) {
			fPlannedItemsTab = plannedItemsTab;
		}
		
		/**
		 * The column identifier does not affect the answer: any column is movable in edit mode,
		 * and none is movable without a tab or outside edit mode.
		 */
		public boolean canMoveColumn(String columnId) {
			if(fPlannedItemsTab != null && fPlannedItemsTab.isInEditMode()) {
				return true;
			}
			return false;
		}

		/**
		 * Returns the plan mode's own result, so a rejected move reports false; with no tab the
		 * move is refused and nothing changes.
		 */
		public boolean moveColumn(String columnId, String beforeColumnId, boolean before) {
			if(fPlannedItemsTab != null ) {
				if(fPlannedItemsTab.getPlanMode().moveColumn(columnId, beforeColumnId, before)) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * The tab may be null; the controller then refuses every column move.
	 */
	public PlanGadgetFactory(PlannedItemsTab plannedItemsTab)
	{
		fPlannedItemsTab = plannedItemsTab;
		fColumnMoveController = new ColumnMoveController(plannedItemsTab);
	}
	
	public void setGridViewer(GridViewer gridViewer)
	{
		fGridViewer = gridViewer;
	}
	
	@Override
	public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) 
	{
		Object columnPropertyDescriptor = column.getPropertyDescriptor();
		// A group-progress column whose descriptor can create gadgets gets the special progress
		// cell only on group rows; on other rows it falls to the next branch and the descriptor
		// builds the cell.
		if ((column.getId() == PlanColumns.GROUP_PROGRESS.getIdentifier()) && (columnPropertyDescriptor instanceof IColumnGadgetCreator) && (rowEntry.getElement() instanceof IGroupElement)) {
			return new GroupProgressCell(column, rowEntry, fGridViewer, fPlannedItemsTab.getPlanMode());
		} else if (columnPropertyDescriptor instanceof IColumnGadgetCreator) {
			return ((IColumnGadgetCreator)columnPropertyDescriptor).newCellGadget(column, rowEntry, fGridViewer); 
		} else if (column.getId() == PlanColumns.ACTION.getIdentifier()) {
			// In the action column, rows tagged with a sticky note get the taskboard variant and
			// all other rows get the plan variant.
			if (!rowEntry.getTags(StickyNoteTag.class).isEmpty()) {
				return new TaskboardActionCell(column, rowEntry, fGridViewer, fPlannedItemsTab);
			} else {
				return new PlanActionCell(column, rowEntry, fGridViewer, fPlannedItemsTab);
			}
		} else {
			return new UnsupportedCell(column, (IViewEntry)rowEntry, fGridViewer); //return a placeholder for columns that haven't been implemented
		}
	}

	@Override
	public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) 
	{
		// A descriptor that creates gadgets wins for property columns; otherwise the column
		// continues to the checks below.
		if (column instanceof IPropertyColumn) {
			Object columnPropertyDescriptor = ((IPropertyColumn)column).getPropertyDescriptor();
			if (columnPropertyDescriptor instanceof IColumnGadgetCreator) {
				return ((IColumnGadgetCreator)columnPropertyDescriptor).newHeaderGadget((IPropertyColumn) column, fGridViewer, fColumnMoveController); 
			}
		} 
		// Entry columns get the Kanban header when their descriptor groups by Kanban state, else
		// the standard entry header.
		if (column instanceof IEntryColumn) {
			Object columnDescriptor = ((IEntryColumn)column).getColumnDescriptor();
			if (columnDescriptor instanceof KanbanStateGroupColumnDescriptor) {
				return new KanbanEntryColumnHeaderGadget((IEntryColumn) column, fGridViewer); 
			} else {
				return new EntryColumnHeaderGadget((IEntryColumn) column, fGridViewer); 
			}
		} else if (column.getId() == PlanColumns.ACTION.getIdentifier()) {
			// The action column header offers mass selection and reaches the plan editor through
			// the tab.
			return new MassSelectionColumnHeaderGadget(column, viewEntry, fGridViewer,fPlannedItemsTab.getPlanEditor()) ;
		} else {
			return new ColumnHeaderGadget(column, fGridViewer);
		}
		
	}

	@Override
	public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry,
			IEntryColumn entryColumn, IViewModelReader readAccessor) 
	{		
		// Stays null for elements with no specific gadget; such rows fall back to a plain GridRow
		// below.
		GridGadget gadget = null;
		// Display classes for the row; empty unless an item or group branch pushes one, and
		// applied to whichever gadget is returned.
		String[] entryClasses = new String[0];
		IMappable element = (IMappable) rowEntry.getElement();
		if (element instanceof IPlanElement) {
			IViewEntry<IPlanElement> planElementRowEntry = EntryUtils.cast(rowEntry, IPlanElement.class);
			// Plan items become sticky notes when the entry carries a sticky-note tag. Only the
			// first tag is read, and its useNewStickies flag selects the newer card, sized from
			// the tab or MEDIUM when there is no tab. Untagged items become PlanItemRow rows
			// marked "item".
			if (((IPlanElement) planElementRowEntry.getElement()).getAdapter(IPlanItem.class) != null) {
				List<StickyNoteTag> stickyNoteTags = rowEntry.getTags(StickyNoteTag.class);
				if (!stickyNoteTags.isEmpty()) {
					StickyNoteTag stickyNoteTag = stickyNoteTags.get(0);
					if (stickyNoteTag != null && stickyNoteTag.useNewStickies()) {
						gadget = new TaskboardStickyNote2(planElementRowEntry, entryColumn, readAccessor, this, fGridViewer, fPlannedItemsTab == null ? CardDisplaySize.MEDIUM : fPlannedItemsTab.getCardSize());
					} else {
						gadget = new TaskboardStickyNote(planElementRowEntry, entryColumn, readAccessor, this, fGridViewer);
					}
				} else {
					gadget = new PlanItemRow((IViewEntry<IPlanElement>)rowEntry, entryColumn, readAccessor, this, fGridViewer, fPlannedItemsTab, 
					                         (fPlannedItemsTab == null) ? null : fPlannedItemsTab.getPlanEditor(), new DropStatusNotifier());
					JSArrays.push(entryClasses,"item");
				}
			} else if (((IPlanElement) planElementRowEntry.getElement()).getAdapter(ICmChangeRequest.class) != null) {
				// Change requests that are not plan items also get a PlanItemRow with the "item"
				// class; a plan element adapting to neither keeps a null gadget.
				gadget =  new PlanItemRow((IViewEntry<IPlanElement>)rowEntry, entryColumn, readAccessor, this, fGridViewer, fPlannedItemsTab, 
                        (fPlannedItemsTab == null) ? null : fPlannedItemsTab.getPlanEditor(), new DropStatusNotifier());                
				JSArrays.push(entryClasses,"item");
			}
		} else if (element instanceof IGroupElement) {
			// Schedule groups only get the "group" class and are drawn by the fallback GridRow.
			// Other groups get PlanGroupRow, which receives the plan editor as its service
			// provider and the tab as its attribute dependent.
			if (element instanceof ScheduleGroupElement) {
				JSArrays.push(entryClasses,"group");
			} else {
				gadget =  new PlanGroupRow((IViewEntry<IGroupElement>)rowEntry, entryColumn, readAccessor, this, fGridViewer, 
										   (fPlannedItemsTab == null) ? null : fPlannedItemsTab.getPlanModel(), 
										   (fPlannedItemsTab == null) ? null : fPlannedItemsTab.getPlanEditor(), fPlannedItemsTab, new DropStatusNotifier());
				JSArrays.push(entryClasses,"planGroup");
			}
		} else if (element instanceof ITaskboardItemContainer) {
			// Taskboard containers, state columns and scrum-board containers get their own
			// gadgets, without display classes.
			gadget = new TaskboardContainerGadget(rowEntry, entryColumn, readAccessor, this, fGridViewer);
		} else if (element instanceof IEntryColumn) {
			gadget = new TaskboardStateColumnGadget(EntryUtils.cast(rowEntry, IEntryColumn.class), entryColumn, readAccessor, this, fGridViewer,
													(fPlannedItemsTab == null) ? null : fPlannedItemsTab.getPlanModel(), fPlannedItemsTab, 
													(fPlannedItemsTab == null) ? null : fPlannedItemsTab.getPlanEditor(),
													new DropStatusNotifier());
		} else if (element instanceof IScrumBoardItemContainer) {
			gadget = new ScrumBoardItemContainerGadget(rowEntry, entryColumn, readAccessor, this, fGridViewer, 
													   (fPlannedItemsTab == null) ? null : fPlannedItemsTab.getPlanModel(), fPlannedItemsTab, 
													   (fPlannedItemsTab == null) ? null : fPlannedItemsTab.getPlanEditor(), new DropStatusNotifier());
		} 
		

		// Example: a ScheduleGroupElement row arrives here with a null gadget and classes
		// ["group"], so it becomes a GridRow shown with that class.
		if (gadget == null) {
			gadget = new GridRow((IViewEntry)rowEntry, entryColumn, readAccessor, this, fGridViewer);
		}
		((ViewEntryGadget) gadget).setDisplayClasses(entryClasses);
		
		return (ViewEntryGadget) gadget;
	}

	public ConnectionGadget newConnectionGadget(ViewEntryGadget source, ViewEntryGadget target, ILinkEntry linkDescriptor) 
	{
		// Every link is drawn with the plain connection gadget, whatever the link type.
		return new ConnectionGadget(source, target, linkDescriptor, fGridViewer);
	}

	public RootEntryGadget newRootEntryGadget(IViewEntry<IViewModel.Domain> viewEntry, IViewModelReader readAccessor, GridViewer gridViewer) 
	{
		// Uses the viewer passed in rather than the stored field, so the root gadget does not
		// depend on setGridViewer having run.
		return new PlanRootEntryGadget(viewEntry, readAccessor, this, gridViewer,
		                               (fPlannedItemsTab == null) ? null : fPlannedItemsTab.getPlanModel(),
		                               (fPlannedItemsTab == null) ? null : fPlannedItemsTab.getPlanEditor(), fPlannedItemsTab);
		                               		
	}

}
