package com.ibm.team.build.extensions.common.debug;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * <p> Title: AbstractDebuggerCom </p>
 * <p> Description:
 * 
 * The common part of the class and joint debuggers: the class identity, the
 * on/off switches, the level each message type is written at, the resulting
 * log level, and the writing of messages through the logger (when one is set)
 * or the message writer (otherwise).
 * 
 * The subclasses decide which message types are active (isFatal ... isItems)
 * and store the type settings (setFatal ... setItems).
 * </p>
 */
public abstract class AbstractDebuggerCom implements IDebugger
{
	// Class identity
	protected Class<?> cls;
	protected String className;
	protected String groupName;
	protected boolean group;
	protected boolean utility;
	protected int classVersion;
	protected int groupVersion;

	// Switches
	protected boolean debugOn = DEBUG_DEFAULT;
	protected boolean timerOn = DEBUG_DEFAULT;
	protected boolean multi = DEBUG_DEFAULT;
	protected boolean timer = DEBUG_DEFAULT;

	// Whether debugging was switched explicitly (not taken from a logger)
	protected boolean debugOnSet = false;

	// Level each message type is written at
	protected int fatalLevel = Message_Off;
	protected int errorLevel = Message_Off;
	protected int warnLevel = Message_Off;
	protected int infoLevel = Message_Off;
	protected int flowLevel = Message_Off;
	protected int debugLevel = Message_Off;
	protected int traceLevel = Message_Off;
	protected int itemsLevel = Message_Off;

	// Highest active level
	protected int logLevel = Message_Off;

	// Writers
	protected IDebugLogger logger;
	protected IDebugLogMsg logMsg;

	protected AbstractDebuggerCom()
	{
		logMsg = new DebuggerLogMsg(this);
	}

	//===========================================================================
	// Debugger lookup

	@Override
	public IDebugger getDbg(final IDebugger parentDbg, final Class<?> clazz)
	{
		return new Debugger().getDbg((parentDbg != null) ? parentDbg : this, clazz);
	}

	@Override
	public IDebugger getDbg(final IDebugger parentDbg, final Method method)
	{
		return new Debugger().getDbg((parentDbg != null) ? parentDbg : this, method);
	}

	@Override
	public IDebugger getDbg(final IDebugger parentDbg, final Field field)
	{
		return new Debugger().getDbg((parentDbg != null) ? parentDbg : this, field);
	}

	@Override
	public IDebugger init()
	{
		setInfoLevel();

		setLogLevel();

		return this;
	}

	/**
	 * Takes the switches and versions of the given debug class, then sets the levels again
	 */
	@Override
	public void init(final IDebugClass dc)
	{
		if (dc != null)
		{
			if (dc.isDebugOnSet())
			{
				setDebugOn(dc.isDebugOn());
			}

			if (dc.isTimerOnSet())
			{
				setTimerOn(dc.isTimerOn());
			}

			if (dc.isMultiSet())
			{
				setMulti(dc.isMulti());
			}

			if (dc.isTimerSet())
			{
				setTimer(dc.isTimer());
			}

			setClassVersion(dc.getClassVersion());

			setGroupVersion(dc.getGroupVersion());
		}

		init();
	}

	//===========================================================================
	// Class identity

	@Override
	public Class<?> getClazz()
	{
		return cls;
	}

	@Override
	public void setClazz(final Class<?> clazz)
	{
		this.cls = clazz;

		if (clazz != null)
		{
			this.className = clazz.getCanonicalName();
		}
	}

	@Override
	public String getClassName()
	{
		return className;
	}

	@Override
	public void setClassName(final String className)
	{
		this.className = className;
	}

	@Override
	public String getGroupName()
	{
		return groupName;
	}

	@Override
	public void setGroupName(final String groupName)
	{
		this.groupName = groupName;
	}

	@Override
	public boolean isGroup()
	{
		return group;
	}

	@Override
	public void setGroup(final boolean group)
	{
		this.group = group;
	}

	@Override
	public boolean isUtility()
	{
		return utility;
	}

	@Override
	public void setUtility(final boolean utility)
	{
		this.utility = utility;
	}

	@Override
	public int getClassVersion()
	{
		return classVersion;
	}

	@Override
	public void setClassVersion(final int classVersion)
	{
		this.classVersion = classVersion;
	}

	@Override
	public int getGroupVersion()
	{
		return groupVersion;
	}

	@Override
	public void setGroupVersion(final int groupVersion)
	{
		this.groupVersion = groupVersion;
	}

	//===========================================================================
	// Writing

	/**
	 * Written through the logger when one is set, else through the message writer
	 */
	@Override
	public void log(final String message)
	{
		if (logger != null)
		{
			logger.log(message);
		}
		else
		{
			logMsg(message);
		}
	}

	@Override
	public void log(final String message, final int level)
	{
		if (logger != null)
		{
			logger.log(message, level);
		}
		else
		{
			logMsg(message, level);
		}
	}

	@Override
	public void log(final Throwable throwable)
	{
		if (logger != null)
		{
			logger.log(throwable);
		}
		else
		{
			logMsg(throwable);
		}
	}

	@Override
	public void log(final Throwable throwable, final int level)
	{
		if (logger != null)
		{
			logger.log(throwable, level);
		}
		else
		{
			logMsg(throwable, level);
		}
	}

	@Override
	public void log(final String message, final Throwable throwable)
	{
		if (logger != null)
		{
			logger.log(message, throwable);
		}
		else
		{
			logMsg(message, throwable);
		}
	}

	@Override
	public void log(final String message, final Throwable throwable, final int level)
	{
		if (logger != null)
		{
			logger.log(message, throwable, level);
		}
		else
		{
			logMsg(message, throwable, level);
		}
	}

	/**
	 * Written through the message writer, whether a logger is set or not
	 */
	@Override
	public void logMsg(final String message)
	{
		if (logMsg != null)
		{
			logMsg.log(message);
		}
	}

	@Override
	public void logMsg(final String message, final int level)
	{
		if (logMsg != null)
		{
			logMsg.log(message, level);
		}
	}

	@Override
	public void logMsg(final Throwable throwable)
	{
		if (logMsg != null)
		{
			logMsg.log(throwable);
		}
	}

	@Override
	public void logMsg(final Throwable throwable, final int level)
	{
		if (logMsg != null)
		{
			logMsg.log(throwable, level);
		}
	}

	@Override
	public void logMsg(final String message, final Throwable throwable)
	{
		if (logMsg != null)
		{
			logMsg.log(message, throwable);
		}
	}

	@Override
	public void logMsg(final String message, final Throwable throwable, final int level)
	{
		if (logMsg != null)
		{
			logMsg.log(message, throwable, level);
		}
	}

	//===========================================================================
	// Levels

	@Override
	public int getFatalLevel()
	{
		return fatalLevel;
	}

	@Override
	public int getErrorLevel()
	{
		return errorLevel;
	}

	@Override
	public int getWarnLevel()
	{
		return warnLevel;
	}

	@Override
	public int getInfoLevel()
	{
		return infoLevel;
	}

	@Override
	public int getFlowLevel()
	{
		return flowLevel;
	}

	@Override
	public int getDebugLevel()
	{
		return debugLevel;
	}

	@Override
	public int getTraceLevel()
	{
		return traceLevel;
	}

	@Override
	public int getItemsLevel()
	{
		return itemsLevel;
	}

	@Override
	public int getLogLevel()
	{
		return logLevel;
	}

	/**
	 * Sets the level each message type is written at
	 */
	public void setInfoLevel()
	{
		fatalLevel = Message_Fatal;
		errorLevel = Message_Error;
		warnLevel = Message_Warn;
		infoLevel = Message_Info;
		flowLevel = Message_Flow;
		debugLevel = Message_Debug;
		traceLevel = Message_Trace;
		itemsLevel = Message_Items;
	}

	/**
	 * Sets the log level to the highest active message type, or off when none is active
	 */
	public void setLogLevel()
	{
		if (isItems())
		{
			logLevel = itemsLevel;
		}
		else if (isTrace())
		{
			logLevel = traceLevel;
		}
		else if (isDebug())
		{
			logLevel = debugLevel;
		}
		else if (isFlow())
		{
			logLevel = flowLevel;
		}
		else if (isInfo())
		{
			logLevel = infoLevel;
		}
		else if (isWarn())
		{
			logLevel = warnLevel;
		}
		else if (isError())
		{
			logLevel = errorLevel;
		}
		else if (isFatal())
		{
			logLevel = fatalLevel;
		}
		else
		{
			logLevel = Message_Off;
		}
	}

	@Override
	public void setLogLevel(final int level)
	{
		this.logLevel = level;
	}

	/**
	 * Turns debugging on with every message type up to the given position (Order_Fatal ..
	 * Order_Items) active, the way a traditional log level takes in those above it
	 * 
	 * @param state - the highest position to turn on
	 */
	public void setStates(final Integer state)
	{
		if (state == null)
		{
			return;
		}

		setDebugOn(true);

		final int last = state.intValue();

		if (last >= Order_Fatal)
		{
			setFatal(true);
		}
		if (last >= Order_Error)
		{
			setError(true);
		}
		if (last >= Order_Warn)
		{
			setWarn(true);
		}
		if (last >= Order_Info)
		{
			setInfo(true);
		}
		if (last >= Order_Flow)
		{
			setFlow(true);
		}
		if (last >= Order_Debug)
		{
			setDebug(true);
		}
		if (last >= Order_Trace)
		{
			setTrace(true);
		}
		if (last >= Order_Items)
		{
			setItems(true);
		}

		setLogLevel();
	}

	@Override
	public IDebugLogger getLogger()
	{
		return logger;
	}

	//===========================================================================
	// Switches

	@Override
	public boolean isOn()
	{
		return isDebugOn() && (getLogLevel() != Message_Off);
	}

	@Override
	public boolean isDebugOn()
	{
		return debugOn;
	}

	@Override
	public boolean isTimerOn()
	{
		return timerOn;
	}

	@Override
	public boolean isMulti()
	{
		return multi;
	}

	@Override
	public boolean isTimer()
	{
		return timer;
	}

	@Override
	public void setDebugOn(final boolean on)
	{
		this.debugOn = on;

		this.debugOnSet = true;
	}

	@Override
	public void setTimerOn(final boolean on)
	{
		this.timerOn = on;
	}

	@Override
	public void setMulti(final boolean multi)
	{
		this.multi = multi;
	}

	@Override
	public void setTimer(final boolean timer)
	{
		this.timer = timer;
	}

	//===========================================================================
	// Writers

	/**
	 * Sets the logger; while debugging has not been switched explicitly, a logger that has
	 * debugging on turns it on here too. The log level is taken again from the active message
	 * types.
	 */
	@Override
	public void setLogger(final IDebugLogger debugLogger)
	{
		this.logger = debugLogger;

		if (!debugOnSet && (debugLogger != null) && debugLogger.isDebugOn())
		{
			this.debugOn = true;
		}

		setLogLevel();
	}

	@Override
	public void setLogMsg(final IDebugLogMsg debugMessage)
	{
		this.logMsg = debugMessage;
	}

	/**
	 * Gives the level a message is written at: a message weight stays as it is, a flow type
	 * (FlowType_Setup .. FlowType_Inter) is written at the flow level, anything else is off
	 */
	@Override
	public int toFormatLevel(final int level)
	{
		switch (level)
		{
		case Message_Fatal:
		case Message_Error:
		case Message_Warn:
		case Message_Info:
		case Message_Flow:
		case Message_Debug:
		case Message_Trace:
		case Message_Items:
		case Message_All:
			return level;
		case FlowType_Setup:
		case FlowType_Enter:
		case FlowType_Leave:
		case FlowType_InOut:
		case FlowType_Start:
		case FlowType_Stops:
		case FlowType_Inter:
			return getFlowLevel();
		default:
			return Message_Off;
		}
	}
}
