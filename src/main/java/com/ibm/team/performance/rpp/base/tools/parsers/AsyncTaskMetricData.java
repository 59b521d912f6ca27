package com.ibm.team.performance.rpp.base.tools.parsers;

/**
 *    This class handles parsing of elapsed and queued statistics from asynchronous tasks
 */
public class AsyncTaskMetricData extends CounterMetricData
{
  /**
   * The two groups use different item sets: countAvgMinMaxDevTot for elapsed time and valMinMax
   * for queued count.
   */
  public AsyncTaskMetricData()
  {
    htmlTag     = "asynchronous tasks";
    filePrefix  = "async";
    groups      = new GroupDescriptor[] {
                        new GroupDescriptor( "et", "1. elapsed time (seconds)", countAvgMinMaxDevTot),
                        new GroupDescriptor( "qc", "2. queued count"          , valMinMax )};
    comCounters = false;
  }
}
