package com.ibm.team.performance.rpp.base.base;

import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rpp.base.utils.SharedLogWriter;
import com.ibm.team.performance.rpp.base.utils.StringUtils;
import com.ibm.team.performance.rpp.base.utils.SysoutProgressMonitor;
import com.ibm.team.performance.rpp.base.utils.TimingUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 
 * Subclasses of this abstract class represent a single interaction with the server.
 * Normally these tasks are managed by task sequences (which see).
 *
 * These classes represent a single task in the workload.
 *
 */
public abstract class BaseTask {

	/**
	 * The interface for reporting statistics from within Run-time (mode=user),<BR>
	 * normally used for currently-active-transaction stuff under RPT.
	 */
	public interface RunTimeStatisticsListener {

		/**
		 * Set a statistic
		 */
		boolean setStat(String identifier, StatisticsType type, long value);

		/**
		 * Start or stop a transaction with the specified ID
		 */
		boolean transaction(String transactionID, boolean start);

	}

	/**
	 * The interface for controlling a class with regard to being suppressed from the run-time report.
	 * This normally applies to initialization-type tasks, and is added to those classes to disable RPT.
	 */
	public interface RunTimeStatisticsSuppress {

	}
	/**
	 * In exec(), counts are sent as SCALAR with value 1, and durations as RANGE in milliseconds.
	 */
	public enum StatisticsType {
		STRUCTURE, RANGE, SCALAR
	}
	protected static StringUtils su = StringUtils.factory();
	/**
	 * Progress monitor that collects debugging output; set when DEBUG_API is enabled.
	 */
	protected SysoutProgressMonitor m_monitor = null;
	/**
	 * Each running task gets an assigned logging level.  TESTING purposes only,
	 * to dump selected lines of output (as opposed to just turning on deep trace)
	 */
	private LogLevel logLevel;

	/**
	 * Accumulates the messages written through logAppend()
	 */
	public StringBuffer logBuffer;

	/**
	 * This tells the method left behind by run() if there was an exception
	 */
	public boolean reportingException = false;

	/**
	 * This is the task's simple class name (for logging).
	 */
	public String taskName;
	protected String userID;

	protected BaseUserState baseUserState;
	protected int overrideSleep; // usually set to -1, but a command-line processor can set this to bail out from the normal waiting period between tasks
	
    /**
     * This is the number of retries for an entry
     */
    protected int tries = 1;
    public static final int MAX_TRIES = 2;
    public static final int RETRY_WAIT=60; // wait about a minute before retrying
    
	/**
	 * These are static, so initStats() runs its one-time setup once for all tasks, not once per
	 * task.
	 */
	private static Boolean initLock=false;
	private static Boolean initializedFlag=false;
	
	  /* ========================================================================================
	   * Instrumentation for Statistics Collector 
	   * 
	   * Its purpose is to let the invoking entity (the stats collector) get run-time stats
	   * out of the framework code.  Such things as errors, element counts, etc are all of
	   * interest here.  Tasks that implement RunTimeStatisticsSuppress do not have their
	   * statistics sent to the listener.
	   * ========================================================================================
	   */

	/**
	 * the target classes to send the stats to
	 */
	private RunTimeStatisticsListener statisticsListener = null;
	
	/**
	 * When false, exec() skips the attempted, completed and timing stats, but exception stats are
	 * still sent.
	 */
	protected Boolean keepStats = true;

	/**
	 * This map is here to be able to map thread IDs to the task being run on that thread,
	 * especially for log output when a particular method cannot do this on its own.
	 * Note that we cannot keep a static reference to a thread (eg: Thread.currentThread() result)
	 * as it won't be recycled.
	 * The storage backing this is:
	 * *  ThreadID-->Task
	 */
	protected static ConcurrentHashMap<Long,BaseTask> threadTaskMap = new ConcurrentHashMap<Long, BaseTask>();

	
	/**
	 * The general user model uses constructors, like a Task system---we also specify options
	 * through the configuration (eg: debug or not).
	 */
	public BaseTask() {
		logBuffer = new StringBuffer();

		/*
		 * Enabling debugging pumps a lot of useful data into the statistics.
		 */
		try {
			// Any exception while reading DEBUG_API leaves the monitor null.
			m_monitor = (Configuration.getBoolean("DEBUG_API")) ? new SysoutProgressMonitor() : null;
		} catch (Exception e) {

		} // otherwise just use null as the default
		// Each task starts at the global level; enableDebugging() can replace it afterwards.
		logLevel =  Configuration.TaskLogLevel;
		this.overrideSleep=-1;
		keepStats = true;
	}
	
	
	public void setUserState(BaseUserState userState) throws Exception {
		this.userID=userState.userID;
		this.baseUserState=userState;
		// This links the user state back to this task. It also sets taskName, which exec() uses in
		// stat keys, so it must be called before exec().
		userState.currentTest=this;
		this.taskName = this.getClass().getSimpleName();
		

	}
	
	public BaseUserState getUserState() {
		return baseUserState;
	}
	
	/**
	 * Get the very task being executed (by this particular thread).
	 * Will return null if no task is being executed on this thread.
	 */
	public static BaseTask getTask() {
		long threadId=new Long(Thread.currentThread().getId());
		BaseTask task=threadTaskMap.get(threadId);
		return task;
	}
	
	
	public void setSleepOverride(int pause) {
		this.overrideSleep=pause;
	}

	/**
	 * For user logging etc for shared resource processing, set this here.
	 * The caller should follow this immediately with a call to 'initStats()'
	 * to take advantage of these self-same settings (which are not normally set
	 * up until user initialization time).
	 */
	public void enableDebugging(LogLevel level, boolean monitor) {
		this.logLevel = level;
		m_monitor = (monitor) ? new SysoutProgressMonitor() : null;
	}
	
	/**
	 * Run this task (which is defined in derived classes) 
	 * @throws Exception 
	 */
    protected String run(String[] args) throws Exception {return null;};

    /**
     * This can be called to add additional functionality at the start of a task.
     * For instance for metric generation.
     * @throws Exception 
     */
    protected void taskPreCallback() throws Exception {
    	
    }
    /**
     * This can be called to add additional functionality at the end of a task.
     * For instance for metric generation.
     * @throws Exception 
     */
    protected void taskPostCallback() throws Exception {
    	
    }
    /**
     * This is called when run() throws; the registered exception handlers get a chance to deal with it.
     * If none of them handles it, the exception is rethrown.
     * @throws Exception 
     */
    protected void taskExceptionCallback(Exception e) throws Exception {
        // we have to make sure an exception handler exists
        IBaseCallbackHandler handler;
        Boolean done = false;
        // With a null or empty handler list, the original exception is rethrown unchanged.
        ArrayList <IBaseCallbackHandler> handlers = baseUserState.getExceptionHandlers();
        // just like with task handlers, we might have multiple callbacks-- but they have to execute 
        // before moving on
        if (handlers != null) {
            for (int i=0; i<handlers.size(); i++) {
                handler = (IBaseCallbackHandler)handlers.get(i);
                try {
                    // Every handler is called. If one throws, its exception replaces e for the
                    // handlers after it and for the final rethrow.
                    handler.callback(this, new Object[] {e});
                    done = true;
                } catch (Exception msg) {
                    e=msg;
                }
            }
        } 
        // The exception is swallowed if at least one handler returned normally, even when a later
        // one threw.
        if (!done) {
            throw e;
        }
    }

    /**
     * Invoke all handlers registered under the given name.
     * @throws Exception 
     */
    protected void taskHandlerCallback(String name, Object[] info) throws Exception {
        IBaseCallbackHandler handler;
        ArrayList <IBaseCallbackHandler> handlers = baseUserState.getHandlers(name);
        // it is OK to not have any handlers registered (but then nothing is processed)
        if (handlers != null) {
            for (int i=0; i<handlers.size(); i++) {
                handler = (IBaseCallbackHandler)handlers.get(i);
                handler.callback(this, info);
            }        
        }
    }
    
    
    /**
     * An extra task method that does a status check and sleeps a bunch.
     * This also updates the attempted, completed and exception counts. So watch out!
     * @throws Exception
     */
    public final void exec(String [] args) throws Exception {
    	boolean done = false;
    	boolean completed = false;
        tries = 1;
    	// after, sleepTime, deltaTime and avgTime are all in seconds; taskRateTargetTime is in
    	// minutes.
    	double after=0d, avgTime=0d, sleepTime=0d, deltaTime=0d;
    	String taskRateFailureNotice = null;
    	
    	long threadId=new Long(Thread.currentThread().getId());
    	long now = System.currentTimeMillis();
    	// The previous thread task and monitor are kept so the finally block can restore them;
    	// this lets exec() calls nest.
    	BaseTask oldtask = threadTaskMap.get(threadId);
    	IProgressMonitor oldMonitor = this.baseUserState.getMonitor();
    	LogLevel taskRateLevel = LogLevel.FINEST;
    	// Rate control needs all three: a task that is not suppressed, no sleep override (-1), and
    	// a positive target.
    	Boolean useTaskRates=!(this instanceof RunTimeStatisticsSuppress) && (overrideSleep==-1) && (baseUserState.taskRateTargetTime>0);

    	// Once taskRateEndTime has passed, the remaining operations run without pacing.
    	if ((baseUserState.taskRateEndTime>0) && (now>=baseUserState.taskRateEndTime)) {
    		useTaskRates = false;
    		infoLog(taskRateLevel,"Past loop time out, disabling rate control to finish up");
    	}
    	this.baseUserState.setMonitor(m_monitor);
    	// Registering here lets taskInfoLog() and getTask(), called from deep inside run(), find
    	// this task.
    	threadTaskMap.put(threadId, this);

		infoLog((overrideSleep==0) ? LogLevel.FINER : LogLevel.FINE,"Task: "+taskName);

		// get think time
		if (!useTaskRates) {
			sleep();
		} else {
	    	/*
	    	 * see if we are below our target time, and sleep ourselves until we get there.
	    	 */
	       	if (baseUserState.taskRateOpCount!=0) {
	    		// For example, 600000 ms since taskRateStartTime over 5 operations gives 120
	    		// seconds per op. With a 2-minute target, deltaTime = 240 - 120 = 120 seconds.
	    		avgTime = ((double)(now-baseUserState.taskRateStartTime))/1000.0/baseUserState.taskRateOpCount; // make it a double
	    		deltaTime = baseUserState.taskRateTargetTime*2.0*60.0 - avgTime; // we multiply be 2 because we know we are also sleeping to start off with
	    		
	    	} else {
	    		// For the first operation, a 2-minute target gives a deltaTime of 120 seconds.
	    		deltaTime = baseUserState.taskRateTargetTime*60.0; // normally if this is first time we don't worry about scaling it
	    	}
	    	infoLog(taskRateLevel,"avgTime="+avgTime+" deltaTime="+deltaTime+" task count="+baseUserState.taskRateOpCount+" target="+baseUserState.taskRateTargetTime);
	    	
	    	// make a random deviation from reported thinking time, otherwise the threads are going to clump together and see vulture cycles on the server.
	    	if (deltaTime>0) {
	    		// we are going too fast.  Slow it down
	    		
	    		// reset the failure tracking
	    		baseUserState.taskRateFailureCount=0;
	    		baseUserState.taskRateStartedFailing=0;
	    		

                baseUserState.randomizer();
	    		// The sleep before and the sleep after together add up to deltaTime. For example,
	    		// a delta of 120 and a random value of 0.25 give 30 seconds before and 90 after.
	    		sleepTime = baseUserState.taskRateRandomizer.nextDouble()*deltaTime; // first sleep is a random part of the delta
	    		
	    		// the remainder is slept after the task runs
	    		after = deltaTime-sleepTime;
	    		if (sleepTime>0) {
					// sleepTime and avgTime are in seconds, so they are divided by 60 to show
					// minutes.
					infoLog(taskRateLevel,"(Before) Sleeping "+su.smallFmt.format(sleepTime/60.0)+" minutes to "+
							  	 			"increase avgTime from "+su.smallFmt.format(avgTime/60.0)+
							  	 			" to be closer to "+su.smallFmt.format(baseUserState.taskRateTargetTime)+" minutes per operation");

	    			sleepSeconds(sleepTime);
	    		}
	    	} else if (deltaTime<0) {
	    		// we are going to slow.  This means we can't really do anything.  Just let it rip.  If it keeps
	    		// happening too long then fail
	    		baseUserState.taskRateFailureCount++;
	    		infoLog(taskRateLevel,"Delta time going negative: "+deltaTime+" "+baseUserState.taskRateFailureCount+" times in a row");
	    		// A value of 0 means no slow streak is being timed. It is set back to 0 whenever
	    		// delta turns positive or a TaskRateException is raised.
	    		if (baseUserState.taskRateStartedFailing==0) {
	    			// start the timer
	    			baseUserState.taskRateStartedFailing = now;
	    		} else {
	    			// if negative operation rate lasts too long then fail this task
	    	    	long duration=(now-baseUserState.taskRateStartedFailing), max=(baseUserState.taskRateFailureMaxMins*60*1000);
					if ((duration)>(max)) {
		    	   		int failures=baseUserState.taskRateFailureCount;
		    			// The notice is only recorded here. The task still runs and is counted,
		    			// and the exception is raised after run() returns.
		    			taskRateFailureNotice = "TaskRate falling behind target ("+baseUserState.taskRateTargetTime+") mins-per-op for more than "+baseUserState.taskRateFailureMaxMins+" minutes doing "+failures+" operations with an average rate of "+ su.smallFmt.format(avgTime/60.0)+ " mins per op";
	    			} else {
	    				infoLog(taskRateLevel,"Negative duration: "+duration+" Max: "+max);
	    			}
	    		}
	    	}
		}

		try {
			if (keepStats)
				setStat("Attempted Tasks/"+taskName+"Task", StatisticsType.SCALAR, 1);
			/*
			 * Need some time periods for processing
			 */
			long start = 0, end=0;
			String result = null;

			taskPreCallback();
			// The loop keeps no count of its own. It ends only when run() returns or an exception
			// handler throws. If a handler returns normally, run() is called again.
			while (!done) {
		        try {
					// call to run 
					start = System.currentTimeMillis();
					result = run(args);
		        	done = true;
		        	completed = true;
		        } catch (Exception e) {
		            // let the registered exception handlers deal with it; if none does,
		            // the exception is rethrown
		            taskExceptionCallback(e);
		        }
			}

			// start is reset on each attempt, so the RANGE stat covers only the last, successful
			// run() call.
			end = System.currentTimeMillis();
			if (useTaskRates) {
				// The count goes up only after run() succeeds, so failed operations do not lower
				// avgTime.
				baseUserState.taskRateOpCount++;
			}
			
	
			if (keepStats) {
				setStat("Completed Tasks/"+taskName+"Task", StatisticsType.SCALAR, 1);
				setStat("Task/"+taskName+"Task", StatisticsType.RANGE, end - start);
				
				/*
				 * Timing utilization, guarded by synchronization lock
				 */
				if (TimingUtil.initialized()&& TimingUtil.isEnabled()) {
					// Shutdown, Think and any name containing "Setup" are left out of timing.
					if (!(taskName.equals("Shutdown") || taskName.contains("Setup") || taskName.equals("Think"))) { // not counting these calls right now
						synchronized(this){
							TimingUtil.updateStat(this.taskName, end - start);
							long currentTime = System.currentTimeMillis();
							// Once more than the interval has passed since the placeholder, the
							// stats are written and the placeholder is reset.
							if(currentTime - TimingUtil.getPlaceholder() > TimingUtil.getInterval()){ //printing timing stats
															
								TimingUtil.printStatsToFile();
								TimingUtil.updatePlaceholder(); 
							}
						}
					}
				}
				
			}
			
			if(result != null)
				infoLog(LogLevel.FINE,"Result: "+result);
			// The failure tracking is reset before throwing, so the next operation starts a fresh
			// streak. The throw is caught below and counted as an exception.
			if (taskRateFailureNotice!=null) {
				baseUserState.taskRateFailureCount = 0;
				baseUserState.taskRateStartedFailing = 0; // restart the failure tracking
				throw new TaskRateException(taskRateFailureNotice);
			}
		
		} catch (Throwable e) {
			
			completed = true;
			infoLog(LogLevel.ALWAYS,"Exception during Task(" + taskName + "): " + e.getClass().getSimpleName() + ", Message: " + SharedLogWriter.stackTrace(e));
		
			/*
			 * Here we simply increment the exception count.  If we have too many of them we stop this user.
			 */
			baseUserState.taskExceptionCount++;
			Integer maxExceptions=Configuration.getInteger("SEQ_RUN_MAX_EXCEPTIONS");
			// A value of 0 or less disables the limit. A value of N stops the user on the (N+1)th
			// exception.
			if (maxExceptions>0) {
				if (baseUserState.taskExceptionCount>maxExceptions) {
					baseUserState.fatalError=true;
					infoLog(LogLevel.ALWAYS,"Stopping user, maximum allowed exceptions exceeded ("+maxExceptions+")");
				}
			}
			setStat("Exceptions by Task/"+taskName+"Task", StatisticsType.SCALAR, 1);
			setStat("Exceptions by Type/" + e.getClass().getSimpleName(), StatisticsType.SCALAR, 1);
			/*
			 * Exceptions are passed on to the higher level code; other throwables are wrapped and treated as fatal.
			 */
			reportingException = true;
			// Exceptions pass through unchanged. Other throwables are wrapped and mark the user as
			// fatal.
			if (e instanceof Exception)
				throw (Exception) e;
			else {
				infoLog(LogLevel.ALWAYS,"ERROR: "+e.getMessage());
				baseUserState.fatalError = true;
				throw new Exception(e);
			}
			
		} finally {
			baseUserState.taskLastCompleted = System.currentTimeMillis();
			                              
			/*
			 * task callback
			 */
			taskPostCallback();
			// general BaseTask resets
			if (baseUserState.fatalError) {
				// Shutdown runs before the thread map is restored, so shutdown handlers still see
				// this task as current.
				try {
					this.shutdown();
				} catch (Exception e) {
					infoLog(LogLevel.ALWAYS, "Error shutting down thread after fatal error: \n"+e.getMessage()+"\n");
				}
			}
    	 	// Restoring instead of always removing keeps an outer task visible after a nested
    	 	// exec().
    	 	if (oldtask!=null) {
    	 		threadTaskMap.put(threadId, oldtask);		// restore the task in case the sequencer wants to see it
    	 	} else {
    	 		threadTaskMap.remove(threadId);
    	 	}
    	 	this.baseUserState.setMonitor(oldMonitor); // restore the monitor too, in case the sequence wants to use it
			if (!completed) {
				infoLog(LogLevel.ALWAYS,"NOT COMPLETED SOMEHOW");
			}
			if (baseUserState.taskDelay_secs>0)
				infoLog(LogLevel.FINER, "endTask: "+taskName);

			// retrieve log messages for debugging if monitor is set
			if (m_monitor!=null) {
				// With the monitor on, infoLog() output goes to the monitor, and it is copied into
				// logBuffer only here.
				StringBuffer buff = m_monitor.getBuffer();
				if (buff.length()>0) {
					logAppend(buff.toString());
				}
			}
		}
		
		// This is reached only on a normal return; an exception skips the trailing sleep.
		if (useTaskRates) {
			if (after>0) {
				// after is in seconds.
				infoLog(taskRateLevel,"(After) Sleeping "+su.smallFmt.format(after)+" seconds to "+
									  	 			" increase avgTime from "+su.smallFmt.format(avgTime+sleepTime/baseUserState.taskRateOpCount)+
									  	 			" to be closer to "+su.smallFmt.format(baseUserState.taskRateTargetTime)+" min");
				sleepSeconds(after);
			}
		}
		
    }
    
    
    /**
     * Shutdown the initialized items for this specific thread.
     * Runs the shutdown handlers, releases the platform user slot and, when the
     * last platform user is gone, writes the final reports.
     * @throws Exception
     */
    
    public void shutdown() throws Exception {
        // The inner synchronized on the same lock simply re-enters it, because Java monitors are
        // reentrant.
        synchronized(BaseUserState.platformUserLock) {
        	
        	/*
        	 * shutdown handlers
        	 */
            IBaseCallbackHandler handler;
            ArrayList <IBaseCallbackHandler> handlers = baseUserState.getShutdownHandlers();
            // just like with task handlers, we might have multiple callbacks-- but they have to execute 
            // before moving on
            if (handlers != null) {
                for (int i=0; i<handlers.size(); i++) {
                    handler = (IBaseCallbackHandler)handlers.get(i);
                    handler.callback(this, null);
                }
            } 

        	
			// Clearing platformSetup keeps a second shutdown() of the same user from decrementing
			// the count again.
			if (baseUserState.platformSetup) {
        	   	synchronized(BaseUserState.platformUserLock) {
        	   		BaseUserState.platformUsers--;
        	   		baseUserState.platformSetup = false;
        	   	}
            }

            /*
             * This is no longer setup
             */
            baseUserState.setup = false;
            
        	infoLog(LogLevel.FINE, "After shutdown, platform users left: "+BaseUserState.getPlatformUsers());

        /*
         * Finally, if we are the last user, then write the final stats and stop the thread monitoring.
         */
        	if (BaseUserState.getPlatformUsers() <= 0) {
            	infoLog(LogLevel.ALWAYS, "Final shutdown detected, writing final reports");
            	printStats();

                MonitorThreads.checkThreadEnabled=false;
            }
            BaseUserState.unregisterTestUser(baseUserState.userID);

        }

    }
    
    
	protected void taskShutdownCallback() throws Exception {
		
	}

	
	/**
	 * Process an incoming Exception to see if it is something that we can blow by and continue so to speak, or
	 * if this warrants an exit of the entire test thread
	 */
	public boolean fatalErrorClass(Exception e) {
	
		return false;
		
	}	

	/**
	 * Sleep for the normal amount of time between tasks
	 */
	public void sleep() {
        // An override of 0 skips the sleep; -1 means use the user's taskDelay_secs.
        sleepSeconds(overrideSleep!=-1 ? overrideSleep : baseUserState.taskDelay_secs);
    }

    
    /**
     * Log info
     *
     * @param msg
     */
    public void infoLog(LogLevel mesgLevel, String msg) {
        /*
        * Only if they have asked for it
        */
        if (mesgLevel.ordinal()>=logLevel.ordinal()) {
            if (msg==null) {
                return;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd,HH:mm:ss,SSS");
            String dateString = sdf.format(new Date());
        	// The sequence class name is added only for ratio-based users.
        	String sn = (baseUserState.ratioBased) ? ( (baseUserState.sequence != null) ? "("+baseUserState.sequence.getClass().getSimpleName()+")" : "") : "";
            if (baseUserState.taskThreadName!=null) {
            	msg=dateString+" ["+baseUserState.taskThreadName+"] "+msg;
            } else {
            	msg = dateString+" ["+baseUserState.userID+sn+"] "+msg;
            }
            // When a monitor is set, the message is not appended to logBuffer here.
            if (m_monitor != null) {
                // putting logging output into the job monitor console
                m_monitor.subTask(msg);
            } else {
                logAppend(msg);
            }
        }
    }

    protected String reportedName() {
        String sn = (baseUserState.ratioBased) ? ( (baseUserState.sequence != null) ? "("+baseUserState.sequence.getClass().getSimpleName()+")" : "") : "";
        if (baseUserState.taskThreadName!=null) {
        	return baseUserState.taskThreadName;
        } else {
        	return baseUserState.userID+sn;
        }
    }
    
    /**
     * Log using the same method as infoLog(), but this is to get log output from anything within the JVM (especially deep inside the HTTP
     * code, or whatever module needs to get some debugging output).  NOTE:  This is NOT under the sequencer control 
     * (intentionally so) and therefore can initialize itself more aggressively---eg: direct access to Configuration
     *
     * @param msg
     */
    public static void taskInfoLog(LogLevel mesgLevel, String msg) {
    	// first get the current user running in this thread
        long threadID = new Long(Thread.currentThread().getId());
    	// A task registered on this thread applies its own level and prefix. Otherwise the global
    	// level applies and the message is written raw.
    	BaseTask task = threadTaskMap.get(threadID);
    	if (task!=null) {
    		// then log this info through the task, which applies its own level
    		task.infoLog(mesgLevel, msg);
    		
    	} else if (mesgLevel.ordinal()>=Configuration.TaskLogLevel.ordinal()){
    		SharedLogWriter.output(msg);
    	}
    	
    }
 
    /**
     * return true if you are about to log something with the given level.  Otherwise do
     * nothing.
     */
    public static boolean infoLogEnabled(LogLevel mesgLevel) {
    	if (mesgLevel.ordinal()>=Configuration.TaskLogLevel.ordinal()){
    		return true;
    	} else {
    		return false;
    	}
    }
    


  	/**
      * Just output the info in the given log as-is.  Note that when the debug monitor is on this buffer
      * is filled with the contents of the progress monitor output.  Otherwise it is just the messages that
      * are give to this method.
      * @param msg
      */
     public void logAppend(String msg) {
         // Each message is both kept in this task's buffer and written to the shared log.
         logBuffer.append(msg + "\n");
         SharedLogWriter.output(msg);
     }
     
     /**
      * Save an object for later retrieval.  Not future safe of course, but since this is
      * run-time data to begin with (like connections or streams), the persistence which would
      * happen anyway (for the interruption of a run) would be due to bashed connections anyway
      * and you have to reset the state at that point.
      * @param key
      * @param value
      */
      public void storeRunResult(String key, Object value) {
     	
     	 // baseUserState.sequence must be non-null. With no driver, stores are dropped and
     	 // retrievals return null.
     	 if (baseUserState.sequence.driver != null) {
      		 ConcurrentHashMap <String,Object> map = baseUserState.sequence.driver.runResults;
      		 map.put(key, value);
     	 } 
     	 
      }

      /**
       * Retrieve an object defined by the given key
       * @param key
       */
       public Object retrieveRunResult(String key) {
     	 if (baseUserState.sequence.driver != null) {
      		 ConcurrentHashMap <String,Object> map = baseUserState.sequence.driver.runResults;
      		 return map.get(key);
     	 } else {
     		 return null;
     	 }
       }
 
    /**
     * Sleep for the specified number of seconds
     */
    public static void sleepSeconds(int sleepsec) {
        sleep(sleepsec * 1000);
    }
    
    /**
     * Sleep for the specified number of seconds
     */
    public static void sleepSeconds(double sleepsec) {
        // Fractions below a millisecond are cut off; for example, 1.2345 seconds becomes 1234 ms.
        sleep((long)(sleepsec * 1000));
    }

    
    public static void sleep(long l) {
        try {
            // Zero or negative values do not sleep. An interrupt ends the sleep early, and the
            // thread's interrupt flag is left cleared.
            if (l>0)
                Thread.sleep(l);
        } catch (InterruptedException e) {
        }
    }
    
    
    
    /**
     * Get the contents of an HTTP connection through the user's HttpClient handler.
     * 
     * Throws Exceptions freely since callers have their own ideas about handling the stuff which gets thrown
     */
    
    protected String httpGet(String target, String query) throws IOException
    {
        String sResponse = null;
        IHttpClientHandler client = baseUserState.getHttpClientHandler();
       
        if (client == null)
        	throw new IOException("BaseTask subclass needs to provide HttpClient handler");
        // The client is told the current task before each request.
        client.setCurrentTask(this);
        sResponse = client.httpGet(target, query);
    	
        return sResponse;
    }
    protected void httpPost(String target, String query) throws IOException
    {
        IHttpClientHandler client = baseUserState.getHttpClientHandler();
       
        if (client == null)
        	throw new IOException("BaseTask subclass needs to provide HttpClient handler");
        client.setCurrentTask(this);
        client.httpPost(target, query);
    	
    }
    
 	/**
	 * Initialize metrics collection once. Task timing is only enabled if STATS_TRANSACTIONS is set.
	 * @throws Exception
	 */
	public void initStats() throws Exception {
		/* 
		 * If still not done, then go ahead add it
		 */
		if (!initializedFlag) {
			// The first check avoids locking after setup. The second check, made under the lock,
			// lets only one thread run the setup.
			synchronized (initLock) {
				if (!initializedFlag) {
					if (Configuration.getBoolean("STATS_TRANSACTIONS")) {
				        infoLog(LogLevel.FINE, TimingUtil.initialize());
				        TimingUtil.setEnabled(true);
					}
			    	// Only handlers on this task's own user state are invoked, and only on the
			    	// first initStats() call.
			    	taskHandlerCallback("STATS_INIT_HANDLERS", null);
			    	initializedFlag = true;
			    	
				}
			}
		}		
	}
	


    /**
     * Print out the timing stats and invoke the stats print handlers.
     */
    protected void printStats() throws Exception {
		if (TimingUtil.initialized()&& TimingUtil.isEnabled()) {
			String timingOutput = TimingUtil.printStats();
			TimingUtil.printStatsToFile();
			TimingUtil.updatePlaceholder();
	        infoLog(LogLevel.ALWAYS, "Printing Task Timing Metrics:\n"+timingOutput);
		}
		taskHandlerCallback("STATS_PRINT_HANDLERS", null);
    
    }

    /**
     * This call allows you to specify a class which implements the RunTimeStatisticsListener interface
     * and will report the stats from any call to setStat() and transaction(). The primary
     * target of this is RPT, but anything that can implement those two methods can be a target.
     * @param statisticsListener
     */
    public void setStatisticsListener(RunTimeStatisticsListener statisticsListener){
    	this.statisticsListener = statisticsListener;
    }
    	
    public RunTimeStatisticsListener getStatisticsListener() {
    	return statisticsListener;
    }
    
	/**
	 * This is a bridge to RPT.  This is called by a Java Method Callout
	 * @param id String
	 * @param type StatisticsType
	 * @param value long
	 * @return boolean
	 */
	public boolean setStat(String id, StatisticsType type, long value) {
		infoLog(LogLevel.FINEST,"setStat "+id+","+type.toString()+","+value);
		
		// Suppressed tasks report nothing through setStat(), but transaction() still forwards
		// them.
		if (statisticsListener != null && !(this instanceof RunTimeStatisticsSuppress)) // don't send these along for jobs, seems to keep the data cleaner
			return statisticsListener.setStat(id, type, value);
		else
			return true;
	}

	/**
	 * This is a bridge to RPT.  This is called by a Java Method Callout
	 * @param transactionID String
	 * @param start boolean
	 * @return boolean
	 */
	public boolean transaction(String transactionID, boolean start) {
		infoLog(LogLevel.FINER,"transaction: "+transactionID+","+(start ? "start" : "stop"));
		if (statisticsListener != null)
			return statisticsListener.transaction(transactionID, start);
		else
			return true;
	}
 


	public IProgressMonitor getMonitor() {
		return m_monitor;
	}


	protected boolean runningUnderRPT() {
		if (statisticsListener!=null)
			return true;
		else
			return false;
	}

}
