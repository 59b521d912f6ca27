/*
 * A drop response that carries an operation code and arbitrary data alongside the source entries,
 * target entry and location it hands to ModificationPolicyDropResponse. getOperation and getData
 * return the constructor values unchanged.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.ModificationPolicyDropResponse;

import java.util.List;

class DropResponse extends ModificationPolicyDropResponse {
    
    

    private final int fOperation;
    private final Object fData;
    
    
    
    public DropResponse(int operation, Object data, List<IViewEntry<?>> source,IViewEntry<?> targetEntry, IModificationPolicy.Location location) {
        // The target entry is cast to a raw IViewEntry to fit the superclass constructor.
        super(source, (IViewEntry)targetEntry, location);
        fOperation = operation;
        fData = data;
    }
    
    @Override
    public int getOperation(){
        return fOperation;
    }
    
    @Override
    public Object getData(){
        return fData;
    }

}
