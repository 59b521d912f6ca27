package com.ibm.team.rtc.common.scriptengine.internal.util.jdojo;

import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Stub;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/* Utils to support jdojo related types*/
public class JDojoTypeUtils {

  /**
   * @param scriptTypeClazz
   * @return true if this is a class represents a script type that can be used instead of an function.
   */
  public static boolean isSingleMethodInterface(Class<?> scriptTypeClazz) {
    // Requires exactly one distinct method across the interface and all its superinterfaces.
    return findSingleMethod(scriptTypeClazz)!=null;
  }

  /**
   * @param scriptTypeClazz
   * @return Search for the single method allowed for a type that may represent a script function.
   * Search includes super interfaces of the provided type.
   * @see #isSingleMethodInterface(Class)
   */
  public static Method findSingleMethod(Class<?> scriptTypeClazz) {
    if (!scriptTypeClazz.isInterface()) {
      return null;
    }
    // Besides IJSFunction subtypes, only Comparable and Runnable themselves pass, not interfaces
    // extending them.
    if (!(IJSFunction.class.isAssignableFrom(scriptTypeClazz)|| Comparable.class.equals(scriptTypeClazz) || Runnable.class.equals(scriptTypeClazz))) {
      return null;
    }
    Method method = findFirstMethod(scriptTypeClazz);
    return method!=null && isOnlyMethod(method, scriptTypeClazz) ? method : null;
  }
  
  /**
   * Get the scope of an hitch-function including support for dojo hitches.
   * @param function
   * @return the scope if available.
   */
  public static Scriptable getHitchScope(Function function) {
    Scriptable result = null;
    // A $source property on the function itself takes precedence over a dojo hitch scope held in
    // its parent scope. Returns null when neither is a Scriptable.
    Object source = function.get(Constants.SORUCE_PROPERTY, function);
    if (source instanceof Scriptable) {
      result = (Scriptable) source;
    } else {
      Scriptable parentScope = function.getParentScope();
      if (parentScope!=null) {
        // for dojo hitched functions, look up the scope in the parent scope
        source = parentScope.get(Constants.DOJOHITCH_SORUCE_PROPERTY, parentScope);
        if (source instanceof Scriptable) {
          result = (Scriptable) source;
        }
      }
    }
    return result;
  }
  
  public static String getScriptTypeName(Class<?> scriptTypeClazz) {
    Stub stub = scriptTypeClazz.getAnnotation(Stub.class);
    // "<default>" marks an unset Stub value. The fallback is the binary name with '$' turned into
    // '.', so a.B$C becomes a.B.C.
    return stub!=null
        && !stub.value().equals("<default>") ? stub.value() : scriptTypeClazz.getName().replace('$', '.');
  }

  private static Method findFirstMethod(Class<?> scriptTypeClazz) {
    // For an interface, getMethods already includes public methods inherited from superinterfaces.
    // Its order is unspecified, so "first" only matters once isOnlyMethod confirms there is a
    // single candidate.
    Method[] methods = scriptTypeClazz.getMethods();
    if (methods.length>0) {
      return methods[0];
    }
    for (Class<?> superInterface : scriptTypeClazz.getInterfaces()) {
      Method singleMethod = findFirstMethod(superInterface);
      if (singleMethod!=null) {
        return singleMethod;
      }
    }
    return null;
  }

  /**
   * A type with no methods passes. Methods with the same name and parameter types count as one,
   * and return types are not compared.
   */
  private static boolean isOnlyMethod(Method method, Class<?> scriptTypeClazz) {
    Method[] methods = scriptTypeClazz.getMethods();
    if (methods.length>1) {
      // more than one method?
      return false;
    }
    if (methods.length==1) {
      Method candidateMethod = methods[0];
      if (!candidateMethod.getName().equals(method.getName())) {
        // its another method
        return false;
      }
      if (!Arrays.equals(candidateMethod.getParameterTypes(), method.getParameterTypes())) {
        // its another method
        return false;
      }
    }
    for (Class<?> superInterface : scriptTypeClazz.getInterfaces()) {
      if (!isOnlyMethod(method, superInterface)) {
        return false;
      }
    }
    return true;
  }
}
