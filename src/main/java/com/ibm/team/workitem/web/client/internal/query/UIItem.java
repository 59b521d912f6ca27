/*
 * Wraps an item identified by id, with an optional label, arguments, name and item type, and
 * converts it to and from UIItemDTO. createFromDTO and createFromIds build items, and createDTO
 * and createDTOs copy only the non-null fields into fresh DTOs, so unset fields stay absent on the
 * DTO.
 */
package com.ibm.team.workitem.web.client.internal.query;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;

public class UIItem extends DojoObject {

	private final String _id;
	private final String _arguments;
	private String _name;
	private String _itemType;
	private String _label;

	public static UIItem createFromDTO(UIItemDTO dto) {
		if (dto == null) {
			return null;
		}

		// The id, label and arguments must go through the constructor because _id and _arguments
		// are final; the name and item type are assigned directly afterwards.
		UIItem result = new UIItem(dto.id, dto.label, dto.arguments);
		result._name = dto.name;
		result._itemType = dto.itemType;

		return result;
	}

	@Overload
	public UIItem(String id) {
		this(id, (String) JSConstants.VOID, (String) JSConstants.VOID);
	}

	@Overload
	public UIItem(String id, String label) {
		this(id, label, (String) JSConstants.VOID);
	}

	public UIItem(String id, String label, String arguments) {
		_id = id;
		// The shorter overloads pass JSConstants.VOID for omitted values; it is mapped to null
		// here, so an omitted label or arguments reads back as null.
		_label = label != JSConstants.VOID ? label : null;
		_arguments = arguments != JSConstants.VOID ? arguments : null;
	}

	public String getId() {
		return _id;
	}

	public String getArguments() {
		return _arguments;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public void setItemType(String itemType) {
		_itemType = itemType;
	}

	public String getItemType() {
		return _itemType;
	}

	public void setLabel(String label) {
		_label = label;
	}

	public String getLabel() {
		return _label;
	}

	public UIItemDTO createDTO() {
		UIItemDTO result = new UIItemDTO();

		if (_id != null) {
			result.id = _id;
		}

		if (_name != null) {
			result.name = _name;
		}

		if (_label != null) {
			result.label = _label;
		}

		if (_arguments != null) {
			result.arguments = _arguments;
		}

		if (_itemType != null) {
			result.itemType = _itemType;
		}

		return result;
	}

	public static UIItem[] createFromIds(String[] ids) {
		UIItem[] result = new UIItem[0];

		if (ids != null) {
			for (String cur : ids) {
				// Each id yields an item that has only its id set, and a null ids array gives an
				// empty result.
				JSArrays.push(result, new UIItem(cur), new UIItem[0]);
			}
		}

		return result;
	}

	public static UIItemDTO[] createDTOs(UIItem[] choices) {
		UIItemDTO[] result = new UIItemDTO[0];

		if (choices != null && choices.length > 0) {
			for (UIItem cur : choices) {
				JSArrays.push(result, cur.createDTO(), new UIItemDTO[0]);
			}
		}

		return result;
	}
}
