/*
 * Converts the arguments of a JavaScript call into the array passed to a reflective Java call.
 * create picks one of three layouts from the method's parameter types. A raw (Context, Scriptable,
 * Object[]) signature receives the script arguments untouched. A signature starting with Context
 * and Scriptable gets those two injected before the converted arguments. Any other signature has
 * each argument converted by the JavaScriptTypes entry chosen for its parameter type. getArity
 * reports how many parameters the script side sees.
 */
package com.ibm.team.rtc.common.scriptengine.internal.impl;

import java.util.Arrays;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

abstract class ArgumentProvider {
    private static final Class[] RAW_PARAMETER_TYPES = { Context.class, Scriptable.class, Object[].class };

    private static class RawArgumentProvider extends ArgumentProvider {
        @Override
        public int getArity() {
            // The raw Object[] parameter counts as a single script-visible parameter.
            return 1;
        }

        @Override
        public Object[] getArguments(Context cx, Scriptable scope, Object[] args) {
            return new Object[] { cx, scope, args };
        }
    }

    private static class DefaultArgumentProvider extends ArgumentProvider {
        final JavaScriptTypes[] fTypes;
        final Class[] fJavaTypes;

        public DefaultArgumentProvider(Class[] parameterTypes) {
            this(parameterTypes, 0);
        }

        protected DefaultArgumentProvider(Class[] parameterTypes, int start) {
            fTypes = new JavaScriptTypes[parameterTypes.length - start];
            fJavaTypes = new Class[parameterTypes.length - start];
            for (int i = start; i < parameterTypes.length; i++) {
                fTypes[i - start] = JavaScriptTypes.getType(parameterTypes[i]);
                fJavaTypes[i - start] = parameterTypes[i];
            }
        }

        @Override
        public Object[] getArguments(Context cx, Scriptable scope, Object[] args) {
            // When the counts match, converted values overwrite the caller's args array in place;
            // otherwise a new array of the parameter count is filled.
            return getArguments(cx, scope, args, args.length == fTypes.length ? args : new Object[fTypes.length], 0);
        }

        @Override
        public int getArity() {
            return fTypes.length;
        }

        protected Object[] getArguments(Context cx, Scriptable scope, Object[] args, Object[] target, int start) {
            for (int i = 0; i < fTypes.length; i++) {
                target[i + start] = fTypes[i].convertToJava(cx, scope,
                        i < args.length ? args[i] : Undefined.instance, fJavaTypes[i]);
            }
            return target;
        }
    }

    private static class ContextArgumentProvider extends DefaultArgumentProvider {
        public ContextArgumentProvider(Class[] parameterTypes) {
            // Start index 2 leaves Context and Scriptable out of the converted types and out of
            // the arity.
            super(parameterTypes, 2);
        }

        @Override
        public Object[] getArguments(Context cx, Scriptable scope, Object[] args) {
            // For (Context, Scriptable, String), fTypes has length 1, so the result has length 3
            // with the converted string at index 2.
            Object[] result = getArguments(cx, scope, args, new Object[fTypes.length + 2], 2);
            result[0] = cx;
            result[1] = scope;
            return result;
        }
    }

    public static ArgumentProvider create(Class[] parameterTypes) {
        // Checked first because the raw signature also begins with Context and Scriptable and
        // would otherwise have its Object[] converted generically.
        if (Arrays.equals(RAW_PARAMETER_TYPES, parameterTypes)) {
            return new RawArgumentProvider();
        } else if (parameterTypes.length >= 2 && parameterTypes[0] == Context.class
                && parameterTypes[1] == Scriptable.class) {
            return new ContextArgumentProvider(parameterTypes);
        } else {
            return new DefaultArgumentProvider(parameterTypes);
        }
    }

    public abstract int getArity();

    public abstract Object[] getArguments(Context cx, Scriptable scope, Object[] args);
}
