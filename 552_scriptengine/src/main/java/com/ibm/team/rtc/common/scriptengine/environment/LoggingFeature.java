/*
 * Installs a global console object whose debug, error, info, warn and log functions turn their
 * script arguments into one text line and send it to the plugin log as an Eclipse status.
 * printArgs chooses between two ways of building the line. If the first argument is a string and
 * more arguments follow, it is a format string. Otherwise every argument is rendered and the
 * results are joined with commas. DOM nodes become their outer HTML, and other values go through
 * printObject, which recurses into arrays and script objects and indents each level with
 * appendIndent.
 */
package com.ibm.team.rtc.common.scriptengine.environment;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.environment.browser.HTMLUtils;
import com.ibm.team.rtc.common.scriptengine.internal.ScriptEnginePlugin;
import com.ibm.team.rtc.common.scriptengine.internal.bridge.wrapper.ObjectWrapper;

import java.util.HashSet;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;
import org.w3c.dom.NodeList;

public class LoggingFeature implements IScriptEnvironmentFeature {

	/**
	 * Builds console as a plain object in the given scope, attaches one function per level, and
	 * only then binds it to the scope's console property.
	 */
	@Override
	public void define(Context cx, Scriptable scope,	IScriptEnvironment scriptEnvironment)
	{
	  Scriptable console = (ScriptableObject)cx.newObject(scope);
	  ScriptableObject.putProperty(console, "debug", new BaseFunction() {
	    @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
	      // debug has no level of its own, so it logs at INFO severity and only its "DEBUG" prefix
	      // sets it apart from info and log.
	      return printArgs(IStatus.INFO, "DEBUG", args, 0);
      }
	  });
	  ScriptableObject.putProperty(console, "error", new BaseFunction() {
	    @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
	      return printArgs(IStatus.ERROR, "ERROR", args, 0);
      }
	  });
	  ScriptableObject.putProperty(console, "info", new BaseFunction() {
	    @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
	      return printArgs(IStatus.INFO, "INFO", args, 0);
      }
	  });
	  ScriptableObject.putProperty(console, "warn", new BaseFunction() {
	    @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
	      return printArgs(IStatus.WARNING, "WARN", args, 0);
      }
	  });
	  ScriptableObject.putProperty(console, "log", new BaseFunction() {
	    @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
	      return printArgs(IStatus.INFO, "LOG", args, 0);
      }
	  });
	  ScriptableObject.putProperty(console, "inspect", new BaseFunction() {
	    @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
	      String message = (String) args[0];
	      Object o = args[1];
	      System.out.println(message);   
	      return Undefined.instance;
      }
	  });
	  // The functions are all in place before console becomes visible to scripts in this scope.
	  ScriptableObject.putProperty(scope, "console", console);
	}

  /**
   * Log a script object using the global logging environment
   */
  private static Undefined printArgs(int severity, String preamble, Object[] args, int formatArg) {
    // A call with no arguments logs nothing at all, not even the prefix.
    if (args.length > 0) {
      StringBuilder message = new StringBuilder();
      if (preamble != null) {
        message.append(preamble).append(": ");
      }

      // The format path needs a String first argument and at least one more argument, so
      // console.log("hi") takes the loop below and logs "LOG: 'hi'", while console.warn("%s-%s",
      // "a", "b") logs "WARN: a-b".
      if (args.length > (formatArg + 1) && args[formatArg] instanceof String) {
        String format = (String)args[formatArg];
        // Everything after the format string becomes a format argument; for three arguments and
        // formatArg 0 that is an array of length 2.
        Object[] formatArgs = new Object[args.length - 1 - formatArg];
        System.arraycopy(args, formatArg + 1, formatArgs, 0, formatArgs.length);
        message.append(String.format(format, formatArgs));
      } else {
        for (int i = 0; i < args.length; i++) {
          if (i > 0) {
            message.append(", ");
          }
          Object arg = args[i];
          // Wrapped Java values are unwrapped first, so that a DOM node passed from Java is
          // matched by the checks below.
          if (arg instanceof Wrapper) {
            arg = ((Wrapper) arg).unwrap();
          }
          if (arg instanceof org.w3c.dom.Node) {
            message.append(HTMLUtils.getOuterHTML((org.w3c.dom.Node) arg, true));
          } else if (arg instanceof NodeList) {
            message.append(HTMLUtils.getOuterHTML((NodeList) arg, true));
          } else {
            // Each argument gets a fresh set, so cycle markers only reflect objects already seen
            // within that one argument.
            HashSet<Object> alreadyPrinted = new HashSet<Object>();
            printObject(arg, message, 0, alreadyPrinted);
          }
        }
      }
      // severity comes from the calling console function and becomes the status severity, and the
      // plugin id string is the status source.
      ScriptEnginePlugin.log(new Status(severity, "com.ibm.team.rtc.common.scriptengine", message.toString()));
    }
    // Every console function returns undefined to the script, whether or not anything was logged.
    return (Undefined) Undefined.instance;
  }

  /**
   * Recursively prints out a Javascript object
   */
  private static void printObject(Object object, StringBuilder buf, int level, HashSet<Object> alreadyPrinted) {
    // undefined is compared by identity with Rhino's singleton, and it must be checked before null
    // because the two print differently.
    if (object == Undefined.instance) {
      buf.append("undefined");
    } else if (object == null) {
      buf.append("null");
    } else if (object instanceof String) {
      // Strings are quoted, so the string "1" prints as '1' while the number 1 prints as 1.
      buf.append("'").append(object).append("'");
    } else if (object instanceof Number || object instanceof Boolean) {
      buf.append(object);
    } else if (object instanceof Object[]) {
      // Set.add returns false for an array already in the set, so a cycle, or a second reference
      // within the same argument, prints as [...] instead of recursing forever.
      if (!alreadyPrinted.add(object)) {
        buf.append("[...]");
      } else {
        Object[] array = (Object[])object;
        if (array.length == 0) {
          buf.append("[]");
        } else {
          // A non-empty array prints as one element per line, each element one level deeper than
          // its brackets, with a comma after every element except the last.
          buf.append("[\n");
          for (int i = 0; i < array.length; i++) {
            appendIndent(buf, level + 1);
            printObject(array[i], buf, level + 1, alreadyPrinted);
            if (i < array.length - 1) {
              buf.append(",");
            }
            buf.append("\n");
          }
          appendIndent(buf, level);
          buf.append("]");
        }
      }
    } else if (object instanceof ScriptableObject) {
      // Script objects use the same identity set as arrays, and a repeat prints as {...}.
      if (!alreadyPrinted.add(object)) {
        buf.append("{...}");
      } else {
      	ScriptableObject scriptable = (ScriptableObject)object;
      	Object[] propertyIds = ScriptableObject.getPropertyIds(scriptable);
      	if (propertyIds.length == 0) {
          buf.append("{}");
      	} else {
      	  buf.append("{\n");
      	  for (int i = 0; i < propertyIds.length; i++) {
      	    Object id = propertyIds[i];
      	    // Only string ids are printed, so numeric (index) property ids are skipped.
      	    if (id instanceof String) {
      	      Object val = ScriptableObject.getProperty(scriptable, (String) id);
              // Properties holding functions are left out, so methods do not clutter the output.
              if (!(val instanceof Function)) {
        	      appendIndent(buf, level + 1);
        	      buf.append(id).append(": ");
        	      printObject(val, buf, level + 1, alreadyPrinted);
  	            if (i < propertyIds.length - 1) {
                  buf.append(",");
                }
    	          buf.append("\n");
              }
      	    }
      	  }

          // An object that has a rhinoException property wrapped in an ObjectWrapper also gets the
          // Java stack trace of that error, one frame per line, appended after its properties.
          Object exceptionWrapper = ScriptableObject.getProperty(scriptable, "rhinoException");
          if (exceptionWrapper instanceof ObjectWrapper) {
            ObjectWrapper objectWrapper = (ObjectWrapper) exceptionWrapper;
            EcmaError exception = (EcmaError) objectWrapper.unwrap();
            StackTraceElement[] stacks = exception.getStackTrace();
            appendIndent(buf, level);
            buf.append("stack: ");
            for (int i = 0; i < stacks.length; i++) {
              appendIndent(buf, level + 1);
              buf.append(stacks[i].toString()).append("\n");
            }
          }
    	  appendIndent(buf, level);
          buf.append("}");
      	}
      }
    }
  }

  /**
   * Each level adds two spaces, so level 3 gives six spaces, and level 0 adds nothing.
   */
  private static StringBuilder appendIndent(StringBuilder buf, int level) {
    for (int i = 0; i < level; i++) {
      buf.append("  ");
    }
    return buf;
  }

}
