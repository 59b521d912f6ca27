/*
 * Sets up the counter parser for floating license tables with a single "fl" group read through
 * valMinMax, and with comCounters on.
 */
package com.ibm.team.performance.rpp.base.tools.parsers;

/**
 *    This class handles parsing of floating license statistics
 */
public class FloatingLicenseMetricData extends CounterMetricData
{
  public FloatingLicenseMetricData()
  {
    htmlTag    = "Floating license concurrent use";
    filePrefix = "license";
    groups     = new GroupDescriptor[] {
                                       new GroupDescriptor("fl", "All servers", valMinMax )};
    comCounters = true;
  }
}
