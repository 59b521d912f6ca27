/*
 * Binds HierarchyData to baseline node, handle and wrapper types; its constructor passes node,
 * parent and self to the superclass unchanged.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineHierarchyNode;

public class BaselineHierarchyData extends HierarchyData<IBaselineHierarchyNode, IBaselineHandle, IHierarchicalBaselineWrapper> 
{	
	public BaselineHierarchyData( IBaselineHierarchyNode node, IHierarchicalBaselineWrapper parent, IHierarchicalBaselineWrapper self )
	{
		super( node, parent, self );
	}
}
