/*
 * Provides the shared base for attribute types whose values are items, plus a binding that
 * converts between item objects and legacy DTOs. Subclasses build the regular and the unassigned
 * item; the base binding routes unassigned values and builds UIItemDTOs carrying id, label and
 * icon URL.
 */
package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.jdojo.lang.Console;
import com.ibm.team.rtc.foundation.web.api.model.Item;
import com.ibm.team.rtc.foundation.web.model.ILabelProvider;
import com.ibm.team.workitem.web.client.dtos.ParameterDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.ScriptValueResolver;
import com.ibm.team.workitem.web.model.types.AttributeType;

/**
 * Abstract item attribute type
 * 
 * @param <T> item type
 */
public abstract class AbstractItemAttributeType<T extends Item> extends AttributeType<T> {

	/**
	 * Abstract binding class for item attributes.
	 */
	protected static abstract class AbstractItemBinding<T extends Item> extends LegacyModelBinding<T> {

		public T fromLegacy(Object value) {
			// Values accepted by _isGenericUnassigned become the subclass's unassigned item before
			// any cast; every other value must be a ParameterDTO.
			if(_isGenericUnassigned(value)) {
				return _createUnassignedItem();
			}
			return _createItem((ParameterDTO)value);
		}

		public Object toLegacy(T value) {
			if(value != null) {
				// "__Unassigned__" is the item id subclasses give their unassigned items, so those
				// map back to the unassigned DTO rather than a regular one.
				if ("__Unassigned__" == value.getItemId()) { //$NON-NLS-1$
					return _createUnassignedDto();
				}
				return _createDto(value);
			}
			else {
				// A null value is logged and handed back unchanged, so callers get null rather
				// than a DTO.
				Console.debug("[Value Conversion]: could not interpret "+ value + " as an item. Returning as object."); //$NON-NLS-1$ //$NON-NLS-2$
				return value;
			}
		}

		protected abstract T _createItem(ParameterDTO parameterDto);

		protected abstract T _createUnassignedItem();

		protected Object _createUnassignedDto() {
			UIItemDTO unAssignedDto = new UIItemDTO();
			unAssignedDto.id = "";
			unAssignedDto.label = "Unassigned";
			return unAssignedDto;
		}

		protected Object _createDto(T value) {
			UIItemDTO uiItemDTO = new UIItemDTO();
			uiItemDTO.id = value.getItemId();
			uiItemDTO.label = value.getLabel();
			uiItemDTO.iconUrl = value.getIconUrl();
			return uiItemDTO;
		}
	}

	/**
	 * @param id type id
	 * @param labelProvider label provider
	 * @param baseResolver resolver
	 * @param baseBinding binding
	 */
	protected AbstractItemAttributeType(final String id, final ILabelProvider<T> labelProvider, final ScriptValueResolver<T> baseResolver, final LegacyModelBinding<T> baseBinding) {
		super(id, labelProvider, baseResolver, baseBinding);
	}
}
