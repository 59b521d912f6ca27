/*
 * Builds a VersionDefinitionTreeNode for each value the tree node loader interface hands in.
 */
package com.ibm.team.enterprise.smpe.ui.references;

import com.ibm.team.enterprise.ref.integrity.internal.search.ITreeNodeLoader;

/**
 * Creates tree nodes for version definitions.
 */
public class VersionDefinitionTreeNodeLoader implements ITreeNodeLoader
{

	@Override
	public final VersionDefinitionTreeNode getTreeNode(Object value)
	{
		VersionDefinitionTreeNode result = null;

		try
		{
			// If construction throws, the exception is printed and null is returned, so callers
			// must handle a null node.
			result = new VersionDefinitionTreeNode(value);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}
}
