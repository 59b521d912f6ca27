/*
 * Tooltip support that, when the control under the pointer is an SWT Label, uses the object stored
 * with that label's setData as the tooltip element.
 */
package com.ibm.team.enterprise.scd.ide.ui.helper;

import com.ibm.team.jface.tooltip.TooltipSupport;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ScanSummaryTooltipSupport extends TooltipSupport {
    public ScanSummaryTooltipSupport(Control control)  {
        super(control,true, false);
    }
    
    @Override
    public Object getElement(Control parent, int x, int y)
	{
		if (parent instanceof Label)
		{
			return ((Label) parent).getData();
		}
		
		return super.getElement(parent, x, y);
	}
}
