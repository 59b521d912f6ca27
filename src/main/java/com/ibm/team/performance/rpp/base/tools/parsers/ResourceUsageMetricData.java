package com.ibm.team.performance.rpp.base.tools.parsers;

import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;

import java.util.ArrayList;

/**
 *    This class handles parsing of resource usage statistics.
 */
public class ResourceUsageMetricData extends CounterMetricData
{
  /*
   *    Since there have been multiple versions of this table, I'm using a static flag here initialized to the older version
   *  and have a method below to update it before the files are read.
   */
  public static Boolean enable40version = false;
  public static String htmlTagString   = "resource usage";
  
  public ResourceUsageMetricData()
  {
    super();
    htmlTag    = htmlTagString;
    filePrefix = "resource";
    // The layout is fixed from the static flag at construction, so checkResourceTableVersion must
    // run before instances are made.
    if(enable40version)
      groups = new GroupDescriptor[] { 
                                      new GroupDescriptor("ql", "queue length" , valMinMax),
                                      new GroupDescriptor("us", "usage(pct)"    , countAvgMinMaxDevTot),
                                      new GroupDescriptor("wt", "wait time(ms)", countAvgMinMaxDevTot)
                                    };
    else
      groups = new GroupDescriptor[] { 
                                      new GroupDescriptor("us", "usage(pct)"   , countAvgMinMaxDevTot)
                                    };
    
    comCounters = false;
  }
  
  /*
   *    Checks the sample file for the 4.0 table layout (with queue length).  This has to be toggled before parsing starts.
   */
  static public Boolean checkResourceTableVersion(String sampleFile) throws Exception
  {
    ArrayList<String>  lines = null;
    String line   = null;
    Boolean found = false;
    if(sampleFile !=null)
    {
      lines        = FileSystemUtils.readFile(sampleFile);
      // The flag is reset before each scan. With a null file it is not reset, and its current
      // value is returned.
      enable40version = false;
      for(int i=0; i < lines.size(); i++) 
      {
        line = lines.get(i);
        if(line.contains(htmlTagString))
        {
          found = true;
        }
        else if(found && line.contains("queue length"))
        {
          enable40version = true;
          break;
        }
        else if(found && line.contains("</table>"))
        {
          // The first "</table>" after the tag ends the search, so "queue length" only counts
          // inside that table.
          break;
        }
      }
    }
 
    // This returns the version flag, not whether the resource usage table was found.
    return enable40version;
  }
}
