package com.ibm.team.build.extensions.common.debug;

import java.lang.reflect.Method;

/**
 * MethodName is a base class returning the name of the method in which an
 * anonymous or local subclass of it is declared.<br/>
 * <br/>
 * Example:
 * <pre>
 *   {@code
 *   // returns the name of the enclosing method
 *   String caller = new MethodName() {}.get();
 *   }
 * </pre>
 */
public class MethodName {

    /**
     * Retrieve the name of the method enclosing the declaration of this class.<br/>
     * <br/>
     * This method is defined as final to prevent override.<br/>
     * <br/>
     * @return the name of the enclosing method, or {@code unknown}
     */
    final public String get() {
        return getName();
    }

    /**
     * Uses {@code getClass().getEnclosingMethod()} to find the method in which
     * the runtime class has been declared.
     *
     * @return the name of the enclosing method, or {@code unknown} if the class
     *         is not declared inside a method.
     */
    final public String getName() {

        // get enclosing method
        Class<?> classCallingGet = getClass();
        // A plain new MethodName() is a top-level class and gives "unknown", so callers must write
        // the trailing {}. getEnclosingMethod() also returns null for classes declared in
        // constructors or initializers.
        Method methodCallingGet = classCallingGet.getEnclosingMethod();

        // null if the class is not declared inside a method
        if (methodCallingGet == null) {
            return "unknown";
        }

        // return
        String methodName = methodCallingGet.getName();
        return methodName;
    }
}
