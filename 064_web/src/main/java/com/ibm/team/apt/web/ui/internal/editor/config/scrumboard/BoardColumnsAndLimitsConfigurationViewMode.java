/*
 * Turns the board columns-and-limits configuration into a grid view model. inputChanged stores the
 * view model and an Input that pairs the configuration with the workflows. refreshModel then
 * builds BoardColumns in config mode and adds one container entry for each workflow state under
 * that state's group column. provideColumnInfo gives the root entry the state-group column list,
 * so refreshModel has to have run before it because it reads fColumns. The nested factory picks a
 * gadget from each entry's element, and getElementsToExpandInitially lists the container entries
 * found directly under the content root.
 */
package com.ibm.team.apt.web.ui.internal.editor.config.scrumboard;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.common.workitem.IWorkflowInfo;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;
import com.ibm.team.apt.api.common.workitem.IWorkflowStateGroup;
import com.ibm.team.apt.api.ui.structure.IScrumBoardItemContainer;
import com.ibm.team.apt.shared.client.internal.model.attributes.IWorkflowInfosAttribute;
import com.ibm.team.apt.shared.ui.internal.columns.BoardColumnDescriptorFactory;
import com.ibm.team.apt.shared.ui.internal.columns.BoardColumns;
import com.ibm.team.apt.shared.ui.internal.columns.BoardColumnsAndLimitsContainerFactory;
import com.ibm.team.apt.shared.ui.internal.viewmodes.BoardColumnsAndLimitsViewConfiguration;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.AbstractGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.EntryColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.UnsupportedCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.model.EntryUtils;

import java.util.ArrayList;
import java.util.List;

public class BoardColumnsAndLimitsConfigurationViewMode extends DojoObject implements IViewModelTransformer {

	/**
	 * Carries the shared configuration and the workflows whose states become the configurable
	 * columns.
	 */
	public static class Input {
		public  BoardColumnsAndLimitsViewConfiguration configuration;
		public  IWorkflowInfo[] workflows;

		public Input(BoardColumnsAndLimitsViewConfiguration configuration, IWorkflowInfo[] workflows) {
			this.configuration = configuration;
			this.workflows = workflows;
		}
	}
	
	
	protected IViewModel fViewModel;
	protected Input fInput;
	protected BoardColumns fColumns;
	protected BoardColumnsAndLimitsViewConfiguration fConfiguration; 

	private final IPlanModel fPlanModel;
	private final IWorkflowStateGroup[] fStateGroups;
	
	public BoardColumnsAndLimitsConfigurationViewMode(IPlanModel planModel, IWorkflowStateGroup[] stateGroups) {
		fPlanModel = planModel;
		fStateGroups = stateGroups;
	}
	
	public void inputChanged(IViewModel model, Object newInput) {
		fViewModel = model;
		fInput = (Input)newInput;
	}

	/**
	 * Nothing is added until inputChanged has supplied an Input, so a null input leaves the model
	 * empty.
	 */
	public void refreshModel(IViewModelUpdater updateAccessor) {
		if (fInput == null)
			return;

		fConfiguration = fInput.configuration;
				
		// Rebuilt on every refresh from the current configuration, state groups and workflows, so
		// stale columns never survive a refresh.
		fColumns = new BoardColumns(fConfiguration, fStateGroups, fInput.workflows, BoardColumns.Mode.CONFIG);
		IWorkflowInfosAttribute workflowsAttribute = (IWorkflowInfosAttribute) fPlanModel.findAttribute(IPlanModel.WORKFLOW_INFOS);
		BoardColumnDescriptorFactory descriptorProvider = new BoardColumnDescriptorFactory(fConfiguration);
		
		// Group columns and state columns are both prepared before the loop below reads them
		// through getStateGroupColumns and getStateColumnList.
		fColumns.prepareStateGroupColumns(descriptorProvider, updateAccessor);
		fColumns.prepareStateColumns(workflowsAttribute, descriptorProvider, updateAccessor);
		
		// add elements to the scrum board
		for (IEntryColumn stateGroupColumn : fColumns.getStateGroupColumns()) {
			// A fresh path for each group, so containers of different groups never share a path
			// array.
			Object[] stateGroupPath = (Object[]) new Object[0];
			IWorkflowStateGroup stateGroup = ((BoardColumnDescriptorFactory.StateGroupColumnDescriptor) stateGroupColumn.getColumnDescriptor()).getStateGroup();
			// The path now holds only the group column: a group with three states gives three
			// container entries under the same one-element path.
			JSArrays.push(stateGroupPath, stateGroupColumn);
			for (IEntryColumn stateColumn : fColumns.getStateColumnList(stateGroup).getColumns(updateAccessor)) {
				IWorkflowState state = ((BoardColumnDescriptorFactory.StateColumnDescriptor) stateColumn.getColumnDescriptor()).getState();
				// Each state is wrapped in a container so the grid can show it with
				// BoardColumnConfigurationStateContainerEntryGadget.
				IScrumBoardItemContainer<IWorkflowState> container = BoardColumnsAndLimitsContainerFactory.INSTANCE.createContainer(state);
				updateAccessor.addEntry(IViewModel.Domain.Content, stateGroupPath, container);
			}
		}
	}

	public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
		// Only the root declares columns, namely the state-group list, and every other entry gets
		// a tag with no column lists.
		if (entry.isRootEntry()) {
			return new ColumnTag(null, new IColumnList[] { fColumns.getStateGroupColumnList() });
		}
		return new ColumnTag(null, null);
	}

	/**
	 * Maps entries of this view to gadgets, and setGridViewer has to be called before any gadget
	 * is made because each one receives fGridViewer.
	 */
	public static class BoardKanbanConfigurationViewGadgetFactory  extends AbstractGridGadgetFactory implements IGridGadgetFactory {

		private GridViewer fGridViewer;
		
		public BoardKanbanConfigurationViewGadgetFactory() {
		}
		
		public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
			// Property cells are not edited in this view, so every property column gets an
			// UnsupportedCell.
			return (CellGadget) new UnsupportedCell(column, (IViewEntry<? extends IMappable>) rowEntry, fGridViewer);
		}

		public void setGridViewer(GridViewer gridViewer) {
			fGridViewer = gridViewer;
		}

		public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
			if (column instanceof IEntryColumn) {
				return new EntryColumnHeaderGadget((IEntryColumn) column, fGridViewer);
			} else {
				return new ColumnHeaderGadget((IColumn) column, fGridViewer);
			}
		}

		/**
		 * Column elements get the state-group gadget, containers get the checkbox gadget and any
		 * other element falls back to a plain GridRow.
		 */
		public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn, IViewModelReader readAccessor) {
			GridGadget gadget = null;
			// An empty class list, so no extra display classes are set on any entry gadget.
			String[] entryClasses = new String[0];

			IMappable element = rowEntry.getElement();
			if (element instanceof IEntryColumn) {
				gadget = new BoardColumnConfigurationStateGroupColumnEntryGadget(EntryUtils.cast(rowEntry, IEntryColumn.class), entryColumn, readAccessor, this, fGridViewer);
			} else if (element instanceof IScrumBoardItemContainer<?>) {
				gadget = new BoardColumnConfigurationStateContainerEntryGadget(rowEntry, entryColumn, readAccessor, this, fGridViewer);
			}
			if (gadget == null) {
				gadget = new GridRow(rowEntry, entryColumn, readAccessor, this, fGridViewer);
			}
			((ViewEntryGadget) gadget).setDisplayClasses(entryClasses);
			return (ViewEntryGadget) gadget;
		}
	}
	
	public List<IViewEntry<?>> getElementsToExpandInitially() {
		// Returns null rather than an empty list before any model has been set.
		if (fViewModel == null)
			return null;
	
		return fViewModel.readModel(new IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException>() {
			public List<IViewEntry<?>> run(IViewModelReader readAccessor) throws RuntimeException {
				List<IViewEntry<?>> result = new ArrayList<IViewEntry<?>>();
				
				// Only the direct children of the content root are inspected, and of those only
				// the ones holding a container are kept for expansion.
				IViewModelNavigator navigator = readAccessor.getEntryNavigator(true);
				List<IViewEntry<?>> childEntries = navigator.childEntries(readAccessor.getRootEntry(IViewModel.Domain.Content));
				for (IViewEntry<?> entry : childEntries) {
					if (entry.getElement() instanceof IScrumBoardItemContainer) {
						result.add(entry);
					}
				}
				return result;
			}
		});
	}
	
}
