/*
 * Binds timeline values as generic Items built from legacy item DTOs, using the item label
 * provider and resolver. A non-empty id produces an Item with its label and icon URL, and a null
 * or empty id produces a placeholder flagged as null.
 */
package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.team.rtc.foundation.web.api.model.Item;
import com.ibm.team.workitem.web.client.dtos.ParameterDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;

/**
 * 
 * Similar to ItemAttributeType except in that it performs conversion on saved parameters
 * 
 */
public class TimeLineAttributeType extends AbstractItemAttributeType<Item> {
	
	private static class TimeLineBinding extends AbstractItemBinding<Item>{

		@Override
		protected Item _createItem( ParameterDTO parameterDto) {
			UIItemDTO dto = ( UIItemDTO) parameterDto;
			// An empty or null id means the timeline is unset, so the placeholder is returned.
			if ( dto.id != null && dto.id != "") {
			
				return new Item.ItemBuilder( dto.id)
						.label( dto.label)
						.iconUrl( this._getIconUrl( dto.iconUrl))
						.build();
			}else {
				return this._createUnassignedItem();
			}
		}

		@Override
		protected Item _createUnassignedItem() {
			// Uses the same "__Unassigned__" id and null flag that the area types use for an unset
			// value.
			return new Item.ItemBuilder( "__Unassigned__")
						.label( "Unassigned")
						.isNull( true)
						.build();
		}

	}
	public TimeLineAttributeType(String typeId) {
		super(typeId, new ItemAttributeType.ItemLabelProvider<>(), new ItemAttributeType.ItemResolver<>(), new TimeLineBinding());
	}
	
}
