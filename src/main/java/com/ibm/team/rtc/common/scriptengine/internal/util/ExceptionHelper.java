/*
 * Turns an exception from a reflective call into an unchecked one and throws it. A wrapped Rhino
 * error is rethrown unchanged, any other wrapped cause is put into a ScriptException, and anything
 * else is logged first and then wrapped.
 */
package com.ibm.team.rtc.common.scriptengine.internal.util;

import com.ibm.team.rtc.common.scriptengine.ScriptException;
import com.ibm.team.rtc.common.scriptengine.internal.ScriptEnginePlugin;

import java.lang.reflect.InvocationTargetException;

import org.mozilla.javascript.RhinoException;

public class ExceptionHelper {
  /**
   * Every path throws, so the declared return type only lets callers write throw handle(e).
   */
  public static RuntimeException handle(Exception e) throws RuntimeException {
    if(e instanceof InvocationTargetException) {
      Throwable target = ((InvocationTargetException)e).getTargetException();
      if(target instanceof RhinoException) {
        throw (RhinoException) target;
      }
      throw new ScriptException(target);
    }
    ScriptEnginePlugin.log("Failed to call method", e);
    throw new ScriptException(e);
    
  }

}
