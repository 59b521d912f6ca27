/*
 * Builds the grid gadgets that show a plan mode's display setting. For each property column it
 * casts the column's descriptor to a PlanModeTransformer column and reads the row element. The
 * Master column gets a "Display:" label. The Content column gets a tree, list or generic
 * configuration cell, chosen by the wrapped view mode's implementation name. Every gadget receives
 * the GridViewer stored by setGridViewer, so that call must come before any gadget is created.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.common.planning.IViewModeDescription;
import com.ibm.team.apt.web.ui.internal.util.MappableObject;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.AbstractGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.EmptyCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.LabelCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;

public class PlanModeDisplayGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {
    /**
     * Viewer handed to every gadget this factory creates; it stays null until setGridViewer
     * assigns it.
     */
    protected GridViewer fViewer;

    public PlanModeDisplayGadgetFactory() {
    }

    public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
        // The cast relies on each property column here having a Columns descriptor, as the display
        // transformer defines for Master and Content.
        PlanModeTransformer.Columns descriptor = (PlanModeTransformer.Columns)column.getPropertyDescriptor();
        IMappable element = (IMappable)rowEntry.getElement();
        // Rows whose element is not a MappableObject, and descriptors outside the handled cases,
        // fall through to an empty cell.
        if (element instanceof MappableObject<?>) {
            switch (descriptor) {
            case Master:
                return new LabelCell("Display:", (String)null, column, rowEntry, fViewer);
            case Content:
                IViewModeDescription viewMode = (IViewModeDescription)((MappableObject<?>)element).value;
                // Tree view modes get a tree cell and sorted view modes a list cell; any other
                // implementation name gets the generic configuration element cell.
                if (viewMode.getImplementationName() == "com.ibm.team.apt.shared.ui.internal.structure.TreeViewMode") { //$NON-NLS-1$
                    return new TreeViewCell(column, rowEntry, fViewer);
                } else if (viewMode.getImplementationName() == "com.ibm.team.apt.shared.ui.internal.structure.SortedViewMode") { //$NON-NLS-1$
                    return new ListViewCell(column, rowEntry, fViewer);
                } else {
                    return new ConfigurationElementCell(column, rowEntry, fViewer);
                }
            }
        }
        return new EmptyCell(column, fViewer);
    }

    public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn, IViewModelReader readAccessor) {
        // Each row receives this factory together with the model reader and viewer.
        return new GridRow(rowEntry, entryColumn, readAccessor, this, fViewer);
    }

    public void setGridViewer(GridViewer gridViewer) {
        this.fViewer = gridViewer;
    }

    public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
        // Headers are built from the column and viewer only; the view entry argument is not used.
        return new ColumnHeaderGadget(column, fViewer);
    }

}
