package com.ibm.team.performance.rpp.base.tools.parsers;

import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Parser for client task XML files. Its one group is "", so field names are the bare item names.
 */
public class ClientMetricData implements IMetricData
{
  protected static StringUtils su = StringUtils.factory();
  
  private static String groups[] = {""};
  private static String items[]  = {"count","avg","stddev","min","max",
                                    "tot","elapsed"};
  
  public String[] fieldGroups()
  {
    return groups;
  }
  
  public String[] fieldItems()
  {
    return items;
  }

  public String[] fieldNames()
  {
    // With groups {""} this gives just the seven items, e.g. "count", "avg", ..., "elapsed".
    String result[] = new String[groups.length * items.length];
    int ndx = 0;
    for(int i=0; i< groups.length; i++)
    {
      for(int j=0; j < items.length; j++)
      {
        result[ndx++] = new StringBuilder(groups[i]).append(items[j]).toString();
      }
    }
    return result;
  }
  
  public ItemFieldType fieldType(String field) throws Exception
  {
    // This is a substring test: "count" and "tot" fields are additive, and all others, "elapsed"
    // included, are OTHER.
    if(field.contains("count") || field.contains("tot"))
      return ItemFieldType.ADDITIVE;
    else
      return ItemFieldType.OTHER;
  }
  

  /**
   * fieldType never returns DIVIDED here, so division fields are never expected from this class.
   */
  public String fieldDividend(String field) throws Exception
  {
    throw new Exception(new StringBuilder(this.getClass().getName()).append(" class doesn't supported field division").toString());
  }

  public String fieldDivisor(String field) throws Exception
  {
    throw new Exception(new StringBuilder(this.getClass().getName()).append(" class doesn't supported field division").toString());
  }

  public String fileExtension()
  {
    return "xml";
  }
  
  public String getFilePrefix()
  {
    return "client_";
  }
  
  public Boolean hasComponents()
  {
    return false;
  }
  
  public void deltaFilesInit(Boolean firstReport)
  {
    return;
  }

  public String deltaFiles(String[] filenames, IMetricData.DeltaOperation operation, Integer divideAverages, Boolean firstReport) throws Exception
  {
    throw new Exception(new StringBuilder("deltaFiles not yet implemented for ").append(this.getClass().getName()).toString());
  }  
  
  public Boolean fileContainsTable(String filename) throws Exception
  {
    return true;
  } 
  
  public TreeMap<String, TreeMap<String, Double>> ParseFile(String filename) throws Exception
  {
    TreeMap<String, TreeMap<String, Double>> results = new TreeMap<String, TreeMap<String, Double>>();
    ArrayList<String> input = FileSystemUtils.readFile(filename);
    
    // The keys are "name" followed by the seven items, eight in all.
    String parseKeys[] = new String[items.length+1];
    // build key list for xml parser method
    parseKeys[0] = "name";
    for(int i=0; i<items.length; i++)
      parseKeys[i+1] = items[i];
    
    for(int i=0; i<input.size(); i++)
    {
      String line = input.get(i);
      // Records are found line by line, so each task element must sit on a single line.
      if(line.contains("<task "))
      {
        TreeMap<String, Double> record = new TreeMap<String,Double>();
        TreeMap<String, String> map    = su.parseSimpleXMLstring(line, parseKeys);
        String name = map.get("name");
        for(int j=0; j <items.length; j++)
        {
          String key = items[j];
          // Every item attribute must be present, or map.get returns null and this throws. Commas
          // are stripped, so "1,234" parses as 1234.
          String str  = map.get(key).replaceAll(",", "");
          Double value = new Double(str);
          record.put(key, value);
        }
        // If a task name repeats, the later line replaces the earlier record.
        results.put(name, record);
      }
    }
    
    return results;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.team.performance.rpp.base.tools.parsers.IMetricData#printData(java.lang.String[])
   */
  public void printData(String[] filenames) throws Exception
  {
    return;
  } 
  
  public String printCompareLine(String title, Double[] values)
  {
    StringBuffer result = new StringBuffer();
    // Values at indexes 5 to 9 use the small format and all others the big one. NaN prints as
    // "Div0", and a null entry throws.
    int smallStart = 5;
    int smallEnd   = 10;
    Double d;
    result.append(title);
    
    String str;
    for(int i=0; i<values.length; i++)
    {
      d = values[i];
      if(d.isNaN())
        str = "Div0";
      else if(i >= smallStart && i < smallEnd)
        str= su.smallFmt.format(d);
      else
        str= su.bigFmt.format(d);
      
      result.append(su.TAB + str);
    }
    
    return result.toString();
  }
}
