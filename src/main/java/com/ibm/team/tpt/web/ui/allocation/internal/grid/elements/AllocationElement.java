/*
 * Wraps one team allocation for a contributor in a process area as a grid row, holding unsaved
 * edits and computing hours. The setters record overrides in a lazily created change record and
 * push a recomputed allocation into the plan model's resource allocations attribute, and the
 * getters return those overrides when present. Edit mode is passed on to every registered editable
 * cell. Hours are summed day by day over the allocation's range, with absent days counting zero
 * and workday time weighted by the assignment percentage. updateRollUps refreshes this row plus
 * its contributor and process area rows in a single model update.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.grid.elements;

import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.rm.IContributorAbsence;
import com.ibm.team.apt.api.common.rm.IPlanResourceAllocation;
import com.ibm.team.apt.api.common.rm.ITeamAllocation;
import com.ibm.team.apt.api.common.rm.IWorkDayDefinition;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.tpt.web.ui.allocation.internal.AllocationUtils;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.cells.IEditableCell;

import java.util.List;

public class AllocationElement extends AbstractGroupingElement implements IMappable {

	ITeamAllocation fAllocation;
	ContributorElement fContributor;
	ProcessAreaElement fProcessArea;
	/**
	 * Null means no pending edits; once created, a field holding -1 means that value was not
	 * changed.
	 */
	private ChangableAllocationFields fChangedFields;
	private IPlanModel fPlanModel;
	private JSArray<IEditableCell> fEditableCell;
	private String fID = null;
	/**
	 * Static, so the counter is shared by every instance and never reset; it numbers only
	 * allocations whose item id is empty.
	 */
	private static int fRunningID = 0;
	
	private static class ChangableAllocationFields {
		int fassignment;
		long fStartDate;
		long fEndDate;
	}
	
	private boolean inEditMode = false;
	
	@Override
	public String getIdentifier() {
		return fID;
	}

	public AllocationElement(ITeamAllocation allocation, ContributorElement contributor, ProcessAreaElement processArea, IPlanModel planModel) {
		fAllocation = allocation;
		fContributor = contributor;
		fProcessArea = processArea;
		fPlanModel = planModel;
		
		//---  capture ID
		if (fAllocation.getItemId().equals(""))
		{
			// Incremented before use, so the first empty-id allocation gets "1" and the second
			// gets "2".
			fRunningID++;
			fID = new StringBuilder(String.valueOf(fRunningID)).toString();
		}
		else
		{
			fID = fAllocation.getItemId();
		}
		
		//---  editable cells
		fEditableCell = new JSArray<IEditableCell>();
	}

	public ContributorElement getContributor() {
		return fContributor;
	}

	
	public String getLabel(AllocationRootElement rootElement) {
		return getDateRange(rootElement);
	}

	public ProcessAreaElement getProcessArea() {
		return fProcessArea;
	}

	public void enterEditMode() {
		inEditMode = true;
		// Dropping the change record discards any earlier pending edits, so the getters fall back
		// to the stored allocation values.
		fChangedFields = null;
		for (int i=0; i<fEditableCell.length; i++)
		{
			fEditableCell.get(i).enterEditMode();
		}
		// A new allocation that already has an item id is written into the plan model as soon as
		// editing starts.
		if (isWarningAllocation())
		{
			updateModel();
		}
	}

	public void exitEditMode() {
		inEditMode = false;
		for (int i=0; i<fEditableCell.length; i++)
		{
			fEditableCell.get(i).exitEditMode();
		}
	}

	public boolean isInEditMode() {
		return inEditMode;
	}

	private void updateModel() {
		IPlanResourceAllocation resourceAllocation = (IPlanResourceAllocation) fPlanModel.getAttributeValue(IResolvedPlan.RESOURCE_ALLOCATIONS);
		// Uses the getters rather than fAllocation, so pending overrides for dates and assignment
		// are the values sent to the model.
		IPlanResourceAllocation updatedAllocation = resourceAllocation.updateAllocation(fAllocation, getStartDate().getTime(), getEndDate().getTime(), getAssignment());
		fPlanModel.setAttributeValue(IResolvedPlan.RESOURCE_ALLOCATIONS, updatedAllocation);
	}
	
	//-----  Code for getting and setting assignment value
	
	public void addEditableCell(IEditableCell editableCell) {
		fEditableCell.push(editableCell);	
	}

	public int getAssignment() {
		int assignment = fAllocation.getAssignment();
		// -1 is the "not overridden" sentinel set by setDirty.
		if (isDirty() && fChangedFields.fassignment != -1)
			assignment = fChangedFields.fassignment;
		return assignment;
	}

	public JSDate getStartDate() {
		// The stored start date is cut back to midnight through setHours, but an override is
		// returned exactly as it was set.
		IInstant normalizedInstant =  fAllocation.getStartDate().setHours(0, 0, 0, 0);
		JSDate startDate = new JSDate (normalizedInstant.getTime());
		if (isDirty() && fChangedFields.fStartDate != -1)
			startDate = new JSDate (fChangedFields.fStartDate);
		return startDate;
	}
	
	public JSDate getEndDate() {
		IInstant normalizedInstant =  fAllocation.getEndDate().setHours(0, 0, 0, 0);
		JSDate endDate = new JSDate (normalizedInstant.getTime());
		if (isDirty() && fChangedFields.fEndDate != -1)
			endDate = new JSDate (fChangedFields.fEndDate);
		return endDate;
	}

	public void setAssignment(int assignment) {
		if (assignment != this.getAssignment()) {
			// Values outside 0 to 100 are ignored: setAssignment(120) neither marks the element
			// dirty nor touches the model.
			if (assignment >= 0 &&  assignment <= 100) 
			{
				setDirty();
				fChangedFields.fassignment = assignment;
				updateModel();
			}
		}
	}
	
	public void setStartDate(JSDate startDate) {
		// Comparing against the effective value means setting an equal date creates no change
		// record and no model update.
		if (startDate.getTime() != this.getStartDate().getTime()) {
			setDirty();
			fChangedFields.fStartDate = startDate.getTime(); 
			updateModel();
		}
	}
	
	public void setEndDate(JSDate endDate) {
		if (endDate.getTime() != this.getEndDate().getTime()) {
			setDirty();
			fChangedFields.fEndDate = endDate.getTime();
			updateModel();
		}
	}
	
	private void setDirty() {
		// Only the first edit creates the record, so overrides from earlier setters survive later
		// ones.
		if (fChangedFields == null) {
			fChangedFields = new ChangableAllocationFields();	
			fChangedFields.fassignment = -1;
			fChangedFields.fStartDate = -1;
			fChangedFields.fEndDate = -1;
		}
	}
	
	public boolean isDirty() {
		if (fChangedFields != null)
			return true;
		return false;
	}
	
	@Override
	protected AllocationElement[] getChildAllocations(AllocationRootElement rootElement) {
		// As a leaf row, its only child allocation is itself, so grouping rows that collect
		// children include this allocation.
		return new AllocationElement[] { this };
	}

	public void updateRollUps(final IViewEntry<? extends IMappable> viewEntry) {
		final AllocationElement temp = this;
		// All three row updates run inside one updateModel call, and the function returns this
		// element.
		viewEntry.getModel().updateModel(new IViewModelUpdateFunction<AllocationElement, RuntimeException>() {
			@Override
			public AllocationElement run(IViewModelUpdater updateAccessor) throws RuntimeException {
		
				// Update the view entry, which is using the current instance
				updateAccessor.update(viewEntry, null);
		
				// Now update the contributor row that uses the contributor of this allocation element
				List<IViewEntry<ContributorElement>> contributorRows = updateAccessor.getElementEntries(getContributor());
				if (contributorRows != null && !contributorRows.isEmpty()) {
					// getElementEntries should only return one row for a contributor, so only the first is updated
					IViewEntry<ContributorElement> contributorRow = contributorRows.get(0);
					updateAccessor.update(contributorRow, null);
				}
		
				// Now update the process area row that uses the process of this allocation element
				List<IViewEntry<ProcessAreaElement>> processRows = updateAccessor.getElementEntries(getProcessArea());
				if (processRows != null && !processRows.isEmpty()) {
					// getElementEntries should only return one row for a process, so only the first is updated
					IViewEntry<ProcessAreaElement> processRow = processRows.get(0);
					updateAccessor.update(processRow, null);
				}
		
				return temp;
			}
		});
	}

	@Override
	public long getAllocatedHours(AllocationRootElement rootElement) {
		return __getHours(rootElement, false);
	}
	
	@Override
	public long getAvailableHours(AllocationRootElement rootElement) {
		return __getHours(rootElement, true);
	}
	
	private long __getHours(AllocationRootElement rootElement, boolean forAvailability) {
		long allocatedHours = 0;
		IInstant startDate = getAllocationStartDateForCalculation(rootElement, forAvailability); 
		IInstant endDate = getAllocationEndDateForCalculation(rootElement); 
		if(startDate != null && endDate != null) {
			// One day in milliseconds, used to step from day to day.
			Duration duration = new Duration(1000l*60*60*24);
			IInstant currentDay = startDate;
	
			IPlanResourceAllocation resourceAllocation = (IPlanResourceAllocation) fPlanModel.getAttributeValue(IResolvedPlan.RESOURCE_ALLOCATIONS);
			//---  read absences
			IContributorAbsence[] absences = resourceAllocation.getAbsences(fContributor.fContributor.getHandle());
			IWorkDayDefinition[] workDays = resourceAllocation.getWorkDayDefinitions(fContributor.fContributor.getHandle());
			// Do-while counts at least the start day even when the end is earlier; when start
			// equals end, exactly one day is summed.
			do {
				long hours = getWorkingHours(absences, workDays,
						currentDay);
				allocatedHours += hours;
				currentDay = currentDay.plus(duration);
			} while(currentDay.beforeEq(endDate));
			return allocatedHours;
		}
		// -1 means the range could not be resolved because a default date had no plan iteration
		// date to replace it.
		return -1;
	}
	
	private long getWorkingHours(IContributorAbsence[] absences,
			IWorkDayDefinition[] workDays, IInstant currentDay) {
		long workingHours=0;
		if (isAbsent(currentDay, absences))
			workingHours += 0;
		else {
			//Convert 0 based to 1 based day definitions 
			int currentWeekDay = (new JSDate(currentDay.getTime())).getDay()+1;
			long hours = getWorkingDayHours(workDays, currentWeekDay);
			//Factor Allocation % to calculate allocated hours
			hours =  hours  * fAllocation.getAssignment() / 100;
			workingHours += hours;
		}
		return workingHours;
	}

	private long getWorkingDayHours(IWorkDayDefinition[] workDays,
			int currentWeekDay) {
		// With no definitions, or none for this weekday, the day contributes 0.
		if (workDays != null && workDays.length > 0) {
			for (IWorkDayDefinition workDay : workDays) {
				if (workDay.getDay().toInt() == currentWeekDay) {
					return workDay.getWorkingTime();
				}
			}
			return 0;
		} else 
			return 0;
	}
	
	private boolean isAbsent(IInstant currentDay, IContributorAbsence[] absences) {
		boolean absent = false;
		if (absences != null && absences.length > 0) {
			for (IContributorAbsence absence : absences) {
				// Both ends are inclusive, and each is compared with the midnight-normalized day
				// instant.
				if (absence.getStartDate().beforeEq(currentDay) && absence.getEndDate().afterEq(currentDay)) {
					absent = true;
					break;
				}
			}
		}
		return absent;
	}
	
	private IInstant getAllocationStartDateForCalculation(AllocationRootElement rootElement, boolean forAvailability) {
		IInstant startDate = fAllocation.getStartDate();
		startDate = startDate.setHours(0, 0, 0, 0);
		// The default start placeholder is replaced by the plan iteration start at midnight, or by
		// null when the iteration has no start.
		if(startDate.getTime() == AllocationUtils.fgDefaultStartDate.getTime())
		{
			if(rootElement.getPlanIteration().getStartDate() == null) {
				startDate = null;
			}
			else {
				startDate = rootElement.getPlanIteration().getStartDate().setHours(0,0,0,0);
			}
		}
		
		// For availability, an unresolved start or one at or before now moves to today at UTC
		// midnight, so only remaining days are counted; the other dates are normalized through
		// IInstant.setHours instead.
		if(forAvailability && (startDate == null || AllocationUtils.isBeforeEq(startDate, Instant.currentTime()))) {
			JSDate date = new JSDate();
			date.setUTCHours(0,0,0,0);
			startDate = Instant.fromDate(date);
		}
		
		return startDate;
	}
	
	private IInstant getAllocationEndDateForCalculation(AllocationRootElement rootElement) {
		IInstant endDate = fAllocation.getEndDate();
		endDate = endDate.setHours(0, 0, 0, 0);
		// Same placeholder handling as the start date, using the plan iteration end.
		if(endDate.getTime() == AllocationUtils.fgDefaultEndDate.getTime())
		{
			if(rootElement.getPlanIteration().getEndDate() == null) {
				endDate = null;
			}
			else {
				endDate = rootElement.getPlanIteration().getEndDate().setHours(0, 0, 0, 0);
			}
		}
		return endDate;
	}
	
	@Override
	public WorkItemElement[] getChildWorkItems(AllocationRootElement rootElement) {
		WorkItemElement[] childWorkItems = JSArrays.create();
		JSArray<WorkItemElement> allWorkItems = rootElement.getAllWorkItems();	
		for (WorkItemElement workItem: allWorkItems.toArray()) {
					
			// A work item belongs here only when both its contributor identifier and its
			// allocation identifier match; items missing either are skipped.
			if (workItem.fContributor != null && 
					workItem.fContributor.getIdentifier().equals(fContributor.getIdentifier()) 
					&& (workItem.fAllocation != null && workItem.fAllocation.getIdentifier().equals(this.getIdentifier())))
				JSArrays.push(childWorkItems, workItem);
		}
		return childWorkItems;
	}
	
	public boolean isNewItem() {
		return fAllocation.isNewItem(); 
	}
	
	// A new allocation that already carries an item id
	public boolean isWarningAllocation() {
		// An empty item id counts as having no id.
		if (isNewItem() && !getItemID().equals("")) 
		{
			return true;
		}
		return false; 
	}
	
	public String getItemID() {
		return fAllocation.getItemId(); 
	}

}
