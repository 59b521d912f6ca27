/*
 * Immutable value holder pairing a plan handle with the name, icon and iteration label shown in
 * the plan drop-down; the name also drives sorting, and the handle opens the editor when the item
 * is chosen.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import com.ibm.team.apt.common.IIterationPlanRecordHandle;

import org.eclipse.jface.resource.ImageDescriptor;

class IterationPlanDisplayObject {
    private IIterationPlanRecordHandle fPlanHandle;
    private String fPlanName;
    private ImageDescriptor fIcon;
    private String fIterationLabel;
    
    public IterationPlanDisplayObject(IIterationPlanRecordHandle planHandle, String name, ImageDescriptor icon, String iteration) {
        fPlanHandle = planHandle;
        fPlanName = name;
        fIcon = icon;
        fIterationLabel = iteration;
    }
    
    public IIterationPlanRecordHandle getPlanHandle() {
        return fPlanHandle;
    }
    
    public String getPlanName() {
        return fPlanName;
    }
    
    public ImageDescriptor getIcon() {
        return fIcon;
    }
    
    public String getIterationLabel() {
        return fIterationLabel;
    }
}
