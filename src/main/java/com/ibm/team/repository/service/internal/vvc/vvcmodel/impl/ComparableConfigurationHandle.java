package com.ibm.team.repository.service.internal.vvc.vvcmodel.impl;

import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationHandle;

/**
 * Wraps a configuration handle so that handles can be sorted by their item ids.
 */
public class ComparableConfigurationHandle implements Comparable<ComparableConfigurationHandle>
{
    private ConfigurationHandle wrappedHandle;
    
    public ComparableConfigurationHandle(ConfigurationHandle handle)
    {
        this.wrappedHandle = handle;
    }

    public ConfigurationHandle getHandle()
    {
        return wrappedHandle;
    }
    
    public int compareTo(ComparableConfigurationHandle o)
    {  
        // Sorting follows the item ids' own compareTo; a null wrapped handle on either side, or a
        // null item id here, throws NullPointerException.
        return wrappedHandle.getItemId().compareTo(o.getHandle().getItemId());
    }
}
