package com.ibm.team.apt.api.common.repository;

import com.ibm.team.apt.api.common.IUIItem;

/**
 * A kind of relationship that links bewteen artifacts
 * 
 */
public interface ILinkType extends IUIItem
{
   
    /**
     * @param endpoint
     * @return the descriptor for the specified endpoint of this relation
     */
    public IEndpointDescriptor getEndpointDescriptor(Endpoint endpoint);
}
