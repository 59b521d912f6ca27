/*
 * Builds and edits the rows of an SWT timesheet table that shows one week of hours per owner and
 * time code, and keeps the table in step with the TimeSheetEntries input.
 * initializeTimesheetTableViewer must run first to set the table, entry part and week date, and
 * setInput and setProjectTimecodes must supply data before rows are built. Each row has eleven
 * columns: owner at 0, time code label at 1, seven days at 2 to 8, week total at 9 and work item
 * total at 10. Each row also carries a map with userId, timeCode and isSaved. Add, edit and delete
 * change entries through fInput, recompute the work item's time spent where entries changed, and
 * call the entry part's handleSave.
 */
package com.ibm.team.tpt.ide.ui.timesheet.internal.helper;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.tpt.ide.ui.timesheet.internal.TimeSheetEntryPartIDE;
import com.ibm.team.tpt.ide.ui.timesheet.internal.UITimeCode;
import com.ibm.team.tpt.ide.ui.timesheet.internal.util.NumberUtil;
import com.ibm.team.tpt.ide.ui.timesheet.internal.util.OperationUtil;
import com.ibm.team.tpt.ide.ui.timesheet.internal.util.TimesheetMessages;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.IWorkItemCommon.ITimeCode;
import com.ibm.team.workitem.common.model.ITimeSheetEntry;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class TimeSheetTableHelper {

	/**
	 * First day of the displayed week, always normalized by formatDate to noon GMT; day column c
	 * stands for fWeekDate plus (c - 2) days.
	 */
	public Date fWeekDate = null;
	public Table fTable = null;
	/**
	 * getTimeCodes puts a 0 here for each distinct time code id found in the input entries.
	 */
	public HashMap<String, Integer> fTotalTimeSpent = null;

	private TimesheetIDEColumnProvider fColumnProvider;
	private TimeSheetEntryPartIDE fTimesheetEnrtyPartWidget;
	private String fWorkItemType = "";

	/**
	 * True once a data row has been built or added. It decides whether setWeekDate uses refresh or
	 * refreshTimesheetTableforNewDate, and whether addTimesheetRow clears the table first.
	 */
	private Boolean fTimesheetRecordPresent = false;

	private TimeSheetEntries fInput;
	private Set<String> fSavedTimeCodes = null;

	public int fSavedrows = 0;
	/**
	 * Set by addTimesheetRow: fAdded is true when at least one day had hours above zero, and
	 * fNoEntryRow is true when none did.
	 */
	public boolean fAdded = false;
	public boolean fNoEntryRow = false;
	private ITimeCode[] fProjectTimeCodes;

	/**
	 * Must be called before any method that reads fTable or fWeekDate; it also starts a new, empty
	 * totals map.
	 */
	public void initializeTimesheetTableViewer(
			TimesheetIDEColumnProvider columnProvider, Date weekDate,
			TimeSheetEntryPartIDE timesheetEnrtyPartWidget, Table table) {
		fTotalTimeSpent = new HashMap<String, Integer>();
		fColumnProvider = columnProvider;
		fWeekDate = weekDate;
		fWeekDate = formatDate(fWeekDate);
		fTimesheetEnrtyPartWidget = timesheetEnrtyPartWidget;
		fTable = table;
	}

	/**
	 * Both branches clear and rebuild the table. The first does so only when input is set, and the
	 * second only when the table is not disposed.
	 */
	public void setWeekDate(Date weekDateVal) {
		fWeekDate = weekDateVal;
		fWeekDate = formatDate(fWeekDate);
		if (!fTimesheetRecordPresent) {
			refresh();
		} else {
			refreshTimesheetTableforNewDate();
		}
	}

	public void setWorkItemType(String workItemType) {
		fWorkItemType = workItemType;
	}

	public void setProjectTimecodes(ITimeCode[] projectTimeCodes) {
		this.fProjectTimeCodes = projectTimeCodes;
	}

	public void setInput(Object timesheet) {
		fInput = (TimeSheetEntries) timesheet;
	}

	public TimesheetIDEColumnProvider getColumnProvider() {
		return fColumnProvider;
	}

	/**
	 * Clearing first keeps the rows from being duplicated; nothing happens while fInput is null.
	 */
	public void refresh() {
		if (fInput != null) {
			fTable.removeAll();
			createTimesheetRow();
		}
	}

	public void destroy(boolean dispose) {
		fTable.removeAll();
	}

	/**
	 * Cache from user id to display name. Entries are only ever added, so the first name stored
	 * for an id is kept.
	 */
	private HashMap<String, String> fOwnerNamesCache = new HashMap<String, String>();

	public String getUserNameForId(String userId) {
		return fOwnerNamesCache.get(userId);
	}

	/**
	 * Copies in only ids that are not cached yet; names already cached are not overwritten.
	 */
	private void refreshOwnerNames(HashMap<String, String> newUserList) {
		String[] newKeys = new String[newUserList.size()];
		newUserList.keySet().toArray(newKeys);
		for (String newKey : newKeys) {
			if (!fOwnerNamesCache.containsKey(newKey)) {
				fOwnerNamesCache.put(newKey, newUserList.get(newKey));
			}
		}
	}

	/**
	 * Builds one row for each user and time code pair that has entries inside the displayed week.
	 * If the input has no entries, it clears fTimesheetRecordPresent and adds nothing. Callers
	 * clear the table beforehand.
	 */
	public void createTimesheetRow() {

		/*
		 * Get timecode into a list
		 */
		String[] timeCodes = getTimeCodes();
		if ((timeCodes == null) || (timeCodes.length == 0)) {
			fTimesheetRecordPresent = false;
			return;
		}

		HashMap<String,String> userNameMap = getUsersFromDTOs1();
		refreshOwnerNames(userNameMap);

		// store all user into a String array
		String allUsers1[] = new String[userNameMap.size()];
		userNameMap.keySet().toArray(allUsers1);
		String[] users = allUsers1;

		for (String userId : users) {

			// Now, get data for all Time Codes for current user
			HashMap<ITimeCode, ITimeSheetEntry[]> validTimesheetDTOs = getWeekData(userId);

			// get all the timecode for currentUser
			Set<ITimeCode> allKeys = validTimesheetDTOs.keySet();
			for (ITimeCode timeCode : allKeys) {

				double weekTotal = 0;

				// The SWT style value 4 is passed as given for every data row in this class.
				TableItem row = new TableItem(fTable, 4);

				row.setText(1, timeCode.getTimeCodeLabel());

				ITimeSheetEntry[] validTimesheetDTO = validTimesheetDTOs
						.get(timeCode);
				row.setText(0, (String) fOwnerNamesCache.get(userId));
				HashMap<String, Object> rowData = new HashMap<String, Object>();
				rowData.put("userId", userId);
				rowData.put("timeCode", timeCode);

				boolean isSaved = false;
				int i = 0;
				int columnIndex = 2;
				// Walks the seven slots of the week array: slot i fills column i + 2. An empty
				// slot shows ZERO_HOURS, and any entry with a state id marks the whole row as
				// saved.
				while (validTimesheetDTO != null && (columnIndex <=8)) {
					if (validTimesheetDTO[i] != null) {
						UUID id = validTimesheetDTO[i].getStateId();

						if (id != null) {
							isSaved = true;
						}

						double hoursSpent = validTimesheetDTO[i]
								.getHoursSpent();
						String resultString = NumberUtil.formatHours(hoursSpent);
						row.setText(columnIndex, resultString);
						weekTotal += hoursSpent;
					} else {
						row.setText(columnIndex,TimesheetMessages.ZERO_HOURS);
					}
					i++;
					columnIndex++;
				}
				if (isSaved) {
					// isSaved is stored as the string "true" or "false", not as a Boolean.
					rowData.put("isSaved", "" + true);
				} else {
					rowData.put("isSaved", "" + false);
				}
				row.setData(rowData);
				String weekTotalStr = NumberUtil
						.formatHours(weekTotal);

				// setting the total in the week total column
				row.setText(9, weekTotalStr);

				// The work item total is taken from fInput for this time code and user, not summed
				// from the row.
				String workItemTotalStr = NumberUtil.formatHours(fInput
						.getWorkItemTotalForTimeCodeAndUser(timeCode, userId));

				// setting the total in the Workitem total column
				row.setText(10, workItemTotalStr);
				fTimesheetRecordPresent = true;
			}
		}

	}

	/**
	 * weekData must hold seven values, where index j is the day fWeekDate plus j days. For
	 * example, {0, 2.5, 0, 0, 0, 0, 0} adds a single entry dated one day after fWeekDate, shows
	 * 2.5 in column 3 and gives a week total of 2.5.
	 */
	public void addTimesheetRow(double[] weekData, ITimeCode timeCode) {

		fAdded = false;

		// Clears the table, for example a placeholder row, before the first real row is added.
		if (!fTimesheetRecordPresent) {
			fTable.removeAll();
		}

		TableItem row = new TableItem(fTable, 4);

		row.setText(1, timeCode.getTimeCodeLabel());

		String ownerUserId = getCurrentUser(true);
		if (!fOwnerNamesCache.containsKey(ownerUserId)) {
			fOwnerNamesCache.put(ownerUserId, getCurrentUserName());
		}

		HashMap<String,Object> rowData = new HashMap<String,Object>();
		rowData.put("userId", ownerUserId);
		rowData.put("isSaved", "" + false);
		rowData.put("timeCode", timeCode);

		row.setText(0, fOwnerNamesCache.get(ownerUserId));
		row.setData(rowData);

		int currentDateIndex = 0;
		double weekTotal = 0;
		for (int i = 2, j = 0; i <= 8; i++, j++) {
			Date startDate;
			// one day in milliseconds
			long currentDateValue = fWeekDate.getTime() + (currentDateIndex
					* 86400000);

			startDate = new Date(currentDateValue);
			startDate = formatDate(startDate);
			String hoursInString = NumberUtil.formatHours(weekData[j]);

			row.setText(i, hoursInString);
			double timespent = weekData[j];
			weekTotal += timespent;
			currentDateIndex++;

			// Days with zero or negative hours are shown but create no entry.
			if ((timespent > 0.0)) {
				fAdded = true;
				fNoEntryRow = false;

				fInput.addTimeSheetEntry(startDate, timespent, fWorkItemType,
						timeCode, false);
			}
		}
		if (fAdded) {
			fInput.updateWorkItemTimeSpent();
		} else {
			fNoEntryRow = true;
			fAdded = false;
		}

		String hoursInString = NumberUtil.formatHours(weekTotal);
		row.setText(9, hoursInString);

		hoursInString = NumberUtil.formatHours(fInput
				.getWorkItemTotalForTimeCodeAndUser(timeCode,
						getCurrentUser(true)));

		row.setText(10, hoursInString);

		fTimesheetRecordPresent = true;
		fTimesheetEnrtyPartWidget.handleSave(false);
	}

	/**
	 * weekData holds the seven day strings as they were shown, and newWeekData holds the new
	 * values. The time code is changed first when it differs, and then only the days whose value
	 * changed are written. Totals are moved by the difference rather than summed again: old "2"
	 * and new 3.5 raise both totals by 1.5. oldTimeCode must not be null when newTimeCode is not
	 * null.
	 */
	public void editTimesheetRow(String weekData[], double[] newWeekData,
			TableItem row, ITimeCode oldTimeCode, ITimeCode newTimeCode) {

		int currentDateIndex = 0;

		@SuppressWarnings("unchecked")
		Map<String, Object> rowData = (Map<String, Object>) row.getData();
		ITimeCode timeCode = (ITimeCode) rowData.get("timeCode");

		if ((newTimeCode != null) && (!oldTimeCode.equals(newTimeCode))) {

			modifyExistingTimesheetDate(oldTimeCode, newTimeCode);

			row.setText(1, newTimeCode.getTimeCodeLabel());
			rowData.put("timeCode", newTimeCode);
		}

		String weekTotal = row.getText(9);
		String total = row.getText(10);
		double weekTotalVal = NumberUtil.parseHours(weekTotal, 0.0);
		double totalVal = NumberUtil.parseHours(total, 0.0);

		boolean needsUpdate = false;

		for (int i = 2, j = 0; i <= 8; i++, j++) {

			// Turns -0.0 into 0, because -0.0 == 0.0 is true.
			if (newWeekData[j] == 0.0) {
				newWeekData[j] = 0;
			}

			// Text that cannot be parsed counts as 0.0 hours.
			double oldTimeSpent = NumberUtil.parseHours(weekData[j], 0.0);

			double hoursSpent = newWeekData[j];
			if (hoursSpent != oldTimeSpent) {

				long currentDateValue = fWeekDate.getTime() + (currentDateIndex
						* 86400000);
				Date startDate = new Date(currentDateValue);
				startDate = formatDate(startDate);

				weekTotalVal += (hoursSpent - oldTimeSpent);
				totalVal += (hoursSpent - oldTimeSpent);

				if (fInput != null) {
					ITimeSheetEntry timesheetEntry = fInput
							.getTimesheetEntryWithStartDateAndTimecode(
									startDate, timeCode, getCurrentUserItemId());

					needsUpdate = true;
					// An existing entry is removed and replaced by a working copy carrying the new
					// hours; a day with no entry gets a new one.
					if (timesheetEntry != null) {
						fInput.removeTimeSheetEntry(timesheetEntry,false);
						ITimeSheetEntry te = (ITimeSheetEntry) timesheetEntry
								.getWorkingCopy();
						te.setHoursSpent(hoursSpent);
						fInput.replaceTimeSheetEntry(te,false);
					} else {
						fInput.addTimeSheetEntry(startDate, hoursSpent, fWorkItemType ,
								timeCode, false);
					}
					String hrsInString = NumberUtil
							.formatHours(newWeekData[j]);
					row.setText(i, hrsInString);
				}
			}
			currentDateIndex++;
		}

		// The work item's time spent is recomputed once after the loop, and only if some day
		// changed; handleSave(true) still runs in every case.
		if (needsUpdate) {
			fInput.updateWorkItemTimeSpent();
		}

		String hrsInString = NumberUtil.formatHours(weekTotalVal);
		row.setText(9, hrsInString);

		hrsInString = NumberUtil.formatHours(totalVal);
		row.setText(10, hrsInString);

		fTimesheetEnrtyPartWidget.handleSave(true);
	}

	/**
	 * Returns the distinct time code ids of all input entries, or an empty array when the input
	 * has none. As side effects it stores the key set in fSavedTimeCodes and seeds
	 * fTotalTimeSpent.
	 */
	private String[] getTimeCodes() {

		HashMap<String, String> timeCodes = new HashMap<String, String>();

		ITimeSheetEntry[] timesheetDTOs = fInput.getTimeSheetEntries();
		if (timesheetDTOs != null) {
			for (ITimeSheetEntry timesheetDTO : timesheetDTOs) {
				if (!timeCodes.containsKey(timesheetDTO.getTimeCodeId())) {
					timeCodes.put(timesheetDTO.getTimeCodeId(),
							timesheetDTO.getTimeCodeId());
					fTotalTimeSpent.put(timesheetDTO.getTimeCodeId(), 0);

				}
			}
		}

		fSavedTimeCodes = timeCodes.keySet();
		String[] savedTimeCodes = new String[fSavedTimeCodes.size()];
		return fSavedTimeCodes.toArray(savedTimeCodes);

	}

	/*
	 * This method returns the unique users of all timesheet entries.
	 */

	private ArrayList<String> getUsersFromDTOs() {

		ITimeSheetEntry[] timesheetDTO = fInput.getTimeSheetEntries();
		ArrayList<String> userList = new ArrayList<String>();
		String tempUser = null;

		for (ITimeSheetEntry singleEntry : timesheetDTO) {
			if (singleEntry != null) {
				tempUser = resolveUser(fInput.getWorkingCopy(),
						singleEntry.getCreator());
				if (!userList.contains(tempUser)) {
					userList.add(tempUser);
				}
			}
		}

		return userList;
	}


	// This method returns the unique users of all timesheet entries.
	private HashMap<String,String> getUsersFromDTOs1() {

		// Gathers distinct creator handles, skipping null entries, and resolves them all in one
		// OperationUtil.resolveUsers call. createTimesheetRow uses the map's keys as user ids and
		// its values as display names.
		ITimeSheetEntry[] timesheetDTO = fInput.getTimeSheetEntries();
		ArrayList<IContributorHandle> contribList = new ArrayList<IContributorHandle>();
		IContributorHandle contribHandle = null;

		for (ITimeSheetEntry singleEntry : timesheetDTO) {
			if (singleEntry != null) {
				contribHandle = singleEntry.getCreator();
				if (!contribList.contains(contribHandle)) {
					contribList.add(contribHandle);
				}
			}
		}

		HashMap<String,String> userNameMap = OperationUtil.resolveUsers(fInput.getWorkingCopy(), contribList);
		
		return userNameMap;
	}


	/**
	 * For one user, groups that user's entries inside the displayed week by time code, each into a
	 * seven slot array indexed by day. A later entry for the same code and day overwrites an
	 * earlier one.
	 */
	private HashMap<ITimeCode, ITimeSheetEntry[]> getWeekData(
			String userName) {

		HashMap<ITimeCode, ITimeSheetEntry[]> timesheetEntriesMap = new HashMap<ITimeCode, ITimeSheetEntry[]>();
		ITimeSheetEntry[] timesheetDTO = fInput.getTimeSheetEntries();

		// The window is fWeekDate through fWeekDate plus six days, inclusive. Start dates are
		// normalized to noon GMT before they are compared.
		Date sevenDaysAfterStartDate = new Date(fWeekDate.getTime()
				+ (6 * 86400000L));

		ITimeSheetEntry[] validTimeSheetEntries = null;

		String user = null;
		for (int i = 0; i < timesheetDTO.length; i++) {
			user = resolveUser(fInput.getWorkingCopy(),
					timesheetDTO[i].getCreator());
			if (userName.compareTo(user) == 0) {
				Timestamp sDate = timesheetDTO[i].getStartDate();
				Date startDate = new Date(sDate.getTime());
				startDate = TimeSheetTableHelper.formatDate(startDate);

				ITimeCode timeCode = getTimeCode(timesheetDTO[i].getTimeCodeId());
				if (timeCode == null) {
					// A time code id that is not among the project time codes gets a UITimeCode
					// that uses the id as both of its values.
					timeCode = new UITimeCode(
							timesheetDTO[i].getTimeCodeId(),
							timesheetDTO[i].getTimeCodeId());
				}

				if ((startDate.compareTo(fWeekDate) >= 0)
						&& (startDate.compareTo(sevenDaysAfterStartDate) <= 0)) {
					int index = getIndex(startDate);
					validTimeSheetEntries = timesheetEntriesMap.get(timeCode);

					if (validTimeSheetEntries != null) {
						validTimeSheetEntries[index] = timesheetDTO[i];
						timesheetEntriesMap.put(timeCode,
								validTimeSheetEntries);
					} else {
						ITimeSheetEntry newEntry[] = new ITimeSheetEntry[7];
						newEntry[index] = timesheetDTO[i];
						timesheetEntriesMap.put(timeCode, newEntry);
					}
				}
			}
		}
		return timesheetEntriesMap;
	}

	/**
	 * Linear search by id that returns null when nothing matches. fProjectTimeCodes must be set
	 * before this runs.
	 */
	private ITimeCode getTimeCode(String timeCodeId) {

		for (ITimeCode timeCode : fProjectTimeCodes) {
			if (timeCode.getTimeCodeId().equals(timeCodeId)) {
				return timeCode;
			}
		}

		return null;
	}

	/**
	 * Moves the current user's entries for oldTimeCode that fall within the displayed week to
	 * newTimeCode. Each one is replaced by a working copy with the new label and id, and entries
	 * outside the week keep the old code.
	 */
	protected void modifyExistingTimesheetDate(ITimeCode oldTimeCode,
			ITimeCode newTimeCode) {

		if ( fInput == null ) return;
		
		Date sevenDaysAfterStartDate = new Date(fWeekDate.getTime()
				+ (6 * 86400000L));

		ITimeSheetEntry[] timesheetEntries = fInput.getAllTimesheetWithTimeCodes(oldTimeCode, getCurrentUserItemId());
		if ((timesheetEntries == null) || (timesheetEntries.length == 0)) return;

		for (int i = 0; i < timesheetEntries.length; i++) {
			Date timesheetDate = new Date(timesheetEntries[i].getStartDate()
					.getTime());

			if (timesheetDate.compareTo(fWeekDate) >= 0
					&& timesheetDate.compareTo(sevenDaysAfterStartDate) <= 0) {

				ITimeSheetEntry te = (ITimeSheetEntry) timesheetEntries[i]
						.getWorkingCopy();
				te.setTimeCode(newTimeCode.getTimeCodeLabel());
				te.setTimeCodeId(newTimeCode.getTimeCodeId());

				fInput.removeTimeSheetEntry(timesheetEntries[i],false);
				fInput.replaceTimeSheetEntry(te,false);
			}

		}

		fInput.updateWorkItemTimeSpent();

	}

	/**
	 * Whole days from fWeekDate to startDate, truncated toward zero. With both dates at noon GMT,
	 * a date two days later gives 172800000 / 86400000 = 2.
	 */
	public int getIndex(Date startDate) {
		long startTime = startDate.getTime();
		long weekDateTime = fWeekDate.getTime();
		long diff = startTime - weekDateTime;

		int index = (int) (diff / 86400000L);
		return index;

	}


	/**
	 * Keeps the GMT calendar day and sets the time to 12:00:00.000 GMT, so 23:30 GMT Monday
	 * becomes noon Monday GMT. Any instant on one GMT day maps to the same Date, and since GMT has
	 * no daylight shifts, steps of 86400000 ms stay on noon.
	 */
	@SuppressWarnings("deprecation")
	public static Date formatDate(Date date) {

		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 12);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		Date d = cal.getTime();

		return d;
	}

	/**
	 * Removes the current user's entries that have this row's time code and fall within the
	 * displayed week, then removes the table row. Totals and handleSave are updated only when such
	 * entries existed.
	 */
	public void deleteRow(int rowNumber) {

		@SuppressWarnings("unchecked")
		Map<String, Object> rowData = (Map<String, Object>) fTable
				.getItem(rowNumber).getData();
		ITimeCode timeCode = (ITimeCode) rowData.get("timeCode");

		if ( timeCode != null ) {
			Date sevenDaysAfterStartDate = new Date(fWeekDate.getTime()
					+ (6 * 86400000L));

			ITimeSheetEntry[] timesheetEntry = fInput.getAllTimesheetWithTimeCodes(timeCode,getCurrentUserItemId());
			if ( timesheetEntry != null && timesheetEntry.length > 0 ) {
				
				int length = timesheetEntry.length;
	
				for (int i = 0; i < length; i++) {
					Date timesheetDate = new Date(
							timesheetEntry[i].getStartDate().getTime());
					if (timesheetDate.compareTo(fWeekDate) >= 0
							&& timesheetDate.compareTo(sevenDaysAfterStartDate) <= 0) {
	
						fInput.removeTimeSheetEntry(timesheetEntry[i],false);
					}
				}
				
				fInput.updateWorkItemTimeSpent();
				fTimesheetEnrtyPartWidget.handleSave(false);
	
			}
		}

		fTable.remove(rowNumber);

		if (fTable.getChildren() == null) {
			// A placeholder row with the no-record message; clearing the flag makes the next
			// addTimesheetRow clear it again.
			TableItem emptyRow = new TableItem(fTable, 4);
			emptyRow.setText(TimesheetMessages.NO_TIMESHEET_RECORD_PRESENT);
			fTimesheetRecordPresent = false;

		}

	}

	private void refreshTimesheetTableforNewDate() {
		if (!fTable.isDisposed()) {
			fTable.removeAll();
			createTimesheetRow();
		}
	}

	/**
	 * Each current-user lookup below goes through fInput's working copy, so fInput must be set
	 * before any of them is called.
	 */
	private OperationUtil fOperationUtil = new OperationUtil();

	private String getCurrentUserItemId() {
		return fOperationUtil.getCurrentUserItemId(fInput.getWorkingCopy());
	}

	private String getCurrentUser(boolean invalidateCache) {
		return fOperationUtil.getCurrentUser(fInput.getWorkingCopy(), invalidateCache);
	}

	private String getCurrentUserName() {
		return fOperationUtil.getCurrentUserName(fInput.getWorkingCopy(), true);
	}

	private String resolveUser(WorkItemWorkingCopy fWorkingCopy,
			IContributorHandle userHandle) {
		return OperationUtil.resolveUser(fWorkingCopy, userHandle);
	}

}
