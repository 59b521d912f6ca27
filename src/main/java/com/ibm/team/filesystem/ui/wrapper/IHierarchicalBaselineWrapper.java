package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineHierarchyNode;

/**
 * A hierarchical baseline wrapper
 */
public interface IHierarchicalBaselineWrapper extends IConfigurationWrapper<IBaselineHierarchyNode, IBaselineHandle, IHierarchicalBaselineWrapper> {
}
