package com.ibm.team.process.rcp.ui.teamnavigator;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.List;

/**
 * Keeps track of connected project areas.
 */
public interface IConnectedProjectAreaRegistry
{

    /**
     * Return the project areas that are connected.
     * 
     * @param repository The repository to get project areas
     * @return a list of connected IProjectArea objects
     */
    public List getConnectedProjectAreas(ITeamRepository repository);
    

    /**
     * Returns the list of selected team areas of the given project area.
     * @param projectAreaHandle
     * @return the list of selected team areas
     */
    public List getSelectedTeamAreas(IProjectAreaHandle projectAreaHandle);

    
    /**
     * Returns the list of selected process areas of the given project area.
     * @param projectAreaHandle
     * @return the list of selected process areas
     */
    public List getSelectedProcessAreas(IProjectAreaHandle projectAreaHandle);
    
    /**
     * Returns the connected project area for the given team area.
     * @param teamAreaHandle the team area handle
     * @return the connected project area
     */
    public IProjectArea getConnectedProjectArea(ITeamAreaHandle teamAreaHandle);

    /**
     * Return true if the given project area is a connected project area.
     * @param projectAreaHandle
     * @return true if the project area is connected, false otherwise
     */
    public boolean isConnectedProjectArea(IProjectAreaHandle projectAreaHandle);
    
    /**
     * Add a listener to be notified when the list of connected project areas changes
     * @param listener
     */
    public void addListener(IConnectedProjectAreaRegistryListener listener);

    /**
     * Removes a listener.
     * @param listener
     */
    public void removeListener(IConnectedProjectAreaRegistryListener listener);

}
