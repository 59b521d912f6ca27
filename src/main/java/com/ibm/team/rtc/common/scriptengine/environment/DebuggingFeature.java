/*
 * Adds debug, error, info, warn, log and inspect functions to the scope's existing console object,
 * each of which prints to standard output. The five level functions treat their first argument as
 * a Java String.format pattern and the remaining arguments as its values, and they prefix the
 * output with the level name. inspect prints only its first argument.
 */
package com.ibm.team.rtc.common.scriptengine.environment;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.ScriptException;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class DebuggingFeature implements IScriptEnvironmentFeature {

    @Override
    public void define(final Context cx, Scriptable scope, IScriptEnvironment scriptEnvironment) {
        // getProperty returns NOT_FOUND when the scope has no console, and this cast then fails,
        // so a console object must be defined before this feature runs.
        Scriptable console = (Scriptable) ScriptableObject.getProperty(scope, "console"); //$NON-NLS-1$
        // Each level function ignores thisObj and scope and always starts formatting at argument
        // index 0.
        ScriptableObject.putProperty(console, "debug", //$NON-NLS-1$
                new BaseFunction() {
                    @Override
                    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                        return printVarArgs("DEBUG", args, 0); //$NON-NLS-1$
                    }
                });
        ScriptableObject.putProperty(console, "error", //$NON-NLS-1$
                new BaseFunction() {
                    @Override
                    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                        return printVarArgs("ERROR", args, 0); //$NON-NLS-1$
                    }
                });
        ScriptableObject.putProperty(console, "info", //$NON-NLS-1$
                new BaseFunction() {
                    @Override
                    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                        return printVarArgs("INFO", args, 0); //$NON-NLS-1$
                    }
                });
        ScriptableObject.putProperty(console, "warn", //$NON-NLS-1$
                new BaseFunction() {
                    @Override
                    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                        return printVarArgs("WARN", args, 0); //$NON-NLS-1$
                    }
                });
        ScriptableObject.putProperty(console, "log", //$NON-NLS-1$
                new BaseFunction() {
                    @Override
                    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                        return printVarArgs("LOG", args, 0); //$NON-NLS-1$
                    }
                });
        ScriptableObject.putProperty(console, "inspect", new BaseFunction() { //$NON-NLS-1$
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                // Requires at least two arguments, the first of them a String, and prints only
                // that message.
                String message = (String) args[0];
                Object o = args[1];
                System.out.println(message);
                return Undefined.instance;
            }
        });
    }

    /**
     * Uses args[formatArg] as the pattern and the arguments after it as values. For example, with
     * formatArg 0 and args ("%s items", "3"), the preamble INFO yields "INFO: 3 items". Empty args
     * or a non-String pattern throw ScriptException instead.
     */
    private static Undefined printVarArgs(final String preamble, final Object[] args, final int formatArg) {
        if (args.length > formatArg && args[formatArg] instanceof String) {
            String format = (String)args[formatArg];
            // The length is args.length - 1 - formatArg, so a lone pattern gives an empty array
            // and the pattern is formatted with no values.
            Object[] formatArgs = new Object[args.length - 1 - formatArg];
            System.arraycopy(args, formatArg + 1, formatArgs, 0, formatArgs.length);
            String message = String.format(format, formatArgs);
            // Every caller passes a non-null literal, so the level prefix is always added.
            if (preamble != null) {
                message = String.format("%s: %s", preamble, message); //$NON-NLS-1$
            }
            System.out.println(message);
            return (Undefined) Undefined.instance;
        }
        throw new ScriptException("wrong format args"); //$NON-NLS-1$
    }
}
