package com.ibm.team.process.rcp.ui.teamnavigator;

/**
 * Added and removed through addListener and removeListener on IConnectedProjectAreaRegistry.
 */
public interface IConnectedProjectAreaRegistryListener
{
    /**
     * A change occurred to one of the connected project areas.
     * @param event
     */
    public void connectedProjectAreaRegistryChanged(IConnectedProjectAreaRegistryChangeEvent event);

}
