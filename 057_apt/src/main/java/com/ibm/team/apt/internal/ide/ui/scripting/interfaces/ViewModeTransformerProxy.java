/*
 * Forwards view-mode transformation calls to a script object: model rebuilds, plan-change
 * processing, option storage and entry comparison. This adds to the move and create forwarding
 * inherited from AbstractItemMoveHandler. Every method here takes a Context from its caller
 * instead of opening its own run, so callers must already be inside a script context, whereas the
 * inherited move and create methods open their own. Results are requested from callMethod as the
 * Java type each method returns.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.interfaces;

import static com.ibm.team.apt.internal.common.JSUtils.callMethod;

import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.ide.ui.common.LocationMarker;
import com.ibm.team.apt.internal.ide.ui.scripting.facades.StoreScriptType;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.Arrays;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * Javascript-based view mode transformer.
 * Forwards the common transformer interface to a Javascript-based
 * implementation object.
 */
public class ViewModeTransformerProxy extends AbstractItemMoveHandler {

    /**
     * Names the script's answer from computeDeltaKind; the script must return one of these names
     * with the exact spelling and case.
     */
    public enum DeltaKind {
        Added, Removed, Changed, Ignore, Refresh;
    }

    /**
     * Holds the same object as the inherited fTarget, which this field hides within this class.
     */
    private final Scriptable fTarget;

    public ViewModeTransformerProxy(Scriptable target, IScriptEnvironment scriptEnvironment) {
        super(target, scriptEnvironment);
        fTarget = target;
    }



    public void inputChanged(Context cx, IViewModel viewModel, Object newInput) {
        callMethod(fScriptEnvironment, cx, fTarget, "inputChanged", new Object[] {viewModel, newInput});
    }

    public void onBeginRebuild(Context cx) {
        callMethod(fScriptEnvironment, cx, fTarget, "onBeginRebuild", new Object[] {});
    }

    public void rebuildModel(Context cx, IViewModelUpdater updateAccessor) {
        callMethod(fScriptEnvironment, cx, fTarget, "rebuildModel", new Object[] {updateAccessor});
    }

    public void onEndRebuild(Context cx) {
        callMethod(fScriptEnvironment, cx, fTarget, "onEndRebuild", new Object[] {});
    }

    public List<IViewEntry<?>> getElementsToExpandInitially(Context cx) {
        Object[] result = callMethod(fScriptEnvironment, cx, fTarget, Object[].class, "getElementsToExpandInitially", new Object[] {});
        // The script's result array is exposed as a fixed-size list through a raw cast, so its
        // elements are not checked here to be view entries.
        return (List)Arrays.asList(result);
    }

    public LocationMarker calculateLocationMarker(Context cx, IViewEntry<?> viewEntry) {
        return callMethod(fScriptEnvironment, cx, fTarget, LocationMarker.class, "calculateLocationMarker", new Object[] { viewEntry });
    }


    public DeltaKind computeDeltaKind(Context cx, IPlanElementDelta delta, IViewModelReader readAccessor) {
        // The script's string becomes a constant through Enum.valueOf: "Removed" gives
        // DeltaKind.Removed, while "removed" throws IllegalArgumentException and null throws
        // NullPointerException.
        return DeltaKind.valueOf(callMethod(fScriptEnvironment, cx, fTarget, String.class, "computeDeltaKind", new Object[] {delta, readAccessor}));
    }

    public boolean processPlanChanged(Context cx, IPlanElementDelta delta, IViewModelUpdater updateAccessor) {
        // The script's Boolean is unboxed into the primitive result; the same holds for the other
        // process methods below.
        return callMethod(fScriptEnvironment, cx, fTarget, Boolean.class, "processPlanChanged", new Object[] {delta, updateAccessor});
    }

    public boolean processElementAdded(Context cx, IPlanElementDelta delta, IViewModelUpdater updateAccessor) {
        return callMethod(fScriptEnvironment, cx, fTarget, Boolean.class, "processElementAdded", new Object[] {delta, updateAccessor});
    }

    public boolean processElementRemoved(Context cx, IPlanElementDelta delta, IViewModelUpdater updateAccessor) {
        return callMethod(fScriptEnvironment, cx, fTarget, Boolean.class, "processElementRemoved", new Object[] {delta, updateAccessor});
    }

    public boolean processElementMoved(Context cx, IPlanElementDelta removeDelta, IPlanElementDelta addDelta, IViewModelUpdater updateAccessor) {
        // A move reaches the script as its removal delta and its addition delta together, in that
        // order.
        return callMethod(fScriptEnvironment, cx, fTarget, Boolean.class, "processElementMoved", new Object[] {removeDelta, addDelta, updateAccessor});
    }

    public boolean processElementChanged(Context cx, IPlanElementDelta delta, IViewModelUpdater updateAccessor) {
        return callMethod(fScriptEnvironment, cx, fTarget, Boolean.class, "processElementChanged", new Object[] {delta, updateAccessor});
    }
    
    public void updatePlanElementData(Context cx, IPlanElementDelta delta) {
        callMethod(fScriptEnvironment, cx, fTarget, "updatePlanElementData", new Object[] {delta});
    }

    public void loadOptions(Context cx, StoreScriptType viewModeStore) {
        callMethod(fScriptEnvironment, cx, fTarget, "loadOptions", new Object[] { viewModeStore });
    }

    public void storeOptions(Context cx, IViewModelReader readAccessor) {
        callMethod(fScriptEnvironment, cx, fTarget, "storeOptions", new Object[] { readAccessor });
    }

    public Function getEntryComparator(Context cx) {
        // Returns the script's comparator as a Function without calling it.
        return callMethod(fScriptEnvironment, cx, fTarget, Function.class, "getEntryComparator", new Object[] {});
    }
}
