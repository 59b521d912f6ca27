package com.ibm.team.jis.lqe.perf;

/**
 * Utility class that will return a formatted String given two 
 * longs (time in milliseconds)
 *
 */
public final class TimeDiff {

  private static final long MS_IN_SEC = 1000L;
  private static final long MS_IN_MIN = 60000L;
  private static final long MS_IN_HOUR = 3600000L;
  private static final long MS_IN_DAY = 86400000L;
  private static final String COMMA = ", ";
  
  /**
   * Expects two millisecond longs, start then stop. Missing or non-numeric arguments throw.
   */
  public static final void main(String[] args) {
    System.out.println(TimeDiff.computeDiff(Long.parseLong(args[0]),Long.parseLong(args[1])));
  }
  
  private TimeDiff() {};
  
  /***************************************
   * Compute the diff
   * @param start The low limit
   * @param stop The upper limit
   * @return the computed diff as a string
   ***************************************/
  public static final String computeDiff(final long start, final long stop) {
    final long diff = stop - start;
    return computeDiff(diff);
  }
  
  /***************************************
   * Compute the diff
   * @param time What to diff
   * @return the computed diff as a string
   ***************************************/
  public static final String computeDiff(final float time) {
    // The fraction is dropped, e.g. 1500.9 -> 1500.
    return computeDiff((long)time);
  }
  
  /***************************************
   * Compute the diff
   * @param time What to diff
   * @return the computed diff as a string
   ***************************************/
  public static final String computeDiff(long time) { 
    final StringBuilder buf = new StringBuilder();
    long diff = time;
    // Negative differences give "", the same as zero.
    if(diff < 0) { return ""; }
    // Integer division already floors for non-negative values.
    final long days = (long)Math.floor(diff/MS_IN_DAY);
    diff %= MS_IN_DAY;
    final long hours = (long)Math.floor(diff/MS_IN_HOUR);
    diff %= MS_IN_HOUR;
    final long mins = (long)Math.floor(diff/MS_IN_MIN);
    diff %= MS_IN_MIN;
    final long seconds = (long)Math.floor(diff/MS_IN_SEC);
    diff %= MS_IN_SEC;
    final long milliseconds = diff;
    
    // Units that are zero are left out and names are never made singular, e.g. 3600005 -> "1
    // hours, 5 ms".
    boolean started = false; 
    if(days > 0) { 
      if(started) { buf.append(COMMA); }
      buf.append(days); buf.append(" days"); 
      started = true; 
    }
    if(hours > 0) { 
      if(started) { buf.append(COMMA); }
      buf.append(hours); buf.append(" hours"); 
      started = true; 
    }
    if(mins > 0) { 
      if(started) { buf.append(COMMA); }
      buf.append(mins); buf.append(" mins"); 
      started = true; 
    } 
    if(seconds>0) {
      if(started) { buf.append(COMMA); }
      buf.append(seconds); buf.append(" secs");
      started = true; 
    }
    if(milliseconds>0) {
      if(started) { buf.append(COMMA); }
      buf.append(milliseconds); buf.append(" ms"); 
      started = true; 
    }
    // A zero difference gives an empty string, not "0 ms".
    if(!started) { return ""; }
    return buf.toString();
  }
   
}
