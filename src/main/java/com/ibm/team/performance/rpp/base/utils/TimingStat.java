/*
 * Accumulates duration samples for one named task in a SummaryStatistics, storing them as seconds,
 * and renders one tab-separated report row whose final elapsed-hours column is measured from
 * TimingUtil's start time.
 */
package com.ibm.team.performance.rpp.base.utils;

import java.text.DecimalFormat;

import org.apache.commons.math.stat.descriptive.SummaryStatistics;

public class TimingStat {
  
  private String name;
  SummaryStatistics apacheStat = new SummaryStatistics();
  
  
  public TimingStat(String n){
    name = n;
  }
  
  public String getName(){
    return name;
  }
  public long getCount(){
    return apacheStat.getN();
  }
  public double getTotalTime(){
    return apacheStat.getSum();
  }
  public double getMinTime(){
    return apacheStat.getMin();
  }
  public double getMaxTime(){
    return apacheStat.getMax();
  }
  public double getAverageTime(){
    return apacheStat.getMean();
  }
  public double getVariance(){
    return apacheStat.getVariance();
  }
  public double getStdDev(){
    return apacheStat.getStandardDeviation();
  }
  
  /**
   * Samples arrive in milliseconds and are stored as seconds, e.g. 1500 ms becomes 1.5, so every
   * getter returns seconds.
   */
  public void submitSample(long sample_ms){
    double sample_s = sample_ms / 1000.0;
    apacheStat.addValue(sample_s);
  }
  
  @Override
  public String toString(){
    DecimalFormat myFormatter = new DecimalFormat("###.###");
    long startTime = TimingUtil.getStartTime();
    // Hours since TimingUtil's start, e.g. 5,400,000 ms elapsed gives 1.5.
    double elapsedTimeHours = (System.currentTimeMillis() -startTime)/1000.0/3600.0;
    // Column order matches TimingUtil's COLUMN_HEADERS.
    String output = name + "\t"+apacheStat.getN() + "\t"+myFormatter.format(getAverageTime()) + "\t"+myFormatter.format(getStdDev()) + "\t"
        +myFormatter.format(apacheStat.getMin()) + "\t"+myFormatter.format(apacheStat.getMax()) + "\t"
        +myFormatter.format(apacheStat.getSum())+ "\t"+myFormatter.format(elapsedTimeHours);
    return output;
  }
  

}
