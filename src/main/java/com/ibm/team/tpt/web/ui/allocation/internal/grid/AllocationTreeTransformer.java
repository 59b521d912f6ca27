/*
 * Builds the allocation grid's view model from an AllocationRootElement. Each refresh first
 * registers the column lists for contributor, process area, allocation and work item rows, then
 * adds content entries whose paths nest rows under one another. Contributors sit at the top level,
 * process areas under their contributor, allocations under a contributor and sometimes a process
 * area, and work items under paths the root computes. The ColumnTags built with the header are
 * kept in fields and reused when tagging entries and in provideColumnInfo. inputChanged must run
 * before refreshModel or getElementsToExpandInitially, because both read the stored input and
 * model.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.grid;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.ui.essentials.IMarker;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AllocationElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AllocationRootElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.ContributorElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.ProcessAreaElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.WorkItemElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the IViewModelTransformer for the allocation tree, holding the current input and the
 * column tags from the last header refresh.
 */
public class AllocationTreeTransformer extends DojoObject implements IViewModelTransformer {

  private ColumnTag fAllocationColumnInfo;

  private ColumnTag fContributorColumnInfo;

  /**
   * Contributor columns plus the work item column list as an extra list; used only by
   * getContributorTag, for contributors that head work item paths but have no allocations.
   */
  private ColumnTag fContributorColumnInfoWithHeader;
  
  private ColumnTag fProcessAreaColumnInfo;

  private ColumnTag fWorkItemColumnInfo;

  /**
   * Null until inputChanged gives an input; while null, refreshModel builds only the header.
   */
  private AllocationRootElement fInput = null;

  /**
   * Kept so getElementsToExpandInitially can read the model outside a refresh.
   */
  private IViewModel fViewModel;
  
  /**
   * Relative widths shared by the row kinds; contributor and process area rows use 30 + 20 + 15 +
   * 30 = 95 after a fixed 60 px action column.
   */
  private static final int CONTRIBUTOR_CELL_PERCENT = 30;
  private static final int DATE_RANGE_CELL_PERCENT = 20;
  private static final int PERCENTAGE_CELL_PERCENT = 15;
  private static final int UTILIZATION_CELL_PERCENT = 30;


  public AllocationTreeTransformer() {
  }

  /**
   * The cast throws if newInput is not an AllocationRootElement, while null is accepted and leaves
   * the grid with only column lists.
   */
  public void inputChanged(IViewModel model, Object newInput) {
    assert fInput == null || fInput instanceof AllocationRootElement;
    this.fInput = (AllocationRootElement) newInput;
    this.fViewModel = model;
  }

  /**
   * Entries are added in a fixed order: contributors, non-owner process areas, allocations,
   * unresolved work items, unallocated contributors, then unresolved uncategorised work items.
   */
  public void refreshModel(IViewModelUpdater updater) {
    // Runs before the null check because the entry loops below tag entries with the fields this
    // call sets.
    doRefreshHeader(updater);
    
    if (fInput == null) { 
      return;
    }
    
    JSMap<WorkItemElement> parentsMap = new JSMap<WorkItemElement>();
    JSMap<Object[]> pathMap = new JSMap<Object[]>();
    // Determine the paths to all work items
    // Needed to add the contributors when there are only workitems
    prepareWIPaths(parentsMap, pathMap);

    JSArray<ContributorElement> contributors = fInput.getContributors();
    for (int i = 0; i < contributors.length; i++) {
      ContributorElement contribElement = contributors.get(i);
      ColumnTag contributorTag = getContributorTag(contribElement, parentsMap);
      // An empty path puts the contributor row at the top level.
      IViewEntry<?> entry = updater.addEntry(IViewModel.Domain.Content, new Object[] {}, contribElement);
      updater.setTag(entry, contributorTag);
    }
    JSArray<ProcessAreaElement> processAreas = fInput.getProcessAreas();
    for (int i = 0; i < processAreas.length; i++) {
      ProcessAreaElement processArea = processAreas.get(i);
      // The plan owner's process area gets no row of its own; its allocations are still added
      // below.
      if (!fInput.isPlanOwner(processArea)) {
        IViewEntry<?> entry = updater.addEntry(IViewModel.Domain.Content, new Object[]{processArea.getContributor()}, processArea);
        updater.setTag(entry, fProcessAreaColumnInfo);
      }
    }
    JSArray<AllocationElement> allocations = fInput.getAllocations();
    for (int i = 0; i < allocations.length; i++) {
      AllocationElement allocation = allocations.get(i);
      // With one process area the path is [contributor]; with two or more it becomes [contributor,
      // processArea], nesting the allocation under the process area row added above.
      Object[] path = { (Object) allocation.getContributor() };
      if (fInput.getProcessAreasCount() > 1) {
        JSArrays.push(path, allocation.getProcessArea());
      }
      IViewEntry<?> entry = updater.addEntry(IViewModel.Domain.Content, path, allocation);
      updater.setTag(entry, fAllocationColumnInfo);
    }

    JSMap<WorkItemElement> wiElements = fInput.getWorkItems();
    // Resolved work items get no row here, yet prepareWIPaths has already recorded their paths, so
    // they can still change a contributor's tag.
    for (int i=0; i< wiElements.keys().length; i++) {
      WorkItemElement wiElement = wiElements.get(wiElements.keys()[i]);
      
      // Add the work item element
      if (!wiElement.isResolved()) {
        IViewEntry<?> entry = updater.addEntry(IViewModel.Domain.Content, pathMap.get(wiElement.getWorkItemElement().getIdentifier()), wiElement.getWorkItemElement());
        updater.setTag(entry, fWorkItemColumnInfo);
      }
    }
    // Unallocated contributors in rows that span the full table
    JSArray<ContributorElement> unAllocatedcontributors = fInput.getUnAllocatedContributors();
    // Unallocated contributors always get the plain contributor tag, never the variant with the
    // work item header.
    for (int i = 0; i < unAllocatedcontributors.length; i++) {
      ContributorElement contribElement = unAllocatedcontributors.get(i);
      IViewEntry<?> entry = updater.addEntry(IViewModel.Domain.Content, new Object[] {}, contribElement);
      updater.setTag(entry, fContributorColumnInfo);
    }
    
    // Uses the same pathMap as the categorised work items; the paths come from the same getWIPath
    // call.
    JSMap<WorkItemElement> warningWIs = fInput.getUnCategorisedWorkItems();
    for (int i=0; i< warningWIs.keys().length; i++) {
      WorkItemElement wiElement = warningWIs.get(warningWIs.keys()[i]);
      
      // Add the work item element
      if (!wiElement.isResolved()) {
        IViewEntry<?> entry = updater.addEntry(IViewModel.Domain.Content, pathMap.get(wiElement.getWorkItemElement().getIdentifier()), wiElement.getWorkItemElement());
        updater.setTag(entry, fWorkItemColumnInfo);
      }
    }
    

  }

  /**
   * Returns the header variant only when the contributor's identifier is a key in parentsMap and
   * the root reports null or zero allocations for it. For example, a contributor at the head of
   * one work item path with no allocations gets fContributorColumnInfoWithHeader; with one
   * allocation it gets the plain tag.
   */
  private ColumnTag getContributorTag(ContributorElement contribElement, JSMap<WorkItemElement> parentsMap) {

    ColumnTag contributorTag = fContributorColumnInfo;
    if (parentsMap.contains(contribElement.getIdentifier())) {
      AllocationElement[] allocations = fInput.getAllocationsForContributor(contribElement);
      if (allocations == null || allocations.length == 0) {
      contributorTag = fContributorColumnInfoWithHeader;
      }
    }
    return contributorTag;
  }

  /**
   * Walks both work item collections; the uncategorised ones run second, so for a shared
   * identifier their values overwrite earlier map entries.
   */
  private void prepareWIPaths(JSMap<WorkItemElement> parentsMap, JSMap<Object[]> pathMap) {
    JSMap<WorkItemElement> wiElements = fInput.getWorkItems();
    for (int i=0; i<wiElements.keys().length; i++) {
      WorkItemElement wi = wiElements.get(wiElements.keys()[i]);
      updatePathMaps(wi, parentsMap, pathMap);
    }
    JSMap<WorkItemElement> warningWIs = fInput.getUnCategorisedWorkItems();
    for (int i=0; i<warningWIs.keys().length; i++) {
      WorkItemElement wi = warningWIs.get(warningWIs.keys()[i]);
      updatePathMaps(wi, parentsMap, pathMap);
    }
  }

  /**
   * pathMap is keyed by work item identifier. parentsMap is keyed by the identifier of the path's
   * first element when that element is IMappable, and keeps the last work item seen for it;
   * getContributorTag checks only whether the key is present.
   */
  private void updatePathMaps(WorkItemElement wi, JSMap<WorkItemElement> parentsMap, JSMap<Object[]> pathMap) {
      Object[] path = fInput.getWIPath(wi);
      if (path != null) {
        pathMap.put(wi.getWorkItemElement().getIdentifier(), path);
      }
      // A null or empty path, or one starting with a non-IMappable element, adds nothing to
      // parentsMap.
      if (path != null && path.length > 0 && path[0] instanceof IMappable) {
        IMappable baseParent = (IMappable) path[0];
        parentsMap.put(((IMappable) baseParent).getIdentifier(), wi);
      }
  }

  /**
   * Registers one property column list per row type, keyed by the type name, and rebuilds all five
   * ColumnTag fields on every refresh.
   */
  private void doRefreshHeader(IViewModelUpdater updater) {

    // Contributor headings
    IEntryColumn rootColumn = updater.getRootColumn();
    IPropertyColumnList contributorColumns = rootColumn.addPropertyColumnList(Types.getName(ContributorElement.class), updater);
    IPropertyColumn column = contributorColumns.addColumn(AllocationColumns.CONTRIBUTOR_ROW_ACTION.getIdentifier(), AllocationColumns.CONTRIBUTOR_ROW_ACTION.getLabel(), null,
        AllocationColumns.CONTRIBUTOR_ROW_ACTION, updater);
    // The action column has a fixed 60 px width and no percentage share.
    column.setSize(new IColumn.Size(60d, IColumn.Unit.px), null, 0d, updater);

    // contributor header - need all the columns in the header to keep the alignment
    column = contributorColumns.addColumn(AllocationColumns.CONTRIBUTOR_ROW_SUMMARY.getIdentifier(), AllocationColumns.CONTRIBUTOR_ROW_SUMMARY.getLabel(), null,
        AllocationColumns.CONTRIBUTOR_ROW_SUMMARY, updater);
    column.setSize(null, null, CONTRIBUTOR_CELL_PERCENT, updater);
    column = contributorColumns.addColumn(AllocationColumns.DATE_RANGE.getIdentifier(), AllocationColumns.DATE_RANGE.getLabel(), null, AllocationColumns.DATE_RANGE, updater);
    column.setSize(null, null, DATE_RANGE_CELL_PERCENT, updater);
    column = contributorColumns.addColumn(AllocationColumns.CONTRIBUTOR_ROW_PROGRESS.getIdentifier(), AllocationColumns.CONTRIBUTOR_ROW_PROGRESS.getLabel(), null,
        AllocationColumns.CONTRIBUTOR_ROW_PROGRESS, updater);
    column.setSize(null, null, PERCENTAGE_CELL_PERCENT, updater);
    column = contributorColumns.addColumn(AllocationColumns.ALLOCATION_LOAD.getIdentifier(), AllocationColumns.ALLOCATION_LOAD.getLabel(), null, AllocationColumns.ALLOCATION_LOAD, updater);
    column.setSize(null, null, UTILIZATION_CELL_PERCENT, updater);
    
    // Process area headings
    IPropertyColumnList processAreaColumns = rootColumn.addPropertyColumnList(Types.getName(ProcessAreaElement.class), updater);
    column = processAreaColumns.addColumn(AllocationColumns.CONTRIBUTOR_ROW_ACTION.getIdentifier(), AllocationColumns.CONTRIBUTOR_ROW_ACTION.getLabel(), null,
        AllocationColumns.CONTRIBUTOR_ROW_ACTION, updater);
    column.setSize(new IColumn.Size(60d, IColumn.Unit.px), null, 0d, updater);

    column = processAreaColumns.addColumn(AllocationColumns.PROCESS_AREA_ROW_SUMMARY.getIdentifier(), AllocationColumns.PROCESS_AREA_ROW_SUMMARY.getLabel(), null,
        AllocationColumns.PROCESS_AREA_ROW_SUMMARY, updater);
    column.setSize(null, null, CONTRIBUTOR_CELL_PERCENT, updater);
    column = processAreaColumns.addColumn(AllocationColumns.DATE_RANGE.getIdentifier(), AllocationColumns.DATE_RANGE.getLabel(), null, AllocationColumns.DATE_RANGE, updater);
    column.setSize(null, null, DATE_RANGE_CELL_PERCENT, updater);
    column = processAreaColumns.addColumn(AllocationColumns.PROCESS_AREA_ROW_PROGRESS.getIdentifier(), AllocationColumns.PROCESS_AREA_ROW_PROGRESS.getLabel(), null,
        AllocationColumns.PROCESS_AREA_ROW_PROGRESS, updater);
    column.setSize(null, null, PERCENTAGE_CELL_PERCENT, updater);
    column = processAreaColumns.addColumn(AllocationColumns.ALLOCATION_LOAD.getIdentifier(), AllocationColumns.ALLOCATION_LOAD.getLabel(), null, AllocationColumns.ALLOCATION_LOAD, updater);
    column.setSize(null, null, UTILIZATION_CELL_PERCENT, updater);
    
    
    // Allocation
    IPropertyColumnList allocationColumns = rootColumn.addPropertyColumnList(Types.getName(AllocationElement.class), updater);
    // Allocation rows use the same 60 px action column as the other row kinds.
    column = allocationColumns.addColumn(AllocationColumns.ALLOCATION_ROW_ACTION.getIdentifier(), AllocationColumns.ALLOCATION_ROW_ACTION.getLabel(), null,
        AllocationColumns.ALLOCATION_ROW_ACTION, updater);
    column.setSize(new IColumn.Size(60d, IColumn.Unit.px), null, 0d, updater);
    column = allocationColumns.addColumn(AllocationColumns.ALLOCATION_ROW_SUMMARY.getIdentifier(), AllocationColumns.ALLOCATION_ROW_SUMMARY.getLabel(), null,
        AllocationColumns.ALLOCATION_ROW_SUMMARY, updater);
    // 50 equals the contributor row's summary (30) plus date range (20), so the progress and load
    // columns line up with the rows above.
    column.setSize(null, null, 50d, updater);
    column = allocationColumns.addColumn(AllocationColumns.ALLOCATION_ROW_PROGRESS.getIdentifier(), AllocationColumns.ALLOCATION_ROW_PROGRESS.getLabel(), null,
        AllocationColumns.ALLOCATION_ROW_PROGRESS, updater);
    column.setSize(null, null, PERCENTAGE_CELL_PERCENT, updater);
    column = allocationColumns.addColumn(AllocationColumns.ALLOCATION_LOAD.getIdentifier(), AllocationColumns.ALLOCATION_LOAD.getLabel(), null, AllocationColumns.ALLOCATION_LOAD, updater);
    column.setSize(null, null, UTILIZATION_CELL_PERCENT, updater);

    // Work items
    IPropertyColumnList wiColumns = rootColumn.addPropertyColumnList(Types.getName(IPlanElement.class), updater);
    column = wiColumns.addColumn(AllocationColumns.WORK_ITEM_ROW_ACTION.getIdentifier(), AllocationColumns.WORK_ITEM_ROW_ACTION.getLabel(), null,
        AllocationColumns.WORK_ITEM_ROW_ACTION, updater);
    column.setSize(new IColumn.Size(60d, IColumn.Unit.px), null, 0d, updater);
    column = wiColumns.addColumn(AllocationColumns.WORK_ITEM_ROW_ID.getIdentifier(), AllocationColumns.WORK_ITEM_ROW_ID.getLabel(), null,
        AllocationColumns.WORK_ITEM_ROW_ID, updater);
    // Fixed 40 px for the work item identifier, with no percentage share.
    column.setSize(new IColumn.Size(40d, IColumn.Unit.px), null, 0, updater);
    column = wiColumns.addColumn(AllocationColumns.WORK_ITEM_ROW_SUMMARY.getIdentifier(),AllocationColumns.WORK_ITEM_ROW_SUMMARY.getLabel(), null,
        AllocationColumns.WORK_ITEM_ROW_SUMMARY, updater);
    // Work item percentages (35 + 40) do not add to the other rows' 95; only the action column
    // width matches them.
    column.setSize(null, null, 35, updater);
    column = wiColumns.addColumn(AllocationColumns.WORK_ITEM_ROW_DATES.getIdentifier(), AllocationColumns.WORK_ITEM_ROW_DATES.getLabel(), null,
        AllocationColumns.WORK_ITEM_ROW_DATES, updater);
    column.setSize(null, null, 40, updater);
    
    // Create the column info
    this.fWorkItemColumnInfo = new ColumnTag(wiColumns, null);
    // Allocations carry the work item column list as an extra list; the plain contributor, process
    // area and work item tags carry none.
    this.fAllocationColumnInfo = new ColumnTag(allocationColumns, new IColumnList[] { wiColumns });
    this.fProcessAreaColumnInfo = new ColumnTag(processAreaColumns, null);
    this.fContributorColumnInfoWithHeader = new ColumnTag(contributorColumns, new IColumnList[] { wiColumns });
    this.fContributorColumnInfo = new ColumnTag(contributorColumns, null);
    
  }

  /**
   * Chooses by element type in a fixed instanceof order and returns null for any other type.
   * Contributors always get the plain tag here, even those that refreshModel tagged with the
   * header variant.
   */
  public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
    ColumnTag columnInfo = null;
    Object entryElement = entry.getElement();
    if (entryElement instanceof ContributorElement) {
      columnInfo = fContributorColumnInfo;
    } else if (entryElement instanceof ProcessAreaElement) {
      columnInfo = fProcessAreaColumnInfo;
    } else if (entryElement instanceof AllocationElement) {
      columnInfo = fAllocationColumnInfo;
    } else if (entryElement instanceof IPlanElement) {
      columnInfo = fWorkItemColumnInfo;
    }
    return columnInfo;
  }

  /**
   * Inside a read of the stored model, collects the first entry of each contributor from
   * getContributors, skipping contributors with no entry. Unallocated contributors are not
   * included.
   */
  public List<IViewEntry<?>> getElementsToExpandInitially() {

    return fViewModel.readModel(new IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException>() {
      public List<IViewEntry<?>> run(IViewModelReader readAccessor) throws RuntimeException {
        
        List<IViewEntry<?>> contributorEntries = new ArrayList<IViewEntry<?>>();
        JSArray<ContributorElement> allContributors= fInput.getContributors();
        for (int i = 0; i<allContributors.length; i++) {
          ContributorElement contributor = allContributors.get(i);
          List<IViewEntry<ContributorElement>> entries = readAccessor.getElementEntries(contributor);
          if (entries != null && entries.size() > 0) {
            contributorEntries.add(entries.get(0));
          }
        }
        return contributorEntries;
      }
    });
  }

  /**
   * No location marker is computed; every entry returns null.
   */
  public IMarker calculateLocationMarker(IViewEntry<?> entry) {
    return null;
  }
}
