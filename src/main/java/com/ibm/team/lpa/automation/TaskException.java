/*
 * Checked exception for task failures that can carry a response string, which
 * MonitoredTaskResultHandler adds to its error JSON when not empty.
 */
package com.ibm.team.lpa.automation;

public class TaskException
  extends Exception
{
  private static final long serialVersionUID = 5565452019037930276L;
  
  /**
   * Null unless setResponse is called.
   */
  private String fResponse;
  
	public TaskException(String msg)
  {
    super(msg);
  }
  
  public TaskException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
  
  public TaskException(Throwable cause)
  {
    super(cause);
  }

  public void setResponse(String response)
  {
    this.fResponse = response;
  }

  public String getResponse() {
    return fResponse;
  }
}
