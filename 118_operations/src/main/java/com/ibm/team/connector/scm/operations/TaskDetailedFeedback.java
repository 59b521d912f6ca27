/*
 * Prints progress messages to a PrintStream, System.out by default, and, when a BuildResultUpdater
 * is given, mirrors progress into the build result. notifyActive remembers the message and checks
 * that the build is still running. notifyCompleted prints the time since the previous completion
 * or construction. The first time the build is found inactive, abortRequested(true) is called,
 * only once per instance.
 */
package com.ibm.team.connector.scm.operations;

import com.ibm.team.repository.common.util.NLS;

import java.io.PrintStream;

import javax.wvcm.DetailedFeedback;
import javax.wvcm.WvcmException;

public class TaskDetailedFeedback extends DetailedFeedback {
	/**
	 * Nanoseconds per second; MICRO below divides nanoseconds into milliseconds.
	 */
	private static final long NANO = 1000000000L;
	private static final long MICRO = 1000000l;
	/**
	 * Static, so every instance shares the last message seen by any of them.
	 */
	private static String _lastMessage;

	private PrintStream _out;
	/**
	 * Set at construction and reset after each completion, so each duration runs from the previous
	 * completion.
	 */
	private Long _activityDurationStartTime = System.nanoTime();
	private BuildResultUpdater _buildResult;

	public TaskDetailedFeedback(BuildResultUpdater buildResult, PrintStream out) {
		_buildResult = buildResult;
		_out = out;
	}
	public TaskDetailedFeedback(BuildResultUpdater buildResult) {
		this(buildResult, System.out);
	}
	public TaskDetailedFeedback(PrintStream out) {
		this(null, out);
	}

	public BuildResultUpdater getBuildResult() {
		return _buildResult;
	}

	public PrintStream get_out() {
		return _out;
	}

	// only job of this override is to add build result status label
	@Override
	public void notifyPercentComplete(int percentComplete) {
		// Only with an updater, a positive _last and no abort yet does this start a top-level
		// activity labelled with the last message and _last; its failure is ignored.
		if(_buildResult != null && _last > 0 && _abortRequestedOnce == false) {
			final String format = format(
				Messages.TaskDetailedFeedback_ACTIVE_TIME_MSG,
				new Object[] {
					_lastMessage,
					String.valueOf(_last) });
			try {
				_buildResult.startTopLevelActivity(format);
			} catch (WvcmException e) {
				// eat the exception, don't 
				// call printstacktrace
			}
		}
		super.notifyPercentComplete(percentComplete);
	}

	// log to the output stream
	@Override
	public void notifyActive(String message) {
		_lastMessage = message;
		_out.println(message);
		ensureBuildIsStillActive();
		super.notifyActive(message);
	}

	@Override
	public void notifyCompleted(String message) {
		long currentTime = System.nanoTime();
		// Integer division truncates: 12.7 s gives 12 and the seconds format, while 9.9 s gives 9
		// and the millisecond format, showing 9900.
		final long durationSeconds = ((currentTime - _activityDurationStartTime) / NANO);
		final String value;

		if(durationSeconds > 9) {
			value = NLS.bind(
				Messages.TaskDetailedFeedback_ACTIVITY_DURATION,
				message,
				new Object[] { durationSeconds });
		} else {
			long durationMilli = ((currentTime - _activityDurationStartTime) / MICRO);
			value = NLS.bind(
				Messages.TaskDetailedFeedback_ACTIVITY_DURATION_MILLI,
				message,
				new Object[] { durationMilli });
		}
		_out.println(value);
		_activityDurationStartTime = currentTime;
		// Only activities lasting over 60 whole seconds query the repository here.
		if(durationSeconds > 60) {
			// after an activity longer than a minute, check to see
			// if someone has quit the build
			ensureBuildIsStillActive();
		}
		super.notifyCompleted(message);
	}

	/**
	 * Once set, later checks skip the repository query and abortRequested is not repeated.
	 */
	private boolean _abortRequestedOnce = false;
	private void ensureBuildIsStillActive() {
		if(_buildResult != null			
			&& _abortRequestedOnce == false
			&& _buildResult.isBuildStillActive() == false) 
		{
			_abortRequestedOnce = true;
			abortRequested(true);
		}
	}


	@Override
	public void notifyWarning(String message) {
		_out.println(NLS.bind(
			Messages.TaskDetailedFeedback_WARNING,
			message,
			new Object[] {}));
		super.notifyWarning(message);
	}

}
