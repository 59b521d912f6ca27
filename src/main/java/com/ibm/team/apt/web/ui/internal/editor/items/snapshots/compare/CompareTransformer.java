package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.compare;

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

/**
 * Transformer for the model.
 * This class is responsible for adding entries, designing columns and providing column tags.
 */
public class CompareTransformer extends DojoObject implements IViewModelTransformer{

	private CompareElementsList fInput;
	private ColumnTag	fSnapshotColumnInfo;
	private ColumnTag fWorkItemColumnInfo;
	private ColumnTag	fGroupColumnInfo;
	private ColumnTag	fWorkItemsGroupColumnInfo;
	
	@Override
	public void inputChanged(IViewModel viewModel, Object newInput) {
		// Any input that is not a CompareElementsList throws ClassCastException here; null clears
		// the input so refreshModel adds nothing.
		fInput = (CompareElementsList)newInput;
	}

	@Override
	public void refreshModel(IViewModelUpdater updateAccessor) {
		if (fInput != null) {
			// The header must be built first: it assigns the ColumnTag fields used as entry tags
			// below, which are still null before the first refresh.
			doRefreshHeader(updateAccessor);
			
			// Expects at least one group element; the first one seeds the current group and its
			// path.
			CompareGroupElement groupElement = fInput.getGroupElements().get(0);
			Object[] groupElementPath = new Object[] {groupElement};
			
			// A new path array is built only when a child's group identifier differs from the
			// previous child's, so consecutive children of one group share a path.
			for (AbstractCompareElement child : fInput.getCompareSnapshotElements().toArray(new AbstractCompareElement[] {})) {
				//Determine if the child compare element is a new group or not
				if (groupElement.getIdentifier() != child.getGroupElement().getIdentifier()) {
					groupElement = child.getGroupElement();
					groupElementPath = new Object[] {groupElement};
				}
				
				//Add each child compare element (snapshot or work item) to its group
				if(groupElement.getIdentifier() == CompareRowsEnum.WORKITEMS.getId()) {
					// Rows in the work-items group get the work item column list; every other row
					// gets the snapshot columns.
					updateAccessor.setTag(updateAccessor.addEntry(IViewModel.Domain.Content, groupElementPath, child), fWorkItemColumnInfo);
				}
				else {
					updateAccessor.setTag(updateAccessor.addEntry(IViewModel.Domain.Content, groupElementPath, child), fSnapshotColumnInfo);				
				}
			}
		}
	}
	
	/**
	 * Designs the columns and their structure for the grid from scratch
	 * @param updateAccessor the updater receiving the columns
	 */
	protected void doRefreshHeader(IViewModelUpdater updateAccessor) {
		// Every call creates new column lists and replaces all four ColumnTag fields.
		IEntryColumn rootColumn = updateAccessor.getRootColumn();

		// adding columns definition
		IPropertyColumnList snapshotColumns = rootColumn.addPropertyColumnList(Types.getName(CompareElement.class), updateAccessor);
		IPropertyColumnList workitemColumns = rootColumn.addPropertyColumnList(Types.getName(CompareWorkItemElement.class), updateAccessor);
		
		//Top left column left empty
		CompareColumns emptyWorkitemTable = new CompareColumns(CompareColumnEnum.ATTRIBUTE_ID.getId(), "", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// Same 184 px minimum and zero weight as the snapshot list's first column, so both lists
		// start with an equal empty column.
		addColumn(workitemColumns, emptyWorkitemTable, new IColumn.Size(184, IColumn.Unit.px), null, 0, updateAccessor);
		
		//Group column
		IPropertyColumnList groupColumns = rootColumn.addPropertyColumnList(Types.getName(CompareGroupElement.class), updateAccessor);
		CompareColumns groupTable = new CompareColumns(CompareColumnEnum.GROUP_ID.getId(), "Groups", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// Weight 100 against 30 for the data columns.
		addColumn(groupColumns, groupTable, null, null, 100, updateAccessor);		
		
		
		//Top left column left empty
		CompareColumns emptyTable = new CompareColumns(CompareColumnEnum.ATTRIBUTE_ID.getId(), "", ""); //$NON-NLS-1$ //$NON-NLS-2$
		addColumn(snapshotColumns, emptyTable, new IColumn.Size(184, IColumn.Unit.px), null, 0, updateAccessor);

		//Comparison column
		CompareColumns comparisonTable = new CompareColumns(CompareColumnEnum.COMPARISON_ID.getId(),fInput.getComparisonColumnLabel(),fInput.getTimestamp());
		addColumn(snapshotColumns, comparisonTable, null, null, 30, updateAccessor);

		//First snapshot column
		CompareColumns firstSnapshotTable = new CompareColumns(CompareColumnEnum.FIRST_SNAPSHOT_ID.getId(),fInput.getFirstSnapshotName(),fInput.getFirstSnapshotTimestamp());
		addColumn(snapshotColumns, firstSnapshotTable, null, null, 30, updateAccessor);

		//Second Snapshot column
		CompareColumns secondSnapshotTable = new CompareColumns(CompareColumnEnum.SECOND_SNAPSHOT_ID.getId(),fInput.getSecondSnapshotName(),fInput.getSecondSnapshotTimestamp());
		addColumn(snapshotColumns, secondSnapshotTable, null, null, 30, updateAccessor);

		//Work items columns
		CompareColumns modifiedWITable = new CompareColumns(CompareColumnEnum.MODIFIED_ITEMS.getId(),"Modifed Items",""); //$NON-NLS-1$ //$NON-NLS-2$
        addColumn(workitemColumns, modifiedWITable, null, null, 30, updateAccessor);

        CompareColumns addedWITable = new CompareColumns(CompareColumnEnum.ADDED_ITEMS.getId(),"Added Items",""); //$NON-NLS-1$ //$NON-NLS-2$
        addColumn(workitemColumns, addedWITable, null, null, 30, updateAccessor);

        CompareColumns removedWITable = new CompareColumns(CompareColumnEnum.REMOVED_ITEMS.getId(),"Removed Items",""); //$NON-NLS-1$ //$NON-NLS-2$
        addColumn(workitemColumns, removedWITable, null, null, 30, updateAccessor);
        
		fGroupColumnInfo = new ColumnTag(groupColumns, null);
		// Only the work-items group tag also carries workitemColumns; provideColumnInfo returns it
		// for that group alone.
		fWorkItemsGroupColumnInfo = new ColumnTag(groupColumns, new IColumnList[] { workitemColumns });
		fSnapshotColumnInfo = new ColumnTag(snapshotColumns, null);
		fWorkItemColumnInfo = new ColumnTag(workitemColumns, null);		
		
		// The root entry is tagged with the snapshot column list only.
		updateAccessor.setTag(updateAccessor.getRootEntry(IViewModel.Domain.Content), new ColumnTag(null, new IColumnList[] { snapshotColumns }));
	}
	
	/**
	 * Private helper method to add a column to the columns list with the given identifier, name, min and max size, weight and update accessor.
	 * @param columnList : the list of columns
	 * @param item : the compare column to be added
	 */
	private void addColumn(IPropertyColumnList columnList, CompareColumns item, IColumn.Size min, IColumn.Size max, double weight, IViewModelUpdater updateAccessor) {
		IPropertyColumn result = columnList.addColumn(item.getId(), item.getLabel(), null, item, updateAccessor);
		result.setSize(min, max, weight, updateAccessor);
	}
	
	/**
	 * No rows are expanded at start; a new empty list is returned on each call.
	 */
	public List<IViewEntry<?>> getElementsToExpandInitially() {
		return new ArrayList<IViewEntry<?>>();
	}

	/**
	 * No location marker is given for any entry.
	 */
	public IMarker calculateLocationMarker(IViewEntry<?> entry) {
		return null;
	}

	/**
	 * Returns tags set by doRefreshHeader, so every branch yields null before the first refresh.
	 */
	public ColumnTag provideColumnInfo(IViewEntry<?> viewEntry, IViewModelReader readAccessor) {
		Object element= viewEntry.getElement();
		 
		if( element instanceof AbstractCompareElement ) {
			return fSnapshotColumnInfo;
		} else if (element instanceof CompareGroupElement) {
			if(((CompareGroupElement)element).getIdentifier() == CompareRowsEnum.WORKITEMS.getId()) {
				return fWorkItemsGroupColumnInfo;
			}
			return fGroupColumnInfo;				
		} else if( element instanceof CompareWorkItemElement ) {
			return fWorkItemColumnInfo;
		}
		
		// Elements of any other type get no column info.
		return null;	
	}
}
