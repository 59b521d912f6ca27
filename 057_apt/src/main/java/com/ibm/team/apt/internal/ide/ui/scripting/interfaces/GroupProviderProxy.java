/*
 * Adapts a script group-provider object to the planning attribute-dependency contract, and
 * inherits move and create forwarding from AbstractItemMoveHandler. getDependantAttributes and
 * createSpecificProxy open their own script run through the environment's execute. loadOptions and
 * storeOptions instead take a Context from the caller, so they must be called from code already
 * running inside a script context.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.interfaces;

import static com.ibm.team.apt.internal.common.JSUtils.callMethod;

import com.ibm.team.apt.internal.client.IPlanningAttributeDependency;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.ide.ui.scripting.facades.StoreScriptType;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverterFactory;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.Arrays;
import java.util.Collection;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

public class GroupProviderProxy extends AbstractItemMoveHandler implements IPlanningAttributeDependency {

    public GroupProviderProxy(Scriptable target, IScriptEnvironment scriptEnvironment) {
        super(target, scriptEnvironment);
    }

    /**
     * Calls the script's getDependantAttributes with no arguments, asking for an array of
     * identifiers, and wraps that array with Arrays.asList, so the returned list is fixed-size and
     * backed by the array.
     */
    public Collection<IPlanningAttributeIdentifier> getDependantAttributes() {
        return fScriptEnvironment.execute(new IScriptRunnable<Collection<IPlanningAttributeIdentifier>, RuntimeException>() {
            public Collection<IPlanningAttributeIdentifier> run(Context cx, Scriptable scope) throws RuntimeException {
                return Arrays.asList(callMethod(fScriptEnvironment, cx, fTarget, IPlanningAttributeIdentifier[].class,
                        "getDependantAttributes", ScriptRuntime.emptyArgs));
            }
        });
    }

    public void loadOptions(Context cx, StoreScriptType groupProviderStore) {
        callMethod(fScriptEnvironment, cx, fTarget, "loadOptions", new Object[] {groupProviderStore});
    }

    /**
     * The script gets only a model reader, so where it writes its options is decided by the
     * script.
     */
    public void storeOptions(Context cx, IViewModelReader readAccessor) {
        callMethod(fScriptEnvironment, cx, fTarget, "storeOptions", new Object[] {readAccessor});
    }

    /**
     * Turns the same script target into a Java object of proxyType, using the converter that the
     * environment's IScriptTypeConverterFactory supplies for that type; the cast throws
     * ClassCastException if the converted object is not a proxyType.
     */
    public <T> T createSpecificProxy(final Class<T> proxyType) {
        return fScriptEnvironment.execute(new IScriptRunnable<T, RuntimeException>() {
            public T run(Context cx, Scriptable scope) throws RuntimeException {
                return proxyType.cast(fScriptEnvironment.adapt(IScriptTypeConverterFactory.class).getConverter(proxyType).toJava(cx, scope, fTarget));
            }
        });
    }
}
