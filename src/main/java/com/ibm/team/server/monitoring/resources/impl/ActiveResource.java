/*
 * Models a monitored unit of work that has start and finish dates, an expiry interval, an optional
 * activity and a category that is resolved lazily. Setting the start date adds the resource to
 * ActiveResourceQueue. Setting the finish date or dismissing the resource removes it, and setting
 * the finish date also sends an attribute-change notification. Expiry and duration run from
 * startDate to finishDate, or to the current time while the resource is unfinished. In the
 * "problem" context it builds its own JMX registration name and passes registration events to
 * hooks that subclasses can override; other contexts go to the superclass.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.ActiveResourceQueue;
import com.ibm.team.server.monitoring.ExecutionContext;
import com.ibm.team.server.monitoring.resources.IActiveResource;
import com.ibm.team.server.monitoring.resources.IActivity;
import com.ibm.team.server.monitoring.resources.IResourceVisitor;
import com.ibm.team.server.monitoring.resources.ISessionResource;
import com.ibm.team.server.monitoring.resources.advisors.ICategoryAdvisor;
import com.ibm.team.server.monitoring.resources.advisors.ResourceCategoryAdvisorRegistry;

import java.util.Date;

import javax.management.ObjectName;

public abstract class ActiveResource extends ActiveScenarioResource implements IActiveResource
{
  protected static final long serialVersionUID = 1L;
  
  protected String sessionId = null;
  
  protected Date startDate = null;
  protected Date finishDate = null;
  
  // Cached category, determined on first request
  private String category = null;
  // A time interval in milliseconds. Once exceeded the resource is "expired"
  protected long expiryInterval = 0;
  // The activity currently associated with this resource, if any
  private IActivity activity = null;
  
  /**
   * @param name
   */
  public ActiveResource(String name)
  {
    super(name);
  }

  public ISessionResource getSession()
  {
    // A new session resource is built from sessionId on every call; it is not cached.
    return ResourceFactory.newSessionResource(sessionId);
  }

  public Date getStartDate()
  {
    return startDate;
  }

  public void setStartDate(Date date)
  {
    startDate = date;
    // Each start puts the resource on ActiveResourceQueue; setFinishDate and dismiss take it off
    // again.
    watch();
  }
  
  public void setFinishDate(Date date)
  {
    // The previous value is kept so the notification can report both the old and the new finish
    // date.
    Date oldDate = finishDate;
    // Removal passes true for checkForProblem here, while dismiss passes false.
    unwatch(true);
    finishDate = date;
    this.sendAttributeChangedNotification("FinishDate changed", "FinishDate",  
        Date.class.getName(), oldDate, finishDate, ExecutionContext.aspectOf());
  }
  
  public Date getFinishDate()
  {
    return finishDate;
  }
  
  /**
   * Reads the startDate and finishDate fields directly rather than the getters, so subclass getter
   * overrides do not change this result.
   */
  public boolean isExpired()
  {
    if (startDate == null)
      return false;
    // The deadline is start plus interval. With start at 1000 ms and an interval of 500, a finish
    // at 1400 gives a deadline of 1500, which is not before 1400, so the result is false. A finish
    // at 1600 gives true. The comparison is strict, so a finish exactly at the deadline does not
    // count as expired.
    if (new Date(startDate.getTime() + getExpiryInterval())
      .before(finishDate == null ? new Date() : finishDate))
      return true;
    return false;
  }
  
  public long getMillisToExpired()
  {
    // Requires startDate to be set. The result turns negative once the deadline has passed, even
    // after the resource has finished, because it always compares against the current time.
    long expired = new Date(startDate.getTime() + getExpiryInterval()).getTime();
    long now = new Date().getTime();
    return expired - now;
  }
  
  /**
   * Returns the expiry interval in milliseconds.
   * @return the value set for this object
   */
  public long getExpiryInterval() {
    return expiryInterval;
  }

  public void setExpiryInterval(long expiryInterval) {
    this.expiryInterval = expiryInterval;
  }

  public String computeRegistrationName(String context)
  {
    // With type "Service", name sync and id 42 this yields
    // resourceType=Service,resourceName="sync",resourceId=42, and any additional properties are
    // appended after a comma.
    if(context.equals("problem") )
    {
      if (this.getName() == null)
        return null;
      
      StringBuffer buffer = new StringBuffer();
      String contextName = this.getName();
    
      buffer.append("resourceType=" + this.getType() + ",");
      if (contextName != null)
      { 
        buffer.append("resourceName=");
        buffer.append(ObjectName.quote(contextName));
        buffer.append(",resourceId=" + this.getID());
      }
      String addProps = getAdditionalPropertiesForRegistration();
      String regName = buffer.toString();
      if (addProps != null && addProps.length() > 0)
        regName = regName += "," + addProps;
      return regName;
    }
    return super.computeRegistrationName(context);
  }
  
  public long getDuration()
  {
    // -1 means the resource never started. While it is unfinished, the duration grows with the
    // current time.
    long duration = -1;
    if(startDate != null)
    {
      long start = startDate.getTime();
      long finish = finishDate != null ? finishDate.getTime() : System.currentTimeMillis();
      duration = finish - start;
    }
    return duration;
  }

  public boolean isRegisteredProblem() {
    return isRegistered("problem");
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(getClass().getSimpleName());
    builder.append(", name: ");
    builder.append(getName());
    builder.append(", id: " + hashCode());
    return builder.toString();
  } 
  
  /* (non-Javadoc)
   * @see com.ibm.team.server.monitoring.resources.IActiveResource#accept(com.ibm.team.server.monitoring.resources.IResourceVisitor)
   */
  public boolean accept(IResourceVisitor visitor)
  {
    return visitor.visit(this);
  }
  
  /**
   * Advisors are asked in registry order, and the first non-null answer is cached. If every
   * advisor and the default return null, nothing is cached and the lookup repeats on the next
   * call.
   */
  public final String getCategory()
  {
    if(category == null)
    {      
      for(ICategoryAdvisor advisor : ResourceCategoryAdvisorRegistry.INSTANCE.getCategoryAdvisors())
      {
        category = advisor.determineCategory(this);
        if(category != null)
          break;
      } 
      
      if(category == null) 
        category = getDefaultCategory();
    }  
    return category;
  }
  
  protected String getDefaultCategory()
  {
    return getType();
  }
  
  /**
   * Final so the "problem" routing cannot be bypassed; subclasses override onProblemRegistration
   * and onProblemUnregister instead.
   */
  protected final void postBeanRegistration(ObjectName registrationName, String context)
  {
    if(context.equals("problem"))
     onProblemRegistration(registrationName);
  }
  
  protected final void postBeanUnregister(ObjectName registrationName, String context)
  {
    if(context.equals("problem"))
      onProblemUnregister(registrationName);
  }
  
  /**
   * Uses the getters, so CORBAResource's overrides decide activity, unlike isExpired.
   */
  public boolean isActive() {
    if(this.getStartDate() != null && this.getFinishDate() == null)
      return true;
    else
      return false;
  }
  
  
  /**
   * Will be called when the resource is registered as a problem. Children will want to override
   * this method.
   */
  protected void onProblemRegistration(ObjectName registrationName)
  {
    //Let subclasses override when problems registered
  }
  protected void onProblemUnregister(ObjectName registrationName)
  {
    //Let subclasses override when problems unregistered
  }
  
  /**
   * Tells the resource which activity is using it (that is, it's associated with the activity context).
   */
  public void setActivity(IActivity activity) { this.activity = activity; }
  
  /**
   * Gets the Activity, if any, that is associated with this resource (i.e., setActivity was called). 
   */
  public IActivity getActivity() { return activity; }
  
  /**
   * Defaults to null. Subclasses return their type, which feeds the default category and the
   * registration names.
   */
  public String getType()
  {
    return null;
  }
  
  private void unwatch(boolean checkForProblem)
  {
    ActiveResourceQueue.INSTANCE.remove(this, checkForProblem);
  }

  private void watch()
  {
    ActiveResourceQueue.INSTANCE.add(this);
  }

  @Override
  public void dismiss() {
    // Leaves the queue without a problem check before the superclass dismissal runs.
    unwatch(false);
    super.dismiss();
  }
}
