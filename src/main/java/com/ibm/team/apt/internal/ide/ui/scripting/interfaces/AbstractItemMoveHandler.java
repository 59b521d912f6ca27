/*
 * Base class for Java wrappers around a script object that answers move and create requests for a
 * view. Each IMoveHandler and ICreateHandler method opens a run through the environment's execute.
 * With the Context that run supplies, it calls the script method of the same name with the
 * method's own arguments. move and create forward the given response object to the script
 * unchanged, and isSupported answers without consulting the script.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.interfaces;

import static com.ibm.team.apt.internal.common.JSUtils.callMethod;

import com.ibm.team.apt.internal.ide.ui.common.structure.ICreateHandler;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.api.ui.essentials.IMoveHandler;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public abstract class AbstractItemMoveHandler implements IMoveHandler, ICreateHandler {

    /**
     * Set once by the constructor and shared with subclasses, which call further script methods on
     * the same object.
     */
    protected final Scriptable fTarget;
    protected final IScriptEnvironment fScriptEnvironment;

    public AbstractItemMoveHandler(Scriptable target, IScriptEnvironment scriptEnvironment) {
        fTarget = target;
        fScriptEnvironment = scriptEnvironment;
    }

    @Override
    public IMoveResponse canMove(final IMoveRequest request, final IViewModelReader readAccessor) {
        return fScriptEnvironment.execute(new IScriptRunnable<IMoveResponse, RuntimeException>() {
            @Override
            public IMoveResponse run(Context cx, Scriptable scope) throws RuntimeException {
                return callMethod(fScriptEnvironment, cx, fTarget, IMoveResponse.class, "canMove", new Object[] {request, readAccessor});
            }
        });
    }

    @Override
    public void move(final IMoveResponse response, final IViewModelUpdater updateAccessor) {
        fScriptEnvironment.execute(new IScriptRunnable<Void, RuntimeException>() {
            @Override
            public Void run(Context cx, Scriptable scope) throws RuntimeException {
                // The script's move is called without a result type; the runnable returns null
                // because Void has no instance.
                callMethod(fScriptEnvironment, cx, fTarget, "move", new Object[] {response, updateAccessor});
                return null;
            }
        });
    }
    
    /**
     * GroupProviderProxy and ViewModeTransformerProxy do not override this, so they accept every
     * location.
     */
    public boolean isSupported(IModificationPolicy.Location location) {
        // by default, we always support the location
        return true;
    }

    @Override
    public ICreateResponse canCreate(final ICreateRequest request, final IViewModelReader readAccessor) {
        return fScriptEnvironment.execute(new IScriptRunnable<ICreateResponse, RuntimeException>() {
            @Override
            public ICreateResponse run(Context cx, Scriptable scope) throws RuntimeException {
                return callMethod(fScriptEnvironment, cx, fTarget, ICreateResponse.class, "canCreate", new Object[] {request, readAccessor});
            }
        });
    }

    @Override
    public void create(final ICreateResponse response, final IViewModelUpdater updateAccessor) {
        fScriptEnvironment.execute(new IScriptRunnable<Void, RuntimeException>() {
            @Override
            public Void run(Context cx, Scriptable scope) throws RuntimeException {
                // As with move, no result is requested from the script and the runnable returns
                // null.
                callMethod(fScriptEnvironment, cx, fTarget, "create", new Object[] {response, updateAccessor});
                return null;
            }
        });
    }

}
