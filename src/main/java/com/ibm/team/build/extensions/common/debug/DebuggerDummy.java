/*
 * Implements IDebugger with no behaviour. Every getter returns a fixed null, false or 0, and every
 * setter, init and log call returns at once, except getDbg, which hands back the debugger it was
 * given, and init(), which returns this. There are no fields, so nothing set on an instance is
 * ever read back, and calls need no particular order. It can stand wherever an IDebugger is
 * required when logging should stay silent, since each isX check reports false and each log call
 * writes nothing.
 */
package com.ibm.team.build.extensions.common.debug;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A dummy class that can be used as an instance of an {@linkplain IDebugger}.
 *  
 */

public class DebuggerDummy implements IDebugger
{

  //===========================================================================
  // Debugger object specific get/set methods
  
  /**
   * {@inheritDoc}
   */
  @Override
  public IDebugger getDbg(IDebugger dbg, Class<?> clazz)
  {
    // Returns the caller's debugger unchanged rather than a new one, so the class argument has no
    // effect; a null dbg comes back as null.
    return dbg;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IDebugger getDbg(IDebugger dbg, Method method)
  {
    // The method argument is ignored; this is the same pass-through as the class overload.
    return dbg;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IDebugger getDbg(IDebugger dbg, Field field)
  {
    // The field argument is ignored; the result is always the dbg argument itself.
    return dbg;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IDebugger init()
  {
    // Returns this same instance, so chained init() calls keep the no-op debugger.
    return this;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void init(IDebugClass dc)
  {

  }

  
  //===========================================================================
  // Class specific get/set methods

  /**
   * {@inheritDoc}
   */
  @Override
  public Class<?> getClazz()
  {
    // Returns null, not the class given to setClazz, since setClazz stores nothing; callers must
    // handle a null class.
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setClazz(Class<?> clazz)
  {
    // The value is dropped, as there is no field to hold it.
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getClassName()
  {
    // Always null, even after setClassName.
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setClassName(String className)
  {
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getGroupName()
  {
    // Null group name; a caller building a label from it must handle null.
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setGroupName(String groupName)
  {
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isGroup()
  {
    // False, so this debugger never presents itself as a group instance.
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setGroup(boolean group)
  {
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isUtility()
  {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setUtility(boolean utility)
  {
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getClassVersion()
  {
    // Version 0 whatever setClassVersion was given.
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setClassVersion(int classVersion)
  {
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override 
  public int getGroupVersion()
  {
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override 
  public void setGroupVersion(int groupVersion)
  {
    return;
  }

  
  //===========================================================================
  // Logging methods

  /**
   * {@inheritDoc}
   */
  @Override
  public void log(String msg)
  {
    // The message is discarded without output. The same holds for every log and logMsg overload,
    // including those taking a Throwable, which is neither printed nor rethrown.
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void log(String msg, int msgLevel)
  {
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void log(Throwable t)
  {
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void log(Throwable t, int msgLevel)
  {
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void log(String msg, Throwable t)
  {
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void log(String msg, Throwable t, int msgLevel)
  {
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void logMsg(String s)
  {
    // logMsg writes nothing either, unlike DebuggerLogMsg, which prints to System.out.
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void logMsg(String s, int level)
  {
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void logMsg(Throwable t)
  {
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void logMsg(Throwable t, int level)
  {
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void logMsg(String s, Throwable t)
  {
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void logMsg(String s, Throwable t, int level)
  {
    return;
  }

  
  //===========================================================================
  // Logging levels and actual logger methods

  /**
   * Converts the orignal (externally defined) integer log level to the format used internally.
   * 
   * @param level Original (externally defined) integer log level
   * @return Internally used integer log level
   */
  @Override
  public int toFormatLevel(int level)
  {
    // Maps every level to 0; for example, 400 and 650 both become 0, so no level can be told apart
    // after conversion.
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getFatalLevel()
  {
    // All the level getters return 0 alike, so fatal and trace share one value.
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getErrorLevel()
  {
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getWarnLevel()
  {
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getInfoLevel()
  {
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getDebugLevel()
  {
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getTraceLevel()
  {
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getItemsLevel()
  {
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getFlowLevel()
  {
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getLogLevel()
  {
    // A log level of 0 means a DebuggerLogMsg built on this debugger prints a leveled message only
    // when the level is 0 or below; for level 400 the test 0 >= 400 fails.
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IDebugLogger getLogger()
  {
    // No logger is returned, and setLogger does not change that, so code calling getLogger() must
    // check for null before use.
    return null;
  }

  
  //===========================================================================
  // Debugger & logging states

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isOn()
  {
    // Reports off; with isDebugOn also false, checks gated on either one skip their work.
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isDebugOn()
  {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isTimerOn()
  {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isMulti()
  {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isTimer()
  {
    return false;
  }

  
  //===========================================================================
  // Basic logging levels

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isFatal()
  {
    // Each level check answers false, so guarded log statements never build their message.
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isError()
  {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isWarn()
  {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isInfo()
  {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isFlow()
  {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isDebug()
  {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isTrace()
  {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isItems()
  {
    return false;
  }

  
  //===========================================================================
  // Runtime settings: State and log levels

  /**
   * {@inheritDoc}
   */
  @Override
  public void setDebugOn(boolean debugOn)
  {
    // Ignored: isDebugOn stays false after setDebugOn(true).
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setTimerOn(boolean timerOn)
  {
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setMulti(boolean multi)
  {
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setTimer(boolean timer)
  {
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setFatal(boolean fatal)
  {
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setError(boolean error)
  {
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setWarn(boolean warn)
  {
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setInfo(boolean info)
  {
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setFlow(boolean flow)
  {
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setDebug(boolean debug)
  {
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setTrace(boolean trace)
  {
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setItems(boolean items)
  {
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setLogLevel(int logLevel)
  {
    // The log level stays 0 whatever value is passed.
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setLogger(IDebugLogger logger)
  {
    // The logger is dropped, so getLogger still returns null afterwards.
    return;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setLogMsg(IDebugLogMsg logMsg)
  {
    // The message writer is discarded as well, so nothing set here reaches logMsg.
    return;
  }

}
