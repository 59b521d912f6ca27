package com.ibm.team.build.extensions.common.debug;

/**
 * <p> Title: DebuggerClass </p>
 * <p> Description:
 * 
 * The class debugger represents an object debugger for a specific class ...
 * Its properties are held by a debug class object, which is either a class
 * entry or a copy of a group entry
 * 
 * The debug flags set in the debug class object are applied when the
 * debugger is created, and the message types can be changed using the
 * property setter methods
 * </p>
 */
public class DebuggerClass extends AbstractDebuggerCom
{
	/**
	 * For class entries this is the object registered in DebugInstance and shared by every
	 * debugger of that class, so the setters below affect all of them. Group debuggers hold their
	 * own copy.
	 */
	public IDebugClass debugClass;

	public DebuggerClass(final IDebugClass cls)
	{
		this.debugClass = cls;

		// Only flags explicitly set on the debug class are applied; flags that are not set keep
		// the base class defaults.
		if (cls.isDebugOnSet())
		{
			setDebugOn(cls.isDebugOn());
		}

		if (cls.isTimerOnSet())
		{
			setTimerOn(cls.isTimerOn());
		}

		if (cls.isMultiSet())
		{
			setMulti(cls.isMulti());
		}

		if (cls.isTimerSet())
		{
			setTimer(cls.isTimer());
		}

		// Set the levels from the debug properties

		setInfoLevel();

		// The levels are derived after the flags above are applied, so they reflect those flags.
		setLogLevel();
	}

	/**
	 * Returns the corresponding debug class object
	 * 
	 * @return the debug class object
	 */
	public IDebugClass getDebugClass()
	{
		return debugClass;
	}

	@Override
	public Class<?> getClazz()
	{
		return debugClass.getClazz();
	}

	@Override
	public void setClazz(final Class<?> clazz)
	{
		debugClass.setClazz(clazz);
	}

	@Override
	public String getClassName()
	{
		return debugClass.getClassName();
	}

	@Override
	public void setClassName(final String className)
	{
		debugClass.setClassName(className);
	}

	@Override
	public String getGroupName()
	{
		return debugClass.getGroupName();
	}

	@Override
	public void setGroupName(final String groupName)
	{
		debugClass.setGroupName(groupName);
	}

	@Override
	public boolean isGroup()
	{
		return debugClass.isGroup();
	}

	@Override
	public void setGroup(final boolean group)
	{
		debugClass.setGroup(group);
	}

	@Override
	public boolean isUtility()
	{
		return debugClass.isUtility();
	}

	@Override
	public void setUtility(final boolean utility)
	{
		debugClass.setUtility(utility);
	}

	@Override
	public int getClassVersion()
	{
		return debugClass.getClassVersion();
	}

	@Override
	public void setClassVersion(final int classVersion)
	{
		debugClass.setClassVersion(classVersion);
	}

	@Override
	public int getGroupVersion()
	{
		return debugClass.getGroupVersion();
	}

	@Override
	public void setGroupVersion(final int groupVersion)
	{
		debugClass.setGroupVersion(groupVersion);
	}

	// The information methods return true if the corresponding message type is
	// activated

	@Override
	public boolean isFatal()
	{
		if (isDebugOn())
		{
			// Always false while debug is off. With a logger attached, the logger's enabled state
			// decides and the debug class flag is ignored; with no logger, the flag decides. The
			// same rule holds for every check below.
			if ((getLogger() == null)?debugClass.isFatal():getLogger().isFatalEnabled())
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isError()
	{
		if (isDebugOn())
		{
			if ((getLogger() == null)?debugClass.isError():getLogger().isErrorEnabled())
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isWarn()
	{
		if (isDebugOn())
		{
			if ((getLogger() == null)?debugClass.isWarn():getLogger().isWarnEnabled())
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isInfo()
	{
		if (isDebugOn())
		{
			if ((getLogger() == null)?debugClass.isInfo():getLogger().isInfoEnabled())
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isFlow()
	{
		if (isDebugOn())
		{
			if ((getLogger() == null)?debugClass.isFlow():getLogger().isFlowEnabled())
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isDebug()
	{
		if (isDebugOn())
		{
			if ((getLogger() == null)?debugClass.isDebug():getLogger().isDebugEnabled())
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isTrace()
	{
		if (isDebugOn())
		{
			if ((getLogger() == null)?debugClass.isTrace():getLogger().isTraceEnabled())
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isItems()
	{
		if (isDebugOn())
		{
			if ((getLogger() == null)?debugClass.isItems():getLogger().isItemsEnabled())
			{
				return true;
			}
		}

		return false;
	}

/**
 * + The property setter methods accept a boolean value to set a particular
 *   property on or off
 * 
 * + Once the property is changed, the local log level is set again
 */

	@Override
	public void setFatal(final boolean fatal)
	{
		// The log level is recomputed after each flag change so it stays in step with the debug
		// class flags; every setter below does the same.
		debugClass.setFatal(fatal);

		setLogLevel();
	}

	@Override
	public void setError(final boolean error)
	{
		debugClass.setError(error);

		setLogLevel();
	}

	@Override
	public void setWarn(final boolean warn)
	{
		debugClass.setWarn(warn);

		setLogLevel();
	}

	@Override
	public void setInfo(final boolean info)
	{
		debugClass.setInfo(info);

		setLogLevel();
	}

	@Override
	public void setFlow(final boolean flow)
	{
		debugClass.setFlow(flow);

		setLogLevel();
	}

	@Override
	public void setDebug(final boolean debug)
	{
		debugClass.setDebug(debug);

		setLogLevel();
	}

	@Override
	public void setTrace(final boolean trace)
	{
		debugClass.setTrace(trace);

		setLogLevel();
	}

	@Override
	public void setItems(final boolean items)
	{
		debugClass.setItems(items);

		setLogLevel();
	}
}
