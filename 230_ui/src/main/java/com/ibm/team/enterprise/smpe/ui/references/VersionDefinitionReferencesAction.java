/*
 * Adapts the inherited references action to version definitions. It returns a new search query on
 * each call, and one retarget dialog wrapper that is created on first use and reused afterwards.
 */
package com.ibm.team.enterprise.smpe.ui.references;

import com.ibm.team.enterprise.ref.integrity.internal.search.IReferenceSearchQuery;
import com.ibm.team.enterprise.ref.integrity.internal.search.IRetargetDialogWrapper;
import com.ibm.team.enterprise.ref.integrity.internal.search.ReferencesAction;

public class VersionDefinitionReferencesAction extends ReferencesAction
{
	private VersionDefinitionRetargetDialogWrapper	wrapper;

	@Override
	protected IReferenceSearchQuery getQuery()
	{
		return new VersionDefinitionSearchQuery();
	}

	@Override
	protected IRetargetDialogWrapper getRetargetDialogWrapper()
	{
		if (wrapper == null)
		{
			wrapper = new VersionDefinitionRetargetDialogWrapper();
		}

		return wrapper;
	}

	@Override
	public String getActionForID()
	{
		// Null, so this action supplies no target action id.
		return null;
	}
}
