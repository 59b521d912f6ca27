package com.ibm.team.build.extensions.common.debug;

import com.ibm.team.build.extensions.common.nls.Messages;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.repository.common.util.NLS;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;

/**
 * A debugger whose log levels are taken from environment variables or system properties. If none of these are set
 * and the Log4j configuration defines the debug logger, log messages are routed through the
 * {@link Log Apache logging facade} (Apache Commons Logging (ACL)); otherwise they go to System.out.<br><br>
 * 
 * <b>Note</b>: The levels can also be changed by calling the set methods directly for a given level.
 * 
 */

public class DebuggerJoint extends AbstractDebuggerCom
{
  // Debug levels
  public boolean fatal = false;
  public boolean error = false;
  public boolean warn = false;
  public boolean info = false;
  public boolean flow = false;
  public boolean debug = false;
  public boolean trace = false; 
  public boolean items = false;

  /**
   * Set at most once, by the static block below; stays false whenever Log4j core is not in use or
   * the configuration has no logger with exactly the debug class name.
   */
  private static boolean configAvailable = false;

  static
  {
    try
    {
      // Any failure here, including the cast when the context is not a Log4j core LoggerContext,
      // is swallowed and leaves configAvailable false.
      Configuration config = ((LoggerContext) LogManager.getContext(false)).getConfiguration();
      if (config != null)
      {
        // getLoggers() holds only explicitly configured loggers keyed by exact name, so a name
        // covered only by the root or a parent logger does not count.
        LoggerConfig loggerConfig = config.getLoggers().get("com.ibm.team.build.extensions.common.debug.Debug");
        if (loggerConfig != null)
        {
          configAvailable = true;
        }
      }
    }
    catch (Exception e)
    {
      // Ignore
    }
  }

  
  /**
   * One-time initialization of the object that implements the {@linkplain IDebugger} interface. The levels are read
   * from environment variables, falling back to system properties. If none is set and the Log4j configuration
   * defines the debug logger, Apache Commons Logging is used through {@linkplain Log}.
   */
  public DebuggerJoint()
  {
    try 
    {
      // For each level on its own, an environment variable wins over the system property, so one
      // level can come from the environment and another from a property.
      String fatal = System.getenv("TEAM_BUILD_EXTENSIONS_DEBUG_FATAL");
      String error = System.getenv("TEAM_BUILD_EXTENSIONS_DEBUG_ERROR");
      String warn  = System.getenv("TEAM_BUILD_EXTENSIONS_DEBUG_WARN");
      String info  = System.getenv("TEAM_BUILD_EXTENSIONS_DEBUG_INFO");
      String flow = System.getenv("TEAM_BUILD_EXTENSIONS_DEBUG_FLOW");
      String debug = System.getenv("TEAM_BUILD_EXTENSIONS_DEBUG_DEBUG");
      String trace = System.getenv("TEAM_BUILD_EXTENSIONS_DEBUG_TRACE");
      String items = System.getenv("TEAM_BUILD_EXTENSIONS_DEBUG_ITEMS");

      // Fall back to system properties where no environment variable is set
      if (fatal == null) { fatal = System.getProperty("team.build.extensions.debug.fatal"); }
      if (error == null) { error = System.getProperty("team.build.extensions.debug.error"); }
      if (warn == null)  { warn  = System.getProperty("team.build.extensions.debug.warn");  }
      if (info == null)  { info  = System.getProperty("team.build.extensions.debug.info");  }
      if (flow == null)  { flow  = System.getProperty("team.build.extensions.debug.flow");  }
      if (debug == null) { debug = System.getProperty("team.build.extensions.debug.debug"); }
      if (trace == null) { trace = System.getProperty("team.build.extensions.debug.trace"); }
      if (items == null) { items = System.getProperty("team.build.extensions.debug.items"); }

      // Create a temporary array for all of the options above that we need
      // to validate the value against the null function
      String[] opts = {
          fatal,error,warn,info,flow,debug,trace,items
      };

      // Verify if all of the options are set to null,
      // AND that the LoggerConfig has been configured.
      if (Stream.of(opts).allMatch(x -> null == x) && configAvailable)
      {
        // The Commons Logging route is taken only when no level was given at all; a single level
        // set by variable or property keeps output local.
        try
        {
          Log log = LogFactory.getLog("com.ibm.team.build.extensions.common.debug.Debug");

          if (log != null)
          {
            this.setLogger(new DebuggerLogger(log));
          }
        }
        catch (Throwable t)
        {
          // A NoClassDefFoundError naming LogFactory means Commons Logging is absent; it is passed
          // over silently and the debugger runs without a logger. Any other failure is printed
          // before continuing.
          if (!("org/apache/commons/logging/LogFactory".equals(t.getMessage()) && 
                "java.lang.NoClassDefFoundError".equals(t.getClass().getName())))
          {
            t.printStackTrace();
            System.out.println(NLS.bind(Messages.DBG_EXCEPTION_GENERAL_CONTINUES_DEFAULTS, cls));
          }
        }
      }

      // These are assigned even when a logger was set above; isFatal() and the other checks then
      // consult the logger instead of these fields.
      this.fatal = Verification.toBooleanTrueFalse(fatal, false);
      this.error = Verification.toBooleanTrueFalse(error, false);
      this.warn = Verification.toBooleanTrueFalse(warn, false);
      this.info = Verification.toBooleanTrueFalse(info, false);
      this.flow = Verification.toBooleanTrueFalse(flow, false);
      this.debug = Verification.toBooleanTrueFalse(debug, false);
      this.trace = Verification.toBooleanTrueFalse(trace, false);
      this.items = Verification.toBooleanTrueFalse(items, false);

      // Indexes follow this order: fatal 0, error 1, warn 2, info 3, flow 4, debug 5, trace 6,
      // items 7. Boolean.parseBoolean accepts only "true" in any case, so other values do not
      // count here, whatever toBooleanTrueFalse made of them.
      String[] states = {fatal, error, warn, info, flow, debug, trace, items};

      // Determines which state (the position) is 'true'
      List<Integer> statesOn = IntStream.range(0, states.length)
          .filter(i -> Boolean.parseBoolean((states[i])))
          .mapToObj(i -> i)
          .collect(Collectors.toList());

      // If enabled the last state in the list
      // (this will result in the highest log state using traditional logging
      // methods)
      if (!statesOn.isEmpty())
      {
        // Only the highest index is passed, e.g. fatal and debug both "true" give [0, 5] and
        // setStates(5).
        this.setStates(statesOn.get((statesOn.size() - 1)));
      }
    }
    catch (Exception e)
    {
      // On any failure every level falls back to off and construction still completes.
      e.printStackTrace();
      System.out.println(NLS.bind(Messages.DBG_EXCEPTION_GENERAL_CONTINUES_DEFAULTS, cls));

      this.fatal = false;
      this.error = false;
      this.warn = false;
      this.info = false;
      this.flow = false;
      this.debug = false;
      this.trace = false;
      this.items = false;
    }
    
    // Runs on both the normal and the failure path, after the level flags are final.
    setInfoLevel();  
    setLogLevel();  
  }

  
  //===========================================================================
  // Basic logging levels
  
  /**
   * Returns whether the level is enabled: debug must be on, and the level is taken from the logger if one is set,
   * else from the local state.
   */
  @Override
  public boolean isFatal()
  {
    // A level is never reported while isDebugOn() is false, even if its flag is true.
    if (isDebugOn() && (getLogger() == null ? fatal : getLogger().isFatalEnabled()))
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean isError()
  {
    if (isDebugOn() && (getLogger() == null ? error : getLogger().isErrorEnabled()))
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean isWarn()
  {
    if (isDebugOn() && (getLogger() == null ? warn : getLogger().isWarnEnabled()))
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean isInfo()
  {
    if (isDebugOn() && (getLogger() == null ? info : getLogger().isInfoEnabled()))
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean isFlow()
  {
    if (isDebugOn() && (getLogger() == null ? flow : getLogger().isFlowEnabled()))
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean isDebug()
  {
    if (isDebugOn() && (getLogger() == null ? debug : getLogger().isDebugEnabled()))
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean isTrace()
  {
    if (isDebugOn() && (getLogger() == null ? this.trace : getLogger().isTraceEnabled()))
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean isItems()
  {
    if (isDebugOn() && (getLogger() == null ? items : getLogger().isItemsEnabled()))
    {
      return true;
    }
    return false;
  }
  
  
  //===========================================================================
  // Runtime settings: State and Log Levels
  
  @Override
  public void setFatal(boolean fatal)
  {
    // Only the local flag changes; while a logger is set, isFatal() and the other checks ignore
    // it. Writing the public fields directly skips the setLogLevel() call made here.
    this.fatal = fatal;
    setLogLevel();
  }

  @Override
  public void setError(boolean error)
  {
    this.error = error;
    setLogLevel();
  }

  @Override
  public void setWarn(boolean warn)
  {
    this.warn = warn;
    setLogLevel();
  }

  @Override
  public void setInfo(boolean info)
  {
    this.info = info;
    setLogLevel();
  }

  @Override
  public void setFlow(boolean flow)
  {
    this.flow = flow;
    setLogLevel();
  }

  @Override
  public void setDebug(boolean debug)
  {
    this.debug = debug;
    setLogLevel();
  }

  @Override
  public void setTrace(boolean trace)
  {
    this.trace = trace;
    setLogLevel();
  }

  @Override
  public void setItems(boolean items)
  {
    this.items = items;
    setLogLevel();
  }
  
}
