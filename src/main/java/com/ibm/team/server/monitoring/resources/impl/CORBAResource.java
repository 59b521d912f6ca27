/*
 * Tracks a CORBA exchange as two timed phases, the invocation and the result. The invoked flag
 * picks which phase the start and finish setters write and which pair the getters return.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.resources.ICORBAResource;

import java.util.Calendar;
import java.util.Date;

public class CORBAResource extends ActiveResource implements ICORBAResource
{
  private static final long serialVersionUID = 1L;

  private Date invokeStartTime = null;
  private Date invokeFinishTime = null;
  private Date resultFinishTime = null;
  private Date resultStartTime = null;
  /**
   * Defaults to true, so dates go to the invoke pair until setInvoked(false) is called, which must
   * happen before the result dates are set.
   */
  private boolean invoked = true;
  /**
   * @param key
   */
  CORBAResource(String key)
  {
    super(key);
  }

  public boolean isInvoked()
  {
    return invoked;
  }

  public void setInvoked(boolean invoked)
  {
    this.invoked = invoked;
  }

  public String getType()
  {
    return "CORBA";
  }

  public Date getInvokeStartDate() 
  {
   return this.invokeStartTime; 
  }

  
  public Date getResultStartDate()
  {
    return this.resultStartTime;
  }

  public Date getInvokeFinishDate()
  {
    return this.invokeFinishTime;
  }

  public Date getResultFinishDate()
  {
   return this.resultFinishTime;
  }
  
  public Date getStartDate()
  {
    if(invoked)
    return getInvokeStartDate();
    return getResultStartDate();
  }
  
  public Date getFinishDate()
  {
    if(invoked)
      return getInvokeFinishDate();
    return getResultFinishDate(); 
  } 
  
  /**
   * Also stores the inherited startDate, so isExpired and getDuration use the most recent start
   * date whichever phase it belongs to. Unlike the inherited setter, it neither adds the resource
   * to ActiveResourceQueue nor sends a notification.
   */
  public void setStartDate(Date date)
  {
    this.startDate = date;
    if(invoked)
      this.invokeStartTime = date;
    else 
      this.resultStartTime = date;

    Calendar c = Calendar.getInstance();
    c.setTime(date);
  }  
  
  public void setFinishDate(Date date)
  {
    // The inherited finishDate is overwritten as well, and no queue removal or change notification
    // happens here.
    this.finishDate = date;
    if(invoked)
      this.invokeFinishTime = date;
    else 
      this.resultFinishTime = date;
    
    Calendar f = Calendar.getInstance();
    f.setTime(date);
  }
}
