/*
 * A team area is a process area whose nested builder creates TeamArea instances through _create.
 * The one-argument constructors pass JSConstants.VOID as the state id. Equality rejects any object
 * that is not a TeamArea, then applies the ProcessArea and Item checks in turn.
 */
package com.ibm.team.rtc.foundation.web.api.process.model;

import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.team.rtc.foundation.api.common.process.model.ITeamArea;
import com.ibm.team.rtc.foundation.web.api.model.Item;

public class TeamArea extends ProcessArea implements ITeamArea {

	public static class TeamAreaBuilder extends AbstractItemBuilder<TeamArea> {

		@Overload
		public TeamAreaBuilder(String itemId) {
			this(itemId, (String) JSConstants.VOID);
		}

		public TeamAreaBuilder(String itemId, String stateId) {
			super(itemId, stateId);
		}

		@Override
		protected TeamArea _create(String itemId, String stateId) {
			return new TeamArea(itemId, stateId);
		}
	}
	
	@Overload
	protected TeamArea(String itemId) {
		this(itemId, (String) JSConstants.VOID);
	}

	protected TeamArea(String itemId, String stateId) {
		super(itemId, stateId);
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof TeamArea)) {
			return false;
		}

		return super.equals(o);
	}
}
