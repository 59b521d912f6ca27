package com.ibm.team.apt.internal.client.teamload;

import com.ibm.team.apt.internal.common.Message;
import com.ibm.team.apt.internal.common.Severity;
import com.ibm.team.apt.internal.common.duration.TimeUnit;
import com.ibm.team.repository.common.util.NLS;

/**
 * Utility methods for handling planning data of a team member.
 */
public class LoadItems {

	/** Message: No work estimates done */
	public static final Message MSG_NO_ESTIMATES = new Message(Messages.LoadItems_MESSAGE_NO_WORK_ESTIMATED, Severity.WARNING);
	/** Message: Team member used team default work assignment */
	public static final Message MSG_DEFAULT_WORK_ASSIGNMENT = new Message(Messages.LoadItems_MESSAGE_USING_DEFAULT_WORK_ASSIGNMENT, Severity.INFO);
	/** Message: Team member has no work time left */
	public static final Message MSG_NO_WORK_TIME = new Message(Messages.LoadItems_MESSAGE_NO_WORK_TIME_LEFT, Severity.INFO);

	/**
	 * Replaces any count or hour value above 999 so the text width stays bounded.
	 */
	private final static String STR_999_PLUS = Messages.LoadItems_999_PLUS;

	/**
	 * Returns a message with the highest priority from the specified work item.
	 * 
	 * @see #MSG_NO_WORK_TIME
	 * @see #MSG_NO_ESTIMATES
	 * 
	 * @param item Work item of team member
	 * @return A message or <code>null</code>
	 */
	public static Message getMessage(AbstractLoadItem item) {
		// No work time takes precedence over missing estimates. The method returns null when
		// neither applies.
		if (item.getWorkTimeLeft() <= 0)
			return MSG_NO_WORK_TIME;
		// Rounding can give 0 even with some estimates, e.g. 1 of 201 is 0.497%, which rounds to
		// 0.
		if (getQualityOfPlanning(item) == 0)
			return MSG_NO_ESTIMATES;
		return null;
	}

	/**
	 * Returns indication of resource overbooked.
	 * 
	 * @param item
	 * @return True iff the sum of all work item estimates is larger than the worktim ein this period
	 */
	public static boolean isOverbooked(AbstractLoadItem item) {
		if (item.getWorkTimeLeft() < item.getSumOfEstimates())
			return true;
		return false;
	}

	/**
	 * Returns overbooked hours of the specified team member.
	 * 
	 * @param item work item
	 * @return Overbooked hours in hours (return value is rounded)
	 */
	public static int getHoursOverbooked(AbstractLoadItem item) {
		// Positive when overbooked, negative when time is left. Float division then Math.round
		// rounds halves up, so less than half an hour of overbooking gives 0.
		return Math.round((item.getSumOfEstimates() - item.getWorkTimeLeft()) / (float) TimeUnit.HOURS.getDivisor());
	}

	/**
	 * Returns the quality of a member's planning (estimated items per open items) in percent.
	 * 
	 * @param item Work of item team member
	 * @return Quality of planning
	 */
	public static int getQualityOfPlanning(AbstractLoadItem item) {
		// More estimated than open items is capped at 100. With no open items there is nothing to
		// estimate, so the result is also 100. For example, 3 of 4 gives 75.
		if (item.getNumberOfOpenItems() < item.getNumberOfEstimatedItems())
			return 100;
		if (item.getNumberOfOpenItems() == 0)
			return 100;

		return Math.round(100 * ((float) item.getNumberOfEstimatedItems() / (float)item.getNumberOfOpenItems()));
	}

	/**
	 * Returns a textual description of the quality of planning.
	 * 
	 * @param item Work item of team member
	 * @return Textual description of quality of planning
	 */
	public static String getTextQualityOfPlanning(LoadItem item) {
		// compute quality of planning (estimated / total items in percent)
		int value = getQualityOfPlanning(item);
		// Bands are 0–32 poor, 33–65 fair, 66–94 good, and 95 and above excellent. Every int falls
		// in one band, so UNKNOWN is never returned.
		if (value < 33)
			return Messages.LoadItems_QUALITY_POOR;
		else if (value >= 33 && value < 66)
			return Messages.LoadItems_QUALITY_FAIR;
		else if (value >= 66 && value < 95)
			return Messages.LoadItems_QUALITY_GOOD;
		else if (value >= 95)
			return Messages.LoadItems_QUALITY_EXCELLENT;
		else
			return Messages.LoadItems_QUALITY_UNKNOWN;
	}

	/**
	 * Returns the work time left rounded to hours
	 * 
	 * @param item Work item of team member
	 * @return Number of work time hours
	 */
	public static String getTextWorkTimeLeft(LoadItem item) {
		long value = Math.round(item.getWorkTimeLeft() / TimeUnit.HOURS.getDivisor());
		return String.valueOf(value);
	}

	/**
	 * Returns a text describing the sume of estimates in hours.
	 * 
	 * @param item Work item of memeber
	 * @return Sum of estimates in hours
	 */
	public static String getTextSumOfEstimates(LoadItem item) {
		long value = Math.round(item.getSumOfEstimates() / TimeUnit.HOURS.getDivisor());
		return String.valueOf(value);
	}

	/**
	 * Returns the quality of planning as text.
	 * 
	 * @param item workItem the work item
	 * @return Example: "Work Estimated: 78%"
	 */
	public static String getTextEstimate(AbstractLoadItem item) {
		return NLS.bind(Messages.LoadItems_WORK_ESTIMATED, getQualityOfPlanning(item));
	}

	/**
	 * Returns the shortest text representation of the quality of planning.
	 * 
	 * @param item workItem the work item
	 * @return Format: [percentage]%
	 * @see #getTextEstimate(AbstractLoadItem)
	 */
	public static String getTextEstimateShort(AbstractLoadItem item) {
		return NLS.bind(Messages.LoadItems_WORK_ESTIMATED_SHORT, getQualityOfPlanning(item));
	}

	/**
	 * Returns the maximum width of the quality of planning text.
	 * 
	 * @return Example: "Work Estimated: 100%"
	 */
	public static String getMaxTextEstimate() {
		// 100% is the widest percentage and is used to size the text.
		return NLS.bind(Messages.LoadItems_WORK_ESTIMATED, 100);
	}

	/**
	 * Returns a textual description of the range of work assignments.
	 * 
	 * @param item workItem the team members' work item
	 * @return Example: "Work Assignment: 2 - 4"
	 * 
	 * @see LoadItem#getAssignmentRange()
	 */
	public static String getTextAssignment(LoadItem item) {
		return NLS.bind(Messages.LoadItems_WORK_ASSIGNMENT, item.getAssignmentRange());
	}

	/**
	 * Returns a textual description of the member's work time.
	 * 
	 * @param item workItem the work item
	 * @return Example: "Work Hours (Estimated / Available): 80h / 98h; Deviation: +18h"
	 */
	public static String getTextHours(AbstractLoadItem item) {
		StringBuilder text = internalGetTextHours(item);
		return NLS.bind(Messages.LoadItems_WORK_HOURS, formatHours(item.getSumOfEstimates()), formatHours(item.getWorkTimeLeft()), text);
	}

	/**
	 * Returns a text describing the member's work time in a shorter form.
	 * 
	 * @param item workItem the work item
	 * @return [Hours estimated] / [hours available]; +[overbooked hours in deviation]
	 * @see #getTextHours(AbstractLoadItem)
	 */
	public static String getTextHoursShort(AbstractLoadItem item) {
		StringBuilder text = internalGetTextHours(item);
		return NLS.bind(Messages.LoadItems_WORK_HOURS_SHORT, formatHours(item.getSumOfEstimates()), formatHours(item.getWorkTimeLeft()), text);
	}

	private static StringBuilder internalGetTextHours(AbstractLoadItem item) {
		StringBuilder text = new StringBuilder();

		// compute hours overbooked or available
		int hoursOverbooked = Math.round((item.getWorkTimeLeft() - item.getSumOfEstimates()) / (float) TimeUnit.HOURS.getDivisor());
		if (Math.abs(hoursOverbooked) > 999) {
			text.append(STR_999_PLUS);
		} else {
			if (hoursOverbooked > 0)
				text.append('+');

			text.append(hoursOverbooked);
		}
		return text;
	}

	private static String formatHours(long value) {
		StringBuilder text = new StringBuilder();
		
		long hour = Math.round(value / TimeUnit.HOURS.getDivisor());
		// A positive value that rounds to 0 hours shows "<1". Zero or negative values that round
		// to 0 show "0". Negative hours are not capped.
		if (hour == 0) {
			if (value > 0) 
				// less than one hour and greater zero
				text.append('<').append(1);
			else
				text.append(0);
		} else if (hour > 999)
			text.append(STR_999_PLUS); // maximum 999 displayed as 999+
		else 
			text.append(hour);
		
		return text.toString();
	}
	
	/**
	 * Returns the maximum width of the hours text.
	 * 
	 * @return Example: "Work Hours: 999h / 999; 999"
	 */
	public static String getMaxTextHours() {
		// Uses the capped text in every slot to give the widest string for layout.
		return NLS.bind(Messages.LoadItems_WORK_HOURS, STR_999_PLUS, STR_999_PLUS, STR_999_PLUS);
	}

	/**
	 * Returns a textual description of open and closed work items.
	 * 
	 * @param item Item of team member
	 * @return Example: "Work Items (Open / Closed): 7 / 14"
	 */
	public static String getTextOpenClose(LoadItem item) {
		// Each count above 999 is shown as the capped text.
		int closeCount = item.getClosedItems().size();
		int openCount = item.getOpenItems().size();
		return NLS.bind(Messages.LoadItems_OPEN_CLOSED_COUNT, closeCount > 999 ? STR_999_PLUS : closeCount, openCount > 999 ? STR_999_PLUS
				: openCount);
	}

}
