/*
 * Describes one change to connected project areas, passed to registry listeners through
 * connectedProjectAreaRegistryChanged. getType returns one of the integer codes declared here, and
 * the other getters carry the repository, areas and flags of that change.
 */
package com.ibm.team.process.rcp.ui.teamnavigator;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.List;

/**
 * A change event sent by {@link IConnectedProjectAreaRegistry}.
 */
public interface IConnectedProjectAreaRegistryChangeEvent
{
    
    public static final int CONNECTED_PROJECT_AREAS_CHANGED              = 0;
    public static final int PROJECT_AREA_CONNECTED                       = 1;
    public static final int PROJECT_AREA_DISCONNECTED                    = 2;
    public static final int CONNECTED_PROJECT_AREA_CHANGED               = 3;
    public static final int CONNECTED_PROJECT_AREA_TYPE_HIERARCHY_CHANGED = 4; 
    public static final int TEAM_AREA_SELECTED                           = 5;
    public static final int TEAM_AREA_DESELECTED                         = 6;
    /**
     * Because PROCESS_AREA_SELECTION_CHANGED also equals 7, a type of 7 cannot tell the two apart,
     * and a switch on getType may use only one of them as a case label.
     */
    public static final int TEAM_AREAS_CHANGED                           = 7;
    
    /**
     * Same value as TEAM_AREAS_CHANGED.
     */
    public static final int PROCESS_AREA_SELECTION_CHANGED               = 7;
    public static final int ARCHIVED_INCLUDED                            = 8;
    public static final int ARCHIVED_EXCLUDED                            = 9;

    public ITeamRepository  getTeamRepository();

    public ITeamAreaHandle  getAddedTeamArea();
    
    public ITeamAreaHandle  getRemovedTeamArea();

    public IProjectAreaHandle  getAddedProjectArea();

    public IProjectAreaHandle  getRemovedProjectArea();

    public IProjectAreaHandle getProjectAreaHandle();
    
    public boolean isFromSharedItemChange();

    public int getType();

    public List getHierarchyChanges();

    public boolean isResortRequired();
}
