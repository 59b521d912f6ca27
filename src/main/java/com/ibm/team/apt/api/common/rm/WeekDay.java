package com.ibm.team.apt.api.common.rm;

/**
 * A day of the week. Its number ({@link #toInt()}) is that of {@link java.util.Calendar#DAY_OF_WEEK}:
 * 1 is Sunday, 7 is Saturday.
 */
public enum WeekDay {

	SUNDAY,

	MONDAY,

	TUESDAY,

	WEDNESDAY,

	THURSDAY,

	FRIDAY,

	SATURDAY;

	/**
	 * @return the number of the day, from 1 (Sunday) to 7 (Saturday)
	 */
	public int toInt() {
		return ordinal() + 1;
	}

	/**
	 * @param day the number of a day, from 1 (Sunday) to 7 (Saturday)
	 * @return the day of that number
	 * @throws IllegalArgumentException if no day has that number
	 */
	public static WeekDay fromInt(int day) {
		WeekDay[] days = values();
		if (day < 1 || day > days.length) {
			throw new IllegalArgumentException("No day of the week has the number " + day); //$NON-NLS-1$
		}
		return days[day - 1];
	}
}
