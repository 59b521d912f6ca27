package com.ibm.team.scm.client.importz.internal.ui;

import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

/**
 * An abstract area with reusable methods for creating import option areas. The area keeps
 * whether it is enabled: setting it enables or disables the groups the area made with
 * createGroup, then reruns {@link #updateEnablements()} for the finer rules of the area.
 */
public abstract class AbstractOptionsArea {

    private boolean enabled = true;

    private final List<Group> groups = new ArrayList<Group>();

    protected Group createGroup(Composite composite, String text, int numColumns) {
        return createGroup(composite, text, numColumns, false);
    }

    /**
     * Fills the parent horizontally and grows vertically only when asked. Columns may differ in
     * width.
     */
    protected Group createGroup(Composite composite, String text, int numColumns, boolean grabExcessVerticalSpace) {
        Group group = new Group(composite, SWT.NONE);
        group.setText(text);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, grabExcessVerticalSpace);
        group.setLayoutData(gridData);
        GridLayoutFactory.fillDefaults().numColumns(numColumns).equalWidth(false)
                .extendedMargins(LayoutConstants2.getGroupMargins()).generateLayout(group);
        group.setEnabled(enabled);
        groups.add(group);
        return group;
    }

    protected void enableGroup(Group group, boolean enable) {
        // Only the group's direct children change; the group itself keeps its enabled state.
        Control[] controls = group.getChildren();
        for (int i = 0; i < controls.length; i++) {
            controls[i].setEnabled(enable);
        }
    }

    public void initControls() {
        // do nothing by default
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Records whether the area is enabled and brings its controls in line with it. A disabled
     * group takes no input in any of its controls.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        for (Group group : groups) {
            if (!group.isDisposed()) {
                group.setEnabled(enabled);
            }
        }
        updateEnablements();
    }

    /**
     * Brings the enablement of the area's controls in line with {@link #isEnabled()} and the
     * configuration. An area whose controls never change enablement keeps this empty default.
     */
    protected void updateEnablements() {
        // nothing to update by default
    }

}
