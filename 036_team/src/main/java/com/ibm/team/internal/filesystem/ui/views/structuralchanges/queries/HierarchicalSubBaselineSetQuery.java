/*
 * Narrows the hierarchical baseline query to the children of one hierarchy node taken from a
 * baseline wrapper. It reuses the parent's fetch, filtering and wrapping, supplying that node both
 * as the source of children and as the parent for move results.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries;

import com.ibm.team.filesystem.common.internal.util.ComponentHierarchyCompareResult;
import com.ibm.team.filesystem.ui.wrapper.BaselineHierarchyWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesComponentNode;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IBaselineHierarchyNode;

import java.util.Collection;
import java.util.Map;

public class HierarchicalSubBaselineSetQuery extends HierarchicalRootBaselineSetQuery {
	/**
	 * Captured once at construction from the wrapper, whose repository also becomes the query
	 * repository.
	 */
	private IBaselineHierarchyNode hierarchy;
	
	public HierarchicalSubBaselineSetQuery(BaselineHierarchyWrapper baselineWrapper, ComponentHierarchyCompareResult compareResult, IOperationRunner runner) {
		super(baselineWrapper.getRepository(), compareResult, runner);
		this.hierarchy = baselineWrapper.getHierarchy();
	}
	
	public HierarchicalSubBaselineSetQuery(BaselineHierarchyWrapper baselineWrapper, ComponentHierarchyCompareResult compareResult, Map<UUID, StructuralChangesComponentNode> structuralChangesMap, IOperationRunner runner){
		super(baselineWrapper.getRepository(), compareResult, structuralChangesMap, runner);
		this.hierarchy = baselineWrapper.getHierarchy();
	}

	@Override
	protected Collection<IBaselineHierarchyNode> getChildren() {
		return hierarchy.getChildren();
	}
	
	@Override
	public String getName() {
		return Messages.HierarchicalSubBaselineSetQuery_Name;
	}
	
	/**
	 * Returning the expanded node makes move results computed relative to this parent instead of
	 * the root level.
	 */
	@Override
	protected IBaselineHierarchyNode getCurrentNode() {
		return hierarchy;
	}
}
