package com.ibm.team.vvc.server.common.services;

// collected information of a session
public class SessionMetricsInfo {
  /**
   * Creation time in epoch milliseconds. setInfo does not update it.
   */
  public  long timestamp = System.currentTimeMillis();
  // description of the current activity
  public  String description; 

  public void setInfo(String info) {
	  description = info;
  }
}
