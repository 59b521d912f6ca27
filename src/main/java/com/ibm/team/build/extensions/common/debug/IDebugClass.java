package com.ibm.team.build.extensions.common.debug;

import org.apache.commons.logging.Log;
import org.apache.logging.log4j.Logger;

/**
 * Data object describing how a class is handled by {@linkplain Debugger}.
 * 
 */

public interface IDebugClass
{
  /**
   * Default class options that are used if none are specifically defined.
   */
  public static final String DefaultClassOptions = "error,false,false,false,false";

  
  /**
   * Returns an instance of the data object with defaults.
   * 
   * @param clazz Class for which the data object is being returned for
   * @return An instance of the data object instance with defaults.
   */
  public static IDebugClass getDefault(Class<?> clazz)
  {
    // Each call builds a new DebugClass from DefaultClassOptions, so the object returned is never
    // shared between callers and changing it leaves other defaults untouched. The class passed in
    // is handed on as is.
    return new DebugClass(clazz, IDebugClass.DefaultClassOptions);
  }

  /**
   * Returns a copy of this data object.
   * 
   * @return An instance of the data object instance with same definition(aspects and options) as the one being copied from.
   */
  public IDebugClass copy();

  /**
   * Copies the data object data from another data object to this object.
   * 
   * @param dc Data object to copy from.
   */
   public void init(IDebugClass dc);


   /**
    * Re-initializes the data object with different configuration options.
    * 
    * @param options String that holds configuration options on how this class/class instances is handled.
    */
   public void reinit(String options);

  
  /**
   * Returns the conventional reference to the class using this data object.
   * 
   * @return Class associated with the data object.
   */
  public Class<?> getClazz();

  /**
   * Sets the conventional reference to the class using this data object.
   * 
   * @param classRef Class associated with the data object.
   */
  public void setClazz(Class<?> classRef);

  /**
   * Returns the class name to the {@linkplain Class class} using this data object. This is the value returned by
   * {@linkplain Class#getName()} of the {@linkplain Class class reference}. For a non-inner class this is simply
   * the fully referenced path name (package structure), a subclass or anonymous subclass also includes the
   * inheritance defined for the class, e.g. for the main class <code>rootpath.setup</code> and its anonymous subclass 
   * <code>rootpath.setup$1</code>
   * 
   * @return Class name associated with the data object.
   */
  public String getClassName();

  /**
   * Sets the class name to the {@linkplain Class class} using this data object. This is the value retrieved by 
   * {@linkplain Class#getName()} of the {@linkplain Class class reference}.
   * 
   * @param className Class name associated with the data object.
   */
  public void setClassName(String className);

  /**
   * Returns the group name. This is the name of the group instance that manages this class instance.
   *
   * @return String that holds the group name.
   */
  public String getGroupName();

  /**
   * Sets the group name. This is the name of the group instance that manages this class instance.
   *
   * @param groupName String that holds the group name.
   */
  public void setGroupName(String groupName);

  /**
   * Returns the group instance state to determine if this is actually a group class instance.
   *
   * @return Boolean indicating if this is a group class instance (<code>true</code>) or not (<code>false</code>).
   */
  public boolean isGroup();

  /**
   * Sets the group instance to indicate this is a group class instance.
   *
   * @param group Boolean indicating if this is a group class instance (<code>true</code>) or not (<code>false</code>).
   */
  public void setGroup(boolean group);

  /**
   * Returns whether the class is used as a utility class.
   *
   * @return Boolean indicating if the class manages an individual instance (<code>false</code>) or not (<code>true</code>).
   */
  public boolean isUtility();

  /**
   * Sets the class instance to indicate if it is instance managed or a utility class.
   *
   * @param utility Boolean indicating if the class manages an individual instance (<code>false</code>) or not (<code>true</code>).
   */
  public void setUtility(boolean utility);

  /**
   * Returns the class version.
   * 
   * @return Integer holding the class version.
   */
  public int getClassVersion();

  /**
   * Sets the class version.
   * 
   * @param classVersion Integer holding the class version.
   */
  public void setClassVersion(int classVersion);

  /**
   * Returns the group version.
   *
   * @return Integer holding the group version.
   */
  public int getGroupVersion();

  /**
   * Sets the group version.
   *
   * @param classGroupVersion Integer holding the group version.
   */
  public void setGroupVersion(int classGroupVersion);

  
  //===========================================================================
  // Logging methods

  /**
   * Adds a logger.
   * 
   * @param log Apache Commons Logging (ACL) {@link Log}.
   * @param level Level for the logger.
   * @return {@link Log Commons logging wrapper}.
   */
  public Log addLogger(Log log, int level);

  /**
   * Returns a {@link Log Apache Commons Logging} instance.
   * 
   * @return Associated {@link Log} instance for Apache Commons Logging.
   */
  public Log getLog();

  /**
   * Returns the {@linkplain Logger} instance that is available for use.
   * 
   * @return {@linkplain Logger} instance reference associated the {@linkplain Debugger Debugging} instance for this class.
   */
  public Logger getLogger();
  
  
  //===========================================================================
  // Debugger states set
  
  /**
   * Returns the state of the Debugger associated with this class.
   * 
   * @return Boolean indicating if the debugger associated with this class allows it to do anything.
   */
  public boolean isDebugOn();

  /**
   * Sets the Debugger state for this class.
   * 
   * @param debugOn Boolean indicating whether the debugger associated with this class allows it to do anything.
   */
  public void setDebugOn(boolean debugOn);

  /**
   * Returns an indication if the setting is distinctly set.
   * 
   * @return Boolean indicating if this is a distinctly set value (<code>true</code>) or a default value (<code>false</code>).
   */
  public boolean isDebugOnSet();

  /**
   * Returns the Debugger process time metrics state for this class.
   * 
   * @return Boolean indicating if the process time metrics associated with this class is enabled or not.
   */
  public boolean isTimerOn();

  /**
   * Sets the Debugger process time metrics state for this class.
   * 
   * @param timerOn Boolean indicating if the processing time metrics associated with this class is enabled or not.
   */
  public void setTimerOn(boolean timerOn);

  /**
   * Returns an indication if the setting is distinctly set.
   * 
   * @return Boolean indicating if this is a distinctly set value (<code>true</code>) or a default value (<code>false</code>).
   */
  public boolean isTimerOnSet();

  /**
   * Indicates whether simultaneous processing by multiple processes is permitted.
   * 
   * @return Boolean indicating if multiple processing is allowed.
   */
  public boolean isMulti();

  /**
   * Returns an indication if the setting is distinctly set.
   * 
   * @return Boolean indicating if this is a distinctly set value (<code>true</code>) or a default value (<code>false</code>).
   */
  public boolean isMultiSet();

  /**
   * Returns the Debugger process runtime metrics state for this class.
   * 
   * @return Boolean indicating if the process runtime metrics associated with this class is enabled or not.
   */
  public boolean isTimer();

  /**
   * Returns an indication if the setting is distinctly set.
   * 
   * @return Boolean indicating if this is a distinctly set value (<code>true</code>) or a default value (<code>false</code>).
   */
  public boolean isTimerSet();


  //===========================================================================
  // Debugger log level states
  
  /**
   * Returns the state of the Debugger associated with this class for writing a FATAL log entry. 
   * 
   * @return Boolean indicating if FATAL entries are written.
   */
  public boolean isFatal();

  /**
   * Sets whether the debugger associated with the class writes a FATAL log entry.
   * 
   * @param fatal Boolean indicating whether FATAL entries are written.
   */
  public void setFatal(boolean fatal);

  /**
   * Returns the state of the Debugger associated with this class for writing an ERROR log entry. 
   * 
   * @return Boolean indicating if ERROR entries are written.
   */
  public boolean isError();

  /**
   * Sets whether the debugger associated with the class writes an ERROR log entry.
   * 
   * @param error Boolean indicating whether ERROR entries are written.
   */
  public void setError(boolean error);

  /**
   * Returns the state of the Debugger associated with this class for writing a WARN log entry. 
   * 
   * @return Boolean indicating if WARN entries are written.
   */
  public boolean isWarn();

  /**
   * Sets whether the debugger associated with the class writes a WARN log entry.
   * 
   * @param warn Boolean indicating whether WARN entries are written.
   */
  public void setWarn(boolean warn);

  /**
   * Returns the state of the Debugger associated with this class for writing an INFO log entry. 
   * 
   * @return Boolean indicating if INFO entries are written.
   */
  public boolean isInfo();

  /**
   * Sets whether the debugger associated with the class writes an INFO log entry.
   * 
   * @param info Boolean indicating whether INFO entries are written.
   */
  public void setInfo(boolean info);

  /**
   * Returns the state of the Debugger associated with this class for writing a FLOW log entry. 
   * 
   * @return Boolean indicating if FLOW entries are written.
   */
  public boolean isFlow();

  /**
   * Sets whether the debugger associated with the class writes a FLOW log entry.
   * 
   * @param flow Boolean indicating whether FLOW entries are written.
   */
  public void setFlow(boolean flow);

  /**
   * Returns the state of the Debugger associated with this class for writing a DEBUG log entry. 
   * 
   * @return Boolean indicating if DEBUG entries are written.
   */
  public boolean isDebug();

  /**
   * Sets whether the debugger associated with the class writes a DEBUG log entry.
   * 
   * @param debug Boolean indicating whether DEBUG entries are written.
   */
  public void setDebug(boolean debug);

  /**
   * Returns the state of the Debugger associated with this class for writing a TRACE log entry. 
   * 
   * @return Boolean indicating if TRACE entries are written.
   */
  public boolean isTrace();

  /**
   * Sets whether the debugger associated with the class writes a TRACE log entry.
   * 
   * @param trace Boolean indicating whether TRACE entries are written.
   */
  public void setTrace(boolean trace);

  /**
   * Returns the state of the Debugger associated with this class for writing an ITEMS log entry. 
   * 
   * @return Boolean indicating if ITEMS entries are written.
   */
  public boolean isItems();

  /**
   * Sets whether the debugger associated with the class writes an ITEMS log entry.
   * 
   * @param items Boolean indicating whether ITEMS entries are written.
   */
  public void setItems(boolean items);

}
