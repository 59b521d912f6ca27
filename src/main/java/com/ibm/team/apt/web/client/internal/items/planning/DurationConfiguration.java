/*
 * Holds how durations are reckoned: working time per day in milliseconds, working days per week,
 * and an output format parsed from its string form. The constructor caps the first two values so a
 * working day never exceeds 24 hours and a week never exceeds 7 days. The getters return the
 * capped values.
 */
package com.ibm.team.apt.web.client.internal.items.planning;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.apt.api.common.planning.IDurationConfiguration;

@SuppressWarnings("restriction")
public class DurationConfiguration extends DojoObject implements IDurationConfiguration {

  private static final long SECOND_MILLIS = 1000;

  private static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;

  private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;// NOSONAR

  private static final long DAY_MILLIS = 24 * HOUR_MILLIS;

  private long fWorkingTimePerDay;

  private int fDaysPerWeek;

  private OutputFormat fOutputFormat;

  public DurationConfiguration(long workingTimePerDay, int daysPerWeek, String outputFormat) {
    // Caps the value at DAY_MILLIS, which is 86,400,000 ms. For example, 30 hours (108,000,000 ms)
    // becomes 86,400,000, while 8 hours (28,800,000) is kept. No lower bound is applied.
    this.fWorkingTimePerDay = JSMath.min(workingTimePerDay, DAY_MILLIS);
    // Likewise, 9 days per week become 7, while smaller values, including zero or negatives, pass
    // through unchanged.
    this.fDaysPerWeek = JSMath.min(daysPerWeek, 7);
    this.fOutputFormat = OutputFormat.fromString(outputFormat);
  }

  @Override
  public long getWorkingTimePerDay() {
    return fWorkingTimePerDay;
  }

  public int getDaysPerWeek() {
    return fDaysPerWeek;
  }

  public OutputFormat getOutputFormat() {
    return fOutputFormat;
  }

}
