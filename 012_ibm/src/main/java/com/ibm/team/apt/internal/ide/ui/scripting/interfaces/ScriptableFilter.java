/*
 * Wraps a plan filter description as an outline filter whose work is done by a script object
 * created in a script environment. The constructor either installs a select-all placeholder for
 * the listed V3 implementation names, or instantiates the named script implementation. The script
 * object receives a function that returns the resolved plan and an options object built from the
 * description's parameters. Selection and filter-property checks go straight to the wrapped
 * filter. The attribute-dependency and filter-type queries call methods on the script object
 * inside the environment, and give fixed answers for the placeholder.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.interfaces;

import com.ibm.team.apt.internal.client.IPlanningAttributeDependency;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.common.JSUtils;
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
	 * Holds either a NullFilter or a script proxy; the query methods cast any filter that is not a
	 * NullFilter to IScriptableProxy.
	 */
	private IViewEntryFilter fFilter;
	private IScriptEnvironment fScriptEnvironment;

	/**
	 * Filter which selects every entry. Stands in for the V3 filters listed in {@link #V3_FILTERS}.
	 */
	private static class NullFilter implements IViewEntryFilter {

		/**
		 * No entry property counts as an input to this filter.
		 */
		public boolean isFilterProperty(IViewEntry<?> entry, String property) {
			return false;
		}

		public boolean select(IViewEntry<?> entry, IViewModelReader readAccessor) {
			return true;
		}
	}

	/**
	 * Implementation names of V3 filters, which are replaced by a {@link NullFilter}.
	 */
	public static Set<String> V3_FILTERS = new HashSet<String>(Arrays.asList(
			"com.ibm.team.apt.shared.ui.internal.filter.QuickQueryFilter",
			"com.ibm.team.apt.shared.ui.internal.filter.OwnedByMeFilter",
			"com.ibm.team.apt.shared.ui.internal.filter.OwnedByOthersFilter",
			"com.ibm.team.apt.shared.ui.internal.filter.ArchivedGroupsFilter"));

	/**
	 * Passed to the script filter as its plan provider; each call looks up the resolved plan
	 * through the environment and converts it to a script value with the environment's converter,
	 * rather than capturing the plan at construction.
	 */
	private final Function fPlanProviderFn = new BaseFunction() {
		public Object call(final Context cx, final Scriptable scope, final Scriptable thisObj, final Object[] args) {
			return fScriptEnvironment.adapt(IScriptTypeConverterFactory.class).getConverter(
					ResolvedPlan.class).toScript(cx, scope, fScriptEnvironment.adapt(ResolvedPlan.class));
		}
	};

	public ScriptableFilter(IFilterDescription filterDescriptor, IScriptEnvironment scriptEnvironment)
			throws ScriptEnvironmentSetupException {
		super(filterDescriptor.getId(), filterDescriptor.getDisplayName(), filterDescriptor.getDescription());
		fScriptEnvironment = scriptEnvironment;

		// Matching is on the exact implementation name; a match skips all script setup, so no
		// options are built for such filters.
		if (V3_FILTERS.contains(filterDescriptor.getImplementationName())) {
			fFilter = new NullFilter();
		} else {
			final Scriptable filterOptions = JSAPTUtils.createOptions(fScriptEnvironment,
					filterDescriptor.getParameters(), null);
			// The implementation name is resolved as a script type inside the environment; the
			// constructor's declared ScriptEnvironmentSetupException can come from this setup.
			fFilter = (IViewEntryFilter) ScriptUtilities.newInstance(scriptEnvironment, IViewEntryFilter.class,
					filterDescriptor.getImplementationName(), new Object[] { fPlanProviderFn, filterOptions });
		}
	}

	public Collection<IPlanningAttributeIdentifier> getDependantAttributes() {
		// The placeholder depends on no attributes.
		if (fFilter instanceof NullFilter)
			return Collections.emptyList();

		return fScriptEnvironment.execute(new IScriptRunnable<Collection<IPlanningAttributeIdentifier>, RuntimeException>() {
			public Collection<IPlanningAttributeIdentifier> run(Context cx, Scriptable scope) throws RuntimeException {
				// Calls the script's getDependantAttributes with no arguments and converts the
				// result to an identifier array; the returned list is a fixed-size view backed by
				// that array.
				IPlanningAttributeIdentifier[] array = JSUtils.callMethod(fScriptEnvironment, cx, ((IScriptableProxy) fFilter)
						.getProxySubject(), IPlanningAttributeIdentifier[].class, "getDependantAttributes", ScriptRuntime.emptyArgs);
				return Arrays.asList(array);
			}
		});
	}

	public boolean isFilterType(final FilterType filterType) {
		// The placeholder counts only as REGULAR; asking it about any other FilterType returns
		// false.
		if (fFilter instanceof NullFilter) {
			if (FilterType.REGULAR == filterType)
				return true;
			else
				return false;
		}
		return fScriptEnvironment.execute(new IScriptRunnable<Boolean, RuntimeException>() {
			public Boolean run(Context cx, Scriptable scope) throws RuntimeException {
				// The type reaches the script as its enum name, so the script sees a string such
				// as REGULAR, and the script's answer is converted back to Boolean.
				return JSUtils.callMethod(fScriptEnvironment, cx, ((IScriptableProxy) fFilter).getProxySubject(), Boolean.class,
						"isFilterType", new Object[] { filterType.name() });
			}
		});
	}

	public boolean isFilterProperty(IViewEntry<?> entry, String property) {
		return fFilter.isFilterProperty(entry, property);
	}

	/**
	 * Delegates directly to the wrapped filter, whether it is the placeholder or the script proxy.
	 */
	public boolean select(IViewEntry<?> entry, IViewModelReader readAccessor) {
		return fFilter.select(entry, readAccessor);
	}
}
