package com.ibm.team.build.internal.ui.helper;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildAverageData;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.helper.TimeFormatHelper;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorMessages;

import java.util.Date;

import org.eclipse.osgi.util.NLS;

public class BuildResultTimeHelper {
	
	static {
		new BuildResultTimeHelper();
	}

	/**
	 * Constructor
	 */
	private BuildResultTimeHelper() {
	}
	
	/**
	 * Returns the duration time string of the given build result.
	 * 
	 * @param buildResult the currently selected build result
	 * @return a non <code>null</code> string
	 */
	public static String getDurationString(IBuildResult buildResult) {
		long millis = 0l;

		// While the build runs, the duration is elapsed wall-clock time, clamped at 0 if the clock
		// reads earlier than the start. Start 1000 and now 4000 give 3000 ms; now 900 gives 0.
		if (buildResult.getState() == BuildState.IN_PROGRESS) {
			long startTimeMillis = buildResult.getBuildStartTime();
			long nowTimeMillis = System.currentTimeMillis();
			millis = (nowTimeMillis > startTimeMillis) ? nowTimeMillis - startTimeMillis : 0l;
		} else {
			millis = buildResult.getBuildTimeTaken();
		}
		
		return TimeFormatHelper.formatTime(millis);
	}
	
	/**
	 * Returns the human readable string representation of the start time
	 * of the given build result.
	 * 
	 * @param buildResult the build result to get the start time
	 * @return a non <code>null</code> string
	 */
	public static String getStartTimeString(IBuildResult buildResult){
		long startTime = buildResult.getBuildStartTime();
		String startTimeString;
		// Both -1 and Long.MAX_VALUE mean the start time is unknown.
		if (startTime != -1 && startTime != Long.MAX_VALUE){
			startTimeString = TimeFormatHelper.getDateString(startTime);
		} else {
			startTimeString = BuildResultEditorMessages.GeneralInfoSummarySection_UNKNOWN;
		}
		return startTimeString;
	}

	/**
	 * @param buildResult the build result currently selected
	 * @return a non <code>null</code> string
	 */
	public static String getCompletedTime(IBuildResult buildResult){
		long startTime = buildResult.getBuildStartTime();
		long buildTimeTaken = buildResult.getBuildTimeTaken();
		String endTimeString;
		// Here only -1 in either value means unknown. Start 10000 and time taken 2500 give an end
		// of 12500.
		if (startTime != -1 && buildTimeTaken != -1){
			endTimeString = TimeFormatHelper.getDateString(startTime
					+ buildTimeTaken);
		} else {
			endTimeString = BuildResultEditorMessages.GeneralInfoSummarySection_UNKNOWN;
		}
		return endTimeString;
	}
	
	/**
	 * @param result the build result currently selected
	 * @param buildResultRecord the build result record of the currently selected build
	 * @return estimated completion (overdue, date/time), or <code> an empty string </code> if no average build time is available
	 */
	public static String getEstimatedCompletionTimeString(IBuildResult result, IBuildResultRecord buildResultRecord) {
		String completionTimeString = null;
		long buildTimeTaken = 0;
		IBuildAverageData avgData = buildResultRecord.getBuildAverageData();
		// Without average data, or with an average of 0 or less, the result is an empty string.
		// Otherwise due = start + average. Start 1000000 and average 600000 give due 1600000, so
		// with now at 1700000 the overdue message is used.
		if(avgData != null){
			buildTimeTaken = avgData.getAverageBuildTimeTaken();
			if (buildTimeTaken <= 0)
				return ""; //$NON-NLS-1$
			long currentTime = System.currentTimeMillis();
			long dueTime = result.getBuildStartTime() + buildTimeTaken;
			if (currentTime > dueTime){
				completionTimeString = NLS.bind(BuildResultEditorMessages.StatusSection_OVERDUE,
						TimeFormatHelper.getReadableTimeDif(new Date(dueTime), currentTime));
			}else {
				completionTimeString = TimeFormatHelper.getReadableTimeDif(new Date(dueTime), currentTime);
			}
		}
		if (completionTimeString != null)
			return completionTimeString;
		else
			return ""; //$NON-NLS-1$
	}
	
	/**
	 * @param buildResultRecord
	 * @return last update time
	 */
	public static String getLastUpdateTimeString(IBuildResultRecord buildResultRecord){
		String lastModifiedText;
		Date lastModifiedDate = new Date(buildResultRecord.getLastModified());
		lastModifiedText = TimeFormatHelper.getReadableTimeDif(lastModifiedDate);
		return lastModifiedText;
	}
	
	/**
	 * @param buildResult the selected build result
	 * @param buildResultRecord the build result record of the selected build.
	 * @return progress percent if supported, or <code> an empty string </code>
	 */
	public static String getProgressPercentString(IBuildResult buildResult, IBuildResultRecord buildResultRecord) {
		String progressPercentString;
		int percent = buildResultRecord.getPercentComplete();
		// -1 means no progress is reported. Any other value is formatted unchanged, with no range
		// check.
		if(percent == -1){
			return "";	 //$NON-NLS-1$
		}else{
			String percentString = String.valueOf(percent);
			progressPercentString = NLS.bind(BuildResultEditorMessages.StatusSection_PROGRESS_PERCENT, percentString);
		}
		return progressPercentString;
	}
	
	/**
	 * @param builds the array of build requests
	 * @return the completion status string for this array of builds
	 */
	public static String getCompletionString(IBuildResultRecord[] builds) {
		String overdueString = null;
		Long[] expectedCompletions = getAllExpectedCompletionTimes(builds);
		int overdueBuilds = 0;
		int completionCalculationsNA = 0;
		long nextBuildCompletionTime = 0;
		long currentTime = System.currentTimeMillis();
		
		// Entries without an estimate count as N/A and entries before now count as overdue. The
		// rest keep the latest time, so the estimate is when the last remaining build should
		// finish.
		for (Long completion : expectedCompletions) {
			if (completion == null) {
				completionCalculationsNA++;
			} else if (completion < currentTime) {
				overdueBuilds++;
			} else if (completion > nextBuildCompletionTime) {
				nextBuildCompletionTime = completion;
			}
		}
		
		// Overdue builds take precedence over any estimate. An empty array reaches the
		// not-available branch because 0 equals its length.
		if (overdueBuilds > 0) {
			overdueString = NLS.bind(overdueBuilds == 1 ? 
					BuildUIHelperMessages.BuildResultTimeHelper_OVERDUE_BUILD_ONE : BuildUIHelperMessages.BuildResultTimeHelper_OVERDUE_BUILD_MULTIPLE,
					Integer.valueOf(overdueBuilds));
		} else if (completionCalculationsNA == expectedCompletions.length) {
			overdueString = BuildUIHelperMessages.BuildResultTimeHelper_ESTIMATED_COMPLETION_NOT_AVAILABLE;
		} else {
			overdueString = NLS.bind(BuildUIHelperMessages.BuildResultTimeHelper_ESTIMATED_COMPLETION_TIME,
					TimeFormatHelper.getReadableTimeDif(new Date(nextBuildCompletionTime)));
		}

		return overdueString;
	}
		
	/**
	 * Get the list of expected completion times for all input builds.
	 * @param builds
	 * @return expected completion times of builds.  Each entry is null if that expected build completion time is N/A.
	 */
	private static Long[] getAllExpectedCompletionTimes(IBuildResultRecord[] builds) {
		Long[] expectedCompletions = new Long[builds.length];
		IBuildAverageData avg = null;
		for (int i = 0; i < builds.length; i++) {
			avg = builds[i].getBuildAverageData();
			// Missing average data gives a null entry. Unlike getEstimatedCompletionTimeString, an
			// average of 0 or less is not filtered out. Average 300000 and start 1000000 give
			// 1300000.
			if (avg == null) {
				expectedCompletions[i] = null;
			} else {
				long timeTaken = avg.getAverageBuildTimeTaken();
				expectedCompletions[i] = new Long(timeTaken + builds[i].getBuildResult().getBuildStartTime());
			}
		}
		return expectedCompletions;
	}
	
	
}
