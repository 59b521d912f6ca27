/*
 * Each constant converts values for one family of Java types between Rhino and Java. getType
 * chooses the constant from a declared parameter or return class. convertToJava turns a script
 * value into the Java parameter value that ArgumentProvider passes to a method, and
 * convertToScript turns a Java return value into a script value. The shared convertToScript maps
 * an Object-typed "undefined" string to Undefined and a Date to a JavaScript Date. Every other
 * value goes to the context's wrap factory.
 */
package com.ibm.team.rtc.common.scriptengine.internal.impl;

import java.util.Date;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * These basic types can sensibly be translated between Java and JavaScript
 * automatically.
 */
public enum JavaScriptTypes {
    /**
     * Null stays null; other non-strings go through JavaScript string conversion, so undefined
     * becomes "undefined".
     */
    String {
        @Override
        public java.lang.String convertToJava(Context cx, Scriptable scope, Object source,
                Class<?> targetType) {
            return source == null ? null : (source instanceof java.lang.String ? (java.lang.String) source
                    : ScriptRuntime.toString(source));
        }
    },
    Integer {
        @Override
        public java.lang.Integer convertToJava(Context cx, Scriptable scope, Object source,
                Class<?> targetType) {
            // toInt32 truncates and wraps modulo 2^32: 3.7 gives 3, undefined (NaN) gives 0.
            return (source instanceof java.lang.Integer ? ((java.lang.Integer) source).intValue()
                    : ScriptRuntime.toInt32(source));
        }

        @Override
        public Object convertToScript(Context cx, Scriptable scope, Object source, Class<?> targetType) {
            // A primitive static type makes Rhino's wrap factory return the number as is instead
            // of wrapping it as a Java object.
            return cx.getWrapFactory().wrap(cx, scope, source, int.class);
        }
    },
    Boolean {
        @Override
        public java.lang.Boolean convertToJava(Context cx, Scriptable scope, Object source,
                Class<?> targetType) {
            // Non-booleans follow JavaScript truthiness: 0, "", null, undefined and NaN give
            // false.
            return (source instanceof java.lang.Boolean ? (java.lang.Boolean) source
                    : java.lang.Boolean.valueOf(ScriptRuntime.toBoolean(source)));
        }

        @Override
        public Object convertToScript(Context cx, Scriptable scope, Object source, Class<?> targetType) {
            return cx.getWrapFactory().wrap(cx, scope, source, boolean.class);
        }
    },
    Double {
        @Override
        public java.lang.Double convertToJava(Context cx, Scriptable scope, Object source,
                Class<?> targetType) {
            // JavaScript number conversion: "12" gives 12.0, undefined gives NaN.
            return (source instanceof java.lang.Double ? ((java.lang.Double) source).doubleValue()
                    : ScriptRuntime.toNumber(source));
        }

        @Override
        public Object convertToScript(Context cx, Scriptable scope, Object source, Class<?> targetType) {
            return cx.getWrapFactory().wrap(cx, scope, source, double.class);
        }
    },
    Scriptable {
        @Override
        public Scriptable convertToJava(Context cx, Scriptable scope, Object source, Class<?> targetType) {
            // ScriptRuntime.toObject boxes primitives into script objects and throws a TypeError
            // for null or undefined.
            return ScriptRuntime.toObject(cx, scope, source);
        }
    },
    Generic {
        @Override
        public Object convertToJava(Context cx, Scriptable scope, Object source, Class<?> targetType) {
            // A value already of the target type passes through, except for Object targets, where
            // jsToJava still runs and unwraps wrapped Java objects and converts script values.
            return targetType.isInstance(source) && !targetType.equals(Object.class) ? source
                    : Context.jsToJava(source, targetType);
        }
    },
    Void {
        /**
         * In order to return any undefined, Void needs to be used as return
         * type for a script function.
         */
        @Override
        public Object convertToScript(Context cx, Scriptable scope, Object source, Class<?> targetType) {
            return Undefined.instance;
        }

        @Override
        public Object convertToJava(Context cx, Scriptable scope, Object source, Class<?> targetType) {
            // Void parameters always receive null.
            return null;
        }
    };

    public abstract Object convertToJava(Context cx, Scriptable scope, Object source, Class<?> targetType);

    /**
     * @param declaredSourceType
     *            The original java type of the source parameter. May be
     *            <code>null</code> if cannot be determined. warning: there is a
     *            difference between declaredSourceType being <code>null</code>
     *            and declaredSourceType being of type {@link Object}
     * @return JS object
     */
    public Object convertToScript(Context cx, Scriptable scope, Object source, Class<?> declaredSourceType) {
        // a value declared as Object holding the string "undefined" stands for undefined
        if (declaredSourceType != null && java.lang.Object.class.equals(declaredSourceType)) {
            // The declared type must be exactly Object; a String-typed "undefined" stays a string.
            if ("undefined".equals(source)) {
                return Undefined.instance;
            }
        }

        if (source instanceof java.util.Date) {
            // Builds a native JavaScript Date from the millisecond time.
            return cx.newObject(scope, "Date",
                    new Object[] { new Long(((java.util.Date) source).getTime()) });
        }

        // The declared type may be null, and the wrap factory then has no static type to go by.
        return cx.getWrapFactory().wrap(cx, scope, source, declaredSourceType);
    }

    /**
     * Checks run in this order and the first match wins; Scriptable matches any subtype through
     * isAssignableFrom, and everything unmatched falls to Generic.
     */
    public static JavaScriptTypes getType(Class<?> typeClass) {
        if (typeClass == java.lang.String.class) {
            return String;
        } else if (typeClass == java.lang.Integer.class || typeClass == int.class) {
            return Integer;
        } else if (typeClass == java.lang.Boolean.class || typeClass == boolean.class) {
            return Boolean;
        } else if (typeClass == java.lang.Double.class || typeClass == double.class) {
            return Double;
        } else if (Scriptable.class.isAssignableFrom(typeClass)) {
            return Scriptable;
        } else if (typeClass == java.lang.Void.class || typeClass == void.class) {
            return Void;
        } else {
            // anything else is converted generically
            return Generic;
        }
    }
}
