/*
 * Process area labelled "Team Area"; unlike ProjectArea, it passes no IType.
 */
package com.ibm.team.lpa.events.process;

import java.text.ParseException;

public class TeamArea extends ProcessArea implements ITeamArea {
	public TeamArea(String uri, String modified) throws ParseException {
		super(uri, "Team Area", modified);
	}
}
