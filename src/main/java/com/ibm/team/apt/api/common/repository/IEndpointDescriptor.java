/*
 * Gives the label, icon URI and referenced item type for one end of a link type.
 */
package com.ibm.team.apt.api.common.repository;

import com.ibm.team.apt.api.common.ItemType;

public interface IEndpointDescriptor
{
    public String getLabel();
    
    public String getIconUri();
    
    public ItemType getReferencedItemType();
}
