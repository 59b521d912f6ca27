/*
 * Keeps running statistics for a read query on top of the base data point: fetch times, row counts
 * and combined execution-plus-fetch time. Each update adds to totals, tracks minimum and maximum,
 * and recomputes averages by dividing by the superclass count.
 */
package com.ibm.team.repository.service.internal.db.util;

import com.ibm.juno.core.annotation.BeanIgnore;

public class ReadQueryDataPoint extends QueryDataPoint
{
  
  public ReadQueryDataPoint(String sql)
  {
    super(sql);
  }
  
  @Override
  @BeanIgnore
  public boolean isRead()
  {
    return true;
  }

  public int getTotalFetchTime()
  {
    return totalFetchTime;
  }
  
  public int getMinFetchTime()
  {
    // Integer.MAX_VALUE is the sentinel for "no sample yet", so 0 is reported before the first
    // update.
    return minFetchTime == Integer.MAX_VALUE ? 0 : minFetchTime;
  }
  
  public float getAvgFetchTime()
  {
    return avgFetchTime;
  }
  
  public int getMaxFetchTime()
  {
    return maxFetchTime;
  }
  
  public int getTotalQueryTime()
  {
    return totalQueryTime;
  }
  
  public int getTotalRowsRead()
  {
    return totalRowsRead;
  }
  
  public int getMinResultSet()
  {
    return minResultSet == Integer.MAX_VALUE ? 0 : minResultSet;
  }

  public int getMaxResultSet()
  {
    return maxResultSet;
  }

  public float getAvgResultSet()
  {
    return avgResultSet;
  }

  /**
   * Fetch time 5 and then 3 give total 8, min 3 and max 5. If getNumber() then returns 2, the
   * average is 4.0. The superclass update runs first, so getNumber() already includes the current
   * sample.
   */
  @Override
  protected void update(int execTime, int fetchTime, int rows)
  {
    super.update(execTime, fetchTime, rows);
    
    totalFetchTime += fetchTime;
    minFetchTime = Math.min(minFetchTime, fetchTime);
    avgFetchTime = (float)totalFetchTime / getNumber();
    maxFetchTime = Math.max(maxFetchTime, fetchTime);

    totalRowsRead += rows;
    minResultSet = Math.min(minResultSet, rows);
    avgResultSet = (float)totalRowsRead / getNumber();
    maxResultSet = Math.max(maxResultSet, rows);

    // Total query time adds execution and fetch time for each call; for example, exec 10 plus
    // fetch 5 adds 15.
    totalQueryTime += execTime + fetchTime;
  }

  private int totalFetchTime;
  /**
   * Starts at the maximum so the first sample always becomes the minimum.
   */
  private int minFetchTime = Integer.MAX_VALUE;
  private int maxFetchTime;
  private int totalQueryTime;
  private int totalRowsRead;
  private int minResultSet = Integer.MAX_VALUE;
  private int maxResultSet;
  private float avgFetchTime;
  private float avgResultSet;
  
}
