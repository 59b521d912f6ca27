/*
 * Binds HierarchyData to component node, handle and wrapper types; its only constructor passes
 * node, parent and self to the superclass unchanged.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IComponentHierarchyNode;

public class ComponentHierarchyData extends HierarchyData<IComponentHierarchyNode, IComponentHandle, IHierarchicalComponentWrapper> 
{	
	public ComponentHierarchyData( IComponentHierarchyNode node, IHierarchicalComponentWrapper parent, IHierarchicalComponentWrapper self )
	{
		super( node, parent, self );
	}
}
