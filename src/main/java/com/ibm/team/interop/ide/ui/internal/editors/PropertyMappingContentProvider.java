package com.ibm.team.interop.ide.ui.internal.editors;

import java.util.List;

import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.rcp.ui.internal.SyncRuleWorkingCopy;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the property mappings table. The input is the sync rule working copy; the
 * elements are the property mappings of its current sync rule, read again on each refresh so that
 * added and removed mappings show.
 */
public class PropertyMappingContentProvider implements IStructuredContentProvider {

	private SyncRuleWorkingCopy fWorkingCopy;

	public Object[] getElements(Object inputElement) {
		if (fWorkingCopy == null)
			return new Object[0];
		ISyncRule syncRule = fWorkingCopy.getSyncRule();
		if (syncRule == null)
			return new Object[0];
		List mappings = syncRule.getPropertyMappings();
		if (mappings == null)
			return new Object[0];
		return mappings.toArray();
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Any other input, including null, shows an empty table.
		if (newInput instanceof SyncRuleWorkingCopy)
			fWorkingCopy = (SyncRuleWorkingCopy) newInput;
		else
			fWorkingCopy = null;
	}
}
