/*
 * Wraps a filter named by an IFilterDescription as an outline filter descriptor, and picks at
 * construction between a built-in pass-through filter and a filter created from script. select and
 * isFilterProperty forward to the chosen filter. getDependantAttributes and isFilterType answer
 * locally for the pass-through filter and otherwise call into the underlying script object inside
 * an environment run. Script filters receive a function they can call to get the current resolved
 * plan.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.interfaces;

import static com.ibm.team.apt.internal.common.JSUtils.callMethod;

import com.ibm.team.apt.internal.client.IPlanningAttributeDependency;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.common.plantype.IFilterDescription;
import com.ibm.team.apt.internal.common.util.JSAPTUtils;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.OutlineFilterDescriptor;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverterFactory;
import com.ibm.team.rtc.common.scriptengine.IScriptableProxy;
import com.ibm.team.rtc.common.scriptengine.ScriptEnvironmentSetupException;
import com.ibm.team.rtc.common.scriptengine.ScriptUtilities;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryFilter;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

public class ScriptableFilter extends OutlineFilterDescriptor implements IPlanningAttributeDependency {

    /**
     * Set once in the constructor, either to a NullFilter or to the IViewEntryFilter returned by
     * ScriptUtilities.newInstance; the instanceof NullFilter checks below decide which behaviour
     * each method uses.
     */
    private IViewEntryFilter fFilter;
    private IScriptEnvironment fScriptEnvironment;


    /**
     * Accepts every entry and reports no property as filter-relevant, so a placeholder filter
     * hides nothing.
     */
    private static class NullFilter implements IViewEntryFilter {
        public boolean isFilterProperty(IViewEntry<?> element, String property) {
            return false;
        }

        public boolean select(IViewEntry<?> element, IViewModelReader readAccessor) {
            return true;
        }
    }

    /**
     * V3 filter implementations that are mapped to a no-op filter.
     */
    public static Set<String>  V3_FILTERS = new HashSet<String>(Arrays.asList(
                "com.ibm.team.apt.shared.ui.internal.filter.QuickQueryFilter",
                "com.ibm.team.apt.shared.ui.internal.filter.CustomQuickQueryFilter",
                "com.ibm.team.apt.shared.ui.internal.filter.OwnedByMeFilter",
                "com.ibm.team.apt.shared.ui.internal.filter.OwnedByOthersFilter",
                "com.ibm.team.apt.shared.ui.internal.filter.ArchivedGroupsFilter"));

    /**
     * Passed to script filters as their first constructor argument. Each call ignores its
     * arguments and this-object, fetches the ResolvedPlan from the environment at that moment and
     * converts it to a script value, so the script sees the plan as it is at call time. It reads
     * fScriptEnvironment only when called, so it can be created before the constructor assigns
     * that field.
     */
    private final Function fPlanProviderFn = new BaseFunction() {
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            return fScriptEnvironment.adapt(IScriptTypeConverterFactory.class).getConverter(ResolvedPlan.class).toScript(cx, scope, fScriptEnvironment.adapt(ResolvedPlan.class));
        };
    };


    /**
     * Creates a filter instance through JS loading and initialization.
     * @param filterDescriptor the filter descriptor encapsulating the JS filter
     * @param scriptEnvironment the common script environment instance.
     */
    public ScriptableFilter(IFilterDescription filterDescriptor, IScriptEnvironment scriptEnvironment) throws ScriptEnvironmentSetupException {
        super(filterDescriptor.getId(), filterDescriptor.getDisplayName(), filterDescriptor.getDescription());

        fScriptEnvironment = scriptEnvironment;

        // Matching uses the exact implementation name; a name found in V3_FILTERS gets no script
        // instance and no options, so the descriptor's parameters are ignored.
        if(V3_FILTERS.contains(filterDescriptor.getImplementationName())){
            // just a place holder
            fFilter = new NullFilter();
        }else{
            // Options are built from the descriptor's parameters and passed as the second
            // constructor argument, after the plan function.
            Scriptable filterOptions = JSAPTUtils.createOptions(fScriptEnvironment, filterDescriptor.getParameters(), null);
            fFilter = ScriptUtilities.newInstance(scriptEnvironment, IViewEntryFilter.class, filterDescriptor.getImplementationName(), new Object[] {fPlanProviderFn, filterOptions});
        }
    }

    public Collection<IPlanningAttributeIdentifier> getDependantAttributes() {
        if (fFilter instanceof NullFilter) {
            return Collections.emptyList();
        } else {
            return fScriptEnvironment.execute(new IScriptRunnable<Collection<IPlanningAttributeIdentifier>, RuntimeException>() {
                public Collection<IPlanningAttributeIdentifier> run(Context cx, Scriptable scope) throws RuntimeException {
                    // The script filter is reached through its proxy subject, which relies on
                    // newInstance having returned an IScriptableProxy; the attribute array from
                    // the script is wrapped as a fixed-size list.
                    return Arrays.asList(callMethod(fScriptEnvironment, cx, ((IScriptableProxy)fFilter).getProxySubject(), IPlanningAttributeIdentifier[].class,
                            "getDependantAttributes", ScriptRuntime.emptyArgs));
                }
            });
        }
    }

    @Override
    public boolean isFilterType(final FilterType filterType) {
        // A placeholder filter counts only as FilterType.REGULAR: REGULAR gives true and any other
        // type gives false.
        if (fFilter instanceof NullFilter) {
            if(FilterType.REGULAR == filterType){
                return true;
            }else{
                return false;
            }
        } else {
            return fScriptEnvironment.execute(new IScriptRunnable<Boolean, RuntimeException>() {
                public Boolean run(Context cx, Scriptable scope) throws RuntimeException {
                    // The script receives the enum constant's name as a string, not the enum
                    // itself.
                    Boolean result = callMethod(fScriptEnvironment, cx, ((IScriptableProxy)fFilter).getProxySubject(), Boolean.class, "isFilterType", new Object[] {filterType.name()});
                    return result;
                }
            });
        }
    }

    @Override
    public boolean isFilterProperty(IViewEntry<?> element, String property) {
        return fFilter.isFilterProperty(element, property);
    }

    @Override
    public boolean select(IViewEntry<?> element, IViewModelReader readAccessor) {
        return fFilter.select(element, readAccessor);
    }


}
