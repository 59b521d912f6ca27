package com.ibm.team.apt.shared.client.internal.duration;

import com.ibm.team.apt.api.common.planning.IPlanDuration;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.api.common.workitem.IDuration;

/**
 * A {@link IPlanDuration} represents a set of durations used in planning as value for a duration attribute. Durations are represented in milliseconds.
 *
 */
public class PlanDuration extends Duration implements IPlanDuration {
	
	private final long fOriginalEstimate;
	private final long fCorrectedEstimate;
	private final long fTimeSpent;



	/**
	 * Constructor for duration planning data.
	 * 
	 * @param originalEstimate
	 * @param correctedEstimate
	 * @param timeSpent
	 * @param isResolved
	 */
	public PlanDuration(long originalEstimate, long correctedEstimate, long timeSpent, boolean isResolved) {
		super(calculateDuration(originalEstimate, correctedEstimate, timeSpent, isResolved));
		fOriginalEstimate = originalEstimate;
		fCorrectedEstimate = correctedEstimate;
		fTimeSpent = timeSpent;
	}
	
	/**
	 * Corrected estimate wins over original when >= 0. Unresolved: spent time is subtracted and
	 * clamped at 0, e.g. estimate 8h, spent 3h gives 5h; spent 10h gives 0. Resolved: spent time
	 * replaces the estimate. A negative time spent leaves the estimate as is.
	 */
	static long calculateDuration(long originalEstimate, long correctedEstimate, long timeSpent, boolean isResolved) {
		long result = originalEstimate;
		if (correctedEstimate >= 0) {
			result = correctedEstimate;
		}
		if (timeSpent >= 0) {
			if (!isResolved) {
				// a negative estimate keeps the invalid marker
				if (result >= 0) {
					result = result - timeSpent; // adjust estimate by time spent
					result = result < 0 ? 0 : result; // estimate can't be negative
				}
			} else {
				// For resolved work items the time spent may be different from the
				// estimate. The time spent should always take precedence
				result = timeSpent; 
			}
		}
		return result;
	}

	public IDuration getEstimate() {
		// The corrected estimate takes precedence whenever it is specified.
		return getCorrectedEstimate().isSpecified() ? getCorrectedEstimate() : getOriginalEstimate();
	}
	
	public IDuration getCorrectedEstimate() {
		return new Duration(fCorrectedEstimate);
	}
	
	public IDuration getOriginalEstimate() {
		return new Duration(fOriginalEstimate);
	}
	
	public IDuration getTimeSpent() {
		return new Duration(fTimeSpent);
	}

	public IDuration getTimeRemaining() {
		long timeSpent = getTimeSpent().getMilliseconds();
		// Time spent below -2 carries an encoded time remaining rather than a real spent value.
		if (isEncodedTimeRemaining(timeSpent)) {
			return new Duration(decodeTimeSpent2TimeRemaining(timeSpent));
		}
		if (timeSpent >= 0) {
			long value = getEstimate().getMilliseconds() - timeSpent;
			if (value >= 0L) {
				return new Duration(value);
			} 
			// Spent time above the estimate yields INVALID rather than a negative remainder.
			return Duration.INVALID;
		} 
		
		return new Duration(getEstimate().getMilliseconds());
	}
	
	/**
	 * Encodes a time remaining value as an invalid time spent
	 */
	public static long encodeInvalidTimeRemaining(long value) {
		// Example: value 5 gives -(3 + 5) = -8, and decoding -8 gives 8 - 3 = 5. For value >= 0
		// the result is at most -3, so it never collides with -1 or -2.
		long result = 0L;
		result = result + INVALID_TIME_SPENT_OFFSET; // shift the value by offset
		result = result + value; // add the value
		result = result * -1L; // multiply by -1
		
		return result;
	}

	/**
	 * Decodes the given encoded time spent.
	 * @param value  the value to decode
	 * @return the decoded time remaining
	 */
	public static long decodeTimeSpent2TimeRemaining(long value) {
		assert isEncodedTimeRemaining(value);
		
		long result = value;
		result = result * -1L;
		result = result - INVALID_TIME_SPENT_OFFSET;
		
		return result;
	}
	
	static boolean isEncodedTimeRemaining(long timeSpent) {
		if (timeSpent < -2L) return true; // values below -2 are encoded
		return false;
	}
	
	private static final int INVALID_TIME_SPENT_OFFSET = 3;

	/**
	 * All inputs are -1, so the resulting duration is -1 as well.
	 */
	public static final IPlanDuration UNSPECIFIED = new PlanDuration(-1L, -1L, -1L, false);
}
