/*
 * Wraps a team area DTO and exposes its single devLine as a timeline handle.
 */
package com.ibm.team.apt.web.client.internal.items.process;

import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.process.ITeamArea;
import com.ibm.team.apt.api.common.process.ITimeline;
import com.ibm.team.apt.web.client.internal.dto.TeamAreaItemDTO;

public class TeamArea extends ProcessArea<TeamAreaItemDTO> implements ITeamArea {

    public TeamArea(TeamAreaItemDTO source) {
	
	super(source);
    }
    
    public IUIItemHandle<ITimeline> getTimeline() {
	// Builds the handle from the devLine string on each call, so it reflects the DTO's current
	// value.
	return UIItemHandle.<ITimeline> fromHandle(fSource.devLine);
    }
}
