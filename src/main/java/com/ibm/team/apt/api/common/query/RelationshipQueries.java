package com.ibm.team.apt.api.common.query;

import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.common.ItemType;

public enum RelationshipQueries implements IMappable
{
	/**
	 * Each query pairs an identifier with the item type it returns; TEAM and TEAMHIERARCHY both
	 * give process areas, DEVLINE and PROJECT_DEVLINE both give timelines.
	 */
	CONTRIBUTOR("relatedToContributor", ItemType.Contributor), //$NON-NLS-1$
	TEAM("relatedToTeam", ItemType.ProcessArea), //$NON-NLS-1$
	TEAMHIERARCHY("relatedToTeamHierarchy", ItemType.ProcessArea), //$NON-NLS-1$
	DEVLINE("relatedToDevLine", ItemType.Timeline), //$NON-NLS-1$
	PROJECT_DEVLINE("relatedToProjectDevLine", ItemType.Timeline), //$NON-NLS-1$
	PLAN("relatedToPlan", ItemType.PlanRecord); //$NON-NLS-1$
	
	private final String fId;
    private final ItemType fItemType;
	
	private RelationshipQueries(String id, ItemType itemType)
	{
		fId = id;
		fItemType = itemType;
	}
	
	/**
	 * The mapped identifier is fId, not name(), unlike PlanningAttributeType.
	 */
	public String getIdentifier()
	{
		return fId;
	}
	
    /**
     * @return the type of itemes that can be returned from this relationship 
     */
    public ItemType getItemType()
    {
        return this.fItemType;
    }
}
