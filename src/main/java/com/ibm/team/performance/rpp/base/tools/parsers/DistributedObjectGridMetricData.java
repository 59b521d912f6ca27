package com.ibm.team.performance.rpp.base.tools.parsers;

import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;

import java.util.ArrayList;

/**
 *    This class handles parsing of distributed ObjectGrid cache statistics 
 */
public class DistributedObjectGridMetricData extends CounterMetricData
{
  /*
   *    Since there have been multiple versions of this table, I'm using a static flag here initialized to the older version
   *  and have a method below to update it before the files are read.
   */
  public static Boolean enableLocalReplica = false;
  /**
   * This one string is both the table tag and the marker that checkForDistributedObjectTable
   * searches for.
   */
  public static String  htmlTagString = "Distributed ObjectGrid Cache";
  
  public DistributedObjectGridMetricData()
  {
    htmlTag    = htmlTagString;
    filePrefix = "objectgrid";
    
    // The layout is fixed from the static flag when the object is built.
    // checkForDistributedObjectTable must run before parsers are created, and later flag changes
    // leave existing instances unchanged.
    if(enableLocalReplica)
      groups = new GroupDescriptor[] { 
                                      new GroupDescriptor("at", "Attempts"                              , countAvgMinMaxDevTot),
                                      new GroupDescriptor("br", "Bytes read"                            , countAvgMinMaxDevTot),
                                      new GroupDescriptor("bl", "Bytes read (from local replica)"       , countAvgMinMaxDevTot),
                                      new GroupDescriptor("bw", "Bytes written"                         , countAvgMinMaxDevTot),
                                      new GroupDescriptor("et", "Elapsed time (in ms)"                  , countAvgMinMaxDevTot),
                                      new GroupDescriptor("el", "Elapsed time (in ms) (from local replica)", countAvgMinMaxDevTot)
                                     };
    else
      groups = new GroupDescriptor[] { 
                                      new GroupDescriptor("at", "Attempts"                , countAvgMinMaxDevTot),
                                      new GroupDescriptor("br", "Bytes read"              , countAvgMinMaxDevTot),
                                      new GroupDescriptor("bw", "Bytes written"           , countAvgMinMaxDevTot),
                                      new GroupDescriptor("et", "Elapsed time (in ms)"    , countAvgMinMaxDevTot)
                                     };
    comCounters = true;
  }
  
  
  /*
   *    Reads the sample file, returns whether it contains the ObjectGrid table and sets the local
   *  replica flag if that table has the local replica fields.
   */
  static public Boolean checkForDistributedObjectTable(String sampleFile) throws Exception
  {
    ArrayList<String>  lines    = null;
    String line                 = null;
    Boolean found               = false;
    if(sampleFile !=null)
    {
      lines    = FileSystemUtils.readFile(sampleFile);
      // The flag is reset before each scan so an earlier result cannot carry over. With a null
      // file the flag keeps its old value and false is returned.
      enableLocalReplica = false;
      for(int i=0; i < lines.size(); i++) 
      {
        line = lines.get(i);
        // The tag line itself never reaches the replica test, because of the else-if chain.
        if(line.contains(htmlTagString))
        {
          found = true;
        }
        else if(found && line.contains("(from local replica)"))
        {
          enableLocalReplica = true;
          break;
        }
        else if(found && line.contains("headercell-count"))
        {
          // The first "headercell-count" line after the tag ends the search, so replica labels
          // further down are not seen.
          break;
        }
      }
    }
 
    // This returns whether the table was found, not the replica flag.
    return found;
  }
}
