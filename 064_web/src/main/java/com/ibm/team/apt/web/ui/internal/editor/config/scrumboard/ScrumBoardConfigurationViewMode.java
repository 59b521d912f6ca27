/*
 * Turns a board configuration and a set of workflows into a grid view model for editing board
 * columns. A caller passes an Input to inputChanged. refreshModel then builds BoardColumns in
 * configuration mode and, for each state group column, adds one container entry per workflow state
 * under a one-element path holding that group column. provideColumnInfo gives the root the state
 * group column list built by that refresh, and getElementsToExpandInitially picks the container
 * entries directly under the root. The nested gadget factory decides how the grid draws this
 * model's headers, cells and rows.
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

@Deprecated
public class ScrumBoardConfigurationViewMode extends DojoObject implements IViewModelTransformer {

    /**
     * Pairs the configuration whose column layout is edited with the workflows whose states become
     * the board's state columns.
     */
    public static class Input {
        public BoardColumnsAndLimitsViewConfiguration configuration;
        public IWorkflowInfo[] workflows;

        public Input(BoardColumnsAndLimitsViewConfiguration configuration, IWorkflowInfo[] workflows) {
            this.configuration = configuration;
            this.workflows = workflows;
        }
    }


    private final IPlanModel fPlanModel;

    private final IWorkflowStateGroup[] fStateGroups;

    /**
     * Model and input from the last inputChanged call; refreshModel reads fInput and does nothing
     * while it is null.
     */
    protected IViewModel fViewModel;
    protected Input fInput;

    /**
     * Rebuilt on every refreshModel from the current input and read by provideColumnInfo, so
     * provideColumnInfo depends on a refresh having run first.
     */
    protected BoardColumns fColumns;

    protected BoardColumnsAndLimitsViewConfiguration fConfiguration;

    public ScrumBoardConfigurationViewMode(IPlanModel planModel, IWorkflowStateGroup[] stateGroups) {
        fPlanModel = planModel;
        fStateGroups = stateGroups;
    }

    @Override
    public void inputChanged(IViewModel model, Object newInput) {
        fViewModel = model;
        fInput = (Input) newInput;
    }

    @Override
    public void refreshModel(IViewModelUpdater updateAccessor) {
        if (fInput == null)
            return;

        fConfiguration = fInput.configuration;
        // A new BoardColumns is built on each refresh, so columns derived from an earlier input
        // are not reused.
        fColumns = new BoardColumns(fConfiguration, fStateGroups, fInput.workflows, BoardColumns.Mode.CONFIG);

        IWorkflowInfosAttribute workflowsAttribute =
         (IWorkflowInfosAttribute) fPlanModel.findAttribute(IPlanModel.WORKFLOW_INFOS);
        BoardColumnDescriptorFactory descriptorProvider = new BoardColumnDescriptorFactory(fConfiguration);
        // Both preparations run before the loop below, which walks the group columns and asks for
        // each group's state column list.
        fColumns.prepareStateGroupColumns(descriptorProvider, updateAccessor);
        fColumns.prepareStateColumns(workflowsAttribute, descriptorProvider, updateAccessor);

        for (IEntryColumn stateGroupColumn : fColumns.getStateGroupColumns()) {
            // add a column to the view mode which will have all the content for the column
            Object[] stateGroupPath = new Object[0];

            // The group column's descriptor is cast to StateGroupColumnDescriptor; its state group
            // is the key used to fetch the matching state column list.
            IWorkflowStateGroup stateGroup =
             ((BoardColumnDescriptorFactory.StateGroupColumnDescriptor) stateGroupColumn.getColumnDescriptor()).getStateGroup();

            // The path is rebuilt per group, so each group's containers sit under a path of
            // exactly one element, that group's column; groups A and B yield paths [A] and [B],
            // never [A, B].
            JSArrays.push(stateGroupPath, stateGroupColumn);

            for (IEntryColumn stateColumn : fColumns.getStateColumnList(stateGroup).getColumns(updateAccessor)) {
                IWorkflowState state =
                 ((BoardColumnDescriptorFactory.StateColumnDescriptor) stateColumn.getColumnDescriptor()).getState();
                IScrumBoardItemContainer<IWorkflowState> container =
                 BoardColumnsAndLimitsContainerFactory.INSTANCE.createContainer(state);
                // One container per workflow state goes into the content domain, so a group with
                // three states gets three container entries under its path.
                updateAccessor.addEntry(IViewModel.Domain.Content, stateGroupPath, container);
            }
        }
    }

    /**
     * Only the root entry gets columns, namely the state group column list; every other entry gets
     * a tag with no column lists.
     */
    public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
        if (entry.isRootEntry()) {
            return new ColumnTag(null, new IColumnList[] {
                fColumns.getStateGroupColumnList()
            });
        }
        return new ColumnTag(null, null);
    }

    /**
     * Returns null until inputChanged has supplied a model.
     */
    public List<IViewEntry<?>> getElementsToExpandInitially() {
        if (fViewModel == null) {
            return null;
        }
        return fViewModel.readModel(new IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException>() {
            @Override
            public List<IViewEntry<?>> run(IViewModelReader readAccessor) throws RuntimeException {
                List<IViewEntry<?>> result = new ArrayList<IViewEntry<?>>();
                IViewModelNavigator navigator = readAccessor.getEntryNavigator(true);
                // Only direct children of the content root are checked, and only those wrapping an
                // IScrumBoardItemContainer are kept; all other children are skipped.
                for (IViewEntry<?> entry : navigator.childEntries(readAccessor.getRootEntry(IViewModel.Domain.Content))) {
                    if (entry.getElement() instanceof IScrumBoardItemContainer) {
                        result.add(entry);
                    }
                }
                return result;
            }
        });
    }

    /**
     * Gadget factory for this model's grid: property cells are always shown as unsupported,
     * entry-column headers get their own header gadget, and the row gadget is chosen by the type
     * of the entry's element.
     */
    public static class KanbanConfigurationViewGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {

        private GridViewer fGridViewer;

        @Override
        public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
            return new UnsupportedCell(column, rowEntry, fGridViewer);
        }

        /**
         * The viewer given here is passed to every gadget created afterwards; before this call
         * they receive null.
         */
        public void setGridViewer(GridViewer gridViewer) {
            fGridViewer = gridViewer;
        }

        @Override
        public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
            if (column instanceof IEntryColumn) {
                return new EntryColumnHeaderGadget((IEntryColumn) column, fGridViewer);
            }
            return new ColumnHeaderGadget(column, fGridViewer);
        }

        public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn,
         IViewModelReader readAccessor) {
            GridGadget gadget = null;
            // This empty list is applied to every returned gadget, so none gets extra display
            // classes.
            String[] entryClasses = new String[0];
            IMappable element = rowEntry.getElement();
            // Entries whose element is a column get a state group column gadget, and container
            // entries get a container gadget; anything else falls back to a plain GridRow below.
            if (element instanceof IEntryColumn) {
                gadget =
                 new StateGroupColumnEntryGadget(EntryUtils.cast(rowEntry, IEntryColumn.class), entryColumn,
                  readAccessor, this, fGridViewer);
            } else if (element instanceof IScrumBoardItemContainer<?>) {
                gadget =
                 new ScrumBoardItemContainerEntryGadget(rowEntry, entryColumn, readAccessor, this, fGridViewer);
            }
            if (gadget == null) {
                gadget =
                new GridRow(rowEntry, entryColumn, readAccessor, this, fGridViewer);
            }
            ((ViewEntryGadget) gadget).setDisplayClasses(entryClasses);
            return (ViewEntryGadget) gadget;
        }
    }
}
