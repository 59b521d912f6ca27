package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.Activator;
import com.ibm.team.server.monitoring.ExecutionContext;
import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;
import com.ibm.team.server.monitoring.resources.IActiveResource;
import com.ibm.team.server.monitoring.resources.IActivity;
import com.ibm.team.server.monitoring.resources.IResourceVisitor;
import com.ibm.team.server.monitoring.resources.cache.CacheException;
import com.ibm.team.server.monitoring.resources.cache.CacheNotAvailableException;
import com.ibm.team.server.monitoring.resources.calltree.CallTree;
import com.ibm.team.server.monitoring.resources.calltree.ICallTree;
import com.ibm.team.server.monitoring.resources.serialize.ContentType;
import com.ibm.team.server.monitoring.resources.serialize.ISerializer;
import com.ibm.team.server.monitoring.resources.serialize.SerializationException;
import com.ibm.team.server.monitoring.resources.serialize.SerializerFactory;
import com.ibm.team.server.monitoring.resources.serialize.UnknownContentTypeException;
import com.ibm.team.server.monitoring.util.JMXQueryUtil;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Set;

import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;

/**
 * Class that keeps track of an activity and, optionally, its call tree
 */
public class Activity extends ActiveScenarioResource implements IActivity
{
  private static final long serialVersionUID = 1L;
  private final static Log LOGGER = Activator.getLog(Activity.class);
  private ICallTree callTree = null;
  private boolean collectCallTree = false;
  /**
   * These dates belong to the activity itself. They are independent of the dates of the resources
   * it calls.
   */
  private Date startDate = null;
  private Date endDate = null;
  /**
   * Thread ID and name are captured from the thread that constructs the activity.
   */
  private long threadID = Thread.currentThread().getId();
  private String threadName = Thread.currentThread().getName();
  private int numProblemsRegistered = 0;
  /**
   * Problem registrations still in progress. Done is set only after a finish date is set and this
   * count is back at 0.
   */
  private int numPendingProblemRegistrations = 0;
  private boolean done = false;

  
  /**
   * Don't use directly, instead ResourceFactory, lest ye go ignoring best practices!
   * @param name
   */
  Activity(String name)
  {
    super(name);
    
    //Call trees are only recorded when both the prototype and call tree collection are enabled
    collectCallTree = SmarterServerJMX.aspectOf().getConfiguration().getBooleanProperty("com.ibm.team.server.monitoring.prototype.enabled")
      && SmarterServerJMX.aspectOf().getConfiguration().getBooleanProperty("com.ibm.team.server.monitoring.callTree.collection.enabled");
    // The non-recording tree avoids null while collection is off. callTree can still become null
    // after finished() or dismiss().
    callTree = collectCallTree ? new CallTree(this.getID()) : new NonRecordingCallTree();
  }

  private boolean visitCallStack(IResourceVisitor visitor)
  {
    // Null after finished() or dismiss().
    if(callTree == null) return false;
    
    return callTree.accept(visitor);    
  }
  
  public void beginCall(IActiveResource resource)
  {
    if (callTree != null)
    {
      callTree.startCall(resource);
    }
    // The resource is linked to this activity even when no call tree is recorded.
    resource.setActivity(this);
  }

  public void endCall(IActiveResource resource)
  { 
    if (callTree != null)
    {
      callTree.stopCall(resource);
    }
    // Clears the link when the call ends.
    resource.setActivity(null);
  }
  
  /**
   * "default" gives "type=Activity,id=ID". "problem" either appends activityType and activityId to
   * the parent name or builds a standalone "type=Problem Activity,activityId=ID". IDs are not
   * quoted.
   */
  public String computeRegistrationName(String context, String parentObjName)
  {
    if(context.equals("default"))
    {
      return String.format("type=%s,id=%s", getType(), getID());
    }
    else if(context.equals("problem"))
    {
      StringBuffer buffer = new StringBuffer();
      if (parentObjName != null)
      {
        buffer.append(parentObjName);
        buffer.append( String.format(",activityType=Activity,activityId=%s", getID())); //no prob context        
      }
      else
      {
        buffer.append( String.format("type=%s,activityId=%s", "Problem " + getType(), getID())); //no prob context
      }
      return buffer.toString();
    }
    else
    {
      return super.computeRegistrationName(context);
    }
  }
  
  public String getType() {
    return "Activity";
  }

  
  public Date getStartDate()
  {
    return startDate;
  }

  public Date getFinishDate()
  {
    return endDate;
  }
  
  public long getDuration()
  {
    long duration = -1;
    if (startDate != null)
    {
      long start = startDate.getTime();
      long finish = (endDate != null ? endDate.getTime() : System.currentTimeMillis());
      duration = finish - start;
    }
    return duration;
  }

  /* (non-Javadoc)
   * @see com.ibm.team.server.monitoring.resources.IActivity#dismiss()
   */
  public void dismiss()
  {
    // Runs before clearRegistrations, since it iterates the registration names that
    // clearRegistrations removes.
    for (ObjectName registrationName : this.getRegistrationNames())
    {
      SmarterServerJMX.aspectOf().dismissAll(registrationName);
    }
    try {
      // A missing or failing cache entry does not stop the dismissal.
      ResourceFactory.removeCallTreeFromCache(getID());
    } catch (CacheException e) {
      //Just ignore it
    }
    
    this.clearRegistrations();
    // A running activity keeps its tree so that calls still in progress can be recorded.
    if(this.getFinishDate() != null)
      callTree = null;
  }
  
  private Set<ObjectInstance> queryForActivityProblems()
  {
    String query = JMXQueryUtil.allProblemsForActivityQuery(this.getID());
    return SmarterServerJMX.aspectOf().queryBeans(query);
  }
  
  /**
   * A count of all the problems related to this activity, according the MBeanServer.
   *
   */
  public long queryProblemCount()
  {
    return queryForActivityProblems().size();
  }
  /* (non-Javadoc)
   * @see com.ibm.team.server.monitoring.resources.impl.AbstractManagedResource#postBeanUnregister(javax.management.ObjectName, java.lang.String)
   */
  @Override
  protected void postBeanUnregister(ObjectName registrationName, String context)
  {
    //Nothing to do
  }

  /* (non-Javadoc)
   * @see com.ibm.team.server.monitoring.resources.IActiveResource#accept(com.ibm.team.server.monitoring.resources.IResourceVisitor)
   */
  public boolean accept(IResourceVisitor visitor)
  {
    boolean shouldContinue = visitor.visit(this);
    if(shouldContinue)
    {
      shouldContinue = visitCallStack(visitor);
    }
    return shouldContinue;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.team.server.monitoring.resources.IActivity#dumpCallTree(java.lang.String, long)
   */
  public String dumpCallTree(String format, long minDurationThreshold) throws UnknownContentTypeException, SerializationException
  {
    // Requires callTree to be non-null. A non-recording tree gives an empty string.
    if (!callTree.isRecording())
      return "";
    
    ISerializer serializer;
    
    try {
      // The format is upper-cased with the default locale and matched against ContentType names.
      // An unknown name becomes UnknownContentTypeException.
      serializer = SerializerFactory.getSerializer(ContentType.valueOf(format.toUpperCase()));
    } catch (IllegalArgumentException e) {
      throw new UnknownContentTypeException("Unknown type");
    }
    
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ISerializer.Options options = new ISerializer.Options();
    options.minDurationThreshold = minDurationThreshold;
    
    serializer.serialize(this, out, options);

    // Decoded with the platform default charset.
    return new String(out.toByteArray());
  }
  
  public boolean isRegisteredProblem() {
    return isRegistered("problem");
  }
  /**
   * Null-object tree: records nothing, and its accept returns false, which stops a visit.
   */
  class NonRecordingCallTree implements ICallTree
  {
    private static final long serialVersionUID = 1L;
    public boolean accept(IResourceVisitor visitor)
    {
      return false;
    }
    public void startCall(IActiveResource resource)
    {
      //Not recording
    }
    public void stopCall(IActiveResource resource)
    {
      //not recording
    }
    public void destroy()
    {
      //Do Nothing
    }
    public boolean isRecording()
    {
      return false;
    }
  }
  
  public long getThreadID() {
    return threadID;
  }
  public String getThreadName() {
    return threadName;
  }
  public void setStartDate(Date date) {
    startDate = date;
  }
  public void setFinishDate(Date date) {
    endDate = date;
    // With no pending registrations the activity becomes done now. Otherwise the last
    // decrementPendingRegistrations marks it done.
    checkAndSetIfDone();
    
  }
  /**
   * An unregistered activity drops its tree. A registered, recording tree is replaced by the
   * cached one. If the cache is unavailable, the in-memory tree stays. Any other cache error swaps
   * in a non-recording tree, so dumpCallTree then returns "".
   */
  public void finished() {
    if(!this.isRegistered())
      callTree = null;
    else if (callTree.isRecording())
    {
      try
      {
        callTree = ResourceFactory.cacheCallTree(getID(), callTree);
      }
      catch(CacheNotAvailableException ex)
      {
        //Do nothing
      }
      catch(CacheException e)
      {
        LOGGER.error("Error occurred caching call tree", e);
        callTree = new NonRecordingCallTree();
      }
    }
  }
  public long getRegisteredProblemCount() {
    return this.numProblemsRegistered;
  }
  public void incrementProblemRegistration() {
    numProblemsRegistered++;
    
  }
  public boolean isDone() {
    return done;
  }
  public long getPendingRegistrations() {
    return numPendingProblemRegistrations;
  }
  public void incrementPendingRegistrations() {
    numPendingProblemRegistrations ++;
  }
  /**
   * Passes ctx on so the Done notification uses the caller's context.
   */
  public void decrementPendingRegistrations(ExecutionContext ctx) {
    numPendingProblemRegistrations --;
    checkAndSetIfDone(ctx);
  }
  
  /**
   * Same test as the overload below. They differ only in which context sends the notification.
   */
  private void checkAndSetIfDone()
  {
    if (this.getFinishDate() != null && numPendingProblemRegistrations == 0)
    {
      setDone(true);
    }
  }
  private void checkAndSetIfDone(ExecutionContext ctx)
  {
    if (this.getFinishDate() != null && numPendingProblemRegistrations == 0)
    {
      setDone(true, ctx);
    }
  }
  /**
   * The notification is sent even when the value does not change.
   */
  public void setDone(boolean newValue, ExecutionContext ctx)
  {
    boolean oldValue = this.done;
    this.done = newValue;
    this.sendAttributeChangedNotification("Done changed", "Done",  
        Boolean.TYPE.getName(), oldValue, this.done, ctx);
  }
  public void setDone(boolean newValue)
  {
    boolean oldValue = this.done;
    this.done = newValue;
    this.sendAttributeChangedNotification("Done changed", "Done",  
        Boolean.TYPE.getName(), oldValue, this.done, ExecutionContext.aspectOf());
  }
  public void setName(String name) {
    super.setName(name);
  }
  public void setFullName(String fullName) {
    super.setFullName(fullName);
  }
}
