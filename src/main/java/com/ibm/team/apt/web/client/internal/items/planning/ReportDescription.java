/*
 * Holds a report's label, report id and legends, together with a strategy that picks which
 * iterations the report covers. Three shared resolvers turn a focus iteration into an array of
 * iterations: the focus alone, the focus and its ancestors, or the focus and all its descendants.
 * resolveHierarchy passes the plan iteration and hierarchy straight to the resolver chosen at
 * construction.
 */
package com.ibm.team.apt.web.client.internal.items.planning;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.common.IUIItemHierarchy;
import com.ibm.team.apt.api.common.planning.IReportDescription;
import com.ibm.team.apt.api.common.process.IIteration;

public class ReportDescription extends DojoObject implements IReportDescription {

	private String label;
	private String reportUUID;
	private IReportLegendDescription[] legends;
	private IReportIterationHierarchyResolver hierarchyResolver;

	/**
	 * Always returns a one-element array, even when focus is null; the hierarchy is ignored.
	 */
	public static IReportIterationHierarchyResolver HIERARCHY_RESOLVER_FOCUS_ONLY = new IReportIterationHierarchyResolver() {
		@Override
		public IIteration[] resolve(IIteration focus, IUIItemHierarchy<IIteration> hierarchy) {
			return new IIteration[] {
					focus
			};
		}
	};
	/**
	 * Walks upward through getParent until it returns null, so the order runs from the focus out
	 * to the root. For example, a sprint in a release in a project yields [sprint, release,
	 * project]. A null focus yields an empty array.
	 */
	public static IReportIterationHierarchyResolver HIERARCHY_RESOLVER_ANCESTORS = new IReportIterationHierarchyResolver() {
		@Override
		public IIteration[] resolve(IIteration focus, IUIItemHierarchy<IIteration> hierarchy) {
			JSArray<IIteration> result = new JSArray<IIteration>();
			for (IIteration i = focus; i != null; i = hierarchy.getParent(i)) {
				result.push(i);
			}
			return result.<IIteration> toArray();
		}
	};

	/**
	 * Collects the iteration and all its descendants in pre-order: each node comes before its
	 * children's subtrees, and children keep the order getChildren gives. For example, A with
	 * children B and C, where B has child D, yields [A, B, D, C]. A null iteration yields an empty
	 * array.
	 */
	private static IIteration[] dfs(IIteration iteration, IUIItemHierarchy<IIteration> hierarchy) {
		if (iteration == null) {
			return new JSArray<IIteration>().<IIteration> toArray();
		}
		JSArray<IIteration> result = new JSArray<IIteration>(iteration);
		for (IIteration i : hierarchy.getChildren(iteration)) {
			result.pushArray(dfs(i, hierarchy));
		}
		return result.<IIteration> toArray();
	}

	public static IReportIterationHierarchyResolver HIERARCHY_RESOLVER_DESCENDANTS = new IReportIterationHierarchyResolver() {
		@Override
		public IIteration[] resolve(IIteration focus, IUIItemHierarchy<IIteration> hierarchy) {
			return dfs(focus, hierarchy);
		}
	};

	public ReportDescription(String label, String reportUUID, IReportLegendDescription[] legends, IReportIterationHierarchyResolver hierarchyResolver) {
		this.label = label;
		this.reportUUID = reportUUID;
		this.legends = legends;
		this.hierarchyResolver = hierarchyResolver;
	}

	public String getLabel() {
		return label;
	}

	public String getReportUUID() {
		return reportUUID;
	}

	public IReportLegendDescription[] getLegends() {
		return legends;
	}

	/**
	 * The result depends entirely on the resolver passed to the constructor.
	 */
	public IIteration[] resolveHierarchy(IIteration planIteration, IUIItemHierarchy<IIteration> hierarchy) {
		return hierarchyResolver.resolve(planIteration, hierarchy);
	}
}
