/*
 * Connects a plan outline view model to two script objects, a view-mode transformer and a group
 * provider, which are built inside a wrapped script environment from their descriptions. Each call
 * into script code goes through fScriptEnvironment.execute so that a script Context and scope are
 * available, and most public methods simply forward to ViewModeTransformerProxy. The group
 * provider is created first because the view-mode object takes it as a constructor argument, and
 * both get a function that hands scripts the current plan. inputChanged records the view model and
 * plan and moves the change listener, so it must run before refreshes or plan events can reach the
 * model. Each plan change event becomes either an incremental model update or, when the script
 * reports a Refresh delta kind, a full viewer refresh.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.client.IPlanElementChangeEvent;
import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.IPlanElementDeltaVisitor;
import com.ibm.team.apt.internal.client.IPlanElementListener;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.common.JSUtils;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.IGroupModeDescription;
import com.ibm.team.apt.internal.common.plantype.IViewModeDescription;
import com.ibm.team.apt.internal.common.util.JSAPTUtils;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.common.LocationMarker;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.scripting.facades.StoreScriptType;
import com.ibm.team.apt.internal.ide.ui.scripting.interfaces.GroupProviderProxy;
import com.ibm.team.apt.internal.ide.ui.scripting.interfaces.ViewModeTransformerProxy;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverterFactory;
import com.ibm.team.rtc.common.scriptengine.ScriptEnvironmentSetupException;
import com.ibm.team.rtc.common.scriptengine.environment.WrappedScriptEnvironment;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.List;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JavaScriptPlanModelTransformer extends PlanModelTransformer {

    /**
     * Set only by inputChanged; the change listener and the post-refresh expansion both
     * dereference it, so they depend on inputChanged having run.
     */
    private PlanViewModel fViewModel;
    /**
     * Current input plan, or null; the listener is attached to it and fPlanProviderFn returns it.
     */
    private ResolvedPlan fPlan;
    /**
     * A single listener instance is kept so that the object added to one plan is the same one
     * removed from it when the input changes.
     */
    private final IPlanElementListener fListener;
    /**
     * Every script call in this class runs through this wrapper around the environment passed to
     * the constructor.
     */
    private final IScriptEnvironment fScriptEnvironment;
    private ViewModeTransformerProxy fViewModeProxy;
    private GroupProviderProxy fGroupProviderProxy;
    
    /**
     * Scripts receive this function instead of the plan itself, so each call converts whatever
     * fPlan holds at that moment; script objects made in the constructor therefore see plans set
     * later by inputChanged.
     */
    private final Function fPlanProviderFn = new BaseFunction() {
        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            return IScriptEnvironment.CURRENT.adapt(IScriptTypeConverterFactory.class).getConverter(ResolvedPlan.class).toScript(cx, scope, fPlan);
        }
    };

    /**
     * Builds both script objects in a single execute call and then loads their saved options from
     * scriptableStore, so the proxies are set before any other method can use them.
     */
    public JavaScriptPlanModelTransformer(IScriptEnvironment scriptEnvironment, final IAttributeDefinitionDescriptor[] columns,
            final IViewModeDescription viewModeDescription, final IGroupModeDescription groupProviderDescription, final StoreScriptType scriptableStore) {
        fListener = new PlanElementListener();
        fScriptEnvironment = new WrappedScriptEnvironment(scriptEnvironment);

        fScriptEnvironment.execute(new IScriptRunnable<Void, RuntimeException>() {

            @Override
            public Void run(Context cx, Scriptable scope) throws RuntimeException {

                // Options for the script object are built from the description's parameters
                // together with the plan's columns.
                Scriptable groupProviderOptions = JSAPTUtils.createOptions(fScriptEnvironment, groupProviderDescription.getParameters(), columns);
                // The group provider script constructor is called with two arguments: the
                // plan-provider function and its options.
                final Scriptable groupProvider = JSUtils.create(fScriptEnvironment, groupProviderDescription.getImplementationName(), new Object[] { fPlanProviderFn,
                        groupProviderOptions });

                fGroupProviderProxy = new GroupProviderProxy(groupProvider, fScriptEnvironment);

                Scriptable viewModeOptions = JSAPTUtils.createOptions(fScriptEnvironment, viewModeDescription.getParameters(), columns);
                // The view-mode constructor gets three arguments, the plan provider, the group
                // provider made above and its own options, which is why the group provider has to
                // be created first.
                fViewModeProxy = new ViewModeTransformerProxy(JSUtils.create(fScriptEnvironment, viewModeDescription.getImplementationName(), new Object[] {
                        fPlanProviderFn, groupProvider, viewModeOptions }), fScriptEnvironment);

                loadOptions(scriptableStore);

                return null;
            }

        });
    }

    /**
     * Each proxy reads from its own sub-store, "viewMode" or "groupProvider", so options saved by
     * one never overwrite the other's.
     */
    public void loadOptions(final StoreScriptType scriptableStore) {
        fScriptEnvironment.execute(new IScriptRunnable<Void, RuntimeException>() {
            @Override
            public Void run(Context cx, Scriptable scope) throws RuntimeException {
                {
                    StoreScriptType viewModeStore = scriptableStore.subStore(fScriptEnvironment, "viewMode");
                    fViewModeProxy.loadOptions(cx, viewModeStore);
                }

                {
                    StoreScriptType groupProviderStore = scriptableStore.subStore(fScriptEnvironment, "groupProvider");
                    fGroupProviderProxy.loadOptions(cx, groupProviderStore);
                }

                return null;
            }
        });
    }

    /**
     * Writes the options of both script objects through the given reader, view mode first and
     * group provider second.
     */
    public void storeOptions(final IViewModelReader readAccessor) {
        fScriptEnvironment.execute(new IScriptRunnable<Void, RuntimeException>() {
            @Override
            public Void run(Context cx, Scriptable scope) throws RuntimeException {
                fViewModeProxy.storeOptions(cx, readAccessor);
                fGroupProviderProxy.storeOptions(cx, readAccessor);
                return null;
            }
        });
    }

    public ViewModeTransformerProxy getViewMode() {
        return fViewModeProxy;
    }

    public GroupProviderProxy getGroupProvider() {
        return fGroupProviderProxy;
    }

    /**
     * Returns the entry comparator supplied by the view-mode script.
     */
    public Function getComparator() {
        return fScriptEnvironment.execute(new IScriptRunnable<Function, RuntimeException>() {
            @Override
            public Function run(Context cx, Scriptable scope) throws RuntimeException {
                return fViewModeProxy.getEntryComparator(cx);
            }
        });
    }

    /**
     * The script chooses which entries to expand; refreshModel also calls this after every
     * rebuild.
     */
    @Override
    public List<IViewEntry<?>> getElementsToExpandInitially() {
        return fScriptEnvironment.execute(new IScriptRunnable<List<IViewEntry<?>>, RuntimeException>() {
            @Override
            public List<IViewEntry<?>> run(Context cx, Scriptable scope) throws RuntimeException {
                return fViewModeProxy.getElementsToExpandInitially(cx);
            }
        });
    }

    @Override
    public LocationMarker calculateLocationMarker(final IViewEntry<?> entry) {
        return fScriptEnvironment.execute(new IScriptRunnable<LocationMarker, RuntimeException>() {
            @Override
            public LocationMarker run(Context cx, Scriptable scope) throws RuntimeException {
                return fViewModeProxy.calculateLocationMarker(cx, entry);
            }
        });
    }

    /**
     * The listener is taken off the old plan before the swap so events from that plan stop
     * reaching this model; a null input leaves no listener attached.
     */
    @Override
    public void inputChanged(final IViewModel model, final Object newInput) {
        // The casts require a PlanViewModel and a ResolvedPlan (or null); any other type throws
        // ClassCastException.
        fViewModel = (PlanViewModel) model;
        if (fPlan != null) {
            fPlan.removeListener(fListener);
        }
        fPlan = (ResolvedPlan) newInput;
        if (fPlan != null) {
            fPlan.addListener(fListener);
        }

        // The script is told last, after the Java fields are updated, so fPlanProviderFn already
        // returns the new plan while the script handles the change.
        fScriptEnvironment.execute(new IScriptRunnable<Void, RuntimeException>() {
            @Override
            public Void run(Context cx, Scriptable scope) throws RuntimeException {
                fViewModeProxy.inputChanged(cx, model, newInput);
                return null;
            }
        });
    }

    /**
     * Rebuilds the whole model through the script; a ScriptEnvironmentSetupException is logged and
     * swallowed, leaving the model as it was.
     */
    @Override
    public void refreshModel(final IViewModelUpdater updateAccessor) {
        try {
            fScriptEnvironment.execute(new IScriptRunnable<Void, RuntimeException>() {
                @Override
                public Void run(Context cx, Scriptable scope) throws RuntimeException {
                    // onBeginRebuild and onEndRebuild bracket the rebuild; the finally block makes
                    // sure the end call runs even if rebuildModel throws.
                    fViewModeProxy.onBeginRebuild(cx);
                    try {
                        fViewModeProxy.rebuildModel(cx, updateAccessor);

                        // Expansion is deferred until the updater has applied its changes, so the
                        // entries to expand are taken from the rebuilt model.
                        updateAccessor.executeAfterUpdate(new IViewModelFunction() {
                            public void run() {
                                fViewModel.expandEntries(getElementsToExpandInitially());
                            }
                        });
                    } finally {
                        fViewModeProxy.onEndRebuild(cx);
                    }
                    return null;
                }
            });
        } catch (ScriptEnvironmentSetupException e) {
            PlanningUIPlugin.log(e);
        }
    }

    /**
     * Walks the delta tree of each plan change event inside one updateModel call and lets the
     * view-mode script apply each delta to the model.
     */
    private class PlanElementListener implements IPlanElementListener {
        public void planElementChanged(final IPlanElementChangeEvent event) {
            try {
                fScriptEnvironment.execute(new IScriptRunnable<Void, RuntimeException>() {
                    @Override
                    public Void run(final Context cx, Scriptable scope) throws RuntimeException {
                        return fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {

                            // Shared by every visit within one event; once a Refresh delta sets
                            // it, later visits return false at once and incremental processing
                            // stops.
                            boolean refreshModel = false;

                            public Void run(final IViewModelUpdater updateAccessor) {
                                event.getDelta().accept(new IPlanElementDeltaVisitor() {
                                    public boolean visit(final IPlanElementDelta delta) {
                                        if (refreshModel) {
                                            return false;
                                        }

                                        boolean visitChildren = true;
                                        try {
                                            // A change to the plan itself is handed to
                                            // processPlanChanged, whose result decides whether
                                            // children are visited; the finally block still
                                            // refreshes the data for this delta, because
                                            // visitChildren is still true there.
                                            if (delta.getPlanElement() instanceof ResolvedPlan && delta.isChanged()) {
                                                return fViewModeProxy.processPlanChanged(cx, delta, updateAccessor);
                                            }
                                            // A move shows up as a pair of deltas linked to each
                                            // other. The Added side handles the move with the old
                                            // delta first and this delta second, and the Removed
                                            // side does nothing, so a move is processed only once.
                                            IPlanElementDelta otherMoveDelta = delta.getOtherMoveDelta();
                                            switch (fViewModeProxy.computeDeltaKind(cx, delta, updateAccessor)) {
                                            case Added:
                                                if (otherMoveDelta == null) {
                                                    visitChildren = fViewModeProxy.processElementAdded(cx, delta, updateAccessor);
                                                } else {
                                                    visitChildren = fViewModeProxy.processElementMoved(cx, otherMoveDelta, delta, updateAccessor);
                                                }
                                                break;
                                            case Removed:
                                                if (otherMoveDelta == null) {
                                                    visitChildren = fViewModeProxy.processElementRemoved(cx, delta, updateAccessor);
                                                }
                                                break;
                                            case Changed:
                                                visitChildren = fViewModeProxy.processElementChanged(cx, delta, updateAccessor);
                                                break;
                                            // No per-element work happens after a refresh request,
                                            // because the whole viewer is refreshed once the walk
                                            // is over.
                                            case Refresh:
                                                refreshModel = true;
                                                visitChildren = false;
                                                break;
                                            default:
                                                break;
                                            }
                                        } finally {
                                            // When children will be visited, only this delta's
                                            // data is updated here, since each child gets its own
                                            // visit. When children are skipped, the whole subtree,
                                            // this delta included, is updated here so that no
                                            // element's data is left stale.
                                            if (!refreshModel) {
                                                if (visitChildren) {
                                                    fViewModeProxy.updatePlanElementData(cx, delta);
                                                } else {
                                                    delta.accept(new IPlanElementDeltaVisitor() {
                                                        public boolean visit(IPlanElementDelta delta) {
                                                            fViewModeProxy.updatePlanElementData(cx, delta);
                                                            return true;
                                                        }
                                                    });
                                                }
                                            }
                                        }

                                        return visitChildren;
                                    }
                                });

                                // first check whether the refresh flag has been set.
                                if (refreshModel) {
                                    // make sure to store current options before any UI interaction
                                    fViewModeProxy.storeOptions(cx, updateAccessor);

                                    // refresh the whole viewer instead of updating it incrementally
                                    UI.syncExec(fViewModel.getViewer().getControl(), new Runnable() {
                                        @Override
                                        public void run() {
                                            fViewModel.viewerPreservingRefresh();
                                        }
                                    });
                                }

                                return null;
                            }

                        });
                    }

                });
            } catch (ScriptEnvironmentSetupException e) {
                PlanningUIPlugin.log(e);
            }

        }

    }

}
