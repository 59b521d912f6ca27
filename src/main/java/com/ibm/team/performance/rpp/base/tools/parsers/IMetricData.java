/*
 * Defines the methods a metric parser provides. These describe field groups, items and names with
 * their types and division operands, combine report files by difference or aggregation, detect and
 * parse a table, and print results.
 */
package com.ibm.team.performance.rpp.base.tools.parsers;

import java.util.TreeMap;

/**
 *    Parser interface 
 */
public interface IMetricData
{
  public enum ItemFieldType {ADDITIVE, AVERAGED, DIVIDED, MIN, MAX, STDDEV, OTHER};
  public enum DeltaOperation {DIFF, AGGREGATE}
  
  public String[] fieldGroups();
  public String[] fieldItems();
  public String[] fieldNames();
  public ItemFieldType fieldType(String fieldName) throws Exception;
  public String fieldDividend(String fieldName) throws Exception;
  public String fieldDivisor(String fieldName) throws Exception;
  public void deltaFilesInit(Boolean firstReport);
  public String deltaFiles(String filenames[], DeltaOperation operatation, Integer the_elapsedTime, Boolean firstReport) throws Exception;
  public String fileExtension();
  public Boolean fileContainsTable(String filename)  throws Exception;
  /**
   * The result nests two levels of string keys over Double values.
   */
  public TreeMap<String, TreeMap<String, Double>> ParseFile(String filename)  throws Exception;
  public void printData(String filenames[])  throws Exception;
  public String printCompareLine(String title, Double values[]);
  public String getFilePrefix();
  public Boolean hasComponents();
}
