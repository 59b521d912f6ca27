/*
 * Builds process-area values from legacy item DTOs and pairs that binding with the generic item
 * label provider and resolver. A DTO with a non-empty id becomes a ProcessArea carrying its label
 * and icon URL, and a missing or empty id becomes an unassigned placeholder.
 */
package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.team.rtc.foundation.web.api.process.model.ProcessArea;
import com.ibm.team.workitem.web.client.dtos.ParameterDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.model.types.AttributeType;

public class ProcessAreaAttributeType extends AttributeType<ProcessArea>{

	private static class ProcessAreaBinding extends AbstractItemAttributeType.AbstractItemBinding<ProcessArea> {

		@Override
		protected ProcessArea _createItem( ParameterDTO parameterDto) {
			UIItemDTO dto = ( UIItemDTO) parameterDto;
			// A null or empty id means no area is set, so the placeholder is returned instead of
			// an area with a blank id.
			if ( dto.id != null && dto.id != "") {
				return (ProcessArea) new ProcessArea.ProcessAreaBuilder(dto.id)
					.label( dto.label)
					.iconUrl( this._getIconUrl( dto.iconUrl))
					.build();
			}else {			
				return this._createUnassignedItem();
			}
							
		}

		@Override
		protected ProcessArea _createUnassignedItem() {
			// The placeholder has the fixed id "__Unassigned__" and is flagged as null, so callers
			// can tell it apart from a real area.
			return (ProcessArea) new ProcessArea.ProcessAreaBuilder( "__Unassigned__")
						.label( "Unassigned")
						.isNull( true)				
						.build();
		}

	}
	
	public ProcessAreaAttributeType( String typeId) {
		super(typeId, new ItemAttributeType.ItemLabelProvider<>(), new ItemAttributeType.ItemResolver<>(), new ProcessAreaBinding());
	}
	
	
}
