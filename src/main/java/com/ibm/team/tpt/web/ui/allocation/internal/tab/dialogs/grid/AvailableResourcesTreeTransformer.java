/*
 * Builds the view model for the available-resources dialog grid. inputChanged stores the root
 * element. refreshModel first defines the column lists and tags, then adds one top-level entry per
 * available user. When a user has more than one allocation bucket, it also adds a child entry for
 * each bucket under that user. Entries are tagged with fields filled in by doRefreshHeader, so the
 * header must be built before any entry is added. Contributor rows and allocation rows get
 * separate property column lists keyed by their element type names.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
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
import com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid.elements.AvailabilityRootElement;
import com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid.elements.AvailableAllocationElement;
import com.ibm.team.tpt.web.ui.allocation.internal.tab.dialogs.grid.elements.AvailableContributorElement;

import java.util.ArrayList;
import java.util.List;

public class AvailableResourcesTreeTransformer extends DojoObject implements
		IViewModelTransformer {
	private AvailabilityRootElement fInput;
	/**
	 * An empty path adds an entry at the top level of the content tree.
	 */
	private static final Object[] EMPTY_PATH = new Object[] {};
	/**
	 * Both tags stay null until doRefreshHeader has run during refreshModel.
	 */
	private ColumnTag fContributorColumnsTag, fAllocationColumnsTag;
	
	public AvailableResourcesTreeTransformer() {
		super();
	}
	
	/**
	 * A null input is ignored, so the previous root element stays in place.
	 */
	public void inputChanged(IViewModel model, Object newInput) {
		if (newInput != null) {
			assert newInput instanceof AvailabilityRootElement ;
			fInput = (AvailabilityRootElement) newInput;
		}
	}
	
	public void refreshModel(IViewModelUpdater updateAccessor) {
		// The header is built even with no input, so an empty grid still has its columns.
		doRefreshHeader(updateAccessor);
		if (fInput == null) {
			return;
		}
		for (AvailableContributorElement child : (AvailableContributorElement[]) fInput.getAvailableUsers().toArray()) {
			IViewEntry<AvailableContributorElement> entry = updateAccessor.addEntry(IViewModel.Domain.Content, EMPTY_PATH, child) ;
			updateAccessor.setTag(entry, fContributorColumnsTag) ;
			JSArray<AvailableAllocationElement> allocations = fInput.getAllocationBuckets(child) ;
			/* Expandable entries */
			if ((null != allocations) && (allocations.length > 1)) {
				// A one-element path holding the contributor nests the allocation entries beneath
				// its row.
				Object[] path = new Object[] { child } ;
				for (AvailableAllocationElement alloc : (AvailableAllocationElement[]) allocations.toArray()) {
					IViewEntry<AvailableAllocationElement> allocEntry = updateAccessor.addEntry(IViewModel.Domain.Content, path, alloc) ;
					updateAccessor.setTag(allocEntry, fAllocationColumnsTag) ;
				}
			}
		}
	}
	
	protected void doRefreshHeader(IViewModelUpdater updateAccessor) {
		IEntryColumn rootColumn = updateAccessor.getRootColumn();
		
		/* Add AvailableContributorElement columns to the grid */
		IPropertyColumnList contributorColumns = rootColumn.addPropertyColumnList(Types
				.getName(AvailableContributorElement.class), updateAccessor);
		// Each column gets a fixed minimum width in pixels, no maximum and weight 0. The
		// contributor columns add up to 25+275+200+100+150 = 750 px.
		addColumn(contributorColumns,
				AvailableResourceColumns.CHECKBOX,
				new IColumn.Size(25, IColumn.Unit.px), null, 0d, updateAccessor);
		
		addColumn(contributorColumns,
				AvailableResourceColumns.NAME,
				new IColumn.Size(275, IColumn.Unit.px), null, 0d, updateAccessor);

		addColumn(contributorColumns,
				AvailableResourceColumns.DATERANGE,
				new IColumn.Size (200, IColumn.Unit.px), null, 0d, updateAccessor);
		
		addColumn(contributorColumns,
				AvailableResourceColumns.ALLOCATIONPERCENT,
				new IColumn.Size (100, IColumn.Unit.px), null, 0d, updateAccessor);
		
		addColumn(contributorColumns,
				AvailableResourceColumns.AVAILABLE_HOURS,
				new IColumn.Size(150, IColumn.Unit.px), null, 0d, updateAccessor);
		// This tag names the contributor column list and carries no nested lists.
		fContributorColumnsTag = new ColumnTag(contributorColumns, null);
		
		updateAccessor.setTag(updateAccessor.getRootEntry(IViewModel.Domain.Content), new ColumnTag(null, new IColumnList[] {contributorColumns}));
		
		/* Add AvailableAllocationElement columns to the tree */
		IPropertyColumnList allocationColumns = rootColumn.addPropertyColumnList(Types.getName(AvailableAllocationElement.class), updateAccessor);
		
		// The allocation columns drop the checkbox column and add up to 450+225+100+125 = 900 px.
		addColumn(allocationColumns, AvailableResourceColumns.NAME,
				new IColumn.Size(450, IColumn.Unit.px), null, 0d, updateAccessor);
		
		addColumn(allocationColumns, AvailableResourceColumns.DATERANGE,
				new IColumn.Size(225, IColumn.Unit.px), null, 0d, updateAccessor);

		addColumn(allocationColumns, AvailableResourceColumns.ALLOCATIONPERCENT,
				new IColumn.Size(100, IColumn.Unit.px), null, 0d, updateAccessor);
		
		addColumn(allocationColumns, AvailableResourceColumns.AVAILABLE_HOURS,
				new IColumn.Size(125, IColumn.Unit.px), null, 0d, updateAccessor);
		fAllocationColumnsTag = new ColumnTag(contributorColumns, null);
		updateAccessor.setTag(updateAccessor.getRootEntry(IViewModel.Domain.Content), new ColumnTag(null, new IColumnList[] { allocationColumns }));
	}
	
	/**
	 * Registers the column under the enum's identifier and label and passes the enum itself as the
	 * column object. It then applies the size limits and weight through the same updater.
	 */
	private void addColumn(IPropertyColumnList columnList,
			AvailableResourceColumns column, IColumn.Size min, IColumn.Size max, double weight,
			IViewModelUpdater updateAccessor) {
		IPropertyColumn result = columnList.addColumn(column.getIdentifier(),
				column.getLabel(), null, column, updateAccessor);
		result.setSize(min, max, weight, updateAccessor);
	}
	
	/**
	 * A new empty list is returned, so no entry is asked to start expanded.
	 */
	public List<IViewEntry<?>> getElementsToExpandInitially() {
		return new ArrayList<IViewEntry<?>>();
	}

	public IMarker calculateLocationMarker(IViewEntry<?> rowEntry) {
		return null;
	}
	
	/**
	 * Every entry, contributor or allocation, receives the contributor column tag built in
	 * doRefreshHeader.
	 */
	public ColumnTag provideColumnInfo(IViewEntry<?> entry,
			IViewModelReader readAccessor) {
		return fContributorColumnsTag;
	}
}
