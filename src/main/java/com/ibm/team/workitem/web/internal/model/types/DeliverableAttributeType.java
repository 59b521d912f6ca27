/*
 * Binds deliverable values to legacy DTOs through the shared item binding, using the generic item
 * label provider and resolver.
 */
package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.team.workitem.web.client.dtos.ParameterDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.model.Deliverable;
import com.ibm.team.workitem.web.model.types.AttributeType;

/**
 * Deliverable type 
 */
public class DeliverableAttributeType extends AttributeType<Deliverable> {

	/**
	 * Binding
	 */
	private static class DeliverableBinding extends AbstractItemAttributeType.AbstractItemBinding<Deliverable> {

		/** {@inheritDoc} */
		@Override
		protected Deliverable _createItem(ParameterDTO parameterDto) {
			UIItemDTO dto = (UIItemDTO) parameterDto;
			// A null or empty id is treated as unassigned rather than producing a deliverable with
			// no id.
			if(dto.id != null && dto.id != "") { //$NON-NLS-1$
				return new Deliverable.DeliverableBuilder(dto.id)
				.label(dto.label)
				.iconUrl(_getIconUrl(dto.iconUrl))
				.build();
			}
			else {
				return _createUnassignedItem();
			}
		}

		/** {@inheritDoc} */
		@Override
		protected Deliverable _createUnassignedItem() {
			// The "__Unassigned__" id is what AbstractItemBinding.toLegacy checks in order to emit
			// its unassigned DTO.
			return new Deliverable.DeliverableBuilder("__Unassigned__") //$NON-NLS-1$
			.label("Unassigned")
			.isNull(true)
			.build();
		}
	}

	/**
	 * @param pId
	 *            deliverableTypeId
	 */
	public DeliverableAttributeType(final String pId) {
		super(pId, new ItemAttributeType.ItemLabelProvider<Deliverable>(), new ItemAttributeType.ItemResolver<Deliverable>(), new DeliverableBinding());
	}
}
