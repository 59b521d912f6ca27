package com.ibm.team.build.extensions.common.debug;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.logging.log4j.Level;

/**
 * Shared constants and helpers for per-class debuggers. There are two level scales: Order_
 * positions 0..7 and Message_ weights 0..MAX_VALUE. Settings can come from four name families:
 * Ant, system property, environment and JVM.
 */
public interface IDebugger
{
	/**	
	 * interface constants - to compare to and externals to do same 
	 */
	// defaults
	//
	public static final boolean DEBUG_DEFAULT = false;
	
	// default level settings for setting object value
	//
	public static final int Order_Fatal   = 0;
	/**
	 * Order_ values are positions used only by getPropertyValue(int,...) to pick a level name.
	 * They are not log levels, and passing one where a Message_ value is expected maps to the
	 * wrong level.
	 */
	public static final int Order_Error   = 1;
	public static final int Order_Warn    = 2;
	public static final int Order_Info    = 3;
	public static final int Order_Flow    = 4;
	public static final int Order_Debug   = 5;
	public static final int Order_Trace   = 6;
	public static final int Order_Items   = 7;


	// debug message level settings for use with ad-hoc messages in a method
	//
	public static final int Message_Off    = 0;
	/**
	 * These weights match log4j 2's standard levels (FATAL 100 through TRACE 600), which lets
	 * getLevel map them one to one. Flow at 450 and Items at 650 fall between the standard ones.
	 */
	public static final int Message_Fatal  = 100;
	public static final int Message_Error  = 200;
	public static final int Message_Warn   = 300;
	public static final int Message_Info   = 400;
	public static final int Message_Flow   = 450;
	public static final int Message_Debug  = 500;
	public static final int Message_Trace  = 600;
	public static final int Message_Items  = 650;
	/**
	 * Integer.MAX_VALUE, the same weight log4j 2 gives ALL.
	 */
	public static final int Message_All    = 2147483647;

	// -------------------------------------------------------------
	// flow types used as constants
	//
	public static final int FlowType_Setup = 1;
	/**
	 * Flow type codes are a separate set. Values 1..7 overlap the Order_ numbers, so the two sets
	 * must not be mixed.
	 */
	public static final int FlowType_Enter = 2;
	public static final int FlowType_Leave = 3;
	public static final int FlowType_InOut = 4;
	public static final int FlowType_Start = 5;
	public static final int FlowType_Stops = 6;
	public static final int FlowType_Inter = 7;
	
	// debug log level settings to log specific level messages
	// log levels for use with property settings.
	//
	public static final int Off_LogLevel   = Message_Off;
	/**
	 * Aliases of the Message_ values, so that property settings and ad-hoc messages compare on the
	 * same scale.
	 */
	public static final int Fatal_LogLevel = Message_Fatal;
	public static final int Error_LogLevel = Message_Error;
	public static final int Warn_LogLevel  = Message_Warn;
	public static final int Info_LogLevel  = Message_Info;
	public static final int Flow_LogLevel  = Message_Flow;
	public static final int Debug_LogLevel = Message_Debug;
	public static final int Trace_LogLevel = Message_Trace;
	public static final int Items_LogLevel = Message_Items;
	public static final int All_LogLevel  = Message_All;

	// log level property values
	//
	public static final String Fatal_Value = "fatal";
	public static final String Error_Value = "error";
	public static final String Warn_Value  = "warn";
	public static final String Info_Value  = "info";
	public static final String Flow_Value  = "flow";
	public static final String Debug_Value = "debug";
	public static final String Trace_Value = "trace";
	public static final String Items_Value = "items";
	/**
	 * Verbose and diag have no Order_ or Message_ constant here, so getPropertyValue(int,...)
	 * never produces them.
	 */
	public static final String Verbs_Value = "verbose";
	public static final String Diag_Value  = "diag";

	// log level ON/OFF property values
	//
	public static final String Debug_False  = "false";
	public static final String Debug_True   = "true";
	
	/**
	 * Tied to DEBUG_DEFAULT, as are the three string defaults below, which are "false" while
	 * DEBUG_DEFAULT is false. Changing DEBUG_DEFAULT changes them all.
	 */
	public static final boolean ANT_PROPERTY_DEFAULT = DEBUG_DEFAULT;

	/**
	 * These are the short keys. Every other family uses the same suffixes under its own prefix.
	 */
	public static final String ANT_PROPERTY_NAME_DEBUGON = "debugOn";
	public static final String ANT_PROPERTY_NAME_TIMERON = "timerOn";
	public static final String ANT_PROPERTY_NAME_MULTI   = "multi";
	public static final String ANT_PROPERTY_NAME_TIMER   = "timer";
	public static final String ANT_PROPERTY_NAME_FATAL   = "fatal";
	public static final String ANT_PROPERTY_NAME_ERROR   = "error";
	public static final String ANT_PROPERTY_NAME_WARN    = "warn";
	public static final String ANT_PROPERTY_NAME_INFO    = "info";
	public static final String ANT_PROPERTY_NAME_FLOW    = "flow";
	public static final String ANT_PROPERTY_NAME_DEBUG   = "debug";
	public static final String ANT_PROPERTY_NAME_TRACE   = "trace";
	public static final String ANT_PROPERTY_NAME_ITEMS   = "items";

	public static final String EXT_PROPERTY_DEFAULT    = Boolean.toString(DEBUG_DEFAULT);

	/**
	 * CLSPFX is followed by a canonical class name (see getClassPropertyName), and GRPPFX by a
	 * group name.
	 */
	public static final String EXT_PROPERTY_NAME_CLSPFX  = "team.build.extensions.debug.class.";
	public static final String EXT_PROPERTY_NAME_GRPPFX  = "team.build.extensions.debug.group.";

	// 
	// ---------------------------------------------------
	// as system properties - like -Dprop1=true -Dprop2=fatal...
	//
	public static final String EXT_PROPERTY_NAME_DEBUGON = "team.build.extensions.debugOn";
	/**
	 * These names omit ".debug.", unlike the JVM family. For example, the debug key here is
	 * "team.build.extensions.debug", while the JVM one is "team.build.extensions.debug.debug".
	 * That string is also a prefix of every JVM_ name and of CLSPFX and GRPPFX.
	 */
	public static final String EXT_PROPERTY_NAME_TIMERON = "team.build.extensions.timerOn";
	public static final String EXT_PROPERTY_NAME_MULTI   = "team.build.extensions.multi";
	public static final String EXT_PROPERTY_NAME_TIMER   = "team.build.extensions.timer";
	public static final String EXT_PROPERTY_NAME_FATAL   = "team.build.extensions.fatal";
	public static final String EXT_PROPERTY_NAME_ERROR   = "team.build.extensions.error";
	public static final String EXT_PROPERTY_NAME_WARN    = "team.build.extensions.warn";
	public static final String EXT_PROPERTY_NAME_INFO    = "team.build.extensions.info";
	public static final String EXT_PROPERTY_NAME_FLOW    = "team.build.extensions.flow";
	public static final String EXT_PROPERTY_NAME_DEBUG   = "team.build.extensions.debug";
	public static final String EXT_PROPERTY_NAME_TRACE   = "team.build.extensions.trace";
	public static final String EXT_PROPERTY_NAME_ITEMS   = "team.build.extensions.items";

	public static final String ENV_PROPERTY_DEFAULT    = Boolean.toString(DEBUG_DEFAULT);

	// 
	// ---------------------------------------------------
	// as shell script env vars - like var1=true  var2=fatal...
	//
	public static final String ENV_PROPERTY_NAME_DEBUGON = "TEAM_BUILD_EXTENSIONS_DEBUG_DEBUGON";
	/**
	 * Upper case with underscores, because shell variable names cannot contain dots.
	 */
	public static final String ENV_PROPERTY_NAME_TIMERON = "TEAM_BUILD_EXTENSIONS_DEBUG_TIMERON";
	public static final String ENV_PROPERTY_NAME_MULTI   = "TEAM_BUILD_EXTENSIONS_DEBUG_MULTI";
	public static final String ENV_PROPERTY_NAME_TIMER   = "TEAM_BUILD_EXTENSIONS_DEBUG_TIMER";
	public static final String ENV_PROPERTY_NAME_FATAL   = "TEAM_BUILD_EXTENSIONS_DEBUG_FATAL";
	public static final String ENV_PROPERTY_NAME_ERROR   = "TEAM_BUILD_EXTENSIONS_DEBUG_ERROR";
	public static final String ENV_PROPERTY_NAME_WARN    = "TEAM_BUILD_EXTENSIONS_DEBUG_WARN";
	public static final String ENV_PROPERTY_NAME_INFO    = "TEAM_BUILD_EXTENSIONS_DEBUG_INFO";
	public static final String ENV_PROPERTY_NAME_FLOW    = "TEAM_BUILD_EXTENSIONS_DEBUG_FLOW";
	public static final String ENV_PROPERTY_NAME_DEBUG   = "TEAM_BUILD_EXTENSIONS_DEBUG_DEBUG";
	public static final String ENV_PROPERTY_NAME_TRACE   = "TEAM_BUILD_EXTENSIONS_DEBUG_TRACE";
	public static final String ENV_PROPERTY_NAME_ITEMS   = "TEAM_BUILD_EXTENSIONS_DEBUG_ITEMS";

	public static final String JVM_PROPERTY_DEFAULT    = Boolean.toString(DEBUG_DEFAULT);

	/**
	 * These are the same strings as the EXT_ prefixes, so a class or group property has one name
	 * in both families.
	 */
	public static final String JVM_PROPERTY_NAME_CLSPFX  = "team.build.extensions.debug.class.";
	public static final String JVM_PROPERTY_NAME_GRPPFX  = "team.build.extensions.debug.group.";
	
	// 
	// ---------------------------------------------------
	// as jvm properties
	//
	public static final String JVM_PROPERTY_NAME_DEBUGON = "team.build.extensions.debug.debugOn";
	public static final String JVM_PROPERTY_NAME_TIMERON = "team.build.extensions.debug.timerOn";
	public static final String JVM_PROPERTY_NAME_MULTI   = "team.build.extensions.debug.multi";
	public static final String JVM_PROPERTY_NAME_TIMER   = "team.build.extensions.debug.timer";
	public static final String JVM_PROPERTY_NAME_FATAL   = "team.build.extensions.debug.fatal";
	public static final String JVM_PROPERTY_NAME_ERROR   = "team.build.extensions.debug.error";
	public static final String JVM_PROPERTY_NAME_WARN    = "team.build.extensions.debug.warn";
	public static final String JVM_PROPERTY_NAME_INFO    = "team.build.extensions.debug.info";
	public static final String JVM_PROPERTY_NAME_FLOW    = "team.build.extensions.debug.flow";
	public static final String JVM_PROPERTY_NAME_DEBUG   = "team.build.extensions.debug.debug";
	public static final String JVM_PROPERTY_NAME_TRACE   = "team.build.extensions.debug.trace";
	public static final String JVM_PROPERTY_NAME_ITEMS   = "team.build.extensions.debug.items";

	//
	// ---------------------------------------------------
	//
	public static final String LOG4J_LOGICAL_LOG_NAME     = "com.ibm.team.build.extensions.common.debug.Debug";
	/**
	 * Slash-separated internal form, as it appears in a NoClassDefFoundError message, not the
	 * dotted class name.
	 */
	public static final String LOG4J_LOGFACTORY_CLASS     = "org/apache/commons/logging/LogFactory";
	public static final String LOG4J_LOGFACTORY_ERROR     = "java.lang.NoClassDefFoundError";

	/**
	 * Level.forName gives log4j 2 a custom level named FLOW at weight 450, between INFO and DEBUG.
	 * It is created when IDebugger is initialized, and getLevel returns this same instance.
	 */
	public static final Level  LevelFlow  = Level.forName(Flow_Value.toUpperCase(),Flow_LogLevel);
	/**
	 * Custom level ITEMS at weight 650, between TRACE and ALL.
	 */
	public static final Level  LevelItems = Level.forName(Items_Value.toUpperCase(),Items_LogLevel);

	/**
	 * property/env-var
	 * 		Method to get the Class-Property-name - which later can be used to add to 
	 * 		Ant to get the value of the property which specifies the logging level
	 */
	public static String getClassPropertyName(Class<?> clazz)
	{
		// Example: for a class a.b.Foo this gives "team.build.extensions.debug.class.a.b.Foo".
		// getCanonicalName is null for local and anonymous classes, so the name then ends in
		// "null". A null clazz throws NullPointerException.
		return EXT_PROPERTY_NAME_CLSPFX + clazz.getCanonicalName();
	}

	/**
	 * property/env-var
	 * 		Method to get the VALUE for a Class-Property - which can be used to  
	 * 		add to Ant as values for the property which specifies the logging level
	 */
	public static String getClassPropertyValue(String level)
	{
		// The same as getPropertyValue(level), so all four flags are true.
		return getPropertyValue(level);
	}

	/**
	 * property/env-var
	 * 		Method to get the VALUE for a Class-Property - which can be used to  
	 * 		add to Ant as values for the property which specifies the logging level
	 */
	public static String getClassPropertyValue(String level,boolean debugOn,boolean timerOn,boolean multi,boolean timer)
	{
		return getPropertyValue(level,debugOn,timerOn,multi,timer);
	}

	/**
	 * property/env-var
	 * 		Method to get the VALUE for a Class-Property - which can be used to  
	 * 		add to Ant as values for the property which specifies the logging level
	 */
	public static String getClassPropertyValue(int level,boolean debugOn,boolean timerOn,boolean multi,boolean timer)
	{
		return getPropertyValue(level,debugOn,timerOn,multi,timer);
	}

	/**
	 * property/env-var
	 * 		Method to get the Group-Property-name - which later can be used to add to 
	 * 		Ant to get the value of the property which specifies the logging level
	 */
	public static String getGroupPropertyName(String group)
	{
		// A null group yields a name ending in "null".
		return EXT_PROPERTY_NAME_GRPPFX + group;
	}

	/**
	 * property/env-var
	 * 		Method to get the VALUE for a Group-Property - which can be used to  
	 * 		add to Ant as values for the property which specifies the logging level
	 */
	public static String getGroupPropertyValue(String level)
	{
		return getPropertyValue(level);
	}

	/**
	 * property/env-var
	 * 		Method to get the VALUE for a Group-Property - which can be used to  
	 * 		add to Ant as values for the property which specifies the logging level
	 */
	public static String getGroupPropertyValue(String level,boolean debugOn,boolean timerOn,boolean multi,boolean timer)
	{
		return getPropertyValue(level,debugOn,timerOn,multi,timer);
	}

	/**
	 * property/env-var
	 * 		Method to get the VALUE for a Group-Property - which can be used to  
	 * 		add to Ant as values for the property which specifies the logging level
	 */
	public static String getGroupPropertyValue(int level,boolean debugOn,boolean timerOn,boolean multi,boolean timer)
	{
		return getPropertyValue(level,debugOn,timerOn,multi,timer);
	}

	/**
	 * property/env-var
	 * 		Method to get the VALUE for a Property - which can be used to  
	 * 		add to Ant as values for the property which specifies the logging level
	 */
	public static String getPropertyValue(String level)
	{
		// The value format is "level,debugOn,timerOn,multi,timer". Example: "debug" gives
		// "debug,true,true,true,true". A null level is written as "null".
		StringBuilder result = new StringBuilder();
		result.append(level);
		result.append(",").append(Debug_True);
		result.append(",").append(Debug_True);
		result.append(",").append(Debug_True);
		result.append(",").append(Debug_True);

		return result.toString();
	}

	/**
	 * property/env-var
	 * 		Method to get the VALUE for a Property - which can be used to  
	 * 		add to Ant as values for the property which specifies the logging level
	 */
	public static String getPropertyValue(String level,boolean debugOn,boolean timerOn,boolean multi,boolean timer)
	{
		StringBuilder result = new StringBuilder();
		// The level text is copied as given, without checking. The flags always follow in the
		// order debugOn, timerOn, multi, timer. Example: ("trace",true,false,false,true) gives
		// "trace,true,false,false,true".
		result.append(level);
		result.append(",").append(Boolean.toString(debugOn));
		result.append(",").append(Boolean.toString(timerOn));
		result.append(",").append(Boolean.toString(multi));
		result.append(",").append(Boolean.toString(timer));

		return result.toString();
	}

	/**
	 * property/env-var
	 * 		Method to get the VALUE for a Property - which can be used to  
	 * 		add to Ant as values for the property which specifies the logging level
	 */
	public static String getPropertyValue(int level,boolean debugOn,boolean timerOn,boolean multi,boolean timer)
	{
		StringBuilder result = new StringBuilder();
		// Here level is an Order_ position, not a Message_ weight. Example: 5 gives
		// "debug,true,false,false,false", but Message_Debug (500) falls to the default.
		switch(level)
		{
		case Order_Fatal:
			result.append(Fatal_Value);
			break;
		case Order_Error:
			result.append(Error_Value);
			break;
		case Order_Warn:
			result.append(Warn_Value);
			break;
		case Order_Info:
			result.append(Info_Value);
			break;
		case Order_Flow:
			result.append(Flow_Value);
			break;
		case Order_Debug:
			result.append(Debug_Value);
			break;
		case Order_Trace:
			result.append(Trace_Value);
			break;
		case Order_Items:
			result.append(Items_Value);
			break;
		// Any position outside 0..7 is written as info.
		default:
			result.append(Info_Value);
			break;
		}
		result.append(",").append(Boolean.toString(debugOn));
		result.append(",").append(Boolean.toString(timerOn));
		result.append(",").append(Boolean.toString(multi));
		result.append(",").append(Boolean.toString(timer));

		return result.toString();
	}

	/**
	 * log4j conversion method to convert from an integer to the log4j-level representation
	 * 
	 * @param level - debugger level to convert to log4j level 
	 * @return log4j representation or off
	 */
	public static Level getLevel(int level)
	{
		Level result;
		switch(level)
		{
		// These cases are the literal Message_ weights and must stay equal to those constants.
		case 0 :
			result = Level.OFF;
			break;
		case 100 :
			result = Level.FATAL;
			break;
		case 200 :
			result = Level.ERROR;
			break;
		case 300 :
			result = Level.WARN;
			break;
		case 400 :
			result = Level.INFO;
			break;
		case 450 :
			// Returns the custom level defined above, not a log4j built-in.
			result = LevelFlow;
			break;
		case 500 :
			result = Level.DEBUG;
			break;
		case 600 :
			result = Level.TRACE;
			break;
		case 650 :
			result = LevelItems;
			break;
		case 2147483647 :
			result = Level.ALL;
			break;
		// Any unlisted value, such as an Order_ position like 5, maps to OFF, so passing the wrong
		// scale disables logging without an error.
		default :
			result = Level.OFF;
			break;
		}

		return result;
	}

	//
	// ========================================
	//
	public IDebugger getDbg(IDebugger parentDbg, Class<?> clazz);

	public IDebugger getDbg(IDebugger parentDbg, Method method);

	public IDebugger getDbg(IDebugger parentDbg, Field field);
	
	/**
	 * intitializes the Debugger object based on the values set by the IDebugClass 
	 * and sets-up parent values
	 */
	public IDebugger init();
	
	/**
	 * calls the parent debugger to do its initialization to prepare the table and then does it-self
	 */
	public void init(IDebugClass parentDebug);

	public Class<?> getClazz();

	public void setClazz(Class<?> clazz);

	public String getClassName();

	public void setClassName(String className);

	public String getGroupName();

	public void setGroupName(String groupName);

	public boolean isGroup();

	public void setGroup(boolean group);

	public boolean isUtility();

	public void setUtility(boolean utility);

	public int getClassVersion();

	public void setClassVersion(int classVersion);

	public int getGroupVersion();

	public void setGroupVersion(int groupVersion);


	//
	// ========================================
	//
	/**
	 * debug log/println statement test method - check level prior to log
	 */
	public void log(String message);

	public void log(String message,int level);

	public void log(Throwable throwable);

	public void log(Throwable throwable,int level);

	public void log(String message,Throwable throwable);

	public void log(String message,Throwable throwable,int level);

	/**
	 * debug log/println statement test method - check level prior to log
	 */
	public void logMsg(String message);

	public void logMsg(String message,int level);

	public void logMsg(Throwable throwable);

	public void logMsg(Throwable throwable,int level);

	public void logMsg(String message,Throwable throwable);

	public void logMsg(String message,Throwable throwable,int level);

	//
	// ========================================
	//
	public int getFatalLevel();

	public int getErrorLevel();

	public int getWarnLevel();

	public int getInfoLevel();

	public int getFlowLevel();

	public int getDebugLevel();

	public int getTraceLevel();

	public int getItemsLevel();

	public int getLogLevel();

	public IDebugLogger getLogger();

	//
	// ========================================
	//
	public boolean isOn();

	public boolean isDebugOn();

	public boolean isTimerOn();

	public boolean isMulti();

	public boolean isTimer();

	public boolean isFatal();

	public boolean isError();

	public boolean isWarn();

	public boolean isInfo();

	public boolean isFlow();

	public boolean isDebug();

	public boolean isTrace();

	public boolean isItems();
	
	//
	// ========================================
	//
	public void setDebugOn(boolean on);

	public void setTimerOn(boolean on);

	public void setMulti(boolean multi);

	public void setTimer(boolean timer);

	public void setFatal(boolean level);

	public void setError(boolean level);

	public void setWarn(boolean level);

	public void setInfo(boolean level);

	public void setFlow(boolean level);

	public void setDebug(boolean level);

	public void setTrace(boolean level);

	public void setItems(boolean level);

	public void setLogLevel(int level);

	//
	// ========================================
	//
	public void setLogger(IDebugLogger debugLogger);

	public void setLogMsg(IDebugLogMsg debugMessage);

	//
	// ========================================
	//
	
	/**
	 * debug utility method- used to make sure that the flow values are translated to the correct level 
	 */
	public int toFormatLevel(int level);
}
