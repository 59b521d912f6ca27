/*
 * Builds project-area values from legacy ProjectAreaDTOs and pairs that binding with the generic
 * item label provider and resolver. Reading a DTO with a non-empty id gives a ProjectArea with its
 * configuration state id, label and icon URL, while an empty id gives an unassigned placeholder.
 * Writing back adds the configuration state id to the base DTO, so that id survives the round
 * trip.
 */
package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.team.rtc.foundation.web.api.process.model.ProjectArea;
import com.ibm.team.workitem.web.client.dtos.ParameterDTO;
import com.ibm.team.workitem.web.client.dtos.query.ProjectAreaDTO;
import com.ibm.team.workitem.web.model.types.AttributeType;

public class ProjectAreaAttributeType extends AttributeType<ProjectArea> {

	private static class ProjectAreaBinding extends AbstractItemAttributeType.AbstractItemBinding<ProjectArea> {

		@Override
		protected ProjectArea _createItem(ParameterDTO parameterDto) {
			ProjectAreaDTO dto = ( ProjectAreaDTO) parameterDto;
			// A null or empty id selects the unassigned placeholder rather than building an area.
			if (dto.id != null && dto.id != "") {
				return (ProjectArea) new ProjectArea.ProjectAreaBuilder(dto.id)
					.configurationStateId( dto.configurationStateId)
					.label( dto.label)				
					.iconUrl( this._getIconUrl( dto.iconUrl))
					.build();				
			}else {
				return this._createUnassignedItem();
			}
		}

		@Override
		protected Object _createDto( ProjectArea value) {
			// Depends on the base binding producing a ProjectAreaDTO, since the cast is needed to
			// set the configuration state id on it.
			return ( ( ProjectAreaDTO) super._createDto( value)).configurationStateId( value.getConfigurationStateId());
		}

		@Override
		protected ProjectArea _createUnassignedItem() {
			// Marked as null with the fixed id "__Unassigned__", the same shape the other area
			// types use for "no value".
			return (ProjectArea) new ProjectArea.ProjectAreaBuilder( "__Unassigned__")
				.label( "Unassigned")
				.isNull( true)
				.build();				
		}
		
	}
	
	public ProjectAreaAttributeType(String typeId) {
		super(typeId, new ItemAttributeType.ItemLabelProvider<>(), new ItemAttributeType.ItemResolver<>(), new ProjectAreaBinding());		
	}
	
}
