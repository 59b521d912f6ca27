/*
 * Plugs into Ant's command-line parsing. It recognizes the -syncDebug family of arguments and
 * records in static flags whether the run is quiet, verbose or debug, and whether the maximum,
 * multi and timer options apply. readArguments is the entry point. On the first recognized
 * argument it scans the whole argument array for Ant's own -q, -v and -d switches, may seed seven
 * debug system properties, and then applies the optional =value through checkParms. Every instance
 * shares the static flags, which are read back through the static is* accessors. The handleArg and
 * prepareConfigure hooks only log the current state, and only when debug is set.
 */
package com.ibm.team.build.extensions.toolkit.ant;

import com.ibm.team.build.extensions.common.debug.Debug;

import java.io.PrintStream;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import org.apache.tools.ant.ArgumentProcessor;
import org.apache.tools.ant.Project;

/**
 * Handles special command argument logic.
 * <p>
 * <pre>
 * -debug,-d                -- Debug flag=true, verbose,quiet flags=false (only evaluated with a -syncDebug* argument)
 * -verbose,-v              -- Verbose flag=true, debug,quiet flags=false (only evaluated with a -syncDebug* argument)
 * -quiet,-q                -- Quiet flag=true, verbose,debug flags=false (only evaluated with a -syncDebug* argument)
 * -syncDebugEE             -- 1) -debug or -d:   set system properties (debugOn,multi,timer,flow,debug, true, trace,items, false)
 *                             2) -verbose or -v: set system properties (debugOn,multi,timer,flow, true, all others, false)
 *                             3) -quiet or -q:   set system properties (all, false)
 *                             Note: System property settings are only applied if NO Debug System properties are already set.
 * -syncDebugMaxEE          -- Sets the maximum flag.
 *                             1) -debug or -d:   set system properties (all, true)
 *                             2) -verbose or -v: set system properties (debugOn,multi,timer,flow, true, all others, false)
 *                             3) -quiet or -q:   set system properties (all, false)
 *                             Note: System property settings are only applied if NO Debug System properties are already set.
 * -syncDebug               -- Only sets the debug, verbose and quiet flags.
 * -syncDebugMax            -- Same as -syncDebug, and sets the maximum flag.
 * 
 * Each of the above accepts an optional "=value":
 * =all                     -- multi and timer flags true
 * =none                    -- multi and timer flags false
 * =multi                   -- multi flag true
 * =timer                   -- timer flag true
 * (no value)               -- timer flag true
 * </pre>
 *<p>
 * Note: <code>isDebugOn != isDebug()</code>! isDebugOn is also true in verbose mode.
 * </p>
 *<p>isTimerOn is only true with the maximum flag, when not quiet and either debug or verbose is set.</p>
 */
public class AntArgumentProcessor implements ArgumentProcessor {

    /**
     * Simple class name, passed as the source label to Debug.setup in logSetup.
     */
    private static final String cls = AntArgumentProcessor.class.getSimpleName();

    // Static flags shared across instances
    private static boolean syncArg;
    /**
     * quiet, verbose and debug are always assigned together in readArguments, so at most one of
     * them is true. The last matching switch in the argument array decides which one.
     */
    private static boolean quiet;
    private static boolean verbose;
    private static boolean debug;
    /**
     * Set only by -syncDebugMax or -syncDebugMaxEE and never reset; isTimerOn depends on it.
     */
    private static boolean maximum;
    /**
     * multi and timer start false and change only in checkParms.
     */
    private static boolean multi;
    private static boolean timer;

    @Override
    public boolean handleArg(List<String> args) {
        // Always reports the arguments as not handled.
        return false;
    }

    @Override
    public boolean handleArg(Project project, List<String> args) {

        // Logs the flag state only when an earlier readArguments left debug set; the arguments are
        // still reported as not handled.
        if (AntArgumentProcessor.debug) {
            logSetup(project);
        }

        return false;
    }

    @Override
    public void prepareConfigure(Project project, List<String> args) {
        
        // Same debug-only logging as handleArg; the project configuration is not changed here.
        if (AntArgumentProcessor.debug) {
            logSetup(project);
        }
    }

    @Override
    public void printUsage(PrintStream stream) {
    }

    @Override
    /**
     * Logic includes first time detection to make sure one command line argument
     * using this processor only executed once per Ant build call, even in in multi-threaded
     * scenarios, for example a multi-threaded instance of Ant build to invoke multiple task calls...
     */
    public int readArguments(String[] args, int i) {

        // Stays 0 when the argument is not one of the sync prefixes, or when a sync argument was
        // already processed.
        int result = 0;

        String argument = args[i];

        // Splits on every '=' but uses only the first two pieces. '-syncDebug=all=x' gives suffix
        // 'all'. '-syncDebug=' yields a single piece, because split drops trailing empty strings,
        // so the suffix is null.
        String[] splits = argument.split("=");

        String prefix = splits[0];
        String suffix = (splits.length > 1 ? splits[1] : null);

        // syncArg is static and set before any other work. Once one sync argument has been
        // handled, every later call from any instance falls through and returns 0.
        if (!AntArgumentProcessor.syncArg) {

            // Exact match on the prefix. '-syncDebugEE' and '-syncDebugMaxEE' do not match here
            // and fall to the later branches.
            if (prefix.equals("-syncDebug") || prefix.equals("-syncDebugMax")) {

                AntArgumentProcessor.syncArg = true;

                // Scans the full argument array, not just from i, so the Ant switch may come
                // before or after the sync argument. With '-v -d' the later '-d' wins and leaves
                // only debug true.
                for (String arg : args) {

                    if (arg.equals("-quiet") || arg.equals("-q")) {
                        AntArgumentProcessor.quiet = true;
                        AntArgumentProcessor.verbose = false;
                        AntArgumentProcessor.debug = false;
                    } else if (arg.equals("-verbose") || arg.equals("-v")) {
                        AntArgumentProcessor.quiet = false;
                        AntArgumentProcessor.verbose = true;
                        AntArgumentProcessor.debug = false;
                    } else if (arg.equals("-debug") || arg.equals("-d")) {
                        AntArgumentProcessor.quiet = false;
                        AntArgumentProcessor.verbose = false;
                        AntArgumentProcessor.debug = true;
                    }
                }
                
                // Only the plain Max form sets maximum in this branch, and no system properties
                // are touched.
                if (prefix.equals("-syncDebugMax")) {
                	AntArgumentProcessor.maximum = true;
                }

                // check parms
                result = checkParms(suffix,i);
                // checkParms hands back i unchanged, so the caller receives the index of the sync
                // argument itself.
                return result;
            }

            else if (prefix.equals("-syncDebugEE")) {

                // Sets the same flags as -syncDebug but also seeds the seven
                // team.build.extensions.debug.* system properties.
                AntArgumentProcessor.syncArg = true;

                for (String arg : args) {

                    if (arg.equals("-quiet") || arg.equals("-q")) {
                        AntArgumentProcessor.quiet = true;
                        AntArgumentProcessor.verbose = false;
                        AntArgumentProcessor.debug = false;

                        // The properties are written only when none of the seven keys exist yet,
                        // so the first matching switch writes them and later switches change only
                        // the flags. With '-v -d' the properties keep the verbose values while
                        // debug becomes the active flag.
                        if (!containsKeys()) {
                            System.setProperty("team.build.extensions.debug.debugOn", Boolean.toString(false));
                            System.setProperty("team.build.extensions.debug.multi", Boolean.toString(false));
                            System.setProperty("team.build.extensions.debug.timer", Boolean.toString(false));
                            System.setProperty("team.build.extensions.debug.flow", Boolean.toString(false));
                            System.setProperty("team.build.extensions.debug.debug", Boolean.toString(false));
                            System.setProperty("team.build.extensions.debug.trace", Boolean.toString(false));
                            System.setProperty("team.build.extensions.debug.items", Boolean.toString(false));
                        }
                    } else if (arg.equals("-verbose") || arg.equals("-v")) {
                        AntArgumentProcessor.quiet = false;
                        AntArgumentProcessor.verbose = true;
                        AntArgumentProcessor.debug = false;

                        if (!containsKeys()) {
                            System.setProperty("team.build.extensions.debug.debugOn", Boolean.toString(true));
                            System.setProperty("team.build.extensions.debug.multi", Boolean.toString(true));
                            System.setProperty("team.build.extensions.debug.timer", Boolean.toString(true));
                            System.setProperty("team.build.extensions.debug.flow", Boolean.toString(true));
                            // Verbose turns on debugOn, multi, timer and flow, but leaves debug,
                            // trace and items false.
                            System.setProperty("team.build.extensions.debug.debug", Boolean.toString(false));
                            System.setProperty("team.build.extensions.debug.trace", Boolean.toString(false));
                            System.setProperty("team.build.extensions.debug.items", Boolean.toString(false));
                        }
                    } else if (arg.equals("-debug") || arg.equals("-d")) {
                        AntArgumentProcessor.quiet = false;
                        AntArgumentProcessor.verbose = false;
                        AntArgumentProcessor.debug = true;

                        if (!containsKeys()) {
                            System.setProperty("team.build.extensions.debug.debugOn", Boolean.toString(true));
                            System.setProperty("team.build.extensions.debug.multi", Boolean.toString(true));
                            System.setProperty("team.build.extensions.debug.timer", Boolean.toString(true));
                            System.setProperty("team.build.extensions.debug.flow", Boolean.toString(true));
                            // Here debug mode also sets debug true, while trace and items stay
                            // false; only the MaxEE branch enables those two.
                            System.setProperty("team.build.extensions.debug.debug", Boolean.toString(true));
                            System.setProperty("team.build.extensions.debug.trace", Boolean.toString(false));
                            System.setProperty("team.build.extensions.debug.items", Boolean.toString(false));
                        }
                    }
                }

                result = checkParms(suffix,i);
                return result;
            }

            else if (prefix.equals("-syncDebugMaxEE")) {

                AntArgumentProcessor.syncArg = true;
                // maximum is set before the scan, so it holds even when no -q, -v or -d switch is
                // present.
                AntArgumentProcessor.maximum = true;

                for (String arg : args) {

                    if (arg.equals("-quiet") || arg.equals("-q")) {
                        AntArgumentProcessor.quiet = true;
                        AntArgumentProcessor.verbose = false;
                        AntArgumentProcessor.debug = false;

                        if (!containsKeys()) {
                            System.setProperty("team.build.extensions.debug.debugOn", Boolean.toString(false));
                            System.setProperty("team.build.extensions.debug.multi", Boolean.toString(false));
                            System.setProperty("team.build.extensions.debug.timer", Boolean.toString(false));
                            System.setProperty("team.build.extensions.debug.flow", Boolean.toString(false));
                            System.setProperty("team.build.extensions.debug.debug", Boolean.toString(false));
                            System.setProperty("team.build.extensions.debug.trace", Boolean.toString(false));
                            System.setProperty("team.build.extensions.debug.items", Boolean.toString(false));
                        }
                    } else if (arg.equals("-verbose") || arg.equals("-v")) {
                        AntArgumentProcessor.quiet = false;
                        AntArgumentProcessor.verbose = true;
                        AntArgumentProcessor.debug = false;

                        if (!containsKeys()) {
                            System.setProperty("team.build.extensions.debug.debugOn", Boolean.toString(true));
                            System.setProperty("team.build.extensions.debug.multi", Boolean.toString(true));
                            System.setProperty("team.build.extensions.debug.timer", Boolean.toString(true));
                            System.setProperty("team.build.extensions.debug.flow", Boolean.toString(true));
                            System.setProperty("team.build.extensions.debug.debug", Boolean.toString(false));
                            System.setProperty("team.build.extensions.debug.trace", Boolean.toString(false));
                            System.setProperty("team.build.extensions.debug.items", Boolean.toString(false));
                        }
                    } else if (arg.equals("-debug") || arg.equals("-d")) {
                        AntArgumentProcessor.quiet = false;
                        AntArgumentProcessor.verbose = false;
                        AntArgumentProcessor.debug = true;

                        if (!containsKeys()) {
                            System.setProperty("team.build.extensions.debug.debugOn", Boolean.toString(true));
                            System.setProperty("team.build.extensions.debug.multi", Boolean.toString(true));
                            System.setProperty("team.build.extensions.debug.timer", Boolean.toString(true));
                            System.setProperty("team.build.extensions.debug.flow", Boolean.toString(true));
                            System.setProperty("team.build.extensions.debug.debug", Boolean.toString(true));
                            // The only place trace and items become true: MaxEE combined with
                            // -debug or -d.
                            System.setProperty("team.build.extensions.debug.trace", Boolean.toString(true));
                            System.setProperty("team.build.extensions.debug.items", Boolean.toString(true));
                        }
                    }
                }

                result = checkParms(suffix,i);
                return result;
            }
        }
        
        // Reached when syncArg was already set, or when the prefix matched none of the three
        // forms.
        return result;
    }

    /**
     * Applies the optional =value to multi and timer and returns its second argument unchanged. A
     * null value turns timer on and leaves multi alone. 'all' and 'none' set both flags. 'multi'
     * or 'timer' sets just that one true. Any other text, including other casings, changes
     * nothing, so only 'none' ever clears a flag.
     */
    private final int checkParms(String parmTk, int result) {

        if (parmTk != null) {

            if (parmTk.equals("all")) {
                AntArgumentProcessor.multi = true;
                AntArgumentProcessor.timer = true;
            } else if (parmTk.equals("none")) {
                AntArgumentProcessor.multi = false;
                AntArgumentProcessor.timer = false;
            } else if (parmTk.equals("multi")) {
                AntArgumentProcessor.multi = true;
            } else if (parmTk.equals("timer")) {
                AntArgumentProcessor.timer = true;
            }
        } else {
            AntArgumentProcessor.timer = true;
        }

        return result;
    }

    /**
     * True when at least one of the seven debug keys already exists as a system property, since
     * "not all absent" is the same as "any present".
     */
    private final boolean containsKeys() {

        Properties props = System.getProperties();

        boolean result = !Stream.of("team.build.extensions.debug.debugOn", "team.build.extensions.debug.multi",
                "team.build.extensions.debug.timer", "team.build.extensions.debug.flow", "team.build.extensions.debug.debug",
                "team.build.extensions.debug.trace", "team.build.extensions.debug.items").allMatch((x) -> !props.containsKey(x));

        return result;
    }

    public static final boolean isQuiet() {
        return AntArgumentProcessor.quiet;
    }

    public static final boolean isVerbose() {
        return AntArgumentProcessor.verbose;
    }

    public static final boolean isDebug() {
        return AntArgumentProcessor.debug;
    }

    public static final boolean isMaximum() {
        return AntArgumentProcessor.maximum;
    }

    public static final boolean isMulti() {
        return AntArgumentProcessor.multi;
    }

    public static final boolean isTimer() {
        return AntArgumentProcessor.timer;
    }

    /**
     * Differs from isDebug because verbose mode also counts. readArguments never leaves quiet true
     * together with debug or verbose, so this amounts to debug or verbose.
     */
    public static final boolean isDebugOn() {
        
        if (!isQuiet() && (isDebug() || isVerbose())) {
            return true;
        }
        
        return false;
    }
    
    
    /**
     * Adds the maximum requirement to isDebugOn. The timer flag itself is not consulted, so
     * '=none' does not turn this off.
     */
    public static final boolean isTimerOn() {
        
        if (isMaximum() && !isQuiet() && (isDebug() || isVerbose())) {
            return true;
        }
        
        return false;
    }

    /**
     * Writes syncArg, verbose and debug through the project logger, each formatted by Debug.setup
     * with this class name. quiet and the other flags are not logged.
     */
    private final void logSetup(Project project) {
        project.log(Debug.setup(cls,"syncArg",Boolean.toString(AntArgumentProcessor.syncArg)));
        project.log(Debug.setup(cls,"verbose",Boolean.toString(AntArgumentProcessor.verbose)));
        project.log(Debug.setup(cls,"debug",Boolean.toString(AntArgumentProcessor.debug)));
    }
  
}
