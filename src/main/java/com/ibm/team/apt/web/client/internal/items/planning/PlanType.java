/*
 * Presents a PlanTypeDTO as a plan type. Single references become item handles, and string arrays
 * become arrays of handles through the shared handles helper. getReports builds a fixed list of
 * report descriptions, chosen only by the plan type id. A new list is built on each call, so
 * callers may keep or change the arrays they get back.
 */
package com.ibm.team.apt.web.client.internal.items.planning;

import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.planning.IPlanMode;
import com.ibm.team.apt.api.common.planning.IPlanType;
import com.ibm.team.apt.api.common.planning.IReportDescription;
import com.ibm.team.apt.web.client.internal.dto.PlanTypeDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class PlanType extends UIItem<PlanTypeDTO> implements IPlanType {

	public PlanType(PlanTypeDTO source) {
		super(source);
	}

	@Override
	public String getId() {
		return fSource.id;
	}

	@Override
	public boolean isArchived() {
		// A plan type counts as archived whenever the DTO's deprecated field is non-null; the
		// value of that field is not looked at.
		return fSource.deprecated == null ? false : true;
	}

	@Override
	public String getCustomIterationAttribute() {
		return fSource.customIterationAttribute;
	}

	@Override
	public IUIItemHandle<IConfigurationElement> getScheduler() {
		return UIItemHandle.fromHandle(fSource.scheduler);
	}

	public IUIItemHandle<IPlanMode> getDefaultPlanMode() {
		return UIItemHandle.fromHandle(fSource.defaultPlanMode);
	}

	public IUIItemHandle<IPlanMode>[] getPlanModes() {
		// The cast only narrows the element type. Each entry is whatever UIItemHandle.fromHandle
		// returned for that string.
		return (IUIItemHandle<IPlanMode>[]) (Object) handles(fSource.planModes);
	}

	public IUIItemHandle<IConfigurationElement>[] getPlanChecks() {
		return (IUIItemHandle<IConfigurationElement>[]) (Object) handles(fSource.planChecks);
	}

	/**
	 * Builds a JS array with one handle per input string, in the same order. If values is null,
	 * the loop condition fails at once and the result is an empty array, never null.
	 */
	private IUIItemHandle<?>[] handles(String[] values) {
		IUIItemHandle<?>[] result = JSArrays.<IUIItemHandle<?>> create();
		for (int i = 0; values != null && i < values.length; i++) {
			JSArrays.push(result, UIItemHandle.fromHandle(values[i]));
		}
		return result;
	}

	public IReportDescription[] getReports() {
		// The default plan type gets one Burndown report with four legend entries. It resolves
		// over the plan iteration and all its descendants.
		if (getId() == "com.ibm.team.apt.plantype.default") {
			return new IReportDescription[] {
					new ReportDescription(
							"Burndown",
							"planning.Burndown",
							new IReportDescription.IReportLegendDescription[] {
									new ReportLegendDescription("remaining_work.png", "Remaining Work"),
									new ReportLegendDescription("planned_work.png", "Planned Work"),
									new ReportLegendDescription("ideal.png", "Ideal"),
									new ReportLegendDescription("expected_complete.png", "Expected Complete"), },
							ReportDescription.HIERARCHY_RESOLVER_DESCENDANTS)
			};
		}
		// Both release ids get the same two reports. Release Burndown has two legend entries, and
		// Velocity has no legends at all (null). Both use the descendants resolver.
		if (getId() == "com.ibm.team.apt.plantype.release" || getId() == "com.ibm.team.apt.plantype.release.project") {
			return new IReportDescription[] {
					new ReportDescription(
							"Release Burndown",
							"planning.ReleaseBurndown",
							new IReportDescription.IReportLegendDescription[] {
									new ReportLegendDescription("remaining_work.png", "Remaining Work"),
									new ReportLegendDescription("planned_work.png", "Planned Work"), },
							ReportDescription.HIERARCHY_RESOLVER_DESCENDANTS),
					new ReportDescription(
							"Velocity",
							"planning.TeamVelocity",
							null,
							ReportDescription.HIERARCHY_RESOLVER_DESCENDANTS)
			};
		}
		// Any other id, including a null one, gets an empty array rather than null.
		return new IReportDescription[0];
	}
}
