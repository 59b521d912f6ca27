/*
 * Lets the user choose one or more repository components through a component-selection wizard and
 * hands them back as item handles. Both result methods route through the same wizard call and
 * differ only in single or multiple selection. Each call overwrites the shared status, so
 * getStatus reports OK or CANCEL for whichever pick ran last.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.itempicker;

import com.ibm.team.internal.filesystem.ui.wizards.component.SelectStandaloneComponentWizard;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPicker;
import com.ibm.team.workitem.ide.ui.itempicker.IItemPickerContext;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ComponentItemPicker implements IItemPicker
{
	/**
	 * Starts as OK so getStatus has a value before any picker has been opened.
	 */
	private IStatus fStatus = Status.OK_STATUS;

	public ComponentItemPicker()
	{
		// Empty
	}

	public IItemHandle getItemResult(IItemPickerContext context)
	{
		// A null array means the wizard returned nothing, which is treated as a cancel; otherwise
		// only the first chosen component is returned.
		IComponent[] components = openPicker(context, false);
		if(components != null)
		{
			fStatus = Status.OK_STATUS;
			return components[0];
		}
		else
		{
			fStatus = Status.CANCEL_STATUS;
			return null;
		}
	}

	public List<? extends IItemHandle> getItemResults(IItemPickerContext context)
	{
		IComponent[] components = openPicker(context, true);
		// Same cancel rule as the single pick: a null result sets CANCEL and returns null rather
		// than an empty list.
		fStatus = components != null ? Status.OK_STATUS : Status.CANCEL_STATUS;
		return components == null ? null : Arrays.asList(components);
	}

	public IStatus getStatus()
	{
		return fStatus;
	}

	private IComponent[] openPicker(IItemPickerContext context, boolean multi)
	{
		SelectStandaloneComponentWizard wizard = new SelectStandaloneComponentWizard(context.getTeamRepository(), context.getTitle(), context.getMessage(), multi);
		IComponent[] components = wizard.openWizard(context.getShell(), true);
		return components;
	}
}
