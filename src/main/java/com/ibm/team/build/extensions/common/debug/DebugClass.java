package com.ibm.team.build.extensions.common.debug;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * DebugClass - Stores the meta for a particular class for debugging 
 * 
 * The meta includes information as follows:
 * 
 * group - boolean value as to whether this is a group or not
 * groupName - defined group (in properties or Logger)
 * fatal - boolean value as to whether to display message on logger.fatal
 * error - boolean value as to whether to display message on logger.error
 * warn - boolean value as to whether to display message on logger.warn
 * info - boolean value as to whether to display message on logger.info
 * flow - boolean value as to whether to display message on logger.flow
 * debug - boolean value as to whether to display message on logger.debug
 * trace - boolean value as to whether to display message on logger.trace
 * items - boolean value as to whether to display items messages on logger.debug
 * 
 * Note: for utility classes, flow follows the debug setting.
 * 
 */

public class DebugClass implements IDebugClass {

	/**
	 * A null value leaves every level and option flag false. A null class leaves clazz, className
	 * and utility unset.
	 */
	public DebugClass(Class<?> clz, String value) {
		super();
		setClazz(clz);
		init(value);
	}

	/**
	 * Used only by copy. debugOnSet and timerOnSet have no setters, so they can only be carried
	 * over through this constructor.
	 */
	private DebugClass(boolean debugOn, boolean debugOnSet, boolean timerOn, boolean timerOnSet, boolean multi, boolean multiSet, boolean timer, boolean timerSet) {
		super();
		this.debugOn = debugOn;
		this.debugOnSet = debugOnSet;
		this.timerOn = timerOn;
		this.timerOnSet = timerOnSet;
		this.multi = multi;
		this.multiSet = multiSet;
		this.timer = timer;
		this.timerSet = timerSet;
	}

	/**
	 * copy - copy this DebugClass and return one
	 * @return - a copy of DebugClass
	 */
	
	public IDebugClass copy() {
		// The copy gets no class, className, utility mark or loggers. isFlow answers debug for a
		// utility class, so the copy stores that effective value as its own flow.
		IDebugClass result = new DebugClass(debugOn, debugOnSet, timerOn, timerOnSet, multi, multiSet, timer, timerSet);
		result.setGroup(isGroup());;
		result.setGroupName(getGroupName());
		result.setFatal(isFatal());
		result.setError(isError());;
		result.setWarn(isWarn());;
		result.setInfo(isInfo());
		result.setFlow(isFlow());;
		result.setDebug(isDebug());;
		result.setTrace(isTrace());
		result.setItems(isItems());
		result.setClassVersion(getClassVersion());
		result.setGroupVersion(getGroupVersion());
		return result;
	}

	/**
	 * Parse a value of the form "level[,debugOn[,timerOn[,multi[,timer]]]]"
	 */

	private void init(String value) {
		// Levels are cumulative: each name turns on itself and every level above it. For example,
		// "warn" sets fatal, error and warn. Case is ignored. An unknown or empty level sets no
		// level, but the options after the first comma are still read.
		if (value != null) {
			String[] options = value.split(",");
			String level = options[0];

			switch (level.toLowerCase()) {
			case "fatal":
				fatal = true;
				break;
			case "error":
				fatal = true;
				error = true;
				break;
			case "warn":
				fatal = true;
				error = true;
				warn = true;
				break;
			case "info":
				fatal = true;
				error = true;
				warn = true;
				info = true;
				break;
			// verbose gives exactly the same flags as flow.
			case "verbose":
				fatal = true;
				error = true;
				warn = true;
				info = true;
				flow = true;
				break;
			case "flow":
				fatal = true;
				error = true;
				warn = true;
				info = true;
				flow = true;
				break;
			case "debug":
				fatal = true;
				error = true;
				warn = true;
				info = true;
				flow = true;
				debug = true;
				break;
			case "trace":
				fatal = true;
				error = true;
				warn = true;
				info = true;
				flow = true;
				debug = true;
				trace = true;
				break;
			case "items":
				fatal = true;
				error = true;
				warn = true;
				info = true;
				flow = true;
				debug = true;
				trace = true;
				items = true;
				break;
			// diag gives exactly the same flags as items.
			case "diag":
				fatal = true;
				error = true;
				warn = true;
				info = true;
				flow = true;
				debug = true;
				trace = true;
				items = true;
				break;
			default:
				break;
			}
			// Each option is positional and marks its Set flag even when it parses as false. Any
			// text other than "true" (ignoring case) parses as false. For example,
			// "debug,true,,true" gives debugOn true, timerOn false with timerOnSet true, and multi
			// true. split drops trailing empty fields, so "debug,true,," sets only debugOn.
			if (options.length > 1) {
				debugOn = Boolean.parseBoolean(options[1]);
				debugOnSet = true;
			}

			if (options.length > 2) {
				timerOn = Boolean.parseBoolean(options[2]);
				timerOnSet = true;
			}

			if (options.length > 3) {
				multi = Boolean.parseBoolean(options[3]);
				multiSet = true;
			}

			if (options.length > 4) {
				timer = Boolean.parseBoolean(options[4]);
				timerSet = true;
			}
		}
	}

	/**
	 * @see com.ibm.team.build.extensions.common.debug.IDebugClass#init(com.ibm.team.build.extensions.common.debug.IDebugClass)
	 */
	public void init(IDebugClass dc) {
		// Copies values only. The Set flags, group, group name, class and utility mark of this
		// entry are kept.
		setDebugOn(dc.isDebugOn());
		setTimerOn(dc.isTimerOn());
		setMulti(dc.isMulti());
		setTimer(dc.isTimer());
		setFatal(dc.isFatal());
		setError(dc.isError());
		setWarn(dc.isWarn());
		setInfo(dc.isInfo());
		setFlow(dc.isFlow());
		setDebug(dc.isDebug());
		setTrace(dc.isTrace());
		setItems(dc.isItems());
		setClassVersion(dc.getClassVersion());
		setGroupVersion(dc.getGroupVersion());

	}

	@Override
	public void reinit(String value) {
		// Clears every field init parses before parsing again, so a shorter value keeps nothing
		// from the previous one. Group, names, class, loggers and versions are left as they are.
		debugOn = debugOnSet = timerOn = timerOnSet = false;
		multi = multiSet = timer = timerSet = false;
		fatal = error = warn = info = flow = debug = trace = items = false;
		init(value);
	}

	/**
	 * clazz
	 */
	
	private Class<?> clazz;

	/**
	 * className - name of class (used when clazz is not valid)
	 */

	private String className;
	
	/**
	 * groupName - name of the group
	 */
	
	private String groupName;

	/**
	 * group - is this a group
	 */
	
	private boolean group = false;
	
	/**
	 * utility - is this a utility class
	 */
	
	private boolean utility = false;

	/**
	 * debugOn - is debugging on
	 */
	
	private boolean debugOn = false;
	
	/**
	 * debugOnSet - has debugging been set
	 */
	
	private boolean debugOnSet = false;
	
	/**
	 * timerOn - is timer output on
	 */
	
	private boolean timerOn = false;
	
	/**
	 * timerOnSet - is timerOn set
	 */
	
	private boolean timerOnSet = false;

	/**
	 * multi - is multiple timers allowed 
	 */
	
	private boolean multi = false;
	
	/**
	 * multiSet - is multi set 
	 */
	
	private boolean multiSet = false;
	
	/**
	 * timer - can want to start a timer
	 */
	
	private boolean timer = false;
	
	/**
	 * timerSet - is timer set
	 */
	
	private boolean timerSet = false;

	/**
	 * level
	 */
	
	private boolean fatal = false;
	
	private boolean error = false;
	
	private boolean warn = false;
	
	private boolean info = false;
	
	private boolean flow = false;
	
	private boolean debug = false;
	
	private boolean trace = false;
	
	private boolean items = false;	

	/**
	 * log - logger used in debugging
	 */
	
	private Log log;
	
	/**
	 * logger - logger used in debugging
	 */
	
	private Logger logger;

	/**
	 * classVersion - version of the class debugging levels
	 */
	
	private int classVersion;
	
	/**
	 * groupVersion - version of the group debugging levels
	 */
	
	private int groupVersion;
	
	/**
	 * @return clazz
	 */
	
	public Class<?> getClazz() {
		return clazz;
	}

	/**
	 * set clazz - if clazz is an instance, it will check if DebugUtility annotations (return a boolean) for utility class
	 * @param clazz - the class being debugged
	 */
	
	public void setClazz(Class<?> clazz) {
		// utility is true only when DebugUtility is present and its value is true.
		// getCanonicalName is null for anonymous and local classes.
		if (clazz != null) {
			this.clazz = clazz;
			this.className = clazz.getCanonicalName();
			DebugUtility anno = (DebugUtility) clazz.getAnnotation(DebugUtility.class);
			utility = (anno != null)?anno.value():false;			
		}

	}

	/**
	 * @return canonical path name of class
	 */
	
	public String getClassName() {
		return className;
	}

	/**
	 * @param className - canonical path name of class
	 */
	
	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * @return groupName - the group name
	 */
	
	public String getGroupName() {
		return groupName;
	}

	/**
	 * @param groupName - the group name
	 */
	
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * @return group - boolean value is this a field group (used on classes and methods)
	 */
	
	public final boolean isGroup() {
		return group;
	}

	/**
	 * @param group - boolean value is this a field group (used on classes and methods)
	 */
	
	public final void setGroup(boolean group) {
		this.group = group;
	}

	/**
	 * @return utility - boolean value for use in utilities (calling methods require method to be logged independently)
	 */
	
	public final boolean isUtility() {
		return utility;
	}

	/**
	 * @param utility - boolean value for use in utilities (calling methods require method to be logged independently)
	 */
	
	public final void setUtility(boolean utility) {
		this.utility = utility;
	}

	@Override
	public int getClassVersion() {
		return classVersion;
	}

	@Override
	public void setClassVersion(int classVersion) {
		this.classVersion = classVersion;
	}

	@Override
	public int getGroupVersion() {
		return groupVersion;
	}

	@Override
	public void setGroupVersion(int groupVersion) {
		this.groupVersion = groupVersion;
	}

	/**
	 * Add Log; for a group, the log and logger are taken from the group name
	 * @param log - add a logger
	 * @param logLevel - the level of the logger
	 * @return log
	 */
	
	public final Log addLogger(Log log, int logLevel) {
		// For a group, the passed log is replaced by one named after groupName, so callers must
		// use the returned log. In both branches the level is set on the log4j configuration for
		// that logger name, which affects every user of that name.
		this.log = log;
		if (this.isGroup()) {
			this.log = LogFactory.getLog(this.groupName);
			this.logger = LogManager.getLogger(this.groupName);
			Configurator.setLevel(this.logger, IDebugger.getLevel(logLevel));			
		} else {
			this.logger = LogManager.getLogger(clazz);
			Configurator.setLevel(this.logger, IDebugger.getLevel(logLevel));
		}
		return this.log;
	}

	/**
	 * @return log - the logger
	 */
	
	public final Log getLog() {
		return log;
	}
	
	public final Logger getLogger() {
		return logger;
	}

	/**
	 * @return debugOn - Is debugging on
	 */
	
	public boolean isDebugOn() {
		return debugOn;
	}

	/**
	 * @param debugOn - Set debugging on or off
	 */
	
	public void setDebugOn(boolean debugOn) {
		this.debugOn = debugOn;
	}

	/**
	 * @return debugOnSet - Has debugging been set
	 * 
	 */
	
	public boolean isDebugOnSet() {
		return debugOnSet;
	}

	/**
	 * @return timerOn - Is timer on
	 */
	
	public boolean isTimerOn() {
		return timerOn;
	}

	/**
	 * @param timerOn - Is timer on
	 */
	
	public void setTimerOn(boolean timerOn) {
		this.timerOn = timerOn;
	}

	/**
	 * @return timerOnSet - Has timerOn been set
	 * 
	 */
	
	public boolean isTimerOnSet() {
		return timerOnSet;
	}

	/**
	 * @return multi - Does this allow for multiple timers
	 */
	
	public boolean isMulti() {
		return multi;
	}

	/**
	 * @param multi - Does this allow for multiple timers
	 */
	
	public void setMulti(boolean multi) {
		this.multi = multi;
	}

	/**
	 * @return multiSet - Has multi been set
	 * 
	 */
	
	public boolean isMultiSet() {
		return multiSet;
	}

	/**
	 * @param multiSet - Has multi been set
	 */
	
	public void setMultiSet(boolean multiSet) {
		this.multiSet = multiSet;
	}

	/**
	 * @return timer - Is timer on
	 */
	
	public boolean isTimer() {
		return timer;
	}

	/**
	 * @param timer - Is timer on
	 */
	
	public void setTimer(boolean timer) {
		this.timer = timer;
	}

	/**
	 * @return timerSet - Has timer set been set
	 */
	
	public boolean isTimerSet() {
		return timerSet;
	}

	/**
	 * @param timerSet - Has timer been set
	 */
	
	public void setTimerSet(boolean timerSet) {
		this.timerSet = timerSet;
	}

	/**
	 * @return fatal - Is fatal on
	 */
	
	public boolean isFatal() {
		return fatal;
	}

	/**
	 * @param fatal - Is fatal on
	 */
	
	public void setFatal(boolean fatal) {
		this.fatal = fatal;
	}

	/**
	 * @return error - Is error on
	 */
	
	public boolean isError() {
		return error;
	}

	/**
	 * @param error - Is error on
	 */
	
	public void setError(boolean error) {
		this.error = error;
	}

	/**
	 * @return warn - Is warn on
	 */
	
	public boolean isWarn() {
		return warn;
	}

	/**
	 * @param warn - Is warn on
	 */
	
	public void setWarn(boolean warn) {
		this.warn = warn;
	}

	/**
	 * @return info - Is info on
	 */
	
	public boolean isInfo() {
		return info;
	}

	/**
	 * @param info - Is info on
	 */
	
	public void setInfo(boolean info) {
		this.info = info;
	}

	/**
	 * @return flow - Is flow on
	 */
	
	public boolean isFlow() {
		// For a utility class, flow follows debug, so flow output appears only when debug is on.
		return (utility)?debug:flow;
	}

	/**
	 * @param flow - Is flow on
	 */
	
	public void setFlow(boolean flow) {
		this.flow = flow;
	}

	/**
	 * @return debug - Is debug on
	 */
	
	public boolean isDebug() {
		return debug;
	}

	/**
	 * @param debug - Is debug on
	 */
	
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * @return trace - is trace on
	 */
	
	public boolean isTrace() {
		return trace;
	}

	/**
	 * @param trace - Is trace on
	 */
	
	public void setTrace(boolean trace) {
		this.trace = trace;
	}

	/**
	 * @return items - are items on
	 */
	
	public boolean isItems() {
		return items;
	}

	/**
	 * @param items - Are items on
	 */
	
	public void setItems(boolean items) {
		this.items = items;
	}

}
