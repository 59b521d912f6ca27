package com.ibm.team.build.extensions.common.debug;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.stream.Stream;

import org.eclipse.core.runtime.Assert;

/**
 * This Mnm (method name) object provides a streamlined way to invoke the Debug methods via the specific method context of invocation.
 * </br>The intent here is to speed method entry via less statement code i.e:</br>
 * 
 * <pre>
 * public String toString() {
 * 	Mnm m = new Mnm() {}.put(dbg, CLS);
 * 	m.inter(&quot;enter&quot;);
 * 	String label = &quot;x&quot; + id;
 * 	return label;
 * }
 * </pre>
 * 
 * </br>The class and method labels are taken from the Mnm itself, and the level checks are done inside each call:
 * <ul>
 * <li>flow and statistics checks - isFlow(), isStatistics(), isStatistics(sbl)
 * <li>logTiming and logCounter - logTiming(sbl), logCounter(sbl), logTiming(sbl, counter)</ul></br>
 * 
 * <p>Note: For those occasions in which the method name label string is needed or desired, the method get()
 * must be coded with the result used as input to the subsequent statement.</p>
 * 
 * @see com.ibm.team.build.extensions.common.debug
 */
public class Mnm {
	/**
	 * dbg, cls, mnm and names stay null until init(). The init flag guards every use of them.
	 */
	private IDebugger dbg;
	private Method method;
	private boolean init = false;
	private String cls;
	private String mnm;
	private String[] names;

	/**
	 * Instances are meant to be created as anonymous subclasses (new Mnm() {}) inside the method
	 * being logged. A plain new Mnm(), or one created in a constructor or initializer, has no
	 * enclosing method, so the name is "unknown" and the passed debugger is used unchanged.
	 */
	public Mnm() {
	}

	/**
	 * Method to return the current calling method's name
	 * 
	 * @return name of method, or "unknown" if it cannot be determined
	 */
	public final String get() {
		// After init mnm holds the name, so the reflective lookup happens only once per instance.
		if (mnm != null)
			return mnm;
		// only an anonymous subclass created inside a method has an enclosing method
		method = this.getClass().getEnclosingMethod();
		return (method == null) ? "unknown" : method.getName(); //$NON-NLS-1$
	}

	/**
	 * Initializes this Mnm if not yet done. When putting the Mnm on the first
	 * line of a method definition, a local Mnm variable might look like:</br>
	 *
	 * <pre>
	 * Mnm mnm = new Mnm() {}.put(dbg, CLS);
	 * </pre>
	 * 
	 * @param dbg               debugger instance, class or method specific
	 * @param TIME_CLS_IDENTITY class name
	 * 
	 * @return this Mnm instance
	 */
	public final Mnm put(IDebugger dbg, String TIME_CLS_IDENTITY) {
		// Only the first call initializes. A later put on the same instance keeps the earlier
		// debugger and class name and ignores the new arguments.
		if (!init)
			init(dbg, TIME_CLS_IDENTITY);
		return this;
	}

	/**
	 * Return the method debugger instance
	 * 
	 * @return method debugger instance
	 */
	public final IDebugger getDbg() {
		// This is null before init. Afterwards it may be the method-specific debugger rather than
		// the one passed to put.
		return dbg;
	}

	/**
	 * Fatal level message formatting and logging (if fatal is on):</br>
	 * 
	 * <pre>
	 * Mnm m = new Mnm() {}.put(dbg, CLS);
	 * m.fatal(&quot;enter&quot;);
	 * </pre>
	 * 
	 * @param args the initial (of what can be multiple) messages to be formatted and output
	 */
	public final void fatal(String... args) {
		// Before init the debugger field is still null, so every log call is dropped silently
		// rather than failing. The level test comes second so it is never made on a null debugger.
		if (init)
			if (dbg.isFatal())
				Debug.fatal(dbg, this.concat(args));
	}

	/**
	 * Fatal level message formatting and logging of a throwable (if fatal is on):</br>
	 * 
	 * <pre>
	 * try {
	 * 	...
	 * } catch (Throwable th) {
	 * 	Mnm m = new Mnm() {}.put(dbg, CLS);
	 * 	m.fatal(th, &quot;throwable caught&quot;);
	 * }
	 * </pre>
	 * 
	 * @param th   exception thrown
	 * @param args the initial (of what can be multiple) messages to be formatted and output
	 */
	public final void fatal(Throwable th, String... args) {
		if (init)
			if (dbg.isFatal())
				Debug.fatal(dbg, th, this.concat(args));
	}

	/**
	 * Error level message formatting and logging (if error is on):</br>
	 * 
	 * <pre>
	 * Mnm m = new Mnm() {}.put(dbg, CLS);
	 * m.error(&quot;enter&quot;);
	 * </pre>
	 * 
	 * @param args the initial (of what can be multiple) messages to be formatted and output
	 */
	public final void error(String... args) {
		if (init)
			if (dbg.isError())
				Debug.error(dbg, this.concat(args));
	}

	/**
	 * Error level message formatting and logging of a throwable (if error is on):</br>
	 * 
	 * <pre>
	 * try {
	 * 	...
	 * } catch (Throwable th) {
	 * 	Mnm m = new Mnm() {}.put(dbg, CLS);
	 * 	m.error(th, &quot;throwable caught&quot;);
	 * }
	 * </pre>
	 * 
	 * @param th   exception thrown
	 * @param args the initial (of what can be multiple) messages to be formatted and output
	 */
	public final void error(Throwable th, String... args) {
		if (init)
			if (dbg.isError())
				Debug.error(dbg, th, this.concat(args));
	}

	/**
	 * Warning level message formatting and logging (if warn is on):</br>
	 * 
	 * <pre>
	 * Mnm m = new Mnm() {}.put(dbg, CLS);
	 * m.warn(&quot;enter&quot;);
	 * </pre>
	 * 
	 * @param args the initial (of what can be multiple) messages to be formatted and output
	 */
	public final void warn(String... args) {
		if (init)
			if (dbg.isWarn())
				Debug.warn(dbg, this.concat(args));
	}

	/**
	 * Warning level message formatting and logging of a throwable (if warn is on):</br>
	 * 
	 * <pre>
	 * try {
	 * 	...
	 * } catch (Throwable th) {
	 * 	Mnm m = new Mnm() {}.put(dbg, CLS);
	 * 	m.warn(th, &quot;throwable caught&quot;);
	 * }
	 * </pre>
	 * 
	 * @param th   exception thrown
	 * @param args the initial (of what can be multiple) messages to be formatted and output
	 */
	public final void warn(Throwable th, String... args) {
		if (init)
			if (dbg.isWarn())
				Debug.warn(dbg, th, this.concat(args));
	}

	/**
	 * Informational level message formatting and logging (if info is on):</br>
	 * 
	 * <pre>
	 * Mnm m = new Mnm() {}.put(dbg, CLS);
	 * m.info(&quot;enter&quot;);
	 * </pre>
	 * 
	 * @param args the initial (of what can be multiple) messages to be formatted and output
	 */
	public final void info(String... args) {
		if (init)
			if (dbg.isInfo())
				Debug.info(dbg, this.concat(args));
	}

	/**
	 * Informational level message formatting and logging of a throwable (if info is on):</br>
	 * 
	 * <pre>
	 * try {
	 * 	...
	 * } catch (Throwable th) {
	 * 	Mnm m = new Mnm() {}.put(dbg, CLS);
	 * 	m.info(th, &quot;throwable caught&quot;);
	 * }
	 * </pre>
	 * 
	 * @param th   exception thrown
	 * @param args the initial (of what can be multiple) messages to be formatted and output
	 */
	public final void info(Throwable th, String... args) {
		if (init)
			if (dbg.isInfo())
				Debug.info(dbg, th, this.concat(args));
	}

	/**
	 * Debug level message formatting and logging (if debug is on):</br>
	 * 
	 * <pre>
	 * Mnm m = new Mnm() {}.put(dbg, CLS);
	 * m.debug(&quot;enter&quot;);
	 * </pre>
	 * 
	 * @param args the initial (of what can be multiple) messages to be formatted and output
	 */
	public final void debug(String... args) {
		if (init)
			if (dbg.isDebug())
				Debug.debug(dbg, this.concat(args));
	}

	/**
	 * Trace level message formatting and logging (if trace is on):</br>
	 * 
	 * <pre>
	 * Mnm m = new Mnm() {}.put(dbg, CLS);
	 * m.trace(&quot;enter&quot;);
	 * </pre>
	 * 
	 * @param args the initial (of what can be multiple) messages to be formatted and output
	 */
	public final void trace(String... args) {
		if (init)
			if (dbg.isTrace())
				Debug.trace(dbg, this.concat(args));
	}

	/**
	 * Item level message formatting and logging (if items is on):</br>
	 * 
	 * <pre>
	 * Mnm m = new Mnm() {}.put(dbg, CLS);
	 * m.items(&quot;enter&quot;);
	 * </pre>
	 * 
	 * @param args the initial (of what can be multiple) messages to be formatted and output
	 */
	public final void items(String... args) {
		if (init)
			if (dbg.isItems())
				Debug.items(dbg, this.concat(args));
	}

	/**
	 * Fatal level message formatting and logging of the message arguments
	 */
	public final void fatal(Object... args) {
		if (init)
			if (dbg.isFatal())
				Debug.fatal(dbg, this.concat(args));
	}

	/**
	 * Fatal level message formatting and logging of throwable and a list of message arguments
	 */
	public final void fatal(Throwable th, Object... args) {
		if (init)
			if (dbg.isFatal())
				Debug.fatal(dbg, th, this.concat(args));
	}

	/**
	 * Error level message formatting and logging, of the message arguments
	 */
	public final void error(Object... args) {
		if (init)
			if (dbg.isError())
				Debug.error(dbg, this.concat(args));
	}

	/**
	 * Error level message formatting and logging of throwable and a list of message arguments
	 */
	public final void error(Throwable th, Object... args) {
		if (init)
			if (dbg.isError())
				Debug.error(dbg, th, this.concat(args));
	}

	/**
	 * Warning level message formatting and logging of the message arguments
	 */
	public final void warn(Object... args) {
		if (init)
			if (dbg.isWarn())
				Debug.warn(dbg, this.concat(args));
	}

	/**
	 * Warning level message formatting and logging of throwable and a list of message arguments
	 */
	public final void warn(Throwable th, Object... args) {
		if (init)
			if (dbg.isWarn())
				Debug.warn(dbg, th, this.concat(args));
	}

	/**
	 * Informational level message formatting and logging, of the message arguments
	 */
	public final void info(Object... args) {
		if (init)
			if (dbg.isInfo())
				Debug.info(dbg, this.concat(args));
	}

	/**
	 * Informational level message formatting and logging of throwable and a list of message arguments
	 */
	public final void info(Throwable th, Object... args) {
		if (init)
			if (dbg.isInfo())
				Debug.info(dbg, th, this.concat(args));
	}

	/**
	 * Debug level message formatting and logging, of the message arguments
	 */
	public final void debug(Object... args) {
		if (init)
			if (dbg.isDebug())
				Debug.debug(dbg, this.concat(args));
	}

	/**
	 * Trace level message formatting and logging, of the message arguments
	 */
	public final void trace(Object... args) {
		if (init)
			if (dbg.isTrace())
				Debug.trace(dbg, this.concat(args));
	}

	/**
	 * Item level message formatting and logging, of the message arguments
	 */
	public final void items(Object... args) {
		if (init)
			if (dbg.isItems())
				Debug.items(dbg, this.concat(args));
	}

	/**
	 * Special case processing to enable parameter setup on a method name level
	 * 
	 * @param TIME_CLS_IDENTITY class name
	 * @param args              the initial (of what can be multiple) parameters to be formatted and output
	 * 
	 * @return Mnm object as method object id
	 */
	public final Mnm setup(IDebugger dbg, String TIME_CLS_IDENTITY, String... args) {
		if (!init)
			init(dbg, TIME_CLS_IDENTITY);
		// In this overload dbg is the parameter, which shadows the field: isFlow() tests the
		// stored debugger, while the message goes to the debugger passed in. The same holds for
		// the other enter, setup and inout overloads that take a debugger.
		if (this.isFlow())
			Debug.setup(dbg, this.concat(args));
		return this;
	}

	/**
	 * This needs a prior put, setup, enter or inout with a debugger. Until then isFlow() is false
	 * and nothing is logged.
	 */
	public final void setup(String... args) {
		if (this.isFlow())
			Debug.setup(dbg, this.concat(args));
	}

	/**
	 * Special case processing to enable method entry logging on a method name level
	 * 
	 * @param TIME_CLS_IDENTITY class name
	 * @param args              the initial (of what can be multiple) parameters to be formatted and output
	 * 
	 * @return Mnm object as method object id
	 */
	public final Mnm enter(IDebugger dbg, String TIME_CLS_IDENTITY, String... args) {
		if (!init)
			init(dbg, TIME_CLS_IDENTITY);
		if (this.isFlow())
			Debug.enter(dbg, this.concat(args));
		return this;
	}

	/**
	 * Special case processing to enable method entry logging on a method name level
	 * 
	 * @param args the initial (of what can be multiple) parameters to be formatted and output
	 */
	public final void enter(String... args) {
		if (this.isFlow())
			Debug.enter(dbg, this.concat(args));
	}

	/**
	 * Special case processing to enable method exit logging on a method name level
	 * 
	 * @param args the initial (of what can be multiple) parameters to be formatted and output
	 */
	public final void leave(String... args) {
		if (this.isFlow())
			Debug.leave(dbg, this.concat(args));
	}

	/**
	 * Special case processing to enable in/out processing on a method name level
	 * 
	 * @return Mnm object as method object id
	 */
	public final Mnm inout(IDebugger dbg, String TIME_CLS_IDENTITY, String... args) {
		if (!init)
			init(dbg, TIME_CLS_IDENTITY);
		if (this.isFlow())
			Debug.inout(dbg, this.concat(args));
		return this;
	}

	/**
	 * Special case processing to enable start logging on a method name level
	 * 
	 * @param args the initial (of what can be multiple) parameters to be formatted and output
	 */
	public final void start(String... args) {
		if (this.isFlow())
			Debug.start(dbg, this.concat(args));
	}

	/**
	 * Special case processing to enable stop logging on a method name level
	 * 
	 * @param args the initial (of what can be multiple) parameters to be formatted and output
	 */
	public final void stops(String... args) {
		if (this.isFlow())
			Debug.stops(dbg, this.concat(args));
	}

	/**
	 * Special case processing to enable intermediate processing on a method name level, used to dump state data
	 * 
	 * @param args the initial (of what can be multiple) parameters to be formatted and output
	 */
	public final void inter(String... args) {
		if (this.isFlow())
			Debug.inter(dbg, this.concat(args));
	}

	/**
	 * Special case processing to enable parameter setup on a method name level
	 * 
	 * @param TIME_CLS_IDENTITY class name
	 * @param args              the initial (of what can be multiple) parameters to be formatted and output
	 * 
	 * @return Mnm object as method object id
	 */
	public final Mnm setup(IDebugger dbg, String TIME_CLS_IDENTITY, Object... args) {
		if (!init)
			init(dbg, TIME_CLS_IDENTITY);
		if (this.isFlow())
			Debug.setup(dbg, this.concat(args));
		return this;
	}

	/**
	 * Special case processing to enable method entry logging on a method name level
	 * 
	 * @param args the initial (of what can be multiple) parameters to be formatted and output
	 * 
	 * @return Mnm object as method object id
	 */
	public final Mnm enter(IDebugger dbg, String TIME_CLS_IDENTITY, Object... args) {
		if (!init)
			init(dbg, TIME_CLS_IDENTITY);
		if (this.isFlow())
			Debug.enter(dbg, this.concat(args));
		return this;
	}

	/**
	 * Special case processing to enable method exit logging on a method name level
	 * 
	 * @param args the initial (of what can be multiple) parameters to be formatted and output
	 */
	public final void leave(Object... args) {
		if (this.isFlow())
			Debug.leave(dbg, this.concat(args));
	}

	/**
	 * Special case processing to enable in/out processing on a method name level
	 * 
	 * @return Mnm object as method object id
	 */
	public final Mnm inout(IDebugger dbg, String TIME_CLS_IDENTITY, Object... args) {
		if (!init)
			init(dbg, TIME_CLS_IDENTITY);
		if (this.isFlow())
			Debug.inout(dbg, this.concat(args));
		return this;
	}

	/**
	 * Special case processing to enable start logging on a method name level
	 * 
	 * @param args the initial (of what can be multiple) parameters to be formatted and output
	 */
	public final void start(Object... args) {
		if (this.isFlow())
			Debug.start(dbg, this.concat(args));
	}

	/**
	 * Special case processing to enable stop logging on a method name level
	 * 
	 * @param args the initial (of what can be multiple) parameters to be formatted and output
	 */
	public final void stops(Object... args) {
		if (this.isFlow())
			Debug.stops(dbg, this.concat(args));
	}

	/**
	 * Special case processing to enable intermediate processing on a method name level, used to dump state data
	 * 
	 * @param args the initial (of what can be multiple) parameters to be formatted and output
	 */
	public final void inter(Object... args) {
		if (this.isFlow())
			Debug.inter(dbg, this.concat(args));
	}

	public void log(String msg) {
		// No level flag is tested here. The debugger's info level is both formatted into the
		// message and passed to dbg.log.
		if (init)
			dbg.log(Debug.format(dbg.getInfoLevel(), this.concat(msg)), dbg.getInfoLevel());
	}

	public void log(Throwable th) {
		// th must not be null, since its message is read. A null message becomes a null third
		// element rather than the bare prefix, because concat receives a one-element array. This
		// overload does not pass th itself to dbg.log, unlike the overload with a level.
		if (init)
			dbg.log(Debug.format(dbg.getInfoLevel(), this.concat(th.getMessage())), dbg.getInfoLevel());
	}

	public void log(String msg, int level) {
		if (init)
			dbg.log(Debug.format(level, this.concat(msg)), level);
	}

	public void log(Throwable th, int level) {
		if (init)
			dbg.log(Debug.format(level, this.concat(th.getMessage())), th, level);
	}

	public void log(String msg, Throwable th, int level) {
		if (init)
			dbg.log(Debug.format(level, this.concat(msg)), th, level);
	}

	/**
	 * Acquire/allocate a timing construct for the requested method/anchor
	 * 
	 * @param anchor
	 * @return the timing construct, or null if statistics are off
	 */
	public final StatisticsBlock getTime(String anchor) {
		return getTime(anchor, false);
	}

	/**
	 * Acquire/allocate a timing construct for the requested method/anchor
	 * 
	 * @param anchor
	 * @param counter
	 * @return the timing construct, or null if statistics are off
	 */
	public final StatisticsBlock getTime(String anchor, boolean counter) {
		StatisticsBlock sb = null;

		// Returns null when not initialized or when the timer is off. setTime, logCounter,
		// logTiming and setInterval accept that null and do nothing, so callers need no check of
		// their own.
		if (isStatistics()) {
			sb = Statistics.getTime(dbg, cls, mnm, anchor, counter);
		}

		return sb;
	}

	/**
	 * Set the time of the given block
	 *
	 * @param sb valid StatisticsBlock construct
	 */
	public final void setTime(StatisticsBlock sb) {
		this.setTime(sb, false);
	}

	/**
	 * Set the time or counter of the given block
	 *
	 * @param sb      valid StatisticsBlock construct
	 * @param counter counter flag passed on to Statistics
	 */
	public final void setTime(StatisticsBlock sb, boolean counter) {
		// The timer state is read again on each call rather than relying on getTime, and sb may be
		// null.
		if (isStatistics(sb)) {
			Statistics.setTime(sb, counter);
		}
	}

	/**
	 * Log counter stats of the given block
	 *
	 * @param sb valid StatisticsBlock construct
	 */
	public final void logCounter(StatisticsBlock sb) {
		if (isStatistics(sb)) {
			Statistics.logCounter(sb);
		}
	}

	/**
	 * Log timing stats of the given block
	 *
	 * @param sb valid StatisticsBlock construct
	 */
	public final void logTiming(StatisticsBlock sb) {
		if (isStatistics(sb)) {
			Statistics.logTiming(sb, false);
		}
	}

	/**
	 * Log timing stats of the given block
	 *
	 * @param sb      valid StatisticsBlock construct
	 * @param counter counter flag passed on to Statistics
	 */
	public final void logTiming(StatisticsBlock sb, boolean counter) {
		if (isStatistics(sb)) {
			Statistics.logTiming(sb, counter);
		}
	}

	public final void setInterval(StatisticsBlock sb, String intervalTag) {
		if (isStatistics(sb)) {
			Statistics.setInterval(sb, intervalTag);
		}
	}

	private final String[] concat(Object... args) {
		// With no arguments the prefix array itself is returned, so the message holds only the
		// class and method name. Otherwise a new array is built.
		if ((args == null) || (args.length <= 0))
			return names;
		String[] sargs = new String[args.length];
		for (int i = 0; i < args.length; i++)
			sargs[i] = LogString.value(args[i]);
		// For example, names {"Foo", "run"} and args ("a", 3) give {"Foo", "run",
		// LogString.value("a"), LogString.value(3)}.
		return Stream.concat(Arrays.stream(names), Arrays.stream(sargs)).toArray(String[]::new);
	}

	/**
	 * A varargs call whose arguments are all Strings resolves to this overload, and they are
	 * appended unchanged. Any other mix goes through the Object overload and LogString.value.
	 */
	private final String[] concat(String... args) {
		if ((args == null) || (args.length <= 0))
			return names;
		return Stream.concat(Arrays.stream(names), Arrays.stream(args)).toArray(String[]::new);
	}

	public final void init(IDebugger dbg, String TIME_CLS_IDENTITY) {
		// Both arguments must be non-null. Assert.isNotNull throws an AssertionFailedException
		// otherwise, leaving this Mnm uninitialized.
		Assert.isNotNull(dbg);
		Assert.isNotNull(TIME_CLS_IDENTITY);
		// get() assigns the method field as a side effect, so it must run before the check below.
		// On a first call mnm is still null, so the enclosing method is looked up rather than a
		// cached name returned.
		mnm = get();
		// With a known enclosing method the debugger is replaced by the one getDbg returns for
		// that method. Otherwise the passed debugger is kept as is.
		if (method != null)
			this.dbg = dbg.getDbg(dbg, method);
		else
			this.dbg = dbg;
		cls = TIME_CLS_IDENTITY;
		// Every message starts with these two entries, class name first, then method name.
		names = new String[] { cls, mnm };
		// Set last, so the guards in the log methods only pass once dbg, cls, mnm and names are
		// all assigned.
		init = true;
	}

	private final boolean isFlow() {
		// init is tested first so the short circuit keeps dbg.isFlow() from being called while dbg
		// is still null.
		if ((!init) || (!dbg.isFlow()))
			return false;
		return true;
	}

	private final boolean isStatistics() {
		if ((!init) || (!dbg.isTimerOn()))
			return false;
		return true;
	}

	private final boolean isStatistics(StatisticsBlock sb) {
		// The null block and the init flag are tested before dbg is touched, so an uninitialized
		// Mnm never dereferences a null debugger.
		if ((sb == null) || (!init) || (!dbg.isTimerOn()))
			return false;
		return true;
	}
}
