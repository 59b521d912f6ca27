/*
 * Builds script-backed progress helpers for plan views. Both label providers and progress
 * computers are made by instantiating named script classes through ScriptUtilities in the given
 * script environment. The entry-based overloads first get the plan from the view entry's model
 * input through getPlan, which yields null when that input is not a ResolvedIterationPlan. When a
 * plan has a complexity attribute, toParams turns it into named parameters, and
 * JSAPTUtils.createOptions packs them into the options object passed to the script constructor.
 * useComplexity reports whether the entry belongs to a release plan.
 */
package com.ibm.team.apt.internal.ide.ui.progress;

import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.plantype.IParameter;
import com.ibm.team.apt.internal.common.util.JSAPTUtils;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.ScriptUtilities;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * IDE helper class for the APT ProgressComputer and ProgressLabelProvider.
 *
 */
public final class ProgressIDE {

	/**
	 * Packs the attribute's short display name, display name, attribute id and type into four
	 * named parameters, always in this fixed order, for the script options object.
	 */
	private static IParameter[] toParams(IComplexityAttribute attr) {
		IParameter[] params = new IParameter[4];
		params[0] = IParameter.FACTORY.create("complexityUnit", attr.getShortDisplayName());
		params[1] = IParameter.FACTORY.create("complexityLabel", attr.getDisplayName());
		params[2] = IParameter.FACTORY.create("attributeId", attr.getAttributeId());
		params[3] = IParameter.FACTORY.create("type", attr.getType());
		return params;
	}
	
	public static IProgressLabelProvider newLabelProvider(final IScriptEnvironment environment, IComplexityAttribute attribute) {
		// Stays null when no attribute is given, so the script constructor then receives a single
		// null argument.
		Object args = null;
		if (attribute != null) {
			IParameter[] params = toParams(attribute);
			args = JSAPTUtils.createOptions(environment, params, null);
		}
		
		IProgressLabelProvider provider = ScriptUtilities.newInstance(
				environment, 
				IProgressLabelProvider.class, 
				"com.ibm.team.apt.shared.client.internal.progress.ProgressLabelProvider2", 
				new Object[] { args });
		return provider;
	}

	/**
	 * Returns null when the entry's model input is not a resolved plan. Unlike the attribute
	 * overload, it always builds an options object, because the showLabels flag is added even when
	 * the plan has no complexity attribute.
	 */
	public static IProgressLabelProvider newLabelProvider(final IScriptEnvironment environment, final IViewEntry<?> entry) {
		ResolvedIterationPlan plan = getPlan(entry);
		if (plan == null) {
			return null;
		}
		Object args = null;

		IParameter[] params = null;
		IComplexityAttribute attribute = plan.getComplexityAttribute();
		if (attribute != null) {
			params = toParams(attribute);
		} 
		// showLabels is "false" when the entry is a plan item and "true" for any other entry.
		IParameter p = IParameter.FACTORY.create("showLabels", Boolean.toString(!EntryUtils.isType(entry, PlanItem.class)));
		// With no complexity attribute the base array is empty, so the options hold only
		// showLabels. With an attribute they hold the four attribute parameters plus showLabels.
		params = IParameter.FACTORY.append(params == null ? new IParameter[0] : params, p, new IParameter[0]);
		args = JSAPTUtils.createOptions(environment, params, null);

		IProgressLabelProvider provider = ScriptUtilities.newInstance(
				environment, 
				IProgressLabelProvider.class, 
				"com.ibm.team.apt.shared.client.internal.progress.ProgressLabelProvider2", 
				new Object[] { args });
		return provider;
	}
	
	
	/**
	 * Gets the plan from the entry and delegates, passing complexityAttributeDefined and args on
	 * unchanged. The plan is null when the entry's input is not a resolved plan.
	 */
	public static Scriptable newProgressComputer(IScriptEnvironment environment, IViewEntry<?> entry, boolean complexityAttributeDefined, Object... args) {
		return newProgressComputer(environment, getPlan(entry), complexityAttributeDefined, args);
	}
	
	/**
	 * Runs the instantiation inside environment.execute, which supplies a script Context and scope
	 * to the runnable. args are forwarded as the script constructor arguments.
	 */
	public static Scriptable newProgressComputer(final IScriptEnvironment environment, final ResolvedIterationPlan plan, final boolean complexityAttributeDefined, final Object... args) {
		return (Scriptable)environment.execute(new IScriptRunnable<Scriptable, RuntimeException>() {
			public Scriptable run(Context cx, Scriptable scope) throws RuntimeException {
				
				return ScriptUtilities.newInstance(
						environment, 
						Scriptable.class, 
						"com.ibm.team.apt.shared.client.internal.progress.NewProgressComputer", 
						args);
						
			}
		});		

	}
	
	
	/**
	 * True only when the entry's input is a resolved plan whose plan type marks its plan items as
	 * a release plan, and false for any other input.
	 */
	public static boolean useComplexity(IViewEntry<?> entry) {
		ResolvedIterationPlan plan = getPlan(entry);
		if (plan != null && plan.getPlanType().getPlanItems().isReleasePlan()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null rather than throwing when the model input is of another type, so every caller
	 * must handle that null.
	 */
	private static ResolvedIterationPlan getPlan(IViewEntry<?> entry) {
		Object input = entry.getModel().getInput();
		if (input instanceof ResolvedIterationPlan) {
			return (ResolvedIterationPlan)input;
		}
		return null;
	}
	
}
