/*
 * Sets up the counter parser for web service tables with elapsed time, bytes sent and bytes
 * received groups, and adds a command-line entry that parses one file.
 */
package com.ibm.team.performance.rpp.base.tools.parsers;

/**
 *    This class handles parsing of web service statistics 
 */
public class WebServiceMetricData extends CounterMetricData
{
  public WebServiceMetricData()
  {
    htmlTag    = "web service";
    filePrefix = "service";
    hasComponents = true;
    groups = new GroupDescriptor[] {  
                                    new GroupDescriptor("et", "1. elapsed time (seconds)", countAvgMinMaxDevTot),
                                    new GroupDescriptor("bs", "2. bytes sent to client"  , countAvgMinMaxDevTot),
                                    new GroupDescriptor("br", "3. bytes received from client", countAvgMinMaxDevTot)
                                    };
    readUntaggedTextFile = true;
    comCounters = true;
  }

  public static void main (String[] args)
  {
    WebServiceMetricData parser = new WebServiceMetricData();
    // A missing argument throws here, outside the try block, so it is not caught.
    String file = args[0];
    try
    {
      // Nothing is printed on success; only an exception's message is shown.
      parser.ParseFile(file);
    }
    catch(Exception e)
    {
      System.out.println(e.getMessage());
    }
  }
}
