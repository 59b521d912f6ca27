package com.ibm.team.repository.service.internal.db.util;

import com.ibm.juno.core.annotation.BeanIgnore;

/**
 * The statistics of one INSERT, UPDATE or DELETE statement.
 */
public class WriteQueryDataPoint extends QueryDataPoint
{

  public WriteQueryDataPoint(String sql)
  {
    super(sql);
  }

  @Override
  @BeanIgnore
  public boolean isWrite()
  {
    return true;
  }

}
