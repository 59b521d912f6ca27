/*
 * Operation details editor with no options: it builds no controls, and neither restoring nor
 * disposing does any work.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class StreamVisibilityAdvisorAspectEditor extends
		OperationDetailsAspectEditor
{
	@Override
	public boolean saveState(IMemento memento)
	{
		// Nothing is written to the memento, and the save is still reported as successful.
		return true;
	}

	@Override
	public void restoreState(IMemento memento)
	{
	}
	
	@Override
	public void createControl(Composite parent, FormToolkit toolkit)
	{
	}
	
	@Override
	public void dispose()
	{
	}
}
