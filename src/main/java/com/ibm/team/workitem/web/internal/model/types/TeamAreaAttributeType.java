/*
 * Builds team-area values from legacy item DTOs and pairs that binding with the generic item label
 * provider and resolver. A DTO with a non-empty id becomes a TeamArea with its label and icon URL,
 * while a null or empty id becomes an unassigned placeholder flagged as null.
 */
package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.team.rtc.foundation.web.api.process.model.TeamArea;
import com.ibm.team.workitem.web.client.dtos.ParameterDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.model.types.AttributeType;

public class TeamAreaAttributeType extends AttributeType<TeamArea> {

	private static class TeamAreaBinding extends AbstractItemAttributeType.AbstractItemBinding<TeamArea> {

		@Override
		protected TeamArea _createItem(ParameterDTO parameterDto) {
			UIItemDTO dto =  ( UIItemDTO) parameterDto;
			// A null or empty id means no team area is set, so the placeholder is used.
			if ( dto.id != null && dto.id != "") {
				return (TeamArea) new TeamArea.TeamAreaBuilder(dto.id)
					.label( dto.label)
					.iconUrl( this._getIconUrl( dto.iconUrl))
					.build();
			}else {
				return this._createUnassignedItem();
			}
		}

		@Override
		protected TeamArea _createUnassignedItem() {
			// The fixed id "__Unassigned__" together with the null flag marks this as the "no
			// value" item.
			return (TeamArea) new TeamArea.TeamAreaBuilder( "__Unassigned__")
							.label( "Unassigned")
							.isNull( true)
							.build();
		}

	}
	
	public TeamAreaAttributeType(String typeId) {
		super(typeId, new ItemAttributeType.ItemLabelProvider<>(), new ItemAttributeType.ItemResolver<>(), new TeamAreaBinding());
	}

}
