/*
 * Builds the cell, header and row gadgets for the snapshot grid. A map from column identifier to
 * cell class picks each cell's type. The action column is built by hand as a toolbar with edit and
 * delete actions. Rows and the checkbox header get snapshot-specific gadgets. Every gadget
 * receives the stored grid viewer, so setGridViewer must be called before the grid asks for
 * gadgets; until then null is passed.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.actions.DeleteSnapshotAction;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.actions.EditSnapshotAction;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.AbstractGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.UnsupportedCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;

public class SnapshotGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {

    private GridViewer fGridViewer;
    private final SnapshotsList fSnapshotsList;
    /**
     * Keyed by SnapshotColumns identifier. A column whose id is absent here gets an
     * UnsupportedCell.
     */
    private final JSMap<Class<? extends CellGadget>> fCellTypes = new JSMap<Class<? extends CellGadget>>();
    
    public SnapshotGadgetFactory(SnapshotsList snapshotsList) {
        fSnapshotsList = snapshotsList;
        fCellTypes.put(SnapshotColumns.CHECKBOX.getIdentifier(), SnapshotCheckboxCell.class);
        fCellTypes.put(SnapshotColumns.NAME.getIdentifier(), SnapshotCell.class);
        fCellTypes.put(SnapshotColumns.TYPE.getIdentifier(), SnapshotCell.class);
        fCellTypes.put(SnapshotColumns.MODIFIEDDATE.getIdentifier(), SnapshotCell.class);
        fCellTypes.put(SnapshotColumns.CREATEDBY.getIdentifier(), SnapshotCell.class);
        fCellTypes.put(SnapshotColumns.COMMENTS.getIdentifier(), SnapshotCell.class);
        // The ACTION entry only has to be non-null to pass the lookup; newCellGadget never
        // instantiates this class and builds a SnapshotToolbarCell instead.
        fCellTypes.put(SnapshotColumns.ACTION.getIdentifier(), CellGadget.class);
    }

    @Override
    public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
        // A missing id yields null, which sends the column to the UnsupportedCell branch.
        Class<? extends CellGadget> cellType = fCellTypes.get(column.getId());
        if (cellType != null) {
            // Assumes every known column's descriptor is a SnapshotColumns constant.
            SnapshotColumns columnProperty = (SnapshotColumns) column.getPropertyDescriptor();
            if( columnProperty.getIdentifier() == SnapshotColumns.ACTION.getIdentifier()) {
                SnapshotElement snapshotElement = (SnapshotElement)rowEntry.getElement();
                IViewModel viewModel = rowEntry.getModel();
                SnapshotToolbarCell result = new SnapshotToolbarCell(column, rowEntry, fGridViewer);
                
                // The current plan row gets an empty toolbar, so only real snapshots can be edited
                // or deleted. Both actions share the list, element and view model so they can
                // update the grid after running.
                if(snapshotElement.getIdentifier() != SnapshotRows.CURRENTPLAN.getId()) {
                    result.addAction(new EditSnapshotAction(fSnapshotsList, snapshotElement, viewModel));
                    result.addAction(new DeleteSnapshotAction(fSnapshotsList, snapshotElement, viewModel));
                }
                
                result.addDisplayClasses("actions");
                
                return result;
            }
            // Reflectively calls the matched class's (column, rowEntry, viewer) constructor, so
            // each class in fCellTypes must offer that signature.
            return Types.newInstance(cellType, column, rowEntry, fGridViewer);
        } else {
            return new UnsupportedCell(column, (IViewEntry<Object>) rowEntry, fGridViewer);
        }
    }

    /**
     * Must run before any gadget is created, since every gadget constructor here receives this
     * viewer.
     */
    public void setGridViewer(GridViewer gridViewer) {
        this.fGridViewer = gridViewer;
    }

    @Override
    public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
        // Only the checkbox column gets a custom header; all others use the default header gadget.
        if(column.getId() == SnapshotColumns.CHECKBOX.getIdentifier()) {
            return new SnapshotCheckBoxColumnHeaderGadget(column, fGridViewer);
        }
        return new ColumnHeaderGadget(column, fGridViewer);
    }

    public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> viewEntry, IEntryColumn entryColumn, IViewModelReader readAccessor) {
        // Passes this factory to the row so the row's cells are also created through
        // newCellGadget.
        ViewEntryGadget gridRow = new SnapshotRow(viewEntry, entryColumn, readAccessor, this, fGridViewer);
        String[] entryClasses = { "item" };
        
        SnapshotElement snapshotElement = (SnapshotElement)viewEntry.getElement();
        // Adds a "currentplan" CSS class next to "item" so the current plan row can be styled
        // apart from saved snapshots.
        if(snapshotElement.getIdentifier() == SnapshotRows.CURRENTPLAN.getId()){
            JSArrays.push(entryClasses, "currentplan"); 
        }
        gridRow.setDisplayClasses(entryClasses);
        
        return gridRow;
    }
}
