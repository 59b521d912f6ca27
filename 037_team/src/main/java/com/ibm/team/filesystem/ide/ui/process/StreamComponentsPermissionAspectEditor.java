/*
 * Edits operation details for a process aspect by handing the work to a
 * ComponentPermissionsDefinitionBlock, built from the process item under the aspect's working
 * copy. The init method must run before createControl, restoreState or saveState, since each of
 * those uses the block that init creates. Saved state goes through the block's model, which reads
 * from and writes to the memento.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.ide.ui.ProcessAspect;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class StreamComponentsPermissionAspectEditor extends
		OperationDetailsAspectEditor
{
	private ComponentPermissionsDefinitionBlock componentBlock;

	@Override
	public void createControl(Composite parent, FormToolkit toolkit)
	{
        // The parent gets a one-column grid with 10 and 8 pixel spacing before the block adds its
        // controls, so those controls are laid out in that grid.
        GridLayoutFactory.fillDefaults().spacing(10,8).numColumns(1).applyTo(parent);
		componentBlock.createControls(parent, toolkit, this);
	}

	@Override
	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect)
	{
		// The superclass init must come first, because getAspect() below returns the aspect it
		// stores.
		super.init(site, inputAspect);
		IProcessItem processItem = getAspect().getProcessContainerWorkingCopy()
				.getUnderlyingProcessItem();
		componentBlock = new ComponentPermissionsDefinitionBlock(processItem);
	}

	@Override
	public void dispose()
	{
	}

	@Override
	public void restoreState(IMemento memento)
	{
		componentBlock.getModel().readFrom(memento);
	}

	@Override
	public boolean saveState(IMemento memento)
	{
		return componentBlock.getModel().saveTo(memento);
	}
	
}
