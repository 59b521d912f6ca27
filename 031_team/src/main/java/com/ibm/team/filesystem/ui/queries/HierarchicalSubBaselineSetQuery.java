package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.filesystem.common.internal.util.ComponentHierarchyCompareResult;
import com.ibm.team.filesystem.ui.wrapper.BaselineHierarchyWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesComponentNode;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IBaselineHierarchyNode;

import java.util.Collection;
import java.util.Map;

/**
 * A Query for fetching sub baseline sets.
 */
public class HierarchicalSubBaselineSetQuery extends HierarchicalRootBaselineSetQuery {

    /**
     * The node taken from the wrapper at construction. Children are read from it on each
     * getChildren call.
     */
    private IBaselineHierarchyNode hierarchy;

    /**
     * @param wrapper
     *            a {@link BaselineHierarchyWrapper}
     * @param comparisonResult
     *            {@link ComponentHierarchyCompareResult}
     * @param runner
     *            a {@link IOperationRunner} for running this operation
     */
    public HierarchicalSubBaselineSetQuery(BaselineHierarchyWrapper wrapper,
            ComponentHierarchyCompareResult comparisonResult, IOperationRunner runner) {
        // The wrapper is dereferenced before any check, so a null wrapper throws
        // NullPointerException here.
        super(wrapper.getRepository(), comparisonResult, runner);
        this.hierarchy = wrapper.getHierarchy();
    }

    /**
     * @param wrapper
     *            a {@link BaselineHierarchyWrapper}
     * @param comparisonResult
     *            {@link ComponentHierarchyCompareResult}
     * @param structuralChangesMap
     *            A map of {@link StructuralChangesComponentNode}
     * @param runner
     *            a {@link IOperationRunner} for running this operation
     */
    public HierarchicalSubBaselineSetQuery(BaselineHierarchyWrapper wrapper,
            ComponentHierarchyCompareResult comparisonResult,
            Map<UUID, StructuralChangesComponentNode> structuralChangesMap, IOperationRunner runner) {
        super(wrapper.getRepository(), comparisonResult, structuralChangesMap, runner);
        this.hierarchy = wrapper.getHierarchy();
    }

    /**
     * Lists the direct children of the wrapped node instead of the roots.
     */
    @Override
    protected Collection<IBaselineHierarchyNode> getChildren() {
        return hierarchy.getChildren();
    }

    @Override
    public String getName() {
        return Messages.HierarchicalSubBaselineSetQuery_Name;
    }

    /**
     * Reports the wrapped node as the current one, marking this query as one level below the root.
     */
    @Override
    protected IBaselineHierarchyNode getCurrentNode() {
        return hierarchy;
    }
}
