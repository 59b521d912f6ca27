/*
 * Helpers for option areas that lay out SWT groups on a grid and switch their controls on and off,
 * plus an empty initControls hook.
 */
package com.ibm.team.scm.client.importz.ui;

import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

/**
 * An abstract area with reusable methods for creating import option areas.
 * 
 */
public abstract class AbstractOptionsArea {

    protected Group createGroup(Composite composite, String text, int numColumns) {
        // This defaults to a group that does not grab extra vertical space.
        return createGroup(composite, text, numColumns, false);
    }
    
    protected Group createGroup(Composite composite, String text, int numColumns, boolean grabExcessVerticalSpace) {
        Group group = new Group(composite, SWT.NONE);
        group.setText(text);
        // The group fills its cell both ways and always grabs horizontal space; its columns keep
        // unequal widths with the shared group margins.
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, grabExcessVerticalSpace);
        group.setLayoutData(gridData);
        GridLayoutFactory.fillDefaults().numColumns(numColumns).equalWidth(false)
                .extendedMargins(LayoutConstants2.getGroupMargins()).generateLayout(group);
        return group;
    }
    
    protected void enableGroup(Group group, boolean enable) {
    	// Only the group's direct children are toggled; the group itself keeps its state.
    	Control[] controls = group.getChildren();
    	for (int i = 0; i < controls.length; i++) {
    		controls[i].setEnabled(enable);
    	}
    }

    public void initControls() {
        // do nothing by default
    }

}
