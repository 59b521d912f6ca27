/*
 * Wraps Java objects for Rhino scripts by choosing a registered wrapper type from the object's
 * class, its interfaces and its superclasses, and caches the wrapper made for each object
 * instance. registerWrapper maps the class named by a wrapper's WrapType annotation to that
 * wrapper's (Context, Scriptable, wrapped class) constructor. wrapAsJavaObject first hands back
 * the scriptable of objects that are script object proxies. It then consults the identity cache
 * and resolves a constructor, falling back to Rhino's generic wrapping when none is found.
 * Constructor lookups are memoized per concrete class, including misses, so a supertype registered
 * after a subclass was resolved is not picked up for that subclass.
 */
package com.ibm.team.rtc.common.scriptengine.internal.impl;

import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.IScriptObjectProxy;
import com.ibm.team.rtc.common.scriptengine.ScriptEnginePlugin;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.Assert;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

/**
 * WrapFactory for a JavaScript environment
 */
public class ScriptEnvironmentWrapFactory extends WrapFactory {
    /**
     * Map key that compares the held object by reference and hashes it by identity hash, so two
     * distinct objects that are equal by their own equals still get separate wrappers.
     */
    private static class IdentityKey<T> {
        private final T fKey;

        IdentityKey(T key) {
            fKey = key;
        }        
        
        @Override
        public int hashCode() {
            return System.identityHashCode(fKey);
        }
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            IdentityKey other = (IdentityKey) obj;
            // Reference comparison, not equals, is what makes the cache identity-based.
            if (fKey != other.fKey)
                return false;
            return true;
        }
    }
    
    /**
     * Wrapper cache keyed by object identity; it holds both specific wrappers and the generic ones
     * made by the superclass.
     */
    private final Map<IdentityKey<Object>, Scriptable> fWrapperCache = new WeakHashMap<IdentityKey<Object>, Scriptable>();

    /**
     * Maps a wrapped class to its wrapper constructor; a null value records a class that was
     * already searched and has no wrapper.
     */
    private final Map<Class<?>, Constructor<? extends AbstractWrapperScriptType<?>>> fWrapperConstructors = new HashMap<Class<?>, Constructor<? extends AbstractWrapperScriptType<?>>>();

    /**
     * Wrapper types without a WrapType annotation are silently ignored; registering a second
     * wrapper for the same wrapped class replaces the first.
     */
    public <T> void registerWrapper(Class<? extends AbstractWrapperScriptType<T>> wrapperType) {
        WrapType wrapType = wrapperType
                .getAnnotation(WrapType.class);
        if (wrapType != null) {
            fWrapperConstructors.put(wrapType.value(), findConstructor(wrapType.value(),
                    wrapperType));
        }
    }

    @Override
    public Scriptable wrapAsJavaObject(Context cx, Scriptable scope,
            Object javaObject, Class staticType) {
        // Proxies return their existing scriptable directly, bypassing and never entering the
        // cache.
        if (javaObject instanceof IScriptObjectProxy) {
            return ((IScriptObjectProxy) javaObject).getScriptable();
        } else if (Proxy.isProxyClass(javaObject.getClass())) {
            InvocationHandler invocationHandler = Proxy
                    .getInvocationHandler(javaObject);
            if (invocationHandler instanceof IScriptObjectProxy) {
                return ((IScriptObjectProxy) invocationHandler)
                        .getScriptable();
            }
        }
        IdentityKey<Object> key = new IdentityKey<Object>(javaObject);
        Scriptable result = fWrapperCache.get(key);
        if (result != null) {
            return result;
        }
        Class<?> sourceClass = javaObject.getClass();
        Constructor<? extends AbstractWrapperScriptType<?>> wrapperConstructor = fWrapperConstructors.get(sourceClass);
        // The containsKey check tells "never looked up" apart from "looked up, no wrapper", so a
        // recorded miss skips the hierarchy search.
        if (wrapperConstructor == null && !fWrapperConstructors.containsKey(sourceClass)) {
            List<Class<?>> candidateClasses = new ArrayList<Class<?>>();
            computeClassOrder(javaObject.getClass(), candidateClasses);
            for (Class<?> candidateClass : candidateClasses) {
                wrapperConstructor = fWrapperConstructors.get(candidateClass);
                if (wrapperConstructor != null) {
                    break;
                }
            }
            // Stores the result even when null so the search runs once per concrete class.
            fWrapperConstructors.put(sourceClass, wrapperConstructor);
        }
        if (wrapperConstructor != null) {
            try {
                result = wrapperConstructor.newInstance(cx, scope,
                        javaObject);
            } catch (Exception e) {
                // Rhino's throwAsScriptRuntimeEx rethrows the construction failure as a script
                // runtime exception.
                Context.throwAsScriptRuntimeEx(e);
            }
        }
        if (result == null) {
            // Debug-only diagnostic for classes under the package prefix checked here that fell
            // back to generic wrapping; the EvaluatorException is logged only for its stack trace,
            // which points to the call site.
            if (ScriptEnginePlugin.DEBUG_SCRIPTING && sourceClass.getName().startsWith("com.ibm.team") && !sourceClass.getSuperclass().getName().equals("com.ibm.jdojo.lang.SimpleObject")) {
                ScriptEnginePlugin.log(String.format(
                        "Object of type %s wrapped in a generic way!",
                        sourceClass.getName()),
                        new EvaluatorException(""));
            }
            result = super.wrapAsJavaObject(cx, scope, javaObject,
                    staticType);
        }
        // Generic wrappers are cached too, so a later registration does not change the wrapper of
        // an object already wrapped.
        fWrapperCache.put(key, result);
        return result;
    }

    /**
     * Looks up a public constructor whose third parameter is exactly the wrapped class; a missing
     * or inaccessible one fails through Assert.isTrue(false), which throws.
     */
    private Constructor<? extends AbstractWrapperScriptType<?>> findConstructor(
            Class<?> sourceType, Class<? extends AbstractWrapperScriptType<?>> wrapperType) {
        try {
            return wrapperType.getConstructor(Context.class, Scriptable.class,
                    sourceType);
        } catch (SecurityException e) {
            Assert.isTrue(
                    false,
                    "Constructor with the parameters [Context, Scriptable, Object] is expected");
            return null;
        } catch (NoSuchMethodException e) {
            Assert.isTrue(
                    false,
                    "Constructor with the parameters [Context, Scriptable, Object] is expected");
            return null;
        }
    }

    /**
     * Walks the superclass chain up to Object; the shared seen set makes an interface that several
     * levels declare appear only once, at its first position.
     */
    private void computeClassOrder(Class<?> sourceClass, Collection<Class<?>> classes) {
        Set<Class<?>> seen = new HashSet<Class<?>>(4);
        Class<?> clazz = sourceClass;
        while (clazz != null) {
            classes.add(clazz);
            computeInterfaceOrder(clazz.getInterfaces(), classes, seen);
            clazz = clazz.getSuperclass();
        }
    }

    /**
     * Adds all direct interfaces of one level before recursing into their superinterfaces, so
     * nearer interfaces come earlier in the candidate order.
     */
    private void computeInterfaceOrder(Class[] interfaces,
            Collection<Class<?>> classes, Set<Class<?>> seen) {
        List<Class<?>> newInterfaces = new ArrayList<Class<?>>(interfaces.length);
        for (int i = 0; i < interfaces.length; i++) {
            Class<?> interfac = interfaces[i];
            if (seen.add(interfac)) {
                classes.add(interfac);
                newInterfaces.add(interfac);
            }
        }
        for (Class<?> interfac : newInterfaces) {
            computeInterfaceOrder(interfac.getInterfaces(), classes, seen);
        }
    }
}
