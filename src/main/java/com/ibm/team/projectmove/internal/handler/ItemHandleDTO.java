/*
 * Carries one item handle to be copied, together with whether it is the item's current state and
 * an optional context; no method changes these values after construction.
 */
package com.ibm.team.projectmove.internal.handler;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A value object that stores an IItemHandle.
 *
 */
public class ItemHandleDTO {
    private IItemHandle itemHandle;
    /**
     * The query iterator sets this true for simple items and for the newest state of an auditable
     * item.
     */
    private boolean isCurrent;
    private Object context;
    
    /**
     * Leaves context null.
     */
    public ItemHandleDTO(IItemHandle itemHandle, boolean isCurrent) {
        this.itemHandle  = itemHandle;
        this.isCurrent = isCurrent;
    }
    
    public ItemHandleDTO(IItemHandle itemHandle, boolean isCurrent, Object context) {
        this.itemHandle  = itemHandle;
        this.isCurrent = isCurrent;
        this.context = context;
    }
    
    public IItemHandle getItemHandle(){
        return itemHandle;
    }
    
    public boolean isCurrent(){
        return isCurrent;
    }
    
    public Object getContext(){
        return context;
    }
}
