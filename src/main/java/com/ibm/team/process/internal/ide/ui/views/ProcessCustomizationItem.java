/*
 * Wraps a process area as a derived tree item; getProcessArea returns the container cast back to a
 * process area.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.common.IProcessArea;

public class ProcessCustomizationItem extends AbstractProcessContainerDerivedItem
{

	public ProcessCustomizationItem(IProcessArea processContainer)
	{
		super(processContainer);
	}
	
	public IProcessArea getProcessArea()
	{
		return (IProcessArea) getProcessContainer();
	}

}
