/*
 * Mutable holder for values taken from a comment: a resolved flag, a time spent and a parse error
 * message. Their defaults are false, 0 and null, and plain getters and setters expose them.
 */
package com.ibm.team.git.service.internal.util;

public class CommentMetaData {

  private boolean isResolved = false;
	
  private long timeSpent = 0L;
  
  private String parseError = null;
  
  public boolean isResolved() {
    return isResolved;
  }

  public void setResolved(boolean isResolved) {
    this.isResolved = isResolved;
  }

  public long getTimeSpent() {
    return timeSpent;
  }

  public void setTimeSpent(long timeSpent) {
    this.timeSpent = timeSpent;
  }

  
  public String getParseError() {
    return parseError;
  }

  
  public void setParseError(String parseError) {
    this.parseError = parseError;
  }
  
}
