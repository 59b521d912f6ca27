/*
 * Exposes an annotated Java class to scripts as a JavaScript constructor named by the class's
 * ScriptType annotation. define first registers the class with the environment's wrap factory when
 * it extends AbstractWrapperScriptType, and then builds the constructor and binds it in the scope.
 * It then fills the constructor and its prototype by reflection: Function methods become static or
 * prototype functions, Property methods are paired into accessors, and static Constant methods and
 * fields become properties on the constructor. Any exception thrown during setup is rethrown as
 * ScriptEnvironmentSetupException.
 */
package com.ibm.team.rtc.common.scriptengine.environment;

import com.ibm.team.rtc.common.scriptengine.AbstractScriptType;
import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.ScriptEnginePlugin;
import com.ibm.team.rtc.common.scriptengine.ScriptEnvironmentSetupException;
import com.ibm.team.rtc.common.scriptengine.annotation.Constant;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.Property;
import com.ibm.team.rtc.common.scriptengine.annotation.ScriptType;
import com.ibm.team.rtc.common.scriptengine.internal.impl.ScriptTypeConstructor;
import com.ibm.team.rtc.common.scriptengine.internal.impl.ScriptTypeFunction;
import com.ibm.team.rtc.common.scriptengine.util.JSUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ScriptTypeFeature<T extends AbstractScriptType> implements IScriptEnvironmentFeature {

    /**
     * The class that define reflects over; it must carry a ScriptType annotation, or the value
     * lookup in createAndRegisterConstructor throws a NullPointerException, which define wraps.
     */
    private final Class<T> fFacadeClass;

    public ScriptTypeFeature(Class<T> facadeClass) {
        fFacadeClass = facadeClass;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void define(Context cx, Scriptable scope, IScriptEnvironment scriptEnvironment) throws ScriptEnvironmentSetupException {
        try {
            // Only wrapper types are registered with the wrap factory; every other script type
            // gets just its constructor and prototype.
            if (AbstractWrapperScriptType.class.isAssignableFrom(fFacadeClass)) {
                scriptEnvironment.getWrapFactory().registerWrapper((Class<? extends AbstractWrapperScriptType<?>>)fFacadeClass);
            }

            createAndRegisterConstructor(cx, scope);

        } catch (Exception e) {
            // Any failure, including reflection errors or a missing annotation, surfaces here with
            // the original exception kept as the cause.
            throw new ScriptEnvironmentSetupException(e);
        }
    }

    /**
     * Lets subclasses reach the class this feature was built for.
     */
    protected Class<T> getFacadeClass() {
        return fFacadeClass;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void createAndRegisterConstructor(Context cx, Scriptable scope) {
        String typeName = fFacadeClass.getAnnotation(ScriptType.class).value();
        ScriptTypeConstructor scriptConstructor = null;

        for (Constructor<?> jCon : fFacadeClass.getConstructors()) {
            if (jCon.getAnnotation(com.ibm.team.rtc.common.scriptengine.annotation.Constructor.class) != null) {
                Class<?>[] parameterTypes = jCon.getParameterTypes();
                // For example, (Context, Scriptable, String) qualifies and ends the search, while
                // (Scriptable, Context) only logs a warning and the search goes on.
                if (parameterTypes.length >= 2 && parameterTypes[0] == Context.class && parameterTypes[1] == Scriptable.class) {
                    scriptConstructor = new ScriptTypeConstructor(cx, scope, (Constructor<? extends AbstractScriptType>)jCon);
                    break;
                } else {
                    ScriptEnginePlugin.log("WARNING: skipped declared constructor of type '" //$NON-NLS-1$
                            + typeName
                            + "' due to an invalid signature", new Exception()); //$NON-NLS-1$
                }
            }
        }
        if (scriptConstructor == null) {
            scriptConstructor = new ScriptTypeConstructor(cx, scope, fFacadeClass);
        }

        ScriptType annotation = fFacadeClass.getAnnotation(ScriptType.class);
        Context jsContext = Context.getCurrentContext();

        // dojoProvide runs with the thread's current Context, and only then does setObject bind
        // the constructor under the annotation's name using the Context passed in.
        JSUtils.dojoProvide(jsContext, scope, annotation.value());
        JSUtils.setObject(cx, scope, annotation.value(), scriptConstructor);

        // Walk up the class hierarchy until AbstractScriptType or the next declared script type
        Map<String, Method[]> getterSetterProperties = new HashMap<String, Method[]>();
        // Instance functions and property accessors go on this prototype; static functions and
        // constants go on the constructor itself.
        ScriptableObject prototype = scriptConstructor.getScriptTypePrototype();
        Class<? extends AbstractScriptType> facadeClass = fFacadeClass;
        // Each pass handles only the members declared by one class and then moves to its
        // superclass, stopping before AbstractScriptType or any superclass that has its own
        // ScriptType annotation.
        for (;;) {
            for (Method method : facadeClass.getDeclaredMethods()) {
                if (method.getAnnotation(Function.class) != null) {
                    ScriptTypeFunction functionDelegate = new ScriptTypeFunction(scope, method);
                    if (Modifier.isStatic(method.getModifiers())) {
                        // A static function is called on the type itself, for example
                        // TypeName.fn(), rather than on an instance.
                        ScriptableObject.putProperty(scriptConstructor, functionDelegate.getFunctionName(), functionDelegate);
                    } else {
                        ScriptableObject.putProperty(prototype, functionDelegate.getFunctionName(), functionDelegate);
                    }
                }
                Property propertyAnnotation = method.getAnnotation(Property.class);
                if (propertyAnnotation != null) {
                    String name = propertyAnnotation.name();
                    // A getter and a setter with the same property name share one two-slot array,
                    // even when they are declared at different levels of the hierarchy; any slot
                    // left unfilled stays null.
                    Method[] getterSetterMethods = getterSetterProperties.get(name);
                    if (getterSetterMethods == null) {
                        getterSetterMethods = new Method[2];
                        getterSetterProperties.put(name, getterSetterMethods);
                    }
                    // Slot 0 holds the Getter kind and slot 1 holds every other kind, so a Getter
                    // and a setter both named "x" fill [0] and [1] of the same entry.
                    getterSetterMethods[propertyAnnotation.accessor() == Property.Kind.Getter ? 0 : 1] = method;
                }
                Constant constanctAnnotation = method.getAnnotation(Constant.class);
                if (constanctAnnotation != null) {
                    // An empty annotation value falls back to the Java member's own name.
                    String name = "".equals(constanctAnnotation.value()) ? method.getName() : constanctAnnotation.value(); //$NON-NLS-1$
                    if (!Modifier.isStatic(method.getModifiers())) {
                        ScriptEnginePlugin.log("WARNING: skipped non-static const '" //$NON-NLS-1$
                                + name
                                + "' on type '" //$NON-NLS-1$
                                + typeName
                                + "'", //$NON-NLS-1$
                                new Exception());
                    } else {
                        // The static method acts as the getter of a read-only, permanent
                        // constructor property, so its value is computed each time the property is
                        // read.
                        scriptConstructor.defineProperty(name, null, method, null, ScriptableObject.READONLY | ScriptableObject.PERMANENT);
                    }
                }
            }
            for (Field field : facadeClass.getDeclaredFields()) {
                Constant constanctAnnotation = field.getAnnotation(Constant.class);
                if (constanctAnnotation != null) {
                    String name = "".equals(constanctAnnotation.value()) ? field.getName() : constanctAnnotation.value(); //$NON-NLS-1$
                    if (!Modifier.isStatic(field.getModifiers())) {
                        ScriptEnginePlugin.log("WARNING: skipped non-static const '" //$NON-NLS-1$
                                + name
                                + "' on type '" //$NON-NLS-1$
                                + typeName
                                + "'", //$NON-NLS-1$
                                new Exception());
                    } else {
                        try {
                            // The static field is read once, here, and converted by
                            // ScriptRuntime.toObject; unlike constant methods, the property is put
                            // without READONLY or PERMANENT flags.
                            ScriptableObject.putProperty(scriptConstructor, name, ScriptRuntime.toObject(scope, field.get(null)));
                        } catch (Exception e) {
                            // A failed read or conversion skips only this constant, so the
                            // remaining members are still defined.
                            ScriptEnginePlugin.log("WARNING: failed to define constant '" //$NON-NLS-1$
                                    + field.getName()
                                    + "' on type '" //$NON-NLS-1$
                                    + typeName
                                    + "'", //$NON-NLS-1$
                                    e);
                        }
                    }
                }
            }
            Class<?> superclass = facadeClass.getSuperclass();
            // The check runs after the current class has been processed, so the facade class
            // itself is always handled.
            if (superclass == AbstractScriptType.class || superclass.getAnnotation(ScriptType.class) != null) {
                break;
            }
            // asSubclass succeeds because every class below the stopping point extends
            // AbstractScriptType.
            facadeClass = superclass.asSubclass(AbstractScriptType.class);
        }
        // Accessors are defined only after the whole walk, so a getter and a setter found on
        // different classes become one property.
        for (Map.Entry<String, Method[]> entry : getterSetterProperties.entrySet()) {
            prototype.defineProperty(entry.getKey(), null, entry.getValue()[0], entry.getValue()[1], ScriptableObject.PERMANENT);
        }
    }
}
