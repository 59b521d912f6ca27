/*
 * Starts one thread per simulated user, each running a TaskSequence, and waits until all of them
 * finish before reporting exception counts per sequence. driver and driverMultiHost each build a
 * datapool map and a set of property handlers, then hand off to driverLoop. On each user
 * iteration, driverLoop lets every handler write its values into the map, creates the next
 * sequence class in round-robin order, loads the map into it and starts its thread. A locked
 * reference count tracks running sequences: decrRunCount lowers it, and the loop polls until it
 * reaches zero. Static generators reuse the same handlers to hand out stream and user IDs one at a
 * time, and syncPoint offers a barrier across user threads.
 */
package com.ibm.team.performance.rpp.base.sequences;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.base.BaseUserState;
import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.utils.LoopControl;
import com.ibm.team.performance.rpp.base.utils.SharedLogWriter;
import com.ibm.team.performance.rpp.base.utils.StringUtils;
import com.ibm.team.performance.rpp.base.utils.TimingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class SequenceDriver {
  protected static StringUtils su = StringUtils.factory();
  
  // Driver thread
  private Thread driverThread = null;
  
  // Thread reference count
  private Integer runCount               = 0;
  /**
   * runCount is changed under this object's monitor. runCount itself cannot serve as the lock,
   * because ++ and -- replace the Integer it refers to.
   */
  private Integer runCountLock           = 0;
  
  // User count and synchronization point state
  private Integer userCount              = 0;
  /**
   * userSyncCount counts the threads that have arrived at the current barrier and goes back to
   * zero each time the barrier opens; userCount is the number it must reach.
   */
  private Integer userSyncCount          = 0;
  private Integer userSyncLock           = 0;
  
  // Reference to parent if part of a multi-sequence run
  private TaskSequence parent            = null;
  
    
  // Array of DriverPropertyHander instances
  private DriverPropertyHandler[] handlers = null;
  
  // Supply properties to TaskSequence instances that will be used to create RunManager, etc
  private HashMap<String, String> datapool = null;
  
  /**
   * These lazily created drivers serve as holders for generator state, one for stream IDs and one
   * for user IDs, each guarded by the matching lock field.
   */
  private static SequenceDriver streamGeneratorDriver = null;
  private static Integer streamGeneratorLock          = 1;
  private static SequenceDriver userGeneratorDriver   = null;
  private static Integer userGeneratorLock            = 1;
  
  /**
   * -1 marks a generator that has not yet built its handler; the first generate call sets it to 0,
   * and from then on it counts calls.
   */
  private Integer generatorSeed           = -1;
  private HashMap<String, String> generatorDatapool  = null;
  private DriverPropertyHandler generatorHandler     = null;
  
  // Total exception count for all sequences
  private Integer totalExceptionCount    = 0;
  
  // Accumulated run results
  public ConcurrentHashMap< String,Object > runResults = new ConcurrentHashMap<String,Object>();
  
  // Enable synchronization of user threads after they've run startup
  private Boolean gEnableSyncPoint = false;
  
  // Sequence Map by sequence name
  private static HashMap<String,TaskSequence> sequenceMap = new HashMap<String,TaskSequence>();
  
  /**
   * Records the constructing thread. The generator methods also construct drivers, so for them
   * this is whichever thread first asked for an ID.
   */
  public SequenceDriver() {
    driverThread = Thread.currentThread();
  }
  
  /**
   * Driver is given class to instantiate and execution parm
   * @param args
   * @throws Exception
   */
  public void driver ( Class<? extends TaskSequence>[] sequenceClasses, String[] args )
  throws Exception
  {
    // Create Datapool
    datapool = new HashMap<String,String>();
    
    // Read once per run and given to every sequence, both as its LoopControl and as the
    // RunLengthArg datapool entry.
    String loadControl = Configuration.getString("SEQ_RUN_LENGTH_ARG" );
    
    // Property Handlers
    handlers = new DriverPropertyHandler[] {
        new RampUpHandler(datapool),
        new UserHandler(datapool),
        new HostHandler(datapool),
        new StreamHandler(datapool)
    };
    
    driverLoop ( sequenceClasses, loadControl );
  }
  
  /**
   * Driver is given an existing task sequence and class to instantiate that will be used
   * to provide auth string and hostname
   * @param args
   * @throws Exception
   */
  public void driverMultiHost ( TaskSequence   parent, Class<? extends TaskSequence>[] sequenceClasses, BaseUserState userState,
                                   String[] args )
  throws Exception
  {
    // Create Datapool and clone existing properties
    datapool = (HashMap<String,String>)parent.dataPool.clone();
                        
    // The clone starts from the parent's values, so anything the parent loaded carries over;
    // MultiHostHandler then overwrites totalUsers and RepoUrl.
    String loadControl = Configuration.getString("SEQ_RUN_LENGTH_ARG" );
    
    // Save reference to parent from whom we're cloning
    this.parent = parent;
    
    // Property Handlers
    handlers = new DriverPropertyHandler[] {
        new MultiHostHandler(datapool)
    };
    
    
    driverLoop ( sequenceClasses, loadControl );
  }
  
  private void driverLoop ( Class<? extends TaskSequence>[] sequenceClasses, String loadControl )
  throws Exception
  {
    int sequenceClassPtr = 0;
    
    // Falls back to one user when no handler stored totalUsers; a non-numeric value makes the
    // Integer constructor throw NumberFormatException.
    String totalUserString = (String)datapool.get("totalUsers");
    Integer totalUsers = totalUserString == null ? 1 : new Integer(totalUserString);
    userCount = totalUsers;
     
    // Run the client threads
    for (int x=1; x <= userCount; x++)
      {
        
      // Call drivers to populate datapool with values 
      for( int j=0;  j < handlers.length; j++ )
        handlers[j].select(x);
      
      // Pick the next class, cycling through the given classes
      TaskSequence s = null;
      // Round-robin over the classes: with two classes, users 1, 2 and 3 get indexes 0, 1 and 0,
      // because the pointer resets once it reaches the array length.
      Class<? extends TaskSequence> sequenceClass = sequenceClasses[sequenceClassPtr++];
      if ( sequenceClassPtr+1 > sequenceClasses.length)
        sequenceClassPtr = 0;
      
      // Names are unique within one driver through the user number; under a parent they also carry
      // the parent's sequenceId, for example P:SimpleSequence_2.
      String  name = sequenceClass.getSimpleName() + "_" + x;
  
      // Prepend owner instance number for full sequence path to unique
      if (parent != null)
        name = parent.sequenceId + ":" + name;
      
      // A class without an accessible no-argument constructor fails here, and the loop stops with
      // a RuntimeException; threads started on earlier iterations are not stopped.
      try {
        s = (TaskSequence)sequenceClass.newInstance();
        
      } catch (Exception e) {
         throw new java.lang.RuntimeException(e);
      }
      
      s.sequenceId = name;
      s.runLength = new LoopControl ( loadControl );
      s.driver = this;
      // sequenceMap is static, so it gathers sequences from every driver in the process, and a
      // later sequence with the same name replaces the earlier entry.
      sequenceMap.put(name, s);
        
      datapool.put("RunLengthArg", loadControl);
      // The same map object is reused for every user; the handlers overwrite their keys on each
      // iteration before the map is handed to the next sequence.
      s.loadDatapool(datapool);
      
      Thread thread = new Thread( s );
    
      SharedLogWriter.output("Created thread " + x + ", starting....");
      
      // The sequence is counted before its thread starts, so the count never trails a thread that
      // has already been launched.
      synchronized(runCountLock) {
        runCount++;
      }
      
      // Threads launch one at a time: the next iteration, including its ramp-up sleep, begins only
      // after this sequence reports that it has started.
      thread.start();
      
      // Wait for sequence to initialize then Login before running 
      s.waitUntilStarted();
    }
    
    // Clone logged in state to parent
    if (parent != null)
      parent.user.setup = true;
    
    // Wait for all threads to shutdown
    while (runCount > 0 ) {
      // Polls every ten seconds instead of joining the threads, and calls
      // TimingUtil.checkStatsOutput between checks.
      BaseTask.sleepSeconds(10);
      TimingUtil.checkStatsOutput();
    }
    
    // Generate a report of exception count per thread
    Iterator<String> iterator = sequenceMap.keySet().iterator();
    // Adds each sequence's taskExceptionCount into totalExceptionCount; because the map is static,
    // this includes sequences from any driver in the process.
    while( iterator.hasNext() ) {
      String name = iterator.next();
      TaskSequence s = sequenceMap.get(name);
      
      // Use the task thread name when available
      if ( s.user != null && s.user.taskThreadName != null)
        name = s.user.taskThreadName;
      
      SharedLogWriter.output( "Sequence " + name + " exception count=" + s.user.taskExceptionCount + "\n");
      totalExceptionCount += s.user.taskExceptionCount;
    }
  }
  
  /**
   * The total is only complete after driverLoop returns, because it is summed once all threads
   * have finished.
   */
  public Integer getTotalExceptionCount() {
      return totalExceptionCount;
  }

  /**
   * Lowers the running-sequence count that driverLoop waits on; each sequence receives this driver
   * through its driver field.
   */
  public void decrRunCount() {
    synchronized(runCountLock) {
      runCount--;
    }
  }
    
  /**
   * Every handler shares one datapool with the driver. select is called once per user with the
   * 1-based user number and writes that user's values into the map; the base select does nothing.
   */
  private abstract class DriverPropertyHandler {
    
    protected HashMap<String,String> datapool = null;
    
    protected DriverPropertyHandler( HashMap<String,String> datapool )
    throws Exception
    {
      this.datapool = datapool;
    }
    
    public void select( Integer iteration )
    throws Exception
    {
      // Override me
    }
  }
  
  private class RampUpHandler extends DriverPropertyHandler {
    
    private Integer delayTime = 0;
    private Integer rampUpTime = 0;
    
    protected RampUpHandler( HashMap<String,String> datapool )
    throws Exception
    {
      super(datapool);
      
      // The startup delay runs inside the constructor, so it happens while driver() builds its
      // handlers, before any thread starts.
      delayTime = Configuration.getInteger("SEQ_DRIVER_DELAY_TIME");
      
      // Delay the start of all threads
      if ( delayTime > 0) {
          SharedLogWriter.output("Delay startup time by " + delayTime + " seconds ");
        BaseTask.sleepSeconds(delayTime);
      }
                      
      rampUpTime = Configuration.getInteger("SEQ_DRIVER_RAMPUP_TIME");
      
      if ( rampUpTime > 0 )
          SharedLogWriter.output("RampUpTime between threads set to " + rampUpTime + " seconds ");
      // Under TEST_TOKEN_LICENSING the ramp-up pause is dropped, even though the configured value
      // has just been logged.
      if (Configuration.getBoolean("TEST_TOKEN_LICENSING")) {
          rampUpTime = 0;
      }
    }
    
    /**
     * There is no pause before the first user. With rampUpTime 5, the second thread starts about 5
     * seconds after the first has reported that it started.
     */
    @Override
    public void select( Integer iteration )
    throws Exception
    {
      // Pause before starting next thread
      if ( iteration > 1 )
        BaseTask.sleepSeconds(rampUpTime);
    }
    
  }
  
  /**
   * Handle generated User/Password fields in Datapool
   */
  private class UserHandler extends DriverPropertyHandler {
  
    private Integer maxUserId;
    private String  userName;
    private String  password;
    private Integer currentUserId;
    private Integer firstUserId = 1;
    
    protected UserHandler( HashMap<String,String> datapool )
    throws Exception
    {
      super(datapool);
      maxUserId = Configuration.getInteger("USER_MAX");
      userName = Configuration.getString("SEQ_USERNAME");
      // The string unset marks a missing setting; null here means each user gets a generated name
      // instead.
      if (userName.equals("unset"))
        userName =  null;
      // The password is decoded before the unset check, so the sentinel comparison is made on the
      // decoded value.
      password = Configuration.decodePassword( Configuration.getString("SEQ_PASSWORD"));
      if (password.equals("unset"))
          password = null;

      // With token licensing, numbering starts at 2, so ID 1 is never handed out.
      if (Configuration.getBoolean("TEST_TOKEN_LICENSING")) {
          firstUserId = 2;
      }
      currentUserId = firstUserId;
    }
    
    @Override
    public void select( Integer iteration )
        throws Exception
    {
      // Cycles through firstUserId..USER_MAX: with USER_MAX 3 and a first ID of 1, users get 1, 2,
      // 3, 1. If USER_MAX is below firstUserId, the counter resets on every call and the same ID
      // repeats.
      int userId = currentUserId++;
      if ( currentUserId > maxUserId )
          currentUserId = firstUserId;
      
      String genUserName = Configuration.constructUserName(userId);
      String genPassword = Configuration.constructPassword( genUserName);
      
      // A fixed SEQ_USERNAME or SEQ_PASSWORD wins over the generated value. The two are decided
      // separately, so a fixed name can pair with a generated password.
      datapool.put("UserName", userName != null ? userName : genUserName);
      datapool.put("Pwd",      password != null ? password : genPassword);

    }
  }
  
  /**
   * Pick a host url and place in datapool under RepoUrl
   */
  private class HostHandler extends DriverPropertyHandler {
    private String defaultURL = null;
    
    public HostHandler( HashMap<String,String> datapool )
    throws Exception
    {
      super(datapool);
      defaultURL = Configuration.getString ( "SEQ_REPO_URL" );
      if (defaultURL.equals("unset"))
        defaultURL = "localhost";
      // Stores USER_THREADS as totalUsers in the constructor, which sets how many threads
      // driverLoop starts in the single-host path.
      Integer totalUsers = Configuration.getInteger("USER_THREADS");
      datapool.put("totalUsers", totalUsers.toString() );
    }
    
    @Override
    public void select(  Integer iteration )
    throws Exception
    {
      // Every user gets the same host; StringUtils.formatHost is applied to it on each call.
      datapool.put ( "RepoUrl",  su.formatHost(defaultURL) );
    }
}

  /**
   * Pick a host url and place in datapool under RepoUrl
   */
  private class MultiHostHandler extends DriverPropertyHandler {
    private String[] hostNames = null;
    private int hostNameCounter = 0;
    
    public MultiHostHandler( HashMap<String,String> datapool )
    throws Exception
    {
      super(datapool);
      String defaultURL = null;
      // Falls back from SERVER_URL_LIST to SEQ_REPO_URL, and then to localhost, whenever a value
      // is empty or unset.
      defaultURL = Configuration.getString ( "SERVER_URL_LIST" );
      if (defaultURL.length() == 0 || defaultURL.equals("unset"))
        defaultURL = Configuration.getString ( "SEQ_REPO_URL" );
      if (defaultURL.length() == 0 || defaultURL.equals("unset"))
        defaultURL = "localhost";
      
      hostNames = defaultURL.split(",");
      Integer totalUsers = 1;
      // One thread per listed host: a list a,b,c yields totalUsers 3 and sets PARM_MULTIPLE_HOSTS,
      // while a single host leaves the flag untouched.
      if ( hostNames.length > 1) {
        totalUsers = hostNames.length;
        Configuration.setBoolean("PARM_MULTIPLE_HOSTS", true);
      }
      datapool.put("totalUsers", totalUsers.toString() );
    }
    
    @Override
    public void select(  Integer iteration )
    throws Exception
    {
      // Hosts are handed out in list order and wrap to the start, so with three hosts a fourth
      // call would get the first host again.
      String host = hostNames[hostNameCounter++];
      if (hostNameCounter >= hostNames.length)
        hostNameCounter = 0;
      
      datapool.put ( "RepoUrl",  su.formatHost(host) );
    }
  }

  /**
   * Pick a stream id and place in datapool under StreamId
   */
  private class StreamHandler extends DriverPropertyHandler {
    
    private ArrayList<Integer> streamArray = null;
    private Integer streamArrayPtr = 0;
    private String streamId;
    
    public StreamHandler( HashMap<String,String> datapool )
    throws Exception
    {
      super(datapool);
      String defaultStream = Configuration.getString("SEQ_STREAMID");
      
      // Overrride defaultStream if SEQ_STREAMID_LIST != ""
      String streamList = Configuration.getString("SEQ_STREAMID_LIST");
      // A SEQ_STREAMID_LIST such as 1-3,7 expands to 1, 2, 3, 7. A range with the larger number
      // first adds nothing, and a non-numeric token throws NumberFormatException from this
      // constructor.
      if ( !streamList.equals("") ) {
        streamArray = new ArrayList<Integer>();
        String[] streamPhrases = streamList.split(",");
        for ( int i=0; i < streamPhrases.length; i++) {
  
          String token = streamPhrases[i];
          if ( token.contains("-") ) {
            String[] range = token.split("-");
            Integer low  = new Integer(range[0]);
            Integer high = new Integer(range[1]);
            for ( int j=low; j <= high; j++ )
              streamArray.add(j);  
          } else
            streamArray.add(new Integer(token));
        }
      }
      // Select first stream
      if (defaultStream.equals("unset"))
        defaultStream = "Stream1";
      // This value is used only when no list was given, since select replaces streamId whenever
      // streamArray exists; an unset default becomes Stream1.
      streamId = defaultStream;
    }
    
    @Override
    public void select(  Integer iteration )
    throws Exception
    {
      // With a list, each call builds the stream name from SEQ_PROJECT_NAME and the next number,
      // wrapping after the last one, so the list 1-2 gives numbers 1, 2, 1.
      if (streamArray != null) {
        String projectName = Configuration.getString("SEQ_PROJECT_NAME");
        streamId = Configuration.constructStreamName( projectName, streamArray.get(streamArrayPtr));
        
        streamArrayPtr++;
        if ( streamArrayPtr >= streamArray.size() )
          streamArrayPtr = 0;
      }
      datapool.put("StreamId", streamId  );
    }
  }
  
  /**
   * Static to get next streamId in sequence
   * @return
   */
  static public String streamIdGenerator() 
    throws Exception
  {
    // The lock makes creating the generator driver, and each draw from it, one step, so concurrent
    // callers never advance the shared position at the same time.
    synchronized( streamGeneratorLock ) {
      if ( streamGeneratorDriver == null )
        streamGeneratorDriver = new SequenceDriver();
      
      return streamGeneratorDriver.generateStreamId();
    }
  }
  
  /**
   * generatorSeed only counts calls; StreamHandler ignores the iteration value and advances its
   * own pointer.
   */
  private String generateStreamId() 
    throws Exception
  {
    if ( generatorSeed < 0) { // first call
        generatorSeed = 0;
        generatorDatapool = new HashMap<String,String>();
        generatorHandler = new StreamHandler(generatorDatapool);
    }
    generatorHandler.select( generatorSeed++  );
      
    String streamId = (String)generatorDatapool.get("StreamId");
      
    return ( streamId );
  }
  
  /**
   * Static to get next userId in sequence
   * @return
   */
  static public String userIdGenerator() 
    throws Exception
  {
    // Uses the same lazy pattern as streamIdGenerator, on a separate driver instance with its own
    // UserHandler.
    synchronized( userGeneratorLock ) {
      if ( userGeneratorDriver == null )
        userGeneratorDriver = new SequenceDriver();
      
      return userGeneratorDriver.generateUserId();
    }
  }
  
  private String generateUserId() 
    throws Exception
  {
    if ( generatorSeed < 0) { // first call
        generatorSeed = 0;
        generatorDatapool = new HashMap<String,String>();
        generatorHandler = new UserHandler(generatorDatapool);
    }
    generatorHandler.select( generatorSeed++  );
      
    String userId = (String)generatorDatapool.get("UserName");
    String pwd    = (String)generatorDatapool.get("Pwd");
      
    // The result is the name, a tab, then the password, in one string.
    return ( userId + "\t" + pwd );
  }
  
  /**
   * Manage handshaking of threads for synchronization pointers
   * 
   */
  public void syncPoint () {
    // Acts as a barrier when enabled: each arriving thread waits until the userCount-th arrival,
    // which wakes all waiters and resets the count for the next barrier. An interrupted waiter
    // returns without being taken back out of the count.
    synchronized (userSyncLock) {
      if (gEnableSyncPoint == true) {
        userSyncCount++;
        if ( userSyncCount < userCount ) {
          try {
            userSyncLock.wait();
          } catch (InterruptedException e) {
            return;
          }
        } else {
          userSyncLock.notifyAll();
          userSyncCount = 0;
        }
      }
    }
  }
  
  /**
   * Lets a failing thread leave the barrier. It counts as arrived, opens the barrier if it was the
   * last one needed, then lowers userCount so later barriers wait for one fewer. With userCount 3
   * and two threads waiting, this brings the count to 3, wakes both waiters and leaves userCount
   * at 2.
   */
  public void syncPointFatalError () {
    synchronized (userSyncLock) {
      if (gEnableSyncPoint == true) {
        userSyncCount++;
        if ( userSyncCount >= userCount ) {
          userSyncLock.notifyAll();
          userSyncCount = 0;
        }
        userCount--;
      }
    }
  }
  
}
