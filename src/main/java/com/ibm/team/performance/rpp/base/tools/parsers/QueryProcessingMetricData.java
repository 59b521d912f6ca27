/*
 * Sets up the counter parser for query processing tables with duration, parameter count and total
 * rows groups, each read through countAvgMinMaxDevTot.
 */
package com.ibm.team.performance.rpp.base.tools.parsers;

/**
 *    This class handles parsing of query processing statistics
 */
public class QueryProcessingMetricData extends CounterMetricData
{
  public QueryProcessingMetricData()
  {
    // Java runs the parent constructor first in any case, so the assignments below replace any
    // defaults it sets.
    super();
    htmlTag     = "Query Processing";
    filePrefix  = "query";
    groups      = new GroupDescriptor [] {
                                         new GroupDescriptor("du", "Duration"     , countAvgMinMaxDevTot),
                                         new GroupDescriptor("pc", "Parameter Count"  , countAvgMinMaxDevTot),
                                         new GroupDescriptor("tr", "Total Rows"   , countAvgMinMaxDevTot)
                                        };
    comCounters = true;
  }
}
