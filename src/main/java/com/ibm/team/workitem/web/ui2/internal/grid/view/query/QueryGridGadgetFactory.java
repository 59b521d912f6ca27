/*
 * Builds the grid gadgets for the query view: row gadgets, column headers and cells. Cells are
 * chosen by the row element and the column. A scope folder row gets a folder name cell that shows
 * how many queries sit under it. A query row gets one of three cells: a linked name cell, a
 * description label, or a toolbar that has edit and delete actions when the query is editable.
 * Each gadget receives the viewer stored by setGridViewer, so gadgets made before that call get a
 * null viewer.
 */
package com.ibm.team.workitem.web.ui2.internal.grid.view.query;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.ScopeVariable;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.AbstractGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.LabelCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ToolbarCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.TreeLabelCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.model.EntryUtils;
import com.ibm.team.workitem.web.client.WorkItemUtil;
import com.ibm.team.workitem.web.ui2.internal.grid.view.query.model.Query;
import com.ibm.team.workitem.web.ui2.internal.grid.view.query.model.ScopeFolder;

/**
 * Provides gadgets for the grid which visualizes queries.
 */
public class QueryGridGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {
    /**
     * Viewer handed to every gadget this factory creates; it stays null until setGridViewer is
     * called.
     */
    private GridViewer fGridViewer;

    /**
     * Gadget for variable content
     */
    @Override
    public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
        IMappable element = rowEntry.getElement();
        // Folder rows are expected to show only the name column, which the assert checks. Any
        // other element is cast to Query, so other element types fail here.
        if (element instanceof ScopeFolder) {
            assert column.getPropertyDescriptor() == QueryColumns.NAME;
            return new FolderNameCell(((ScopeFolder) element).getLabel(), null, column, rowEntry, fGridViewer);
        } else {
            // The descriptor is cast to QueryColumns, and constants not listed below fall through
            // to default, which returns null.
            switch ((QueryColumns) column.getPropertyDescriptor()) {
            case NAME: {
                TreeLabelCell nameCell = new TreeLabelCell(((Query) element).getLabel(),
                        ((Query) element).getIconUrl(), column, rowEntry, fGridViewer);
                // The name cell links to the saved query refresh URI built from the row element's
                // identifier.
                nameCell.setLink(WorkItemUtil.getRefreshSavedQueryUri(((IMappable) rowEntry
                        .getElement()).getIdentifier()));
                nameCell.setParentLevelType(Query.class);
                return nameCell;
            }
            case DESCRIPTION:
                return new LabelCell(((Query) element).getDescription(), (String) null, column, rowEntry,
                        fGridViewer);
            case ACTION:
                ToolbarCell toolbarCell = new ToolbarCell(column, rowEntry, fGridViewer);
                Query query = (Query) element;
                // Edit and delete actions are added only for editable queries; for the rest the
                // toolbar cell stays empty.
                if (query.isEditable()) {
                    toolbarCell.addAction(new EditQueryAction(query));
                    toolbarCell.addAction(new DeleteQueryAction(query));
                }
                return toolbarCell;
            default:
                return null;
            }
        }
    }

    public void setGridViewer(GridViewer gridViewer) {
        fGridViewer = gridViewer;
    }

    @Override
    public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
        return new ColumnHeaderGadget(column, fGridViewer);
    }

    @Override
    public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn,
            IViewModelReader readAccessor) {
        GridRow result = new GridRow(rowEntry, entryColumn, readAccessor, this, fGridViewer);
        // The display class separates the two row kinds: query rows get "item" and scope folder
        // rows get "secondary".
        String displayClass = "item";
        if (rowEntry.getElement() instanceof ScopeFolder) {
            displayClass = "secondary";
        }
        result.setDisplayClasses(new String[] { displayClass });
        return result;
    }

    /**
     * Cell in the first column of the grid, in the row which represents a scope folder.
     */
    static class FolderNameCell extends TreeLabelCell {
        public FolderNameCell(String label, String iconUrl, IPropertyColumn column,
                IViewEntry<? extends IMappable> entry, GridViewer viewer) {
            super(label, iconUrl, column, entry, viewer);
            addDisplayClasses(new String[] { "folder" });
        }

        @Override
        protected void doCreateCellContent(HTMLElement cellContainer) {
            // The label and the counts span share one "fill" div, so the count is placed right
            // after the folder label.
            HTMLElement fillContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(
                    "fill"), cellContainer);

            super.doCreateCellContent(fillContainer);

            // ScopeVariable holders let the anonymous visitor increment counters that are read
            // after readModel returns, which a plain local int would not allow.
            final ScopeVariable<Integer> queryCount = new ScopeVariable<Integer>(0);
            final ScopeVariable<Integer> filteredCount = new ScopeVariable<Integer>(0);

            // The visitor walks entries starting from this folder's row entry. It counts each
            // Query-typed entry it reaches and also counts those that are not visible as filtered.
            // It returns true for every entry.
            fRowEntry.getModel().readModel(new IViewModelReadFunction<Void, RuntimeException>() {
                @Override
                public Void run(IViewModelReader readAccessor) throws RuntimeException {
                    readAccessor.accept(new IViewEntryVisitor() {
                        @Override
                        public boolean visit(IViewEntry<?> entry) {
                            if (EntryUtils.isType(entry, Query.class)) {
                                queryCount.value++;
                                if (!entry.isVisible()) {
                                    filteredCount.value++;
                                }
                            }
                            return true;
                        }
                    }, fRowEntry);
                    return null;
                }
            });

            // For example, 5 queries with 2 hidden give "(5 [2 filtered])", and 5 queries with
            // none hidden give "(5)". NLS.bind fills ${0} and ${1} from the two counters.
            String queryCountPattern = filteredCount.value == 0 ? "(${0})" : "(${0} [${1} filtered])";
            HTMLElement countContainer = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(
                    "counts"), fillContainer);
            countContainer.appendChild(dojo.doc.createTextNode(NLS.bind(queryCountPattern, queryCount.value,
                    filteredCount.value)));
        }
    }
}
