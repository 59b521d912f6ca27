/*
 * Turns a SnapshotElementsList into the rows and columns of a view model. inputChanged stores the
 * list, and refreshModel first rebuilds the column header, which sets the shared column tag, then
 * adds one top-level content entry per snapshot tagged with those columns. provideColumnInfo
 * returns that same tag for any entry, so it depends on a refresh having run.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.apt.api.ui.essentials.IMarker;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.ArrayList;
import java.util.List;

public class SnapshotTransformer extends DojoObject implements IViewModelTransformer {

    private SnapshotElementsList fInput;
    /**
     * The shared empty path puts every snapshot entry directly under the content root, giving a
     * flat list.
     */
    private static final Object[] EMPTY_PATH = new Object[0];
    private ColumnTag fColumnsTag;

    @Override
    public void inputChanged(IViewModel viewModel, Object newInput) {
        fInput = (SnapshotElementsList)newInput;
    }

    @Override
    public void refreshModel(IViewModelUpdater updater) {
       
        // Must come before the entries, because fColumnsTag is created here and applied to each
        // row.
        doRefreshHeader(updater);
        
        // With no input only the header is built and the table has no rows.
        if(fInput != null){
           for(SnapshotElement child : (SnapshotElement[]) fInput.getSnapshots().toArray()) {
               updater.setTag(updater.addEntry(IViewModel.Domain.Content, EMPTY_PATH, child), fColumnsTag);
            }
        }
    }
    
    protected void doRefreshHeader(IViewModelUpdater updateAccessor) {
        //get the root column, add columns under this
        IEntryColumn rootColumn = updateAccessor.getRootColumn();
        IPropertyColumnList snapshotElementColumns = rootColumn.addPropertyColumnList(Types.getName(SnapshotElement.class), updateAccessor);
        
        // Checkbox (30px) and action (90px) get weight 0; type, modified date and creator get
        // 100px minimums with weight 10; name and comments get no minimum and weight 30; no column
        // has a maximum.
        addColumn(snapshotElementColumns, SnapshotColumns.CHECKBOX, new IColumn.Size(30,IColumn.Unit.px),null,0,updateAccessor);
        addColumn(snapshotElementColumns, SnapshotColumns.NAME,null,null,30,updateAccessor);
        addColumn(snapshotElementColumns, SnapshotColumns.TYPE,new IColumn.Size(100,IColumn.Unit.px),null,10,updateAccessor);
        addColumn(snapshotElementColumns, SnapshotColumns.MODIFIEDDATE,new IColumn.Size(100,IColumn.Unit.px),null,10,updateAccessor);
        addColumn(snapshotElementColumns, SnapshotColumns.CREATEDBY,new IColumn.Size(100,IColumn.Unit.px),null,10,updateAccessor);
        addColumn(snapshotElementColumns, SnapshotColumns.COMMENTS,null,null,30,updateAccessor);
        addColumn(snapshotElementColumns, SnapshotColumns.ACTION,new IColumn.Size(90,IColumn.Unit.px),null,0,updateAccessor);
        
        fColumnsTag = new ColumnTag(snapshotElementColumns, null);
        // The root entry is tagged with the column list itself, while rows get fColumnsTag, which
        // refers to the same columns.
        updateAccessor.setTag(updateAccessor.getRootEntry(IViewModel.Domain.Content), new ColumnTag(null, new IColumnList[] { snapshotElementColumns }));
    }

    private void addColumn(IPropertyColumnList columnList, SnapshotColumns column, IColumn.Size min, IColumn.Size max, double weight, IViewModelUpdater updateAccessor) {
        IPropertyColumn result = columnList.addColumn(column.getIdentifier(), column.getLabel(), null, column, updateAccessor);
        result.setSize(min,max,weight,updateAccessor);
    }
    
    /**
     * Nothing is expanded at first, which fits the flat list built above.
     */
    public List<IViewEntry<?>> getElementsToExpandInitially() {
        return new ArrayList<IViewEntry<?>>();
    }

    public IMarker calculateLocationMarker(IViewEntry<?> entry) {
        return null;
    }

    public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
        return fColumnsTag;
    }
}
