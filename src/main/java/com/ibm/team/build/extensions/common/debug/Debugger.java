/*
 * Implements IDebugger as a facade whose delegate, picked at construction, receives most calls: a
 * DebuggerJoint by default, or a DebuggerClass built from a class entry, a copy of a group entry,
 * or a default entry, according to the mode flags held by the DebugInstance singleton. The getDbg
 * overloads re-resolve an existing debugger for a class, method or field. They keep it when it
 * still matches, re-initialising it when the singleton's version counter has moved, and otherwise
 * build a replacement that inherits the old logger. The singleton's class entries, group map and
 * version counters are the state shared between all instances.
 */
package com.ibm.team.build.extensions.common.debug;

import com.ibm.team.build.extensions.common.Assert;
import com.ibm.team.build.extensions.common.PropertyTools;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;

/**
 * <p> Title: Debugger </p>
 * <p> Description:
 * 
 * The interface class allows for the creation of a debug object from the
 * IDebug interface in several different ways.
 * 
 * </p>
 */
@SuppressWarnings("deprecation")
public class Debugger implements IDebugger
{
	/**
	 * Initialize the singleton with a default debug instance
	 */
	public static void initDbg()
	{
		// Installs a default Debugger only when the singleton holds none, so repeated calls keep
		// the first one.
		if (!DebugInstance.getInstance(null).isDbgSet())
		{
			DebugInstance.getInstance().setDbg(new Debugger());
		}
	}

	/**
	 * Target of every forwarding method below. Each constructor assigns it, and the class
	 * constructor falls back to a default entry when no specific debugger is found, so it is set
	 * once construction ends.
	 */
	private IDebugger delegate;

	/**
	 * Initialize a joint debug instance
	 */
	@SuppressWarnings("deprecation")
	public Debugger()
	{
		delegate = new DebuggerJoint();
	}

	/**
	 * Initialize a joint debug instance with a logger
	 * 
	 * @param iDebugLogger
	 */
	public Debugger(final IDebugLogger iDebugLogger)
	{
		// The delegate must exist before setLogger, because setLogger forwards to it.
		this();

		setLogger(iDebugLogger);
	}

	/**
	 * Initialize a joint debug instance with a standard log
	 * 
	 * @param log
	 */
	public Debugger(final Log log)
	{
		this();

		setLogger(new DebuggerLogger(log));
	}

	/**
	 * Initialize a class debug instance with a logger
	 * 
	 * @param iClass
	 * @param iDebugLogger
	 */
	public Debugger(final Class<?> iClass, final IDebugLogger iDebugLogger)
	{
		// Runs the class constructor first so that the logger lands on whichever delegate the mode
		// selection produced.
		this(iClass);

		setLogger(iDebugLogger);
	}

	/**
	 * Initialize a class debug instance with a standard log
	 * 
	 * @param iClass
	 * @param log
	 */
	public Debugger(final Class<?> iClass, final Log log)
	{
		this(iClass);

		// Only a DebuggerClass exposes its IDebugClass. The log is registered with that entry at
		// the delegate's current log level, and the Log returned by addLogger is what gets
		// wrapped. Any other delegate just gets the plain log wrapped.
		if (delegate instanceof DebuggerClass)
		{
			final IDebugClass iDebugClass = ((DebuggerClass) delegate).getDebugClass();

			final Log clsLog = iDebugClass.addLogger(log, getLogLevel());

			setLogger(new DebuggerLogger(clsLog, iDebugClass));
		}
		else
		{
			setLogger(new DebuggerLogger(log));
		}
	}

	/**
	 * Initialize a class debug instance with an extended log
	 * 
	 * @param iClass
	 * @param iDebugLog
	 */
	public Debugger(final Class<?> iClass, final IDebugLog iDebugLog)
	{
		this(iClass);

		if (delegate instanceof DebuggerClass)
		{
			final IDebugClass iDebugClass = ((DebuggerClass) delegate).getDebugClass();

			// After registration, the caller's IDebugLog is pointed at the entry's log and logger,
			// so both sides share what the entry now holds.
			final Log clsLog = iDebugClass.addLogger(iDebugLog.getLog(), getLogLevel());

			iDebugLog.setLog(iDebugClass.getLog());

			iDebugLog.setLogger(iDebugClass.getLogger());

			setLogger(new DebuggerLogger(clsLog, iDebugClass, iDebugLog));
		}
		else
		{
			setLogger(new DebuggerLogger(iDebugLog.getLog()));
		}
	}

	/**
	 * The constructor allows for the specificity of debug properties in
	 * relation with the object's class ... The properties can be set for the
	 * class or one of the class' group and can be overriden both by group and
	 * class versions
	 * 
	 * @param iClass
	 */
	@SuppressWarnings("deprecation")
	public Debugger(final Class<?> iClass)
	{
		// Class mode takes priority over group mode. Neither mode yields a joint debugger shared
		// by no entry.
		final DebugInstance iDebugInstance = DebugInstance.getInstance();

		// The class-mode flag is worked out only once per singleton, from whether the system
		// properties contain the class prefix as tested by PropertyTools.containsProperty.
		// Properties added after that first check do not change it.
		if (!iDebugInstance.isDebugClassesSet())
		{
			iDebugInstance.setDebugClasses(
					PropertyTools.containsProperty(System.getProperties(), "team.build.extensions.debug.class."));
		}

		if (iDebugInstance.isDebugClasses())
		{
			// An existing entry, or a system property named for the class, yields a class
			// debugger. Otherwise getDefaultClass creates and registers a default entry, so the
			// delegate is never left null.
			delegate = getClassDebugger(iDebugInstance, iClass);

			if (delegate == null)
			{
				delegate = getDefaultClass(iDebugInstance, iClass);
			}
		}
		else if (iDebugInstance.isDebugGroups())
		{
			// The group copy is used when the class's annotation names a registered group.
			// Otherwise a default group entry, which is not registered, is used.
			delegate = getGroupDebugger(iDebugInstance, iClass);

			if (delegate == null)
			{
				delegate = getDefaultGroup(iDebugInstance, iClass);
			}
		}
		else
		{
			delegate = new DebuggerJoint();
		}
	}

	@Override
	public IDebugger getDbg(final IDebugger iDebugger, final Class<?> iClass)
	{
		// Returns either the given debugger or a replacement, so callers must keep the returned
		// value. When debugging is inactive the input comes back unchanged.
		Assert.isNotNull(iDebugger);
		Assert.isNotNull(iClass);

		IDebugger cls = iDebugger;
		
		final DebugInstance iDebugInstance = DebugInstance.getInstance();

		if (iDebugInstance.isDebugActive())
		{
			boolean found = false;

			if (iDebugInstance.isDebugClasses())
			{
				if (isClassDebugger(iDebugger, iClass))
				{
					// Version counters mark stale settings. For example, if the singleton's class
					// version is 3 and the debugger carries 2, the debugger is re-initialised from
					// its entry. If both are 3, nothing is reloaded.
					if (iDebugInstance.getClassVersion() != iDebugger.getClassVersion())
					{
						iDebugger.init(iDebugInstance.getClassEntry(iClass));
					}

					found = true;
				}
				else if (iDebugInstance.hasClassEntry(iClass))
				{
					cls = getClassDebugger(iDebugInstance, iClass);

					resetLogger(iDebugger, cls);

					found = true;
				}
			}

			if (!found && iDebugInstance.isDebugGroups())
			{
				// A group debugger is kept only when it belongs to this class and its group name
				// matches the property name of the first registered group in the class's
				// annotation.
				if (isGroupDebugger(iDebugger, iClass) &&
					iDebugger.getGroupName().equals(IDebugger.getGroupPropertyName(getGroupClass(iDebugInstance, iClass))))
				{
					if (iDebugInstance.getGroupVersion() != iDebugger.getGroupVersion())
					{
						iDebugger.init((IDebugClass) iDebugInstance.getDebugGroups().get(getGroupName()));
					}

					found = true;
				}

				// The class's annotation, which is null when the class is not annotated, is handed
				// to hasGroupEntry.
				if (!found && iDebugInstance.hasGroupEntry(iClass.getAnnotation(DebugGroup.class)))
				{
					cls = getGroupDebugger(iDebugInstance, iClass);

					resetLogger(iDebugger, cls);

					found = true;
				}
			}

			// No match in either mode falls back by mode. A default class entry is registered, so
			// the next call finds it through hasClassEntry. A default group entry is not
			// registered.
			if (!found)
			{
				if (iDebugInstance.isDebugClasses())
				{
					cls = getDefaultClass(iDebugInstance, iClass);

					resetLogger(iDebugger, cls);
				}
				else
				{
					cls = getDefaultGroup(iDebugInstance, iClass);

					resetLogger(iDebugger, cls);
				}
			}
		}

		return cls;
	}

	@Override
	public IDebugger getDbg(final IDebugger iDebugger, final Method iMethod)
	{
		Assert.isNotNull(iDebugger);
		Assert.isNotNull(iMethod);

		IDebugger cls = iDebugger;

		// A member of an anonymous class resolves against its enclosing class, so it shares that
		// class's entry and group annotation. The Class overload does no such mapping.
		Class<?> iClass = iMethod.getDeclaringClass();
		
		if (iClass.isAnonymousClass())
		{
			iClass = iClass.getEnclosingClass();
		}

		final DebugInstance iDebugInstance = DebugInstance.getInstance();

		if (iDebugInstance.isDebugActive())
		{
			boolean found = false;

			if (iDebugInstance.isDebugClasses())
			{
				if (isClassDebugger(iDebugger, iClass))
				{
					if (iDebugInstance.getClassVersion() != iDebugger.getClassVersion())
					{
						iDebugger.init(iDebugInstance.getClassEntry(iClass));
					}

					found = true;
				}
				else if (iDebugInstance.hasClassEntry(iClass))
				{
					cls = getClassDebugger(iDebugInstance, iClass);

					resetLogger(iDebugger, cls);

					found = true;
				}
			}

			if (!found && iDebugInstance.isDebugGroups())
			{
				if (isGroupDebugger(iDebugger, iClass))
				{
					// The method's own group annotation is checked before the class's. A match on
					// either keeps the existing group debugger.
					if (iDebugger.getGroupName().equals(IDebugger.getGroupPropertyName(getGroupMethod(iDebugInstance, iMethod))))
					{
						if (iDebugInstance.getGroupVersion() != iDebugger.getGroupVersion())
						{
							iDebugger.init((IDebugClass) iDebugInstance.getDebugGroups().get(getGroupName()));
						}

						found = true;
					}
					else if (iDebugger.getGroupName()
							.equals(IDebugger.getGroupPropertyName(getGroupClass(iDebugInstance, iClass))))
					{
						if (iDebugInstance.getGroupVersion() != iDebugger.getGroupVersion())
						{
							iDebugger.init((IDebugClass) iDebugInstance.getDebugGroups().get(getGroupName()));
						}

						found = true;
					}
				}

				// Only the method's annotation is consulted when building a new group debugger. A
				// method without one falls through to the defaults even if its class names a
				// registered group.
				if (!found && iDebugInstance.hasGroupEntry(iMethod.getAnnotation(DebugGroup.class)))
				{
					cls = getGroupDebugger(iDebugInstance, iClass, iMethod);

					resetLogger(iDebugger, cls);

					found = true;
				}
			}

			if (!found)
			{
				if (iDebugInstance.isDebugClasses())
				{
					cls = getDefaultClass(iDebugInstance, iClass);

					resetLogger(iDebugger, cls);
				}
				else
				{
					cls = getDefaultGroup(iDebugInstance, iClass);

					resetLogger(iDebugger, cls);
				}
			}
		}

		return cls;
	}

	@Override
	public IDebugger getDbg(final IDebugger iDebugger, final Field iField)
	{
		Assert.isNotNull(iDebugger);
		Assert.isNotNull(iField);

		IDebugger cls = iDebugger;

		// Mirrors the Method overload, with the field's annotation taking the method's place.
		Class<?> iClass = iField.getDeclaringClass();

		if (iClass.isAnonymousClass())
		{
			iClass = iClass.getEnclosingClass();
		}

		final DebugInstance iDebugInstance = DebugInstance.getInstance();

		if (iDebugInstance.isDebugActive())
		{
			boolean found = false;

			if (iDebugInstance.isDebugClasses())
			{
				if (isClassDebugger(iDebugger, iClass))
				{
					if (iDebugInstance.getClassVersion() != iDebugger.getClassVersion())
					{
						iDebugger.init(iDebugInstance.getClassEntry(iClass));
					}

					found = true;
				}
				else if (iDebugInstance.hasClassEntry(iClass))
				{
					cls = getClassDebugger(iDebugInstance, iClass);

					resetLogger(iDebugger, cls);

					found = true;
				}
			}

			if (!found && iDebugInstance.isDebugGroups())
			{
				if (isGroupDebugger(iDebugger, iClass))
				{
					if (iDebugger.getGroupName().equals(IDebugger.getGroupPropertyName(getGroupField(iDebugInstance, iField))))
					{
						if (iDebugInstance.getGroupVersion() != iDebugger.getGroupVersion())
						{
							iDebugger.init((IDebugClass) iDebugInstance.getDebugGroups().get(getGroupName()));
						}

						found = true;
					}
					else if (iDebugger.getGroupName()
							.equals(IDebugger.getGroupPropertyName(getGroupClass(iDebugInstance, iClass))))
					{
						if (iDebugInstance.getGroupVersion() != iDebugger.getGroupVersion())
						{
							iDebugger.init((IDebugClass) iDebugInstance.getDebugGroups().get(getGroupName()));
						}

						found = true;
					}
				}

				// The field's annotation alone decides whether a new group debugger is built here.
				if (!found && iDebugInstance.hasGroupEntry(iField.getAnnotation(DebugGroup.class)))
				{
					cls = getGroupDebugger(iDebugInstance, iClass, iField);

					resetLogger(iDebugger, cls);

					found = true;
				}
			}

			if (!found)
			{
				if (iDebugInstance.isDebugClasses())
				{
					cls = getDefaultClass(iDebugInstance, iClass);

					resetLogger(iDebugger, cls);
				}
				else
				{
					cls = getDefaultGroup(iDebugInstance, iClass);

					resetLogger(iDebugger, cls);
				}
			}
		}

		return cls;
	}

	/**
	 * Matches on Class equality and a non-group entry. isGroupDebugger is the same test with the
	 * group flag reversed, so for a given class at most one of the two can hold.
	 */
	private boolean isClassDebugger(final IDebugger dbg, final Class<?> iClass)
	{
		if (iClass.equals(dbg.getClazz()) && !dbg.isGroup())
		{
			return true;
		}

		return false;
	}

	private boolean isGroupDebugger(final IDebugger dbg, final Class<?> iClass)
	{
		if (iClass.equals(dbg.getClazz()) && dbg.isGroup())
		{
			return true;
		}

		return false;
	}

	/**
	 * Returns null when the class has no entry and no system property. The property value is
	 * parsed by DebugClass, stamped with the current class version, and registered, so later
	 * lookups take the first branch and getDbg does not reload it straight away.
	 */
	private IDebugger getClassDebugger(final DebugInstance iDebugInstance, final Class<?> iClass)
	{
		IDebugger cls = null;

		if (iDebugInstance.hasClassEntry(iClass))
		{
			final IDebugClass iDebugClass = iDebugInstance.getClassEntry(iClass);

			cls = new DebuggerClass(iDebugClass);
		}
		else
		{
			String clsProp;

			if ((clsProp = System.getProperty(IDebugger.getClassPropertyName(iClass))) != null)
			{
				final IDebugClass iDebugClass = new DebugClass(iClass, clsProp);

				iDebugClass.setClassVersion(iDebugInstance.getClassVersion());

				iDebugInstance.addClassEntry(iClass, iDebugClass);

				cls = new DebuggerClass(iDebugClass);
			}
		}

		return cls;
	}

	/**
	 * Stamping the current version before registering means getDbg will not re-initialise this
	 * entry until the singleton's class version changes.
	 */
	private IDebugger getDefaultClass(final DebugInstance iDebugInstance, final Class<?> iClass)
	{
		final IDebugClass iDebugClass = IDebugClass.getDefault(iClass);

		iDebugClass.setClassVersion(iDebugInstance.getClassVersion());

		iDebugInstance.addClassEntry(iClass, iDebugClass);

		return new DebuggerClass(iDebugClass);
	}

	private IDebugger getGroupDebugger(final DebugInstance iDebugInstance, final Class<?> iClass)
	{
		IDebugger cls = null;

		final String grp = getGroupClass(iDebugInstance, iClass);

		if (grp != null)
		{
			// Copying leaves the shared group entry untouched by setClazz, so each class gets its
			// own copy. The map lookup cannot miss because getGroupClass returned only a key that
			// containsKey accepted.
			final IDebugClass iDebugClass = ((IDebugClass) iDebugInstance.getDebugGroups().get(grp)).copy();

			iDebugClass.setClazz(iClass);

			cls = new DebuggerClass(iDebugClass);
		}

		return cls;
	}

	/**
	 * The default group entry is flagged as a group, named after the class's canonical name, and
	 * stamped with the current group version. It is never added to the group map.
	 */
	private IDebugger getDefaultGroup(final DebugInstance iDebugInstance, final Class<?> iClass)
	{
		final IDebugClass iDebugClass = IDebugClass.getDefault(iClass);

		iDebugClass.setGroup(true);

		iDebugClass.setGroupName(iClass.getCanonicalName());

		iDebugClass.setGroupVersion(iDebugInstance.getGroupVersion());

		return new DebuggerClass(iDebugClass);
	}

	private String getGroupClass(final DebugInstance iDebugInstance, final Class<?> iClass)
	{
		String grp = null;

		if (isGroupClass(iClass))
		{
			for (final String str : iClass.getAnnotation(DebugGroup.class).value())
			{
				if (iDebugInstance.getDebugGroups().containsKey(str))
				{
					grp = str;

					break;
				}
			}
		}

		return grp;
	}

	private boolean isGroupClass(final Class<?> iClass)
	{
		return iClass.isAnnotationPresent(DebugGroup.class);
	}
	
	private IDebugger getGroupDebugger(final DebugInstance iDebugInstance, final Class<?> iClass, final Method iMethod)
	{
		IDebugger cls = null;

		// Resolves the group from the method's annotation only, with the same
		// first-registered-value rule as getGroupClass.
		final String grp = getGroupMethod(iDebugInstance, iMethod);

		if (grp != null)
		{
			final IDebugClass iDebugClass = ((IDebugClass) iDebugInstance.getDebugGroups().get(grp)).copy();

			iDebugClass.setClazz(iClass);

			cls = new DebuggerClass(iDebugClass);
		}

		return cls;
	}

	/**
	 * Returns null for an unannotated method or when none of its values is a registered group.
	 */
	private String getGroupMethod(final DebugInstance iDebugInstance, final Method iMethod)
	{
		String grp = null;

		if (isGroupMethod(iMethod))
		{
			for (final String str : iMethod.getAnnotation(DebugGroup.class).value())
			{
				if (iDebugInstance.getDebugGroups().containsKey(str))
				{
					grp = str;

					break;
				}
			}
		}
		
		return grp;
	}

	private boolean isGroupMethod(final Method iMethod)
	{
		return iMethod.isAnnotationPresent(DebugGroup.class);
	}

	private IDebugger getGroupDebugger(final DebugInstance iDebugInstance, final Class<?> iClass, final Field iField)
	{
		IDebugger cls = null;

		// Resolves the group from the field's annotation, then copies and re-targets the entry
		// exactly as the class overload does.
		final String grp = getGroupField(iDebugInstance, iField);

		if (grp != null)
		{
			final IDebugClass iDebugClass = ((IDebugClass) iDebugInstance.getDebugGroups().get(grp)).copy();

			iDebugClass.setClazz(iClass);

			cls = new DebuggerClass(iDebugClass);
		}

		return cls;
	}

	/**
	 * Returns the first registered group named on the field, or null.
	 */
	private String getGroupField(final DebugInstance iDebugInstance, final Field iField)
	{
		String grp = null;

		if (isGroupField(iField))
		{
			for (final String str : iField.getAnnotation(DebugGroup.class).value())
			{
				if (iDebugInstance.getDebugGroups().containsKey(str))
				{
					grp = str;

					break;
				}
			}
		}
		
		return grp;
	}

	private boolean isGroupField(final Field iField)
	{
		return iField.isAnnotationPresent(DebugGroup.class);
	}

	/**
	 * The replacement takes the old debugger's logger and gets a new DebuggerLogMsg bound to
	 * itself rather than to the old one. A null replacement is ignored.
	 */
	private void resetLogger(final IDebugger dbg, final IDebugger cls)
	{
		if (cls != null)
		{
			cls.setLogger(dbg.getLogger());

			cls.setLogMsg(new DebuggerLogMsg(cls));
		}
	}

	/**
	 * Exposes the raw delegate typed as Object, so callers must cast to reach DebuggerClass
	 * methods.
	 */
	public Object getDelegate()
	{
		return delegate;
	}

	@Override
	public IDebugger init()
	{
		// Refreshes this debugger only for the active mode and only when its version differs from
		// the singleton's. It returns this, so it can be chained after construction.
		final DebugInstance iDebugInstance = DebugInstance.getInstance();

		if (iDebugInstance.isDebugClasses())
		{
			if (iDebugInstance.getClassVersion() != getClassVersion())
			{
				init(iDebugInstance.getClassEntry(getClazz()));
			}
		}
		else if (iDebugInstance.isDebugGroups())
		{
			if (iDebugInstance.getGroupVersion() != getGroupVersion())
			{
				// Group mode reloads from the group map under this debugger's own group name.
				init((IDebugClass) iDebugInstance.getDebugGroups().get(getGroupName()));
			}
		}

		return this;
	}

	@Override
	public void init(final IDebugClass iDebugClass)
	{
		// Re-initialisation is left entirely to the delegate.
		delegate.init(iDebugClass);
	}

	@Override
	public Class<?> getClazz()
	{
		// The accessors from here to the end forward to the delegate, so their results depend on
		// whether it is a joint or a class debugger.
		return delegate.getClazz();
	}

	@Override
	public void setClazz(final Class<?> clazz)
	{
		delegate.setClazz(clazz);
	}

	@Override
	public String getClassName()
	{
		return delegate.getClassName();
	}

	@Override
	public void setClassName(final String className)
	{
		delegate.setClassName(className);
	}

	@Override
	public String getGroupName()
	{
		return delegate.getGroupName();
	}

	@Override
	public void setGroupName(final String groupName)
	{
		delegate.setGroupName(groupName);
	}

	@Override
	public boolean isGroup()
	{
		return delegate.isGroup();
	}

	@Override
	public void setGroup(final boolean group)
	{
		delegate.setGroup(group);
	}

	@Override
	public boolean isUtility()
	{
		return delegate.isUtility();
	}

	@Override
	public void setUtility(final boolean utility)
	{
		delegate.setUtility(utility);
	}

	@Override
	public int getClassVersion()
	{
		return delegate.getClassVersion();
	}

	@Override
	public void setClassVersion(final int classVersion)
	{
		delegate.setClassVersion(classVersion);
	}

	@Override
	public int getGroupVersion()
	{
		return delegate.getGroupVersion();
	}

	@Override
	public void setGroupVersion(final int groupVersion)
	{
		delegate.setGroupVersion(groupVersion);
	}

	@Override
	public int getFatalLevel()
	{
		return delegate.getFatalLevel();
	}

	@Override
	public int getErrorLevel()
	{
		return delegate.getErrorLevel();
	}

	@Override
	public int getWarnLevel()
	{
		return delegate.getWarnLevel();
	}

	@Override
	public int getInfoLevel()
	{
		return delegate.getInfoLevel();
	}

	@Override
	public int getFlowLevel()
	{
		return delegate.getFlowLevel();
	}

	@Override
	public int getDebugLevel()
	{
		return delegate.getDebugLevel();
	}

	@Override
	public int getTraceLevel()
	{
		return delegate.getTraceLevel();
	}

	@Override
	public int getItemsLevel()
	{
		return delegate.getItemsLevel();
	}

	@Override
	public int getLogLevel()
	{
		// The logger-taking constructors read this level when registering a log with the class
		// entry.
		return delegate.getLogLevel();
	}

	@Override
	public IDebugLogger getLogger()
	{
		return delegate.getLogger();
	}

	@Override
	public boolean isOn()
	{
		// Whether output is on is answered by the delegate. A DebuggerClass also requires debug to
		// be on before reporting any message type as enabled.
		return delegate.isOn();
	}

	@Override
	public boolean isDebugOn()
	{
		return delegate.isDebugOn();
	}

	@Override
	public boolean isTimerOn()
	{
		return delegate.isTimerOn();
	}

	@Override
	public boolean isMulti()
	{
		return delegate.isMulti();
	}

	@Override
	public boolean isTimer()
	{
		return delegate.isTimer();
	}

	@Override
	public boolean isFatal()
	{
		return delegate.isFatal();
	}

	@Override
	public boolean isError()
	{
		return delegate.isError();
	}

	@Override
	public boolean isWarn()
	{
		return delegate.isWarn();
	}

	@Override
	public boolean isInfo()
	{
		return delegate.isInfo();
	}

	@Override
	public boolean isFlow()
	{
		return delegate.isFlow();
	}

	@Override
	public boolean isDebug()
	{
		return delegate.isDebug();
	}

	@Override
	public boolean isTrace()
	{
		return delegate.isTrace();
	}

	@Override
	public boolean isItems()
	{
		return delegate.isItems();
	}

	@Override
	public void log(final String msg)
	{
		// Logging calls pass straight through, so filtering by level happens in the delegate.
		delegate.log(msg);
	}

	@Override
	public void log(final String msg, final int msgLevel)
	{
		delegate.log(msg, msgLevel);
	}

	@Override
	public void log(final Throwable t)
	{
		delegate.log(t);
	}

	@Override
	public void log(final Throwable t, final int msgLevel)
	{
		delegate.log(t, msgLevel);
	}

	@Override
	public void log(final String msg, final Throwable t)
	{
		delegate.log(msg, t);
	}

	@Override
	public void log(final String msg, final Throwable t, final int msgLevel)
	{
		delegate.log(msg, t, msgLevel);
	}

	@Override
	public void logMsg(final String s)
	{
		delegate.logMsg(s);
	}

	@Override
	public void logMsg(final String s, final int level)
	{
		delegate.logMsg(s, level);
	}

	@Override
	public void logMsg(final Throwable t)
	{
		delegate.logMsg(t);
	}

	@Override
	public void logMsg(final Throwable t, final int level)
	{
		delegate.logMsg(t, level);
	}

	@Override
	public void logMsg(final String s, final Throwable t)
	{
		delegate.logMsg(s, t);
	}

	@Override
	public void logMsg(final String s, final Throwable t, final int level)
	{
		delegate.logMsg(s, t, level);
	}

	@Override
	public void setDebugOn(final boolean debugOn)
	{
		delegate.setDebugOn(debugOn);
	}

	@Override
	public void setTimerOn(final boolean timerOn)
	{
		delegate.setTimerOn(timerOn);
	}

	@Override
	public void setMulti(final boolean multi)
	{
		delegate.setMulti(multi);
	}

	@Override
	public void setTimer(final boolean timer)
	{
		delegate.setTimer(timer);
	}

	@Override
	public void setFatal(final boolean fatal)
	{
		// On a DebuggerClass, each flag setter writes to the debug class object and then
		// recomputes the local log level.
		delegate.setFatal(fatal);
	}

	@Override
	public void setError(final boolean error)
	{
		delegate.setError(error);
	}

	@Override
	public void setWarn(final boolean warn)
	{
		delegate.setWarn(warn);
	}

	@Override
	public void setInfo(final boolean info)
	{
		delegate.setInfo(info);
	}

	@Override
	public void setFlow(final boolean flow)
	{
		delegate.setFlow(flow);
	}

	@Override
	public void setDebug(final boolean debug)
	{
		delegate.setDebug(debug);
	}

	@Override
	public void setTrace(final boolean trace)
	{
		delegate.setTrace(trace);
	}

	@Override
	public void setItems(final boolean items)
	{
		delegate.setItems(items);
	}

	@Override
	public void setLogLevel(final int logLevel)
	{
		delegate.setLogLevel(logLevel);
	}

	@Override
	public void setLogger(final IDebugLogger logger)
	{
		// The constructors route their loggers through here, and resetLogger uses the same method
		// on replacement debuggers.
		delegate.setLogger(logger);
	}

	@Override
	public void setLogMsg(final IDebugLogMsg logMsg)
	{
		delegate.setLogMsg(logMsg);
	}

	@Override
	public int toFormatLevel(final int level)
	{
		// Level formatting is defined by the delegate.
		return delegate.toFormatLevel(level);
	}
}
