/*
 * Builds prefixed, bracketed log lines and hands them to a caller-supplied IDebugger, which
 * supplies both the on/off switches and the numeric levels. Each message kind has a public String
 * builder that adds a fixed prefix and lays out up to six arguments through formatArgs or
 * formatArgsNoMnm. It also has an IDebugger overload that checks a switch and logs at the
 * debugger's own level, an int-level overload that logs without any check, and a private helper
 * that prepends an optional thread id and timestamp. The format methods instead always prepend
 * thread id and timestamp and pick the kind from numeric level and flow codes. No state is shared
 * apart from constants and the single SDF formatter.
 */
package com.ibm.team.build.extensions.common.debug;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This is a generic debugger utility class for use by any classes.  The debug settings are
 * passed in externally through an IDebugger instead of being held in a singleton variable
 * within the class - this allows the debug settings of libraries to be separate from those of
 * the running application.
 */
public class Debug {
	/**
	 * Separators used by the argument layouts: the dot joins the first two arguments and the colon
	 * splits a label from its value inside brackets.
	 */
	public static final String DBG_C_CLN      = ":";
	public static final String DBG_C_DOT      = ".";
	public static final String DBG_C_SPC      = " ";
	
	/**
	 * Brackets around data fields; formatArgs and formatArgsNoMnm also test whether an argument
	 * already starts with DBG_DATAO so they do not double it.
	 */
	public static final String DBG_DATAO      = "[";
	public static final String DBG_DATAC      = "]";
	
	public static final String DBG_DONEO      = " done[";
	public static final String DBG_OFSPC      = " of ";
	public static final String DBG_TIMEO      = " time[";

	/**
	 * Substituted for a bracket when an argument is already bracketed, and returned by data() when
	 * it gets no arguments.
	 */
	public static final String DBG_EMPTY      = "";
	/**
	 * Every prefix is seven characters, with INFO and WARN padded by an extra space, so message
	 * bodies line up in a column.
	 */
	public static final String DBG_ENTER      = "Enter: ";
	public static final String DBG_ERROR      = "Error: ";
	public static final String DBG_FATAL      = "Fatal: ";
	public static final String DBG_DEBUG      = "Debug: ";
	public static final String DBG_INFO       = "Info:  ";
	public static final String DBG_INOUT      = "InOut: ";
	public static final String DBG_INTER      = "Inter: ";
	public static final String DBG_ITEMS      = "Items: ";
	public static final String DBG_LEAVE      = "Leave: ";
	public static final String DBG_SETUP      = "Setup: ";
    public static final String DBG_START      = "Start: ";
    public static final String DBG_STOPS      = "Stops: ";
	public static final String DBG_TRACE      = "Trace: ";
	public static final String DBG_WARN       = "Warn:  ";

	public static final String Label_Action   = "action";
	public static final String Label_Active   = "active";
	public static final String Label_Change   = "change";
	public static final String Label_Component= "component";
	public static final String Label_Count    = "count";
	public static final String Label_Exclude  = "exclude";
	public static final String Label_File     = "file";
	public static final String Label_Folder   = "folder";
	public static final String Label_Include  = "include";
	public static final String Label_Item     = "item";
	public static final String Label_Name     = "name";
	public static final String Label_Rc       = "rc";
	public static final String Label_Result   = "result";
	public static final String Label_Retry    = "retry";
	public static final String Label_Scrub    = "scrub";
	public static final String Label_Skip     = "skip";
	public static final String Label_Skipped  = "skipped";
	public static final String Label_Status   = "status";
	public static final String Label_Unknown  = "unknown";
	public static final String Label_Update   = "update";
	public static final String Label_Updated  = "updated";
	public static final String Label_Valu     = "valu";
	public static final String Label_Value    = "value";
	
	public static final String Label_0        = "0";
	public static final String Label_1        = "1";
	public static final String Label_2        = "2";
	public static final String Label_3        = "3";
	public static final String Label_4        = "4";
	public static final String Label_5        = "5";
	public static final String Label_6        = "6";
	public static final String Label_7        = "7";
	public static final String Label_8        = "8";
	public static final String Label_9        = "9";

	public static final String Label_Old      = "Old";
	public static final String Label_New      = "New";
	public static final String Label_Enter    = "Enter";
	public static final String Label_Leave    = "Leave";
	public static final String Label_Original = "Original";
	public static final String Label_Returned = "Returned";
	
	public static final String Lbl_Stk        = "Stack trace";


	/**
	 * Patterns used by data(), one per argument count from one to six; each %n$s takes the nth
	 * argument, so STR_LLV with (a,b,c) gives [a][b:c].
	 */
	public static final String STR_L          = "[%1$s]";
	public static final String STR_LV         = "[%1$s:%2$s]";
	public static final String STR_LLV        = "[%1$s][%2$s:%3$s]";
	public static final String STR_LVLV       = "[%1$s:%2$s][%3$s:%4$s]";
	public static final String STR_LLVLV      = "[%1$s][%2$s:%3$s][%4$s:%5$s]";
	public static final String STR_LVLVLV     = "[%1$s:%2$s][%3$s:%4$s][%5$s:%6$s]";

	/**
	 * Date patterns; the text of SDF_LONGB is the same pattern the SDF instance below is built
	 * with.
	 */
	public static final String SDF_DYMD       = "yyyyMMdd";
	public static final String SDF_DSTR       = "yyyyMMddHHmmss";
	public static final String SDF_DATE       = "yyyy-MM-dd";
	public static final String SDF_LONG       = "yyyy-MM-dd HH:mm:ss.SSS";
	public static final String SDF_LONGB      = "yyyy-MM-dd HH:mm:ss.SSS ";
	
	/**
	 * Formats every timestamp in this class; the trailing space in its pattern separates the
	 * timestamp from the prefix that follows, and the locale is fixed rather than taken from the
	 * JVM default.
	 */
	public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ", Locale.US);


	/**
	 * Brackets up to six strings with no prefix: ("a") gives "[a]", ("a","b") gives "[a:b]" and
	 * ("a","b","c") gives "[a][b:c]". With more than six only the first six are used, and no
	 * arguments gives an empty string.
	 */
	public static String data( String... msg ) {
		switch( msg.length ) {
		case 0:
			return DBG_EMPTY;
		case 1:
			return String.format(STR_L, msg[0] );
		case 2:
			return String.format(STR_LV, msg[0], msg[1] );
		case 3:
			return String.format(STR_LLV, msg[0], msg[1], msg[2] );
		case 4:
			return String.format(STR_LVLV, msg[0], msg[1], msg[2], msg[3] );
		case 5:
			return String.format(STR_LLVLV, msg[0], msg[1], msg[2], msg[3], msg[4] );
		default:
			return String.format(STR_LVLVLV, msg[0], msg[1], msg[2], msg[3], msg[4], msg[5] );
		}
	}
	/**
	 * Logs only when isDebugOn is true, at getLogLevel; the text is passed through unchanged apart
	 * from the optional thread id and timestamp.
	 */
	public static void msg( IDebugger debugger, String msg ) {
		if (debugger.isDebugOn())
			debugger.log(msg(debugger.isMulti(), debugger.isTimer(), msg), debugger.getLogLevel());
	}
	/**
	 * The two explicit-level overloads differ only in parameter order; neither checks any switch,
	 * so the line is logged whenever called and the IDebugger alone decides what the level means.
	 */
	public static void msg( IDebugger debugger, int level, String msg ) {
		debugger.log(msg(debugger.isMulti(), debugger.isTimer(), msg), level);
	}
	public static void msg( IDebugger debugger, String msg, int level ) {
		debugger.log(msg(debugger.isMulti(), debugger.isTimer(), msg), level);
	}
	/**
	 * Order is thread id, then timestamp, then body, with each optional part empty when its flag
	 * is false; multi true, timer false and "hi" give "[12] hi" on thread 12.
	 */
	private static String msg( boolean multiThreaded, boolean timerEnabled, String msg ) {
		return addThreadId(multiThreaded) + addTimeStamp(timerEnabled) + msg;
	}

	/**
	 * Example: ("Cls","run","k","v") gives "Debug: Cls.run[k:v]".
	 */
	public static String debug( String... msg ) {
		return formatArgs( DBG_DEBUG, msg );
	}
	/**
	 * Gated by isDebugOn and logged at getDebugLevel.
	 */
	public static void debug( IDebugger debugger, String... msg ) {
		if (debugger.isDebugOn()) {
			debugger.log(debug(debugger.isMulti(),debugger.isTimer(), msg), debugger.getDebugLevel());
		}
	}
	/**
	 * Like every int-level overload below, this logs without checking any switch.
	 */
	public static void debug( IDebugger debugger, int level, String... msg ) {
		debugger.log(debug(debugger.isMulti(),debugger.isTimer(), msg), level);
	}
	/**
	 * The boolean parameters keep this private helper apart from the public varargs builder, so
	 * debug(msg) in its body binds to the builder; every kind below repeats this pattern.
	 */
	private static String debug( boolean multiThreaded, boolean timerEnabled, String... msg ) {
		return addThreadId(multiThreaded) + addTimeStamp(timerEnabled) + debug(msg);
	}

	/**
	 * Enter, inout, inter, leave, setup, start and stops all gate on isDebugOn and log at
	 * getFlowLevel, so they share one level and differ only in prefix and layout.
	 */
	public static String enter( String... msg ) {
		return formatArgs( DBG_ENTER, msg );
	}
	public static void enter(IDebugger debugger, String... msg ) {
		if (debugger.isDebugOn()) {
			debugger.log(enter(debugger.isMulti(),debugger.isTimer(), msg), debugger.getFlowLevel());
		}
	}
	public static void enter(IDebugger debugger, int level, String... msg ) {
		debugger.log(enter(debugger.isMulti(),debugger.isTimer(), msg), level);
	}
	private static String enter( boolean multiThreaded, boolean timerEnabled, String... msg ) {
		return addThreadId(multiThreaded) + addTimeStamp(timerEnabled) + enter(msg);
	}

	public static String error( String... msg ) {
		return formatArgs( DBG_ERROR, msg );
	}
	/**
	 * Gated by isError rather than isDebugOn, so errors can still be logged while debug output is
	 * off.
	 */
	public static void error(IDebugger debugger, String... msg ) {
		if (debugger.isError()) {
			debugger.log(error(debugger.isMulti(),debugger.isTimer(), msg), debugger.getErrorLevel());
		}
	}
	/**
	 * The throwable goes to the three-argument log separately from the text; only error, fatal,
	 * info and warn have such overloads.
	 */
	public static void error(IDebugger debugger, Throwable t, String... msg) {
		if (debugger.isError()) {
			debugger.log(error(debugger.isMulti(),debugger.isTimer(), msg), t, debugger.getErrorLevel());
		}
	}
	public static void error(IDebugger debugger, int level, String... msg ) {
		debugger.log(error(debugger.isMulti(),debugger.isTimer(), msg), level);
	}
	/**
	 * Logs the text and throwable at the caller's level with no switch check.
	 */
	public static void error(IDebugger debugger, int level, Throwable t, String... msg) {
		debugger.log(error(debugger.isMulti(),debugger.isTimer(), msg), t,  level);
	}
	private static String error( boolean multiThreaded, boolean timerEnabled, String... msg ) {
		return addThreadId(multiThreaded) + addTimeStamp(timerEnabled) + error(msg);
	}

	public static String fatal( String... msg ) {
		return formatArgs( DBG_FATAL, msg );
	}
	/**
	 * Gated by isFatal and logged at getFatalLevel.
	 */
	public static void fatal(IDebugger debugger, String... msg ) {
		if (debugger.isFatal()) {
			debugger.log(fatal(debugger.isMulti(),debugger.isTimer(), msg), debugger.getFatalLevel());
		}
	}
	public static void fatal(IDebugger debugger, Throwable t, String... msg) {
		if (debugger.isFatal()) {
			debugger.log(fatal(debugger.isMulti(),debugger.isTimer(), msg), t, debugger.getFatalLevel());
		}
	}
	public static void fatal(IDebugger debugger, int level, String... msg ) {
		debugger.log(fatal(debugger.isMulti(),debugger.isTimer(), msg), level);
	}
	public static void fatal(IDebugger debugger, int level, Throwable t, String... msg) {
		debugger.log(fatal(debugger.isMulti(),debugger.isTimer(), msg), t, level);
	}
	private static String fatal( boolean multiThreaded, boolean timerEnabled, String... msg ) {
		return addThreadId(multiThreaded) + addTimeStamp(timerEnabled) + fatal(msg);
	}

	public static String info( String... msg ) {
		return formatArgs( DBG_INFO, msg );
	}
	/**
	 * Gated by isInfo; the "Info:  " prefix is also what format falls back to for an unknown flow
	 * code.
	 */
	public static void info(IDebugger debugger, String... msg ) {
		if (debugger.isInfo()) {
			debugger.log(info(debugger.isMulti(),debugger.isTimer(), msg), debugger.getInfoLevel());
		}
	}
	public static void info(IDebugger debugger, Throwable t, String... msg) {
		if (debugger.isInfo()) {
			debugger.log(info(debugger.isMulti(),debugger.isTimer(), msg), t, debugger.getInfoLevel());
		}
	}
	public static void info(IDebugger debugger, int level, String... msg ) {
		debugger.log(info(debugger.isMulti(),debugger.isTimer(), msg), level);
	}
	public static void info(IDebugger debugger, int level, Throwable t, String... msg) {
		debugger.log(info(debugger.isMulti(),debugger.isTimer(), msg), t, level);
	}
	private static String info( boolean multiThreaded, boolean timerEnabled, String... msg ) {
		return addThreadId(multiThreaded) + addTimeStamp(timerEnabled) + info(msg);
	}

	public static String inout( String... msg ) {
		return formatArgs( DBG_INOUT, msg );
	}
	public static void inout(IDebugger debugger, String... msg ) {
		if (debugger.isDebugOn()) {
			debugger.log(inout(debugger.isMulti(),debugger.isTimer(), msg), debugger.getFlowLevel());
		}
	}
	public static void inout(IDebugger debugger, int level, String... msg ) {
		debugger.log(inout(debugger.isMulti(),debugger.isTimer(), msg), level);
	}
	private static String inout( boolean multiThreaded, boolean timerEnabled, String... msg ) {
		return addThreadId(multiThreaded) + addTimeStamp(timerEnabled) + inout(msg);
	}

	public static String inter( String... msg ) {
		return formatArgs( DBG_INTER, msg) ;
	}
	public static void inter(IDebugger debugger, String... msg ) {
		if (debugger.isDebugOn()) {
			debugger.log(inter(debugger.isMulti(),debugger.isTimer(), msg), debugger.getFlowLevel());
		}
	}
	public static void inter(IDebugger debugger, int level, String... msg ) {
		debugger.log(inter(debugger.isMulti(),debugger.isTimer(), msg), level);
	}
	private static String inter( boolean multiThreaded, boolean timerEnabled, String... msg ) {
		return addThreadId(multiThreaded) + addTimeStamp(timerEnabled) + inter(msg);
	}

	public static String items( String... msg ) {
		return formatArgs( DBG_ITEMS, msg );
	}
	/**
	 * Gated by isDebugOn like debug, but logged at getItemsLevel, so item dumps can be routed
	 * separately from debug lines.
	 */
	public static void items(IDebugger debugger, String... msg ) {
		if (debugger.isDebugOn()) {
			debugger.log(items(debugger.isMulti(),debugger.isTimer(), msg), debugger.getItemsLevel());
		}
	}
	public static void items(IDebugger debugger, int level, String... msg ) {
		debugger.log(items(debugger.isMulti(),debugger.isTimer(), msg), level);
	}
	private static String items( boolean multiThreaded, boolean timerEnabled, String... msg ) {
		return addThreadId(multiThreaded) + addTimeStamp(timerEnabled) + items(msg);
	}

	public static String leave( String... msg ) {
		return formatArgs( DBG_LEAVE, msg );
	}
	public static void leave(IDebugger debugger, String... msg ) {
		if (debugger.isDebugOn()) {
			debugger.log(leave(debugger.isMulti(),debugger.isTimer(), msg), debugger.getFlowLevel());
		}
	}
	public static void leave(IDebugger debugger, int level, String... msg) {
		debugger.log(leave(debugger.isMulti(),debugger.isTimer(), msg), level);
	}
	private static String leave( boolean multiThreaded, boolean timerEnabled, String... msg ) {
		return addThreadId(multiThreaded) + addTimeStamp(timerEnabled) + leave(msg);
	}

	/**
	 * The only kind laid out by formatArgsNoMnm, so no dot or method-name slot follows the first
	 * argument: ("Cls","k","v") gives "Setup: Cls[k:v]", while enter would give "Enter: Cls.k[v]".
	 */
	public static String setup( String... msg ) {
		return formatArgsNoMnm( DBG_SETUP, msg );
	}
	public static void setup(IDebugger debugger, String... msg) {
		if (debugger.isDebugOn()) {
			debugger.log(setup(debugger.isMulti(),debugger.isTimer(), msg), debugger.getFlowLevel());
		}
	}
	public static void setup(IDebugger debugger, int level, String... msg) {
		debugger.log(setup(debugger.isMulti(),debugger.isTimer(), msg), level);
	}
	private static String setup( boolean multiThreaded, boolean timerEnabled, String... msg ) {
		return addThreadId(multiThreaded) + addTimeStamp(timerEnabled) + setup(msg);
	}

    public static String start( String... msg ) {
        return formatArgs( DBG_START, msg );
    }
    public static void start(IDebugger debugger, String... msg) {
        if (debugger.isDebugOn()) {
            debugger.log(start(debugger.isMulti(),debugger.isTimer(), msg), debugger.getFlowLevel());
        }
    }
    public static void start(IDebugger debugger, int level, String... msg) {
        debugger.log(start(debugger.isMulti(),debugger.isTimer(), msg), level);
    }
    private static String start( boolean multiThreaded, boolean timerEnabled, String... msg ) {
        return addThreadId(multiThreaded) + addTimeStamp(timerEnabled) + start(msg);
    }

    public static String stops( String... msg ) {
        return formatArgs( DBG_STOPS, msg );
    }
    public static void stops(IDebugger debugger, String... msg) {
        if (debugger.isDebugOn()) {
            debugger.log(stops(debugger.isMulti(),debugger.isTimer(), msg), debugger.getFlowLevel());
        }
    }
    public static void stops(IDebugger debugger, int level, String... msg) {
        debugger.log(stops(debugger.isMulti(),debugger.isTimer(), msg), level);
    }
    private static String stops( boolean multiThreaded, boolean timerEnabled, String... msg ) {
        return addThreadId(multiThreaded) + addTimeStamp(timerEnabled) + stops(msg);
    }

	public static String trace( String... msg ) {
		return formatArgs( DBG_TRACE, msg) ;
	}
	/**
	 * Gated by isDebugOn and logged at getTraceLevel.
	 */
	public static void trace(IDebugger debugger, String... msg ) {
		if (debugger.isDebugOn()) {
			debugger.log(trace(debugger.isMulti(),debugger.isTimer(), msg), debugger.getTraceLevel());
		}
	}
	public static void trace(IDebugger debugger, int level, String... msg ) {
		debugger.log(trace(debugger.isMulti(),debugger.isTimer(), msg), level);
	}
	private static String trace( boolean multiThreaded, boolean timerEnabled, String... msg ) {
		return addThreadId(multiThreaded) + addTimeStamp(timerEnabled) + trace(msg);
	}

	public static String warn( String... msg ) {
		return formatArgs( DBG_WARN, msg );
	}
	/**
	 * Gated by isWarn and logged at getWarnLevel.
	 */
	public static void warn(IDebugger debugger, String... msg ) {
		if (debugger.isWarn()) {
			debugger.log(warn(debugger.isMulti(),debugger.isTimer(), msg), debugger.getWarnLevel());
		}
	}
	public static void warn(IDebugger debugger, Throwable t, String... msg) {
		if (debugger.isWarn()) {
			debugger.log(warn(debugger.isMulti(),debugger.isTimer(), msg), t, debugger.getWarnLevel());
		}
	}
	public static void warn(IDebugger debugger, int level, String... msg ) {
		debugger.log(warn(debugger.isMulti(),debugger.isTimer(), msg), level);
	}
	public static void warn(IDebugger debugger, int level, Throwable t, String... msg) {
		debugger.log(warn(debugger.isMulti(),debugger.isTimer(), msg), t, level);
	}
	private static String warn( boolean multiThreaded, boolean timerEnabled, String... msg ) {
		return addThreadId(multiThreaded) + addTimeStamp(timerEnabled) + warn(msg);
	}





	/**
	 * The no-argument variants are called only by the format methods, which always include thread
	 * id and timestamp; the boolean variants return an empty string when their flag is false.
	 */
	private static String addThreadId() {
		return String.format("[%d] ", Thread.currentThread().getId() );
	}
	private static String addThreadId( boolean multiThreaded ) {
		return multiThreaded ? String.format("[%d] ", Thread.currentThread().getId() ) : "";
	}
	private static String addTimeStamp() {
		// A new Date is formatted on each call, giving yyyy-MM-dd HH:mm:ss.SSS followed by a
		// space.
		return SDF.format( new Date() );
	}
	private static String addTimeStamp( boolean timerEnabled ) {
		return timerEnabled ? SDF.format( new Date() ) : "";
	}

	
	
	
	
	
	
	// All of the following formats will not do any formatting to try to keep the message intact.
	// Levels: 100 fatal, 200 error, 300 warn, 400 info, 450 flow, 500 debug, 600 trace, 650 items.
	// Flows:  1 setup, 2 enter, 3 leave, 4 inout, 5 start, 6 stops, 7 inter.
	public static String format( String msg ) {
		// Level 0 matches no case, so this gives thread id, timestamp and the raw message with no
		// prefix.
		return format(msg, 0, 0);
	}
	public static String format( String msg, int level ) {
		return format(msg, level, 0);
	}
	/**
	 * Because msg is a single String, calls such as fatal(msg) bind to the varargs builders with
	 * one argument, so the result is just the prefix plus msg. Level 450 then chooses by flow
	 * code, and any other flow gets the "Info:  " prefix. Example: ("x", 450, 3) gives "[id]
	 * <timestamp> Leave: x".
	 */
	public static String format( String msg, int level, int flow ) {
		switch (level) {
		case 100:
			return addThreadId() + addTimeStamp() + fatal(msg);
		case 200:
			return addThreadId() + addTimeStamp() + error(msg);
		case 300:
			return addThreadId() + addTimeStamp() + warn(msg);
		case 400:
			return addThreadId() + addTimeStamp() + info(msg);
		case 500:
			return addThreadId() + addTimeStamp() + debug(msg);
		case 650:
			return addThreadId() + addTimeStamp() + items(msg);
		case 600:
			return addThreadId() + addTimeStamp() + trace(msg);
		case 450:
			switch (flow) {
			case 2:
				return addThreadId() + addTimeStamp() + enter(msg);
			case 4:
				return addThreadId() + addTimeStamp() + inout(msg);
			case 7:
				return addThreadId() + addTimeStamp() + inter(msg);
			case 3:
				return addThreadId() + addTimeStamp() + leave(msg);
            case 1:
				return addThreadId() + addTimeStamp() + setup(msg);
			case 5:
				return addThreadId() + addTimeStamp() + start(msg);
			case 6:
				return addThreadId() + addTimeStamp() + stops(msg);
			default:
				return addThreadId() + addTimeStamp() + info(msg);
			}
		default:
			// Any level not listed leaves the message without a prefix.
			return addThreadId() + addTimeStamp() + msg;
		}
	};
	/**
	 * A call with exactly one String binds to format(String) instead, so this form is reached with
	 * zero or several strings or an explicit array.
	 */
	public static String format( String... msg ) {
		return format( 0, 0, msg);
	}
	public static String format( int level, String... msg ) {
		return format( level, 0, msg);
	}
	/**
	 * Same level and flow dispatch as the single-string form, but the arguments are laid out by
	 * formatArgs or formatArgsNoMnm. An unknown level uses data() instead, so (0,0,"k","v") ends
	 * in "[k:v]" with no prefix.
	 */
	public static String format( int level, int flow, String... msg ) {
		switch (level) {
		case 100:
			return addThreadId() + addTimeStamp() + fatal(msg);
		case 200:
			return addThreadId() + addTimeStamp() + error(msg);
		case 300:
			return addThreadId() + addTimeStamp() + warn(msg);
		case 400:
			return addThreadId() + addTimeStamp() + info(msg);
		case 500:
			return addThreadId() + addTimeStamp() + debug(msg);
		case 650:
			return addThreadId() + addTimeStamp() + items(msg);
		case 600:
			return addThreadId() + addTimeStamp() + trace(msg);
		case 450:
			switch (flow) {
			case 2:
				return addThreadId() + addTimeStamp() + enter(msg);
			case 4:
				return addThreadId() + addTimeStamp() + inout(msg);
			case 7:
				return addThreadId() + addTimeStamp() + inter(msg);
			case 3:
				return addThreadId() + addTimeStamp() + leave(msg);
            case 1:
				return addThreadId() + addTimeStamp() + setup(msg);
			case 5:
				return addThreadId() + addTimeStamp() + start(msg);
			case 6:
				return addThreadId() + addTimeStamp() + stops(msg);
			default:
				return addThreadId() + addTimeStamp() + info(msg);
			}
		default:
			return addThreadId() + addTimeStamp() + data(msg);
		}
	};

	private static void formattingArguments() {
	// DBG_EMPTY = ""
	// args lengths:
	//     0 - ""
	//     1 - a
	//     2 - a.b
	//     3 - a.b[c]
	//     4 - a.b[c:d]
	//     5 - a.b[c][d:e]
	//     6 - a.b[c:d][e:f]
	}
	/**
	 * The buffer starts with the prefix, so zero arguments return the prefix alone. Four arguments
	 * always bracket the third and fourth as a pair: ("C","m","k","v") gives "C.m[k:v]".
	 */
	private static String formatArgs( String pref, String... args ) {
		StringBuffer sb = new StringBuffer( pref );
		switch( args.length ) {
		case 0:
			break;
		case 1:
			sb.append( args[0] );
			break;
		case 2:
			sb.append( args[0] ).append( DBG_C_DOT ).append( args[1] );
			break;
		case 3:
			// One startsWith test drives both brackets, so ("C","m","x") gives "C.m[x]" while
			// ("C","m","[a:b]") gives "C.m[a:b]"; args[2] must be non-null because startsWith is
			// called on it.
			sb.append( args[0] ).append( DBG_C_DOT ).append( args[1] )
			  .append( args[2].startsWith(DBG_DATAO)?DBG_EMPTY:DBG_DATAO ).append( args[2] )
			  .append( args[2].startsWith(DBG_DATAO)?DBG_EMPTY:DBG_DATAC );
			break;
		case 4:
			sb.append( args[0] ).append( DBG_C_DOT ).append( args[1] ).append( DBG_DATAO )
			  .append( args[2] )
			  .append( DBG_C_CLN ).append( args[3] ).append( DBG_DATAC );
			break;
		case 5:
			// Five arguments apply the three-argument rule to args[2] and then add a pair:
			// ("C","m","x","k","v") gives "C.m[x][k:v]".
			sb.append( args[0] ).append( DBG_C_DOT ).append( args[1] )
			  .append( args[2].startsWith(DBG_DATAO)?DBG_EMPTY:DBG_DATAO ).append(args[2])
			  .append( args[2].startsWith(DBG_DATAO)?DBG_EMPTY:DBG_DATAC )
			  .append( DBG_DATAO )
			  .append( args[3] )
			  .append( DBG_C_CLN ).append( args[4] ).append( DBG_DATAC );
			break;
		default:
			// Six or more give "C.m[a:b][c:d]" from the first six; later arguments are dropped.
			sb.append( args[0] ).append( DBG_C_DOT ).append( args[1] ).append( DBG_DATAO )
			  .append( args[2] ).append( DBG_C_CLN ).append( args[3] ).append( DBG_DATAC )
			  .append( DBG_DATAO )
			  .append( args[4] )
			  .append( DBG_C_CLN ).append( args[5] ).append( DBG_DATAC );
			break;
		}
		return sb.toString();
	}
	/**
	 * Same scheme without the method-name slot: each rule moves down one argument and no dot is
	 * written. ("C","x") gives "C[x]", ("C","k","v") gives "C[k:v]" and ("C","x","k","v") gives
	 * "C[x][k:v]". args[1] must be non-null for two or four arguments.
	 */
	private static String formatArgsNoMnm( String pref, String... args ) {
		StringBuffer sb = new StringBuffer( pref );
		switch( args.length ) {
		case 0:
			break;
		case 1:
			sb.append( args[0] );
			break;
		case 2:
			sb.append( args[0] )
			  .append( args[1].startsWith(DBG_DATAO)?DBG_EMPTY:DBG_DATAO ).append( args[1] )
			  .append( args[1].startsWith(DBG_DATAO)?DBG_EMPTY:DBG_DATAC );
			break;
		case 3:
			sb.append( args[0] ).append( DBG_DATAO )
			  .append( args[1] )
			  .append( DBG_C_CLN ).append( args[2] ).append( DBG_DATAC );
			break;
		case 4:
			sb.append( args[0] )
			  .append( args[1].startsWith(DBG_DATAO)?DBG_EMPTY:DBG_DATAO ).append(args[1])
			  .append( args[1].startsWith(DBG_DATAO)?DBG_EMPTY:DBG_DATAC )
			  .append( DBG_DATAO )
			  .append( args[2] )
			  .append( DBG_C_CLN ).append( args[3] ).append( DBG_DATAC );
			break;
		default:
			// Five or more give "C[a:b][c:d]" from the first five; later arguments are dropped.
			sb.append( args[0] )
			  .append( DBG_DATAO )
			  .append( args[1] ).append( DBG_C_CLN ).append( args[2] ).append( DBG_DATAC )
			  .append( DBG_DATAO )
			  .append( args[3] )
			  .append( DBG_C_CLN ).append( args[4] ).append( DBG_DATAC );
			break;
		}
		return sb.toString();
	}
}
