package com.ibm.team.tpt.ide.ui.timesheet.internal.helper;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.tpt.ide.ui.Activator;
import com.ibm.team.tpt.ide.ui.timesheet.internal.util.DateUtil;
import com.ibm.team.tpt.ide.ui.timesheet.internal.util.OperationUtil;
import com.ibm.team.tpt.ide.ui.timesheet.internal.util.TimesheetMessages;
import com.ibm.team.workitem.client.IDependentItems;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.ITimeSheetEntry;
import com.ibm.team.workitem.common.model.ITimeSheetEntryHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class TimeSheetEntries {

	public void setWorkingCopy(WorkItemWorkingCopy wc) {
		fWorkingCopy = wc;
	}

	/**
	 * A collection of timesheets that are associated with the work item
	 */
	private ArrayList<ITimeSheetEntry> fTimeSheetEntries;

	/**
	 * A collection of all the timesheet entries associated with the work item when the entries were loaded
	 */
	private HashMap<UUID, ITimeSheetEntry> fOriginalItems;

	/**
	 * The working copy of the work item
	 */
	private WorkItemWorkingCopy fWorkingCopy;

	/**
	 * A collection of references associated with the work item
	 */
	IWorkItemReferences fReferences;

	/**
	 * 
	 * @return the working copy for this work item
	 */
	public WorkItemWorkingCopy getWorkingCopy() {
		return fWorkingCopy;
	}

	/**
	 * The attribute id of the "Time Spent" value on a work item
	 */
	private final String TIME_SPENT = "timeSpent";
	/**
	 * Stays false until initialize sets it.
	 */
	private Boolean fIsTimetrackingSyncEnabled = new Boolean(false);;	

	public void setTimetrackingSyncEnabled(Boolean isTimetrackingSyncEnabled) {
	}

	/**
	 * Initializes the timesheet collection given a work item working copy
	 * 
	 * @param workingCopy
	 *            The work item working copy
	 * @param isTimeTrackingSyncEnabled
	 * @throws TeamRepositoryException
	 */
	public void initialize(WorkItemWorkingCopy workingCopy, boolean isTimeTrackingSyncEnabled) throws TeamRepositoryException {
		// This flag alone decides whether updateWorkItemTimeSpent writes anything.
		fIsTimetrackingSyncEnabled = Boolean.valueOf(isTimeTrackingSyncEnabled);
		fWorkingCopy = workingCopy;
		
		ITimeSheetEntry[] timesheetEntry = resolveReferences();
		if (timesheetEntry == null) {
			timesheetEntry = new ITimeSheetEntry[0];
		}
		
		fTimeSheetEntries = new ArrayList<ITimeSheetEntry>();
		fOriginalItems = new HashMap<UUID, ITimeSheetEntry>();
		
		for(ITimeSheetEntry entry : timesheetEntry) {
			fTimeSheetEntries.add(entry);
			fOriginalItems.put(entry.getItemId(), entry);
		}
	}

	/**
	 * Unlike initialize, a repository failure is only logged and leaves both collections empty.
	 * Null entries and entries without an item id are skipped.
	 */
	public void reloadEntries() {

		ITimeSheetEntry[] timesheetEntry = null;
		try {
			timesheetEntry = resolveReferences();
			if (timesheetEntry == null) {
				timesheetEntry = new ITimeSheetEntry[0];
			}
		} catch (TeamRepositoryException e) {
			Activator.log(e);
		}

		fTimeSheetEntries = new ArrayList<ITimeSheetEntry>();
		fOriginalItems = new HashMap<UUID, ITimeSheetEntry>();
		if (timesheetEntry != null && timesheetEntry.length > 0) {
			for (ITimeSheetEntry entry : timesheetEntry) {
				if (entry != null && entry.getItemId() != null) {
					fTimeSheetEntries.add(entry);
					fOriginalItems.put(entry.getItemId(), entry);
				}
			}
		}
	}

	
/**
 * Builds the entry list from two sources: timesheet entries among the working copy's dependent
 * items, then the work-time references not already among them, which are fetched from the
 * repository. Returns null, not an empty array, when neither source yields an entry.
 */
private ITimeSheetEntry[] resolveReferences()
			throws TeamRepositoryException {

		ITeamRepository teamRepository = fWorkingCopy.getTeamRepository();

		IDependentItems alldepItems = fWorkingCopy.getDependentItems();
		Collection<IAuditable> allAuditables = alldepItems.getAll();

		// Keyed by the item id's string form, since the reference loop below compares string ids.
		HashMap<String, Boolean> seenMap = new HashMap<String, Boolean>();;

		ArrayList<ITimeSheetEntry> timeSheetEntries = new ArrayList<ITimeSheetEntry>();

		for (IAuditable genericAuditable : allAuditables) {
			if (genericAuditable instanceof ITimeSheetEntry) {
				timeSheetEntries.add((ITimeSheetEntry) genericAuditable);
				seenMap.put(genericAuditable.getItemId().toString(), true);
			}
		}


		// Kept in a field because saveToWorkingCopy adds and removes work-time references through
		// it.
		fReferences = fWorkingCopy.getReferences();

		List<IReference> list = fReferences
				.getReferences(WorkItemEndPoints.WORK_TIME);

		List<ITimeSheetEntryHandle> handlesList = new ArrayList<ITimeSheetEntryHandle>();

		String timesheetEntryUUID = null;
		for (IReference reference : list) {
			Object obj = ((IItemReference) reference).getReferencedItem();

			if (obj instanceof ITimeSheetEntryHandle) {
				timesheetEntryUUID = ((ITimeSheetEntryHandle) obj).getItemId().toString();
			} else if (obj instanceof ITimeSheetEntry) {
				timesheetEntryUUID = ((ITimeSheetEntry) obj).getItemId().toString();
			}

			// Entries already held as dependent items are skipped here, so pending edits in the
			// working copy win over a fresh repository copy of the same entry.
			if (!seenMap.containsKey(timesheetEntryUUID)) {
				handlesList.add((ITimeSheetEntryHandle) obj);
			}
		}

		IItemManager itemManager = teamRepository.itemManager();
		List<ITimeSheetEntry> resolvedHandles = itemManager
				.fetchCompleteItems(
						handlesList,
						1, new NullProgressMonitor());

		timeSheetEntries.addAll(resolvedHandles);

		if (timeSheetEntries.size() == 0) {
			return null;
		}

		ITimeSheetEntry[] timesheetEntryArray =
				new ITimeSheetEntry[timeSheetEntries.size()];
		
		return timeSheetEntries.toArray(timesheetEntryArray);
	}
	
	

	/**
	 * @return The collection of TimeSheetEntry entries for the work item
	 */
	public ITimeSheetEntry[] getTimeSheetEntries() {

		// Returns a new array; adding to or removing from it does not change the held list.
		ITimeSheetEntry[] timesheetEntryArray =
			new ITimeSheetEntry[fTimeSheetEntries.size()];
	
		return fTimeSheetEntries.toArray(timesheetEntryArray);
	}

	/**
	 * Adds a new TimeSheetEntry to the following list.
	 * 
	 * @param startDate
	 * @param hoursSpent
	 * @param workType
	 * @param timeCode
	 * @return the new entry
	 */
	public ITimeSheetEntry addTimeSheetEntry(Date startDate, double hoursSpent,
											 String workType, IWorkItemCommon.ITimeCode timeCode, boolean performUpdate) {
		ITeamRepository teamRepository = fWorkingCopy.getTeamRepository();
		IWorkItem workitem = fWorkingCopy.getWorkItem();
		IProjectAreaHandle projectArea = workitem.getProjectArea();

		IWorkItemClient workItemClient = (IWorkItemClient) teamRepository
				.getClientLibrary(IWorkItemClient.class);

		ITimeSheetEntry entry = workItemClient.createTimeSheetEntry(projectArea);


		Timestamp timeStamp = new Timestamp(startDate.getTime());

		entry.setStartDate(timeStamp);

		entry.setHoursSpent(hoursSpent);

		// Both the label and the id are stored; lookups and hasChanged use the id only.
		entry.setTimeCode(timeCode.getTimeCodeLabel());
		entry.setTimeCodeId(timeCode.getTimeCodeId());

		Identifier<ILiteral> workTypeLiteral = Identifier.create(
														ILiteral.class,
														workType);
		entry.setWorkType(workTypeLiteral);
		
		fTimeSheetEntries.add(entry);
		
		if (performUpdate) {
			updateWorkItemTimeSpent();
		}

		return entry;
	}

	/**
	 * Removes a previously added TimeSheetEntry
	 * 
	 * @param entry
	 *            the entry to remove
	 *            
	 * @return Did we find and delete the entry?
	 */
	public boolean removeTimeSheetEntry(ITimeSheetEntry entry, boolean performUpdate) {
		if (fTimeSheetEntries.contains(entry)) {
			fTimeSheetEntries.remove(entry);
			
			if (performUpdate) {
				updateWorkItemTimeSpent();
			}
			
			return true;
		}

		return false;
	}
	
	public double getWorkItemTotalForTimeCodeAndUser(IWorkItemCommon.ITimeCode timeCode, String user) {
		
		ITimeSheetEntry timesheetDTOs[] = getTimeSheetEntries();
		
		double total = 0.0D;
		
		for (int i = 0; i < timesheetDTOs.length; ++i) {
		
			// The creator is resolved to a user for every entry, so each entry costs one
			// resolveUser call.
			String timesheetUser = OperationUtil.resolveUser(fWorkingCopy, timesheetDTOs[i].getCreator());
			
			if (timesheetDTOs[i].getTimeCodeId().equals(timeCode.getTimeCodeId()) &&
				timesheetUser.equals(user)) {
				total = total + timesheetDTOs[i].getHoursSpent();
			}
		}
		
		return total;
	}

	/**
	 * Appends the entry and always returns true. If its id is in fOriginalItems, the next save
	 * handles it as an update.
	 */
	public boolean replaceTimeSheetEntry(ITimeSheetEntry entry, boolean performUpdate) {

		fTimeSheetEntries.add(entry);
		
		if (performUpdate) {
			updateWorkItemTimeSpent();
		}

		return true;

	}
	
	public boolean findDirty()
	{
	 return fWorkingCopy.isDirty();
	}


	/**
	 * Saves the timesheet entries to the working copy.
	 */
	public synchronized void saveToWorkingCopy() {
		
		/*
		 * We will mark everything that we put back into the list that we originally pulled out for later reference.
		 */
		HashMap<UUID, ITimeSheetEntry> seen = new HashMap<UUID, ITimeSheetEntry>();		
		
		// Entries whose id is in fOriginalItems are updates; any other entry is new and needs both
		// a work-time reference and a dependent item.
		for (ITimeSheetEntry timeSheetEntry : fTimeSheetEntries) {
			// Okay. Is this pre-existing where there should be some "original"
			// values for us to compare against?
			if (fOriginalItems.get(timeSheetEntry.getItemId()) != null) {
				// Perhaps there are changes? Require the original item for the values
			
				ITimeSheetEntry original = fOriginalItems.get(timeSheetEntry.getItemId());
				
				/*
				 * We have "seen" this one. It simply needs to be updated if the values are different
				 */
				seen.put(timeSheetEntry.getItemId(), timeSheetEntry);
				
				// Unchanged entries are left alone. A changed entry is removed and added again so
				// the dependent items hold this edited copy.
				if (hasChanged(timeSheetEntry, original)) {
					
					IDependentItems alldepItems = fWorkingCopy.getDependentItems();
					alldepItems.remove(timeSheetEntry);
					alldepItems.add(timeSheetEntry);
				}
		
			} else {				
				fReferences.add(WorkItemEndPoints.WORK_TIME,
						IReferenceFactory.INSTANCE.createReferenceToItem(timeSheetEntry));
				fWorkingCopy.getDependentItems().add(timeSheetEntry);
				
				
				/*
				 * We need to add this to the original list, but we also need to add this to the "seen" list
				 */
				fOriginalItems.put(timeSheetEntry.getItemId(), timeSheetEntry);
				seen.put(timeSheetEntry.getItemId(), timeSheetEntry);
			
			}
		}
		
		/*
		 * Does the original item exist in the "seen" collection? If so, we ignore it
		 */
		for (UUID itemId : fOriginalItems.keySet()) {
			if (seen.containsKey(itemId)) {
				continue;
			}
			/**
			 * We need to find the TimeSheetEntry reference and remove it from the work item working copy
			 */
			List<IReference> list = fReferences
					.getReferences(WorkItemEndPoints.WORK_TIME);

			for (IReference reference : list) {
				Object obj = reference.resolve();

				if (obj instanceof ITimeSheetEntryHandle) {
					ITimeSheetEntryHandle entry = ((ITimeSheetEntryHandle) obj);
					
					if (entry.sameItemId(fOriginalItems.get(itemId))) {
						fReferences.remove(reference);
						fWorkingCopy.getDependentItems().remove(entry);
					}
				}
			}
		}
	}

	/**
	 * Answers whether 2 ITimeSheetEntry objects are different or not.
	 * 
	 * @param t1
	 *            ITimeSheet
	 * @param t2
	 *            ITimeSheet
	 * @return true or false for difference between t1 and t2
	 */
	private boolean hasChanged(ITimeSheetEntry t1, ITimeSheetEntry t2) {
		// A null on either side counts as unchanged, so saveToWorkingCopy does not rewrite that
		// entry.
		if (t1 == null || t2 == null) {
			return false;
		}

		double timespent1 = t1.getHoursSpent();
		double timespent2 = t2.getHoursSpent();

		// Only start date, hours, work type and time code id count as changes; no other field is
		// compared.
		return !(t1.getStartDate().equals(t2.getStartDate())
				&& timespent1 == timespent2
				&& t1.getWorkType().equals(t2.getWorkType()) && t1
				.getTimeCodeId().compareTo(t2.getTimeCodeId()) == 0);

	}
	
	/**
	 * Returns the first entry by this user with this time code whose start date falls on the same
	 * calendar day, ignoring the time of day; returns null when none matches.
	 */
	public ITimeSheetEntry getTimesheetEntryWithStartDateAndTimecode (Date startDate, IWorkItemCommon.ITimeCode timeCode, String currentUserItemId) {
		ITimeSheetEntry t = null;	
		Calendar searchDate = new GregorianCalendar();
		searchDate.setTime(startDate);
		
		if (fTimeSheetEntries != null && fTimeSheetEntries.size() > 0) {
			int i;
			for (i = 0; i < fTimeSheetEntries.size(); i++) {
				t = fTimeSheetEntries.get(i);
				
				String iterUserItemId = t.getCreator().getItemId().toString();

				if ((t.getTimeCodeId().compareTo(timeCode.getTimeCodeId()) == 0) && (iterUserItemId.compareTo(currentUserItemId) == 0)) {
					
					/*
					 * Is there an ITS for this date? It must match on the day basis (ignore time)
					 */
					Timestamp timeStamp =  t.getStartDate();
					
					Calendar iterationDatel = new GregorianCalendar();

					iterationDatel.setTimeInMillis(timeStamp.getTime());
					
					if (DateUtil.compareDatesForDayOnly(searchDate,iterationDatel)) {
						return t;
					}
				}
				// Reset so that a pass with no match ends with null.
				t = null;
			}
		}
		
		return t;		
	}

	/**
	 * Returns all the timesheet entries of a user for a time code.
	 * 
	 * @param timeCode
	 * @param currentUserItemId
	 *            The user's item id
	 * 
	 * @return ITimeSheetEntry[] 
	 */
	public ITimeSheetEntry[] getAllTimesheetWithTimeCodes(IWorkItemCommon.ITimeCode timeCode, String currentUserItemId) {

		ArrayList<ITimeSheetEntry> timesheetArray = new ArrayList<ITimeSheetEntry>();

		if (fTimeSheetEntries != null && fTimeSheetEntries.size() > 0) {
			ITimeSheetEntry t = null;
			for (int i = 0; i < fTimeSheetEntries.size(); i++) {
				t = fTimeSheetEntries.get(i);
				String iterUserItemId = t.getCreator().getItemId().toString();
				/*
				 * If the timecode id matches, and the item id of the user matches, we should add it
				 */
				if (t != null && (t.getTimeCodeId().compareTo(timeCode.getTimeCodeId()) == 0) && (iterUserItemId.compareTo(currentUserItemId) == 0)) 
				{
					timesheetArray.add(t);
				}
			}
		}

		ITimeSheetEntry[] timesheetEntryArray = new ITimeSheetEntry[timesheetArray.size()];
	
		return timesheetArray.toArray(timesheetEntryArray);
	}




	/**
	 * 
	 * Updates the Work item's Time Spent field
	 * 
	 */
	public void updateWorkItemTimeSpent() {
		if (!fIsTimetrackingSyncEnabled.booleanValue()) {
			return;
		}

		Job job = new FoundationJob(TimesheetMessages.UPDATING_TIMESPENT) {
			protected IStatus runProtected(IProgressMonitor monitor) {
				long totalVal = 0L;
				for (int i = 0; i < fTimeSheetEntries.size(); i++) {
					totalVal += (fTimeSheetEntries.get(i).getTimeSpent()).longValue();
				}

				IWorkItem workitem = fWorkingCopy.getWorkItem();
				IProjectAreaHandle fProjectArea = workitem.getProjectArea();

				ITeamRepository repository = fWorkingCopy.getTeamRepository();
				IWorkItemClient workItemClient = (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);

				IAttribute attr = null;
				try {
					if (workItemClient != null) {
						attr = workItemClient.findAttribute(fProjectArea,
								TIME_SPENT, null);
			
						if (attr != null) {
							Long workItemTimeSpentValue = (Long) workitem
									.getValue(attr);
	
							if ((workItemTimeSpentValue == null)
									|| (workItemTimeSpentValue.longValue() != totalVal)) {
	
								// a total of zero is stored as -1
								totalVal = (totalVal) == 0 ? (-1L) : totalVal;
								workitem.setValue(attr, new Long(totalVal));
							}
						}
					}
				} catch (TeamRepositoryException e) {
				
					Activator.log(e);
				}

				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
}
