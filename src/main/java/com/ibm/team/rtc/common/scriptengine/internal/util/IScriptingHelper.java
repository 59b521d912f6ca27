/*
 * Declares the operations a script helper provides over a Rhino global scope: creating and
 * initialising script objects, converting values between Java and script, reading and writing
 * named objects, dojo provide and require, and looking up constructor functions by key.
 */
package com.ibm.team.rtc.common.scriptengine.internal.util;

import com.ibm.team.rtc.common.scriptengine.UnknownTypeException;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public interface IScriptingHelper {

  public Scriptable getGlobalScope();

  public Scriptable createSimpleObject();

  public Object convertToScript(Object javavalue, Class<?> expectedjavaType);

  public <T> T convertToJava(Object scriptObject, Class<T> class1);

  public void initPrototypeAndScope(Scriptable object);

  public Object getObject(String key);

  public void setObject(String key, Object value);

  public void dojoProvide(String name);

  public void dojoRequire(String name);

  public Function getConstructor(String key) throws UnknownTypeException;


}
